/*
 * Inflates the search bar layout into this LinearLayout and wires three inputs. The back control
 * forwards to the back listener. The go control and the keyboard's search action both run
 * search(), which reads the field's current text and passes it to the search listener. Listeners
 * are set after construction and may be absent; every tap checks for null, so taps before
 * setOnClickSearch or setOnClickBack do nothing.
 */
package com.obnelor.learnenglish.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelor.learnenglish.R;

/**
 * Search bar: a back control, an input field and a search control. The keyboard's search action
 * and the search control both hand the entered text to the SearchClickListener.
 */
public class SearchView extends LinearLayout {

    private EditText_Clear searchEdit;
    private SearchClickListener clickListener;
    private SearchBackListener backListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search, this);
        // The cast holds only if view_search declares et_search as an EditText_Clear; any other
        // view type makes the constructor throw ClassCastException.
        searchEdit = (EditText_Clear) findViewById(R.id.et_search);

        findViewById(R.id.tv_search_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) backListener.onClickBack();
            }
        });
        findViewById(R.id.tv_search_go).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    // Returning true consumes the search action so the keyboard does not also run
                    // its default handling; any other action returns false and falls through.
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        // The text is sent as typed, untrimmed and possibly empty, so the listener decides what an
        // empty query means.
        if (clickListener != null) clickListener.onClickSearch(searchEdit.getText().toString());
    }

    public void setOnClickSearch(SearchClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnClickBack(SearchBackListener listener) {
        this.backListener = listener;
    }
}
