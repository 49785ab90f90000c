/*
 * Wraps the catch-up guide list; the field has no initializer, so the list may be null.
 */
package com.fenvozo.livestore.models;

import java.util.List;

public class CatchUpEpgResponse {
    private List<CatchUpEpg> epg_listings;

    public List<CatchUpEpg> getEpg_listings() {
        return epg_listings;
    }
}
