/*
 * Makes overflow menu items show their icons when the menu is a support MenuBuilder; any other
 * Menu is left unchanged.
 */
package com.obnelor.learnenglish.utils;

import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;

public class MenuUtil {

    /** Shows the icons of the overflow menu's items. */
    public static void showIcons(int featureId, Menu menu) {
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }
}
