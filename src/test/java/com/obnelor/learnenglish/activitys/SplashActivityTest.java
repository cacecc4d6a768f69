/*
 * Covers the splash screen's three entry paths: nobody logged in, registering a new phone number,
 * and logging in to an existing account. Register and login share one dialog, which the login
 * helper fills and confirms with its positive button. The server call runs in the background, so
 * its outcomes are awaited with waitUntil. The user info stored by HttpUtils outlives the activity
 * within a test, which is why a second splash skips its login screen.
 */
package com.obnelor.learnenglish.activitys;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.obnelor.learnenglish.TestSupport.startBackend;
import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private BackendServer backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void withNobodyLoggedInShowsLoginAndCloseOpensMain() {
        // With no stored user, the splash shows its login and register links, and the close icon
        // goes to the main screen without any login.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("登录", ((TextView) splash.findViewById(R.id.tv_login)).getText().toString());
        assertEquals("注册", ((TextView) splash.findViewById(R.id.tv_regis)).getText().toString());
        assertNotNull(splash.findViewById(R.id.img_close));

        splash.findViewById(R.id.img_close).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fills the login dialog opened by the view id and presses its login button. */
    private static AlertDialog login(SplashActivity splash, int viewId, String phone, String password) {
        // Taking the opening view id lets one helper drive both the register link and the login
        // link. The dialog is fetched as the latest one shown.
        splash.findViewById(viewId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.et_login_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void registerRefusesEmptyInputThenStoresUserAndOpensMain() throws Exception {
        backend = startBackend();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // An empty password is refused locally with a toast, and the assertion below shows the
        // dialog staying open after the positive button on bad input.
        AlertDialog dialog = login(splash, R.id.tv_regis, "13800000001", "");
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_login_password)).setText("pw1");
        // Only the password is filled in this time, because the phone number from the first try is
        // still in its field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A successful registration finishes the splash. The stored user then holds the phone
        // number as userid and a 32-character token.
        waitUntil(() -> splash.isFinishing());
        assertEquals("13800000001", HttpUtils.getUserInfo(splash).get("userid"));
        assertEquals(32, HttpUtils.getUserInfo(splash).get("token").length());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With the user stored the splash goes straight on, without its login screen.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a user stored, the splash never builds its login layout: the view is missing, and
        // the activity finishes at once and opens the main screen.
        assertNull(again.findViewById(R.id.tv_login));
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLoginNeedsTheSamePassword() throws Exception {
        backend = startBackend();
        // The account is set up through the backend's login URL before the app runs, so the phone
        // already has the password "right" when the dialog is used.
        new java.net.URL("http://localhost:8090/login?phone=13800000002&password=right").openStream().close();

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final AlertDialog dialog = login(splash, R.id.tv_login, "13800000002", "wrong");
        // A wrong password changes nothing. The failure toast appears, the stored userid stays
        // empty, the dialog stays open and the splash keeps running.
        waitUntil(() -> "登录失败，请检查手机号和密码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", HttpUtils.getUserInfo(splash).get("userid"));
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());

        ((EditText) dialog.findViewById(R.id.et_login_password)).setText("right");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the right password the dialog closes and the phone number is stored as the user.
        waitUntil(() -> !dialog.isShowing());
        assertEquals("13800000002", HttpUtils.getUserInfo(splash).get("userid"));
    }
}
