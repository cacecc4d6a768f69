/*
 * Holds a file-hash helper and two gates. Each gate returns 0 to let a feature go ahead, or shows
 * a dialog and returns 1. getVipState only checks that a user id is stored, and otherwise opens
 * the login flow. showVipDialog compares the VipPrefs flag with PlayerConfig.vipValue, and
 * otherwise offers MyVip. Both gates return at once and the dialog outcome never changes their
 * result, so a caller must ask again after login or payment.
 */
package com.obnelor.learnenglish.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.obnelor.learnenglish.activitys.LoginHelper;
import com.obnelor.learnenglish.activitys.MyVip;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final String TAG = "Md5Utils";

    /** Lower-case hex MD5 of the file, "" when it cannot be read. */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            // MD5 is a required JDK algorithm, so in practice a missing or unreadable file is what
            // reaches the catch and yields "".
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff maps the signed byte to 0..255 and %02x pads it, so byte -1 becomes
                // "ff" and 5 becomes "05"; the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.log(TAG, "getFileMd5: " + e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** 0 when a user is logged in; else opens the login dialog and returns 1. */
    public static int getVipState(Context ctx) {
        String userid = HttpUtils.getUserInfo(ctx).get("userid");
        // userid is never null here because getUserInfo defaults to "".
        if (!userid.isEmpty()) {
            return 0;
        }
        // The cast requires ctx to be an Activity; any other Context throws ClassCastException.
        // The login callback is empty, so a successful login does not retry the caller's action.
        new LoginHelper((Activity) ctx).showLogin(new LoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess() {
            }
        });
        return 1;
    }

    /** 0 for a VIP; else a dialog with message whose button opens MyVip, and 1. */
    public static int showVipDialog(final Context ctx, String message, String button) {
        // VipPrefs.get reads a missing flag as false, so while vipValue is true, a user with no
        // stored flag sees the dialog.
        if (VipPrefs.get(ctx, PlayerConfig.vipKey) == PlayerConfig.vipValue) {
            return 0;
        }
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog.Builder needs a themed Activity context, and this
                        // startActivity sets no new-task flag, so ctx must be an Activity here.
                        ctx.startActivity(new Intent(ctx, MyVip.class));
                    }
                })
                .show();
        return 1;
    }
}
