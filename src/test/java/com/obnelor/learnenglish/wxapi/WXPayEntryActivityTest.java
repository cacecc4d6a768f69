/*
 * Runs WXPayEntryActivity against the local backend. A user is logged in and saved, then a WeChat
 * pay response is fed to onResp with the price held in MyVip.payFen. The test checks both the VIP
 * flag kept on the device and the end date the server reports.
 */
package com.obnelor.learnenglish.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.mob.paysdk.PaymentActivity;
import com.obnelor.learnenglish.Bean.User;
import com.obnelor.learnenglish.activitys.MyVip;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.NetworkUtil;
import com.obnelor.learnenglish.utils.VipPrefs;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import backend.BackendServer;

import static com.obnelor.learnenglish.TestSupport.startBackend;
import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static com.obnelor.learnenglish.videoplayer.PlayerConfig.vipKey;
import static com.obnelor.learnenglish.videoplayer.PlayerConfig.vipValue;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private BackendServer backend;
    private WXPayEntryActivity e;

    @After
    public void stop() {
        if (backend != null) backend.stop();
        // payFen is static, so it is reset to keep a price from leaking into the next test.
        MyVip.payFen = 0;
    }

    private static String login() throws Exception {
        // The backend creates the user on first login and returns the same one after that, as a
        // JSON line without spaces that Scanner.next reads whole.
        return new Scanner(new URL("http://localhost:8090/login?phone=13800000001&password=p").openStream()).next();
    }

    private static long vipEnd() throws Exception {
        return JsonParser.parseString(login()).getAsJsonObject().get("vipend").getAsLong();
    }

    private void start() throws Exception {
        backend = startBackend();
        e = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        HttpUtils.saveUser(e, new Gson().fromJson(login(), User.class));
    }

    private void pay(int fen, int err) {
        MyVip.payFen = fen;
        PayResp resp = new PayResp();
        resp.errCode = err;
        e.onResp(resp);
    }

    @Test
    public void confirmedPayGrantsVip() throws Exception {
        start();
        assertFalse(NetworkUtil.checkAccess(e, vipKey, vipValue));
        int[][] plans = {{9800, 365}, {3000, 90}, {1200, 30}};
        for (int[] plan : plans) {
            // Mirrors the server's max(vipEnd, now). On the first plan the server's clock is a
            // little later, so the gain is 365 days plus some milliseconds, which the division
            // floors to 365. Later plans extend the previous end exactly.
            long before = Math.max(vipEnd(), System.currentTimeMillis());
            pay(plan[0], 0);
            waitUntil(() -> VipPrefs.get(e, vipKey) && vipEnd() > before);
            assertEquals(plan[1], (vipEnd() - before) / 86400000L);
        }
        assertTrue(NetworkUtil.checkAccess(e, vipKey, vipValue));
    }

    @Test
    public void unpaidOrRefusedLeaveNoVip() throws Exception {
        start();
        pay(0, 0);
        // The always-true wait and the sleep give any background grant time to run before vipEnd
        // is checked to still be 0.
        waitUntil(() -> true);
        Thread.sleep(300);
        assertEquals(0, vipEnd());
        pay(9800, 0);
        waitUntil(() -> VipPrefs.get(e, vipKey));
        // errCode -2 is WeChat's user-cancel code; the test expects it to clear the VIP flag that
        // the previous payment set.
        pay(9800, -2);
        assertFalse(VipPrefs.get(e, vipKey));
        // A wrong token makes the backend's vip call answer 1, so the test expects the grant to
        // fail with the failure toast and no flag.
        HttpUtils.saveUser(e, new Gson().fromJson("{\"userid\":\"13800000001\",\"token\":\"x\"}", User.class));
        pay(9800, 0);
        waitUntil(() -> "服务端请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(VipPrefs.get(e, vipKey));
    }

    @Test
    public void paymentActivityRelaysAndCloses() {
        Bundle b = new Bundle();
        // A bundle written from a PayResp makes PaymentActivity finish at once; without extras it
        // stays open.
        new PayResp().toBundle(b);
        assertTrue(Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtras(b)).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(PaymentActivity.class).setup().get().isFinishing());
    }
}
