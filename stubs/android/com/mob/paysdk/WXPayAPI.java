// Stand-in for the Mob pay SDK's WeChat relay (WXPayAPI), which no registry serves.
// It reads a WeChat pay response from an intent and hands it to the handler.
package com.mob.paysdk;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayAPI {

    private static BaseResp lastResp;

    public static void a(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null) {
            return;
        }
        if (extras.getInt("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        PayResp resp = new PayResp();
        resp.fromBundle(extras);
        handler.onResp(resp);
    }

    public static void b(Intent intent, IWXAPIEventHandler handler) {
        a(intent, handler);
    }

    public static void a(BaseResp resp) {
        lastResp = resp;
    }
}
