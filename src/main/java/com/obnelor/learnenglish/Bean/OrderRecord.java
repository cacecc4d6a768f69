/*
 * Bare holder with one public long field, payAt, and no methods.
 */
package com.obnelor.learnenglish.Bean;

public class OrderRecord {
    public long payAt;
}
