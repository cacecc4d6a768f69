/*
 * An EditText with a search icon on its left and a clear icon on its right. The clear icon shows
 * only while the field has focus and holds text. Focus and text changes each rebuild both
 * drawables at 60x60 through setClearIconVisible. Lifting a finger over the right drawable area
 * empties the text, which in turn hides the icon again.
 */
package com.obnelor.learnenglish.searchview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obnelor.learnenglish.R;

public class EditText_Clear extends AppCompatEditText {



    private Drawable searchIcon, clearIcon;

    public EditText_Clear(Context context) {
        super(context);
        initIcons();
    }

    public EditText_Clear(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcons();
    }

    public EditText_Clear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIcons();
    }

    private void initIcons() {
        // This field copy only serves the null check in onTouchEvent. The icon actually drawn is a
        // fresh drawable made in setClearIconVisible.
        clearIcon = getResources().getDrawable(R.drawable.clear);

        searchIcon = getResources().getDrawable(R.drawable.search);
        searchIcon.setBounds(0, 0, 80, 80);
        // The first left icon is sized by this call; later updates replace it with a 60x60 copy.
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
    }



    /**
     * setCompoundDrawables keeps the explicit bounds, so both icons render at 60x60 pixels.
     * Passing null on the right removes the clear icon and keeps the search icon.
     */
    private void setClearIconVisible(boolean visible) {
        Drawable leftDrawable = getResources().getDrawable(R.drawable.search);
        leftDrawable.setBounds(0,0,60, 60);
        Drawable rightDrawable = getResources().getDrawable(R.drawable.clear);
        rightDrawable.setBounds(0,0,60, 60);
        setCompoundDrawables(leftDrawable, null, visible ? rightDrawable : null, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Clearing through the icon calls this with an empty text, which hides the icon again.
        setClearIconVisible(hasFocus() && text.length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (clearIcon != null) {
                // getCompoundPaddingRight covers the right drawable plus padding. So the hit range
                // is the drawable strip, for example width 500, paddingRight 10, drawable 60 gives
                // x between 430 and 490. With the icon hidden, both bounds match and no tap
                // clears.
                final int clearBounds = getWidth() - getCompoundPaddingRight();
                if (clearBounds < event.getX() && getWidth() - getPaddingRight() > event.getX()) {
                    setText("");
                }
            }
        }

        // The event is still passed on, so the same tap also moves focus and the cursor.
        return super.onTouchEvent(event);
    }
}
