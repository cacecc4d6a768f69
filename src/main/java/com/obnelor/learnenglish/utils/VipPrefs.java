/*
 * Reads and writes boolean flags in the private vip_state preferences file. setVip always writes
 * under PlayerConfig.vipKey, while get reads any key the caller names and reports false for a key
 * never written.
 */
package com.obnelor.learnenglish.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnelor.learnenglish.videoplayer.PlayerConfig;

/**
 * The one place where the VIP flag is kept. Only a confirmed successful payment sets it.
 */
public class VipPrefs {
    private static final String PREFS = "vip_state";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setVip(Context ctx, boolean vip) {
        prefs(ctx).edit().putBoolean(PlayerConfig.vipKey, vip).apply();
    }

    public static boolean get(Context ctx, String key) {
        return prefs(ctx).getBoolean(key, false);
    }
}
