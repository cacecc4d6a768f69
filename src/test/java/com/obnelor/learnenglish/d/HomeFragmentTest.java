/*
 * Checks the home tab. The video catalog is fetched from a local backend that serves videos.json
 * and is listed by name, and a click opens the video screen with that entry's fields as extras;
 * the search link opens the search screen. The backend helper is public and static so that other
 * tests can serve the same two-video catalog.
 */
package com.obnelor.learnenglish.d;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.MainActivity;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Two entries. The second, with section "2", is the one clicked below.
     */
    public static final String CATALOG = "[{\"name\":\"三只小猪\",\"engname\":\"Three Little Pigs\","
            + "\"pinyinname\":\"sanzhixiaozhu\",\"section\":\"4\",\"introduction\":\"Three pigs build houses.\"},"
            + "{\"name\":\"龟兔赛跑\",\"engname\":\"The Tortoise and the Hare\",\"pinyinname\":\"guitusaipao\","
            + "\"section\":\"2\",\"introduction\":\"Slow and steady wins.\"}]";

    public static BackendServer backend(TemporaryFolder tmp) throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "videos.json").toPath(), CATALOG.getBytes("UTF-8"));
        // The new folder holds only videos.json and is served on port 8090.
        return BackendServer.start(8090, dir);
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
        // PlayerConfig.videos is static, so it is cleared here and again at the start of the test.
        // That keeps a catalog left over from an earlier test from standing in for this backend's
        // data.
        PlayerConfig.videos = null;
    }

    @Test
    public void listsTheCatalogAndOpensAVideoAndTheSearch() throws Exception {
        PlayerConfig.videos = null;
        backend = backend(tmp);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment view and the fetched list appear later, so the wait checks that the list
        // exists before counting its two rows.
        waitUntil(() -> main.findViewById(R.id.lv_home_videos) != null
                && ((ListView) main.findViewById(R.id.lv_home_videos)).getCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.lv_home_videos);
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        assertEquals("龟兔赛跑", row.getText().toString());

        list.performItemClick(row, 1, 1);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("com.obnelor.learnenglish.activitys.ToolbarActivity", i.getComponent().getClassName());
        // The JSON keys arrive under other extra names: section becomes videoSection and
        // introduction becomes videoDesc. The joined string checks all five fields at once.
        assertEquals("龟兔赛跑|2|guitusaipao|The Tortoise and the Hare|Slow and steady wins.",
                i.getStringExtra("videoName") + "|" + i.getStringExtra("videoSection") + "|"
                        + i.getStringExtra("videoNamePinyin") + "|" + i.getStringExtra("engName") + "|"
                        + i.getStringExtra("videoDesc"));

        main.findViewById(R.id.tv_home_search).performClick();
        assertEquals("com.obnelor.learnenglish.activitys.SearchDemo",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
