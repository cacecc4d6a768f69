/*
 * Reports connectivity and holds two VIP gates that wrap Md5Utils.showVipDialog with fixed texts;
 * each gate returns true when access is allowed.
 */
package com.obnelor.learnenglish.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means no connection; one that exists but is not connected also
        // counts as unavailable.
        return info != null && info.isConnected();
    }

    /** True when the VIP flag under key equals value; else the VIP dialog and false. */
    public static boolean checkAccess(Context ctx, String key, boolean value) {
        // The flag the caller names is compared directly. When that check fails, showVipDialog
        // runs its own check against PlayerConfig.vipKey and may return without showing anything.
        if (VipPrefs.get(ctx, key) == value) {
            return true;
        }
        Md5Utils.showVipDialog(ctx, "成为VIP，任意学", "想学");
        return false;
    }

    /** The same VIP gate, with the speed message. */
    public static boolean checkSpeedAccess(Context ctx) {
        // showVipDialog returns 0 for a VIP, so true means allowed.
        return Md5Utils.showVipDialog(ctx, "成为VIP，用变速功能", "想用") == 0;
    }
}
