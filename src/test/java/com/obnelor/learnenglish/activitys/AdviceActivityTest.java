/*
 * Tests the advice form: submit fills the advice and email fields and presses submit. One test
 * uses the shared backend and checks the stored record. The other replaces the backend with a bare
 * HttpServer on port 8090 that counts requests and always answers "1". Both fields may stay null,
 * so stop checks each before releasing it.
 */
package com.obnelor.learnenglish.activitys;

import android.widget.EditText;

import com.google.gson.Gson;
import com.obnelor.learnenglish.Bean.User;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import backend.BackendServer;

import static com.obnelor.learnenglish.TestSupport.startBackend;
import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest {
    private BackendServer backend;
    private HttpServer server;

    @After
    public void stop() {
        if (backend != null) backend.stop();
        // stop(0) frees port 8090 at once so the next test can bind it.
        if (server != null) server.stop(0);
    }

    private AdviceActivity submit(String text, String mail) {
        AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_advice)).setText(text);
        ((EditText) a.findViewById(R.id.et_email)).setText(mail);
        a.findViewById(R.id.btn_submmit).performClick();
        return a;
    }

    @Test
    public void validAdviceIsStoredAndCloses() throws Exception {
        backend = startBackend();
        // The activity is only created so it can serve as a Context. The saved user id is what the
        // submission sends, and the backend records it as userid|mail|text.
        HttpUtils.saveUser(Robolectric.buildActivity(AdviceActivity.class).get(),
                new Gson().fromJson("{\"userid\":\"13800000001\"}", User.class));
        AdviceActivity a = submit("more", "ab.c@mail.com");
        waitUntil(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[13800000001|ab.c@mail.com|more]", backend.advices().toString());
    }

    @Test
    public void badInputOrReplyOneFails() throws Exception {
        int[] hits = {0};
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        server.createContext("/", ex -> {
            hits[0]++;
            // The reply body is the single byte '1', which the activity treats as a failed
            // submission.
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write('1');
            ex.close();
        });
        server.start();
        // Each row is advice, email and the expected toast: blank advice, blank email, a domain
        // without a dot, and a leading space. All are rejected before any request is sent.
        String[][] cases = {{" ", "ab@mail.cn", "请填入您的意见！"}, {"x", " ", "请填入您的邮箱！"},
                {"x", "ab@mail", "请输入正确的邮箱！"}, {"x", " ab@mail.cn", "请输入正确的邮箱！"}};
        for (String[] c : cases) {
            submit(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        AdviceActivity a = submit("x", "ab@mail.cn");
        waitUntil(() -> "提交失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // The pause lets any stray request reach the server. Exactly one hit proves that the four
        // invalid inputs sent nothing and that the failed valid one was not retried.
        Thread.sleep(300);
        assertEquals(1, hits[0]);
    }
}
