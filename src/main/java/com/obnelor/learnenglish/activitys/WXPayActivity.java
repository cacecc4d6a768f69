/*
 * Two buttons each build a WxPay request from the same fixed field values. btn1 passes it to pay
 * with this activity. btn2 passes it to payWithKey with the extra arguments "123" and "key".
 */
package com.obnelor.learnenglish.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.WxPay;

public class WXPayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);
        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is set on the builder before build(); pay receives this activity.
                new WxPay.Builder().appId("YOUR_WX_APP_ID").
                        partnerId("YOUR_PARTNER_ID").
                        prepayId("YOUR_PREPAY_ID").
                        packageValue("Sign=WXPay").
                        nonceStr("DZIK8weosnPcnjd1").
                        timeStamp("1575130766").
                        sign("YOUR_SIGN").
                        build().pay(WXPayActivity.this);
            }
        });

        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fields as the first button; only the final call differs.
                new WxPay.Builder().appId("YOUR_WX_APP_ID").
                        partnerId("YOUR_PARTNER_ID").
                        prepayId("YOUR_PREPAY_ID").
                        packageValue("Sign=WXPay").
                        nonceStr("DZIK8weosnPcnjd1").
                        timeStamp("1575130766").
                        sign("YOUR_SIGN").
                        build().payWithKey(WXPayActivity.this,"123","key");
            }
        });
    }
}
