/*
 * Bridges WeChat payment callbacks to WXPayAPI. Both the launching intent and any later intent are
 * passed to WXPayAPI with this activity as the event handler. A pay-type response is forwarded to
 * WXPayAPI, and then the activity closes; requests are ignored.
 */
package com.mob.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class PaymentActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXPayAPI.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WXPayAPI.b(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses close the activity; any other response type leaves it open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPayAPI.a(resp);
            finish();
        }
    }
}
