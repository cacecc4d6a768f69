/*
 * Offers three VIP plans whose prices come from string resources. A click turns the chosen price
 * into fen, stores it in payFen, and places an order for the stored user; with nobody logged in,
 * LoginHelper runs first and the order follows on success. The server's order reply, or "1" on
 * failure, is turned into a WxPay request that hands payment to WeChat.
 */
package com.obnelor.learnenglish.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.utils.WxPay;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

/**
 * VIP purchase screen: one button per plan. A click asks the server for a WeChat order of the
 * plan's price and hands it to WeChat. WXPayEntryActivity reads payFen to tell the plan apart.
 */
public class MyVip extends AppCompatActivity implements View.OnClickListener {

    /** Amount of the last started payment, in fen. */
    public static int payFen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_main);
        // Top padding is the status bar height plus 15 px, keeping the content clear of the status
        // bar.
        rootLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this) + 15, 0, 0);
        // Runs before the buttons get listeners, so PlayerConfig is initialised before any order
        // or login URL is built.
        PlayerConfig.init(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tl_head);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button oneYear = (Button) findViewById(R.id.btn_vip_oneyear);
        Button threeMonth = (Button) findViewById(R.id.btn_vip_threemonth);
        Button oneMonth = (Button) findViewById(R.id.btn_vip_onemonth);
        // The labels use the same string resources that onClick parses, so the shown price and the
        // charged price always agree.
        oneYear.setText("一年会员 ￥" + getString(R.string.vip_oneyear_price));
        threeMonth.setText("三个月会员 ￥" + getString(R.string.vip_threemonth_price));
        oneMonth.setText("一个月会员 ￥" + getString(R.string.vip_onemonth_price));
        oneYear.setOnClickListener(this);
        threeMonth.setOnClickListener(this);
        oneMonth.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int priceRes;
        switch (v.getId()) {
            case R.id.btn_vip_oneyear:
                priceRes = R.string.vip_oneyear_price;
                break;
            case R.id.btn_vip_threemonth:
                priceRes = R.string.vip_threemonth_price;
                break;
            // Covers the one-month button and any other view this listener is set on.
            default:
                priceRes = R.string.vip_onemonth_price;
                break;
        }
        // Rounding avoids float error: "0.29" gives 28.999… before rounding, 29 after; "30" gives
        // 3000. A price resource that is not a number makes parseDouble throw here.
        payFen = (int) Math.round(Double.parseDouble(getString(priceRes)) * 100);
        String userid = HttpUtils.getUserInfo(this).get("userid");
        // An empty user id is taken to mean nobody is logged in.
        if (userid.length() == 0) {
            // Nobody is logged in: log in first, then go on with the same order.
            new LoginHelper(this).showLogin(new LoginHelper.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    order(HttpUtils.getUserInfo(MyVip.this).get("userid"));
                }
            });
            return;
        }
        order(userid);
    }

    /**
     * Asks the server for a WeChat order of payFen for the given user and starts the WeChat
     * payment with the fields of the reply.
     */
    private void order(String userid) {
        new HttpUtils().request(this, PlayerConfig.getOrderUrl(userid, payFen), new HttpUtils.Callback() {
            @Override
            public void onResponse(String response) {
                // Any other reply must be a JSON object holding every key read below; a missing
                // key makes get return null and getAsString then throws.
                if (response.equals("1")) {
                    Toast.makeText(MyVip.this, "下单失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                JsonObject order = JsonParser.parseString(response).getAsJsonObject();
                // Each reply field maps one-to-one onto a WxPay builder field; the server supplies
                // the signature, and nothing here computes or checks it.
                new WxPay.Builder()
                        .appId(order.get("appid").getAsString())
                        .partnerId(order.get("partnerid").getAsString())
                        .prepayId(order.get("prepayid").getAsString())
                        .packageValue(order.get("package").getAsString())
                        .nonceStr(order.get("noncestr").getAsString())
                        .timeStamp(order.get("timestamp").getAsString())
                        .sign(order.get("sign").getAsString())
                        .build()
                        .pay(MyVip.this);
            }
        }, true);
    }
}
