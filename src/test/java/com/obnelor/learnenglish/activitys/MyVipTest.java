/*
 * Checks the VIP purchase screens. Each plan button on MyVip leaves its price in MyVip.payFen, and
 * with no WeChat app in the test environment every payment ends in the failure toast; the two
 * buttons of WXPayActivity end the same way.
 */
package com.obnelor.learnenglish.activitys;

import android.app.Activity;

import com.google.gson.Gson;
import com.obnelor.learnenglish.Bean.User;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.obnelor.learnenglish.TestSupport.startBackend;
import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyVipTest {
    private BackendServer backend;

    @After
    public void stop() {
        backend.stop();
        // payFen is static, so it is reset here to keep a later test from seeing this test's last
        // price.
        MyVip.payFen = 0;
    }

    private static void payRefused(Activity a, int button) throws Exception {
        // Clearing toasts first keeps an earlier failure toast from satisfying the wait before the
        // new click has been handled.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        waitUntil(() -> "微信支付失败，请确认已安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void plansOrderAndNoWeChatIsTold() throws Exception {
        backend = startBackend();
        MyVip vip = Robolectric.buildActivity(MyVip.class).setup().get();
        // A user id is stored before any plan button is pressed.
        HttpUtils.saveUser(vip, new Gson().fromJson("{\"userid\":\"13800000001\"}", User.class));
        // Each pair is a button id and the price that button must leave in payFen, for example
        // 9800 for the one-year plan.
        int[][] plans = {{R.id.btn_vip_oneyear, 9800}, {R.id.btn_vip_threemonth, 3000}, {R.id.btn_vip_onemonth, 1200}};
        for (int[] plan : plans) {
            payRefused(vip, plan[0]);
            assertEquals(plan[1], MyVip.payFen);
        }
        WXPayActivity a = Robolectric.buildActivity(WXPayActivity.class).setup().get();
        payRefused(a, R.id.btn1);
        payRefused(a, R.id.btn2);
    }
}
