/*
 * Read-only pair of a word and its meaning string.
 */
package com.obnelor.learnenglish.Bean;

public class Word {
    private String word;
    private String mean;

    public String getMean() {
        return mean;
    }

    public String getWord() {
        return word;
    }
}
