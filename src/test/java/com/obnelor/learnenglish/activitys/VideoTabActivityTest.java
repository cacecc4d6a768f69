/*
 * Checks that the caption tab screen downloads a section's caption into a local cache file once
 * and reads it from there afterwards, and that without a network it only shows a toast. The
 * backend and intent come from PlayActivityTest, so the same LRC and extras for section 1 of
 * "mine" are used.
 */
package com.obnelor.learnenglish.activitys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.FileUtil;
import com.obnelor.learnenglish.utils.UrlUtil;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static com.obnelor.learnenglish.activitys.PlayActivityTest.LRC;
import static com.obnelor.learnenglish.activitys.PlayActivityTest.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTabActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    BackendServer backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private VideoTabActivity start() {
        return Robolectric.buildActivity(VideoTabActivity.class, section(VideoTabActivity.class)).setup().get();
    }

    @Test
    public void downloadsTheCaptionOnceIntoTheCacheThePagesRead() throws Exception {
        backend = PlayActivityTest.ownBackend(dir);
        VideoTabActivity tab = start();
        assertEquals("看视频", ((TextView) tab.findViewById(R.id.tv_toolbar1)).getText().toString());
        assertEquals("逐句练习", ((TextView) tab.findViewById(R.id.tv_toolbar2)).getText().toString());
        // The cache path is built the way the screen builds it: the caption URL is turned into a
        // file name under the Caption folder, so the test reads the exact file.
        final File cached = new File(FileUtil.getFilePath(tab, "Caption",
                UrlUtil.toFileName(PlayerConfig.getCaptionUrl("mine", "1")), ""));
        final ListView sentences = tab.findViewById(R.id.lv_sentence);
        // The download runs in the background, so the test waits until the list has all three
        // lines and the file has content.
        waitUntil(() -> sentences.getCount() == 3 && cached.length() > 0);
        assertEquals(LRC, new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
        // A null latest toast shows that no error was reported along the way.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Once cached, a new caption on the server is not fetched again: the pages show the cached one.
        PlayActivityTest.put(dir, "lyric/mine/1.lrc", "[00:01.00]Changed.\n");
        ListView again = start().findViewById(R.id.lv_sentence);
        // The real sleep gives any background fetch time to finish, and idling the main looper
        // then runs whatever it posted. The third line still being the old one shows that the
        // cache was read.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals("It sleeps all day.", again.getItemAtPosition(2));
        assertEquals(LRC, new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
    }

    @Test
    public void withoutNetworkToastsInsteadOfDownloading() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the screen see no connection, so it toasts instead of
        // downloading. No backend is started, and tearDown skips the stop.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }
}
