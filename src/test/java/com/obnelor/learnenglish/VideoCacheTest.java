/*
 * Checks that video playback goes through the HttpProxyCacheServer: a backend from
 * PlayActivityTest serves the video, and each PlayActivity built here hands its VideoView either
 * the remote URL or the local cached file. Each test creates the backend itself and stores it in
 * the field, and tearDown stops it.
 */
package com.obnelor.learnenglish;

import android.widget.VideoView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.obnelor.learnenglish.activitys.PlayActivity;
import com.obnelor.learnenglish.activitys.PlayActivityTest;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static com.obnelor.learnenglish.activitys.PlayActivityTest.VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    BackendServer backend;

    /**
     * backend is stopped without a null check, so every test must assign it before anything can
     * fail.
     */
    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds a fresh activity on each call so the URL-or-cache choice is made again at setup. The
     * path is read from the Robolectric shadow, since nothing actually plays.
     */
    private String playedPath() {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, PlayActivityTest.section(PlayActivity.class))
                .setup().get();
        return shadowOf((VideoView) play.findViewById(R.id.video_view)).getVideoPath();
    }

    @Test
    public void playerGetsTheUrlUntilCachedWholeThenTheLocalFile() throws Exception {
        backend = PlayActivityTest.ownBackend(dir);
        // Nothing is cached yet, so the player receives the remote URL itself.
        assertEquals(VIDEO, playedPath());
        final HttpProxyCacheServer proxy = MainApplication.getProxyServer(RuntimeEnvironment.getApplication());
        // getProxyUrl returns the original URL until the whole file is cached and a local path
        // afterwards, so this polls until caching has finished.
        waitUntil(() -> !proxy.getProxyUrl(VIDEO).equals(VIDEO));
        String local = playedPath();
        assertEquals(proxy.getProxyUrl(VIDEO), local);
        // The cached file must hold exactly the bytes the backend served.
        assertEquals("our own video 1", new String(Files.readAllBytes(new File(local).toPath()), "UTF-8"));
    }

    @Test
    public void keepsWithinTheFileCountDroppingTheOldest() throws Exception {
        backend = PlayActivityTest.ownBackend(dir);
        PlayActivityTest.put(dir, "video/mine/2.mp4", "our own video 2");
        final String second = PlayerConfig.buildVideoUrl("mine", "2");
        // A separate proxy that keeps at most one file, so caching a second file must evict the
        // first.
        final HttpProxyCacheServer proxy = new HttpProxyCacheServer.Builder(RuntimeEnvironment.getApplication())
                .maxCacheFilesCount(1).build();
        waitUntil(() -> !proxy.getProxyUrl(VIDEO).equals(VIDEO));
        File first = new File(proxy.getProxyUrl(VIDEO));
        waitUntil(() -> !proxy.getProxyUrl(second).equals(second));
        // Once the second video is fully cached, the first one's file has been deleted.
        assertFalse(first.exists());
        assertTrue(new File(proxy.getProxyUrl(second)).exists());
    }
}
