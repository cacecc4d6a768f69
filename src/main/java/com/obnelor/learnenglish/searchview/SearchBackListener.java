/*
 * Callback contract through which the search bar reports a tap on its back control.
 */
package com.obnelor.learnenglish.searchview;

/**
 * Called by SearchView when its back control is clicked.
 */
public interface SearchBackListener {
    void onClickBack();
}
