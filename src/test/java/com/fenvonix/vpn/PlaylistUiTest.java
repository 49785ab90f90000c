/*
 * Pins how PlaylistUi.host trims a stream URL to its scheme and authority.
 */
package com.fenvonix.vpn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlaylistUiTest {

    @Test
    public void hostKeepsSchemeAndAuthorityOnly() {
        assertEquals("http://host:8008", PlaylistUi.host("http://host:8008/list/1.ts"));
        // With no slash after the authority, the query stays in the result.
        assertEquals("https://host?x=1", PlaylistUi.host("https://host?x=1"));
        // Input without a scheme comes back unchanged.
        assertEquals("host:8008/list/1.ts", PlaylistUi.host("host:8008/list/1.ts"));
        assertEquals("", PlaylistUi.host(null));
    }
}
