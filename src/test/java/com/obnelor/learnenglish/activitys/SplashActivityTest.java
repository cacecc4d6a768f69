package com.obnelor.learnenglish.activitys;

import android.widget.TextView;

import com.obnelor.learnenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withNobodyLoggedInShowsLoginAndCloseOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("登录", ((TextView) splash.findViewById(R.id.tv_login)).getText().toString());
        assertEquals("注册", ((TextView) splash.findViewById(R.id.tv_regis)).getText().toString());
        assertNotNull(splash.findViewById(R.id.img_close));

        splash.findViewById(R.id.img_close).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
