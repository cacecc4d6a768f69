/*
 * Turns a URL into a flat file name that is used as a cache key.
 */
package com.obnelor.learnenglish.utils;

public class UrlUtil {

    /** The URL's part after the host, with every character unsafe in a file name replaced by '_'. */
    public static String toFileName(String url) {
        String rest = url;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
            int slash = rest.indexOf('/');
            rest = slash >= 0 ? rest.substring(slash + 1) : "";
        }
        return rest.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
