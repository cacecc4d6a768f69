/*
 * Shows a drawable above a TextView's text at a fixed pixel size.
 */
package com.obnelor.learnenglish.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

public class ImageUtil {

    /** Shows the drawable resId, w x h pixels, above the text. */
    public static void setIcon(Context ctx, int resId, int w, int h, TextView textView) {
        Drawable icon = ContextCompat.getDrawable(ctx, resId);
        // setCompoundDrawables draws the drawable with the bounds it already has, so they must be
        // set first; without them the icon has no size.
        icon.setBounds(0, 0, w, h);
        textView.setCompoundDrawables(null, icon, null, null);
    }
}
