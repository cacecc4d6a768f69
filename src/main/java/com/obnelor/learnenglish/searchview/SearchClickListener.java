/*
 * Callback contract through which the search bar hands over the typed query text.
 */
package com.obnelor.learnenglish.searchview;

/**
 * Called by SearchView with the entered text when a search is started.
 */
public interface SearchClickListener {
    void onClickSearch(String string);
}
