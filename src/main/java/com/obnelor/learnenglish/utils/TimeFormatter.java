/*
 * Formats milliseconds as minutes:seconds: 125000 gives "2:05", and 3600000 gives "60:00" because
 * minutes never roll over into hours.
 */
package com.obnelor.learnenglish.utils;

import java.util.Locale;

public class TimeFormatter {

    /** Milliseconds as "m:ss". */
    public static String format(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
