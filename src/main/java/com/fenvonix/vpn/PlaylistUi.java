package com.fenvonix.vpn;

/**
 * Format-only helpers for the playlist UI.
 */
public final class PlaylistUi {

    private PlaylistUi() {}

    /**
     * "http://host:8008/list/1.ts" to "http://host:8008": keeps the scheme
     * and authority and drops the path. Input without "://" is returned
     * unchanged; null or a failure gives "".
     */
    public static String host(String url) {
        if (url == null) {
            return "";
        }
        try {
            int scheme = url.indexOf("://");
            if (scheme < 0) {
                return url;
            }
            int authorityStart = scheme + 3;
            int pathStart = url.indexOf('/', authorityStart);
            // With no '/' after the authority, the rest of the string is kept, including any
            // query.
            String host = pathStart < 0
                ? url.substring(authorityStart)
                : url.substring(authorityStart, pathStart);
            return url.substring(0, authorityStart) + host;
        } catch (Exception e) {
            return "";
        }
    }
}
