/*
 * Checks that entries on MainActivity's tabs start the right screens. The activity is set up under
 * Robolectric, a tab's radio button is checked, an entry is clicked, and the class of the activity
 * that click started is compared.
 */
package com.obnelor.learnenglish.d;

import android.widget.RadioGroup;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.AdviceActivity;
import com.obnelor.learnenglish.activitys.InviteActivity;
import com.obnelor.learnenglish.activitys.MainActivity;
import com.obnelor.learnenglish.activitys.ViewHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentTest {

    /**
     * getNextStartedActivity takes the oldest started intent off the queue, so each call checks
     * only what its own click started. A click that starts nothing gives null there, and the test
     * fails with an exception.
     */
    private static void opens(MainActivity main, int id, Class<?> screen) {
        main.findViewById(id).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = main.findViewById(R.id.content_radiogroup);
        tabs.check(R.id.rb_xinwen);
        opens(main, R.id.tv_contacts_invite, InviteActivity.class);
        opens(main, R.id.tv_contacts_advice, AdviceActivity.class);
        tabs.check(R.id.rb_shezhi);
        opens(main, R.id.tv_settings_history, ViewHistoryActivity.class);
    }
}
