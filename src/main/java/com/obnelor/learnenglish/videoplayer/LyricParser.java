/*
 * Turns LRC caption text into a list of string triples, kept in input order.
 */
package com.obnelor.learnenglish.videoplayer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC text: each "[mm:ss.xx]text" line becomes {minutes, seconds, text}. Other lines are skipped.
 */
public class LyricParser {
    /**
     * The fraction is matched but not captured, so "[01:02.50]Hi" yields {"01", "02", "Hi"}; the
     * numbers stay strings with their leading zeros.
     */
    private static final Pattern LINE = Pattern.compile("\\[(\\d+):(\\d+)(?:\\.\\d+)?\\](.*)");

    public static ArrayList<String[]> parse(String lrc) {
        if (lrc == null) {
            // A null input gives null, unlike text with no timed lines, which gives an empty list.
            return null;
        }
        ArrayList<String[]> lines = new ArrayList<String[]>();
        // Splits on both \n and \r\n. A line with several stamps, such as "[00:01][00:05]x", keeps
        // only the first time and takes "[00:05]x" as its text.
        for (String line : lrc.split("\\r?\\n")) {
            Matcher m = LINE.matcher(line.trim());
            if (m.matches()) {
                lines.add(new String[]{m.group(1), m.group(2), m.group(3).trim()});
            }
        }
        return lines;
    }
}
