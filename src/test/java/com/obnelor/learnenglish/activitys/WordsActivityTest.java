/*
 * Tests the word list screen, which loads the words for a grade and day from the default test
 * backend and shows a word and its meaning in each row. The open helper waits for the private
 * words field to become non-null, which marks the end of the background load, before any list is
 * read.
 */
package com.obnelor.learnenglish.activitys;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WordsActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private WordsActivity open(int day) throws Exception {
        // Grade and day go in as int extras, and every test here uses grade 4.
        Intent intent = new Intent().putExtra("grade", 4).putExtra("day", day);
        final WordsActivity a = Robolectric.buildActivity(WordsActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> ReflectionHelpers.getField(a, "words") != null);
        return a;
    }

    @Test
    public void showsWordsAndMeaningsOfGradeAndDay() throws Exception {
        ListView list = (ListView) open(3).findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // The adapter builds the row directly, so no layout pass is needed to read its text.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("marlin", ((TextView) row.findViewById(R.id.tv_word)).getText().toString());
        assertEquals("枪鱼", ((TextView) row.findViewById(R.id.tv_mean)).getText().toString());
    }

    @Test
    public void dayWithoutWordsShowsEmptyList() throws Exception {
        // A day with no words still sets words, so the wait in open ends, and the adapter is left
        // empty.
        assertEquals(0, ((ListView) open(2).findViewById(R.id.listView)).getAdapter().getCount());
    }
}
