/*
 * Shows a short toast when a broadcast arrives while NetworkUtil reports no usable network; it
 * keeps no state and ignores the intent's contents.
 */
package com.obnelor.learnenglish.BroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obnelor.learnenglish.utils.NetworkUtil;

/**
 * Registered for connectivity changes: tells the user when the network is gone.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is shown when the network is available, so regaining connectivity stays silent.
        if (!NetworkUtil.isAvailable(context)) {
            Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
