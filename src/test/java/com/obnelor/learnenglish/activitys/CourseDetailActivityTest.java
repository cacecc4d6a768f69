/*
 * Tests CourseDetailActivity, which loads a grade's courses from the backend and shows one
 * ViewPager page per day with a linked TabLayout. The pager's adapter is set only after the
 * asynchronous load, so open() waits for it. page(i) waits for the fragment FragmentPagerAdapter
 * tags as "android:switcher:<pager id>:<position>", because pages are created lazily.
 */
package com.obnelor.learnenglish.activitys;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {
    private BackendServer backend;
    private CourseDetailActivity a;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ViewPager open(int grade) throws Exception {
        // The grade extra selects the title and the courses. In the backend data, grade 4 has
        // three days and grade 3 has none.
        a = Robolectric.buildActivity(CourseDetailActivity.class, new Intent().putExtra("grade", grade)).setup().get();
        final ViewPager vp = (ViewPager) a.findViewById(R.id.vp_content);
        TestSupport.waitUntil(() -> vp.getAdapter() != null);
        return vp;
    }

    private Fragment page(int i) throws Exception {
        final String tag = "android:switcher:" + R.id.vp_content + ":" + i;
        TestSupport.waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void daysTabsPagesCoursesAndWords() throws Exception {
        ViewPager vp = open(4);
        assertEquals("四级课程", ((Toolbar) a.findViewById(R.id.tl_head)).getTitle());
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_title);
        assertEquals(3, tabs.getTabCount());
        assertEquals(3, vp.getAdapter().getCount());
        for (int i = 0; i < 3; i++) assertEquals("DAY " + (i + 1), tabs.getTabAt(i).getText());

        // Pager and tabs stay in step in both directions.
        vp.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).select();
        assertEquals(1, vp.getCurrentItem());
        // The second day has no courses, so its list is empty.
        assertEquals(0, ((ListView) page(1).getView().findViewById(R.id.lv_course_day)).getAdapter().getCount());
        vp.setCurrentItem(0);

        ListView day1 = (ListView) page(0).getView().findViewById(R.id.lv_course_day);
        assertEquals(2, day1.getAdapter().getCount());
        // Course rows read "name  pinyin  Section n", separated by double spaces.
        assertEquals("小王子  xiaowangzi  Section 2", day1.getAdapter().getItem(1));
        day1.performItemClick(null, 1, 1);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("2", play.getStringExtra("section"));
        assertEquals("xiaowangzi", play.getStringExtra("videoNamePinyin"));
        // The course list carries no section count, so maxSection is passed as an empty string.
        assertEquals("", play.getStringExtra("maxSection"));

        vp.setCurrentItem(2);
        // The words link on the third day's page opens WordsActivity with the grade and the
        // one-based day 3.
        page(2).getView().findViewById(R.id.tv_course_words).performClick();
        Intent words = shadowOf(a).getNextStartedActivity();
        assertEquals(WordsActivity.class.getName(), words.getComponent().getClassName());
        assertEquals(4, words.getIntExtra("grade", 0));
        assertEquals(3, words.getIntExtra("day", 0));
    }

    @Test
    public void gradeWithoutCoursesHasTitleButNoDays() throws Exception {
        ViewPager vp = open(3);
        assertEquals("托福课程", ((Toolbar) a.findViewById(R.id.tl_head)).getTitle());
        assertEquals(0, ((TabLayout) a.findViewById(R.id.tab_title)).getTabCount());
        assertEquals(0, vp.getAdapter().getCount());
    }
}
