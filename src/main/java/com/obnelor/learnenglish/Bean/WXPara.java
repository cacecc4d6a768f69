/*
 * Empty class that declares no fields and no methods.
 */
package com.obnelor.learnenglish.Bean;

public class WXPara {}
