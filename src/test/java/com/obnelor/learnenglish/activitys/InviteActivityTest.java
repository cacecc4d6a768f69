/*
 * Tests the invite form, which records who invited a phone number. get() sends a GET to the
 * backend on localhost:8090 and returns the first whitespace-separated token of the reply. The
 * tests use it to register accounts and to record invites directly, without going through the app.
 * tip() polls tv_tip because the server's answer arrives asynchronously.
 */
package com.obnelor.learnenglish.activitys;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnelor.learnenglish.Bean.User;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import backend.BackendServer;

import static com.obnelor.learnenglish.TestSupport.startBackend;
import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    private BackendServer backend;
    private InviteActivity a;

    @After
    public void stop() {
        backend.stop();
    }

    static String get(String q) throws Exception {
        return new Scanner(new URL("http://localhost:8090/" + q).openStream()).next();
    }

    private void send(String p) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(p);
        a.findViewById(R.id.btn_submmit).performClick();
    }

    private void tip(String text) throws Exception {
        TextView v = a.findViewById(R.id.tv_tip);
        waitUntil(() -> text.equals(v.getText().toString()));
    }

    @Test
    public void loginThenInviterIsStored() throws Exception {
        backend = startBackend();
        get("login?phone=13800000002&password=p");
        a = Robolectric.buildActivity(InviteActivity.class).setup().get();
        send("13800000002");
        // No user is stored yet, so submitting opens the login dialog. Confirming it logs in as
        // the inviter.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !login.isShowing());
        send("13800000002");
        waitUntil(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The backend now answers "2" for this pair, which shows that the app's submission was
        // stored.
        assertEquals("2", get("invite?userid=13800000001&phone=13800000002"));
    }

    @Test
    public void badNumbersAndReplyCodes() throws Exception {
        backend = startBackend();
        a = Robolectric.buildActivity(InviteActivity.class).setup().get();
        HttpUtils.saveUser(a, new Gson().fromJson("{\"userid\":\"13800000001\"}", User.class));
        // Nine digits, and a string containing a letter, are both rejected locally: two toasts and
        // no request.
        send("1380000000");
        send("1380000000a");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请填入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Inviting your own number is refused.
        send("13800000001");
        tip("不能与自己手机号相同");
        // The invited number has not been registered on the backend yet.
        send("13800000002");
        tip("该用户不存在");
        get("login?phone=13800000002&password=p");
        // The inviter is saved only locally and has never logged in on the backend, so the server
        // gives the generic failure.
        send("13800000002");
        tip("提交失败, 请重试");
        get("login?phone=13800000001&password=p");
        get("invite?userid=13800000001&phone=13800000002");
        // After the inviter is registered and the invite is recorded directly, a repeat submission
        // is refused as a second invite.
        send("13800000002");
        tip("您不能被多次邀请");
    }
}
