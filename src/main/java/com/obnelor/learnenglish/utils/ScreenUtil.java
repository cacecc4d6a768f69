/*
 * Looks up the platform's status_bar_height dimension by name, so the height follows the device
 * instead of a fixed value.
 */
package com.obnelor.learnenglish.utils;

import android.content.Context;

public class ScreenUtil {

    /** Height of the status bar in pixels, 0 when the system does not define it. */
    public static float getStatusBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, which selects the 0 fallback.
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }
}
