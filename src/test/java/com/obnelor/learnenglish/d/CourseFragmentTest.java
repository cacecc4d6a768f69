/*
 * Opens the course tab of the main screen and checks that each of its five grade rows starts
 * CourseDetailActivity with its own grade number.
 */
package com.obnelor.learnenglish.d;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.CourseDetailActivity;
import com.obnelor.learnenglish.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {

    @Test
    public void eachGradeRowOpensCourseDetailWithItsGrade() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_course).performClick();
        // Idling the main looper lets the tab's fragment attach and fill its list before the list
        // is looked up.
        shadowOf(main.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.lv_course_grades);
        String[] names = {"CET4", "CET6", "KAOYAN", "IELTS", "TOEFL"};
        // grades[i] is the grade extra expected for names[i], so the order matters. CET4 gives 4
        // and CET6 gives 6, while KAOYAN, IELTS and TOEFL give 1, 2 and 3.
        int[] grades = {4, 6, 1, 2, 3};
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            TextView row = (TextView) list.getChildAt(i);
            // Only the first word of the row text is compared, so anything after the first space
            // is ignored.
            assertEquals(names[i], row.getText().toString().split(" ")[0]);
            list.performItemClick(row, i, i);
            // getNextStartedActivity takes each started intent off the queue, so every pass of the
            // loop sees only the activity its own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(grades[i], next.getIntExtra("grade", -1));
        }
    }
}
