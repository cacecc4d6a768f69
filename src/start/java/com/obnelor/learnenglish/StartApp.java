/*
 * Drives the app inside Robolectric: it serves stubs/backend/data on port 8090, builds the splash
 * activity and prints its visible texts. It then taps the close control and builds whatever
 * activity the splash tried to start, using that same intent. Replies are delivered on the main
 * looper, so the code idles it in a loop before printing the second screen. The server is stopped
 * in finally, even when a step throws.
 */
package com.obnelor.learnenglish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelor.learnenglish.activitys.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users start it: the backend stand-in on localhost:8090, then the launcher
 * activity under Robolectric; prints the visible texts of each screen it reaches, then stops the server.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(8090, new File("stubs/backend/data"));
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash);
            System.out.println("-> tap the close control");
            splash.findViewById(R.id.img_close).performClick();
            // Robolectric does not launch started activities; the shadow only records the intent.
            // This returns null if the tap started nothing, which would then fail at getComponent.
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class is resolved by name from the intent, so the code follows the splash to any
            // target without naming it.
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // 30 rounds of idling plus a 100 ms sleep give pending requests about 3 s to answer;
            // anything slower is printed in its earlier state.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            show(main);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView(), "   ");
    }

    private static void print(View view, String indent) {
        // Hidden views and views with no on-screen area are skipped together with all their
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Non-text views fall back to their content description, so icon views that have one are
        // printed too.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0) System.out.println(indent + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order with the same indent, so the output is a flat list in
            // layout order.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
