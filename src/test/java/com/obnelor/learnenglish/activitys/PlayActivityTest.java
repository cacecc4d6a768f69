/*
 * Tests the combined watch and sentence screen against a local backend that serves its own caption
 * and video for section 1 of "mine". The static helpers put, ownBackend and section are shared
 * with VideoTabActivityTest, so the caption text and the intent extras are defined once, here. The
 * single test follows one path: the video and three caption lines load, a sentence click seeks the
 * video and moves the lyric, and the change-media button hands every extra on to the music screen.
 */
package com.obnelor.learnenglish.activitys;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.videoplayer.LyricView;
import com.obnelor.learnenglish.videoplayer.LyricViewTest;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * Three timed lines, at 0.5 s, 4 s and 8 s. The seek checks below depend on these times.
     */
    public static final String LRC = "[00:00.50]I have a cat.\n[00:04.00]It is black.\n[00:08.00]It sleeps all day.\n";
    public static final String VIDEO = PlayerConfig.buildVideoUrl("mine", "1");
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    BackendServer backend;

    /** Writes a file of the backend data folder. */
    public static void put(TemporaryFolder dir, String path, String text) throws Exception {
        File f = new File(dir.getRoot(), path);
        // Parent folders are created first, so a nested path such as lyric/mine/1.lrc can be
        // written into an empty folder.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /** The backend serving our own caption LRC and video bytes for section 1 of "mine". */
    public static BackendServer ownBackend(TemporaryFolder dir) throws Exception {
        put(dir, "lyric/mine/1.lrc", LRC);
        put(dir, "video/mine/1.mp4", "our own video 1");
        // Every backend in these tests binds port 8090, so only one can run at a time and each
        // test must stop its own in tearDown.
        return BackendServer.start(8090, dir.getRoot());
    }

    public static Intent section(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("videoName", "我的猫")
                .putExtra("section", "1").putExtra("videoNamePinyin", "mine").putExtra("engName", "My Cat")
                .putExtra("maxSection", "2");
    }

    @After
    public void tearDown() {
        // The null check covers a test that failed before its backend started.
        if (backend != null) backend.stop();
    }

    @Test
    public void watchPlaysWithCaptionSentenceSeeksAndChangeOpensMusic() throws Exception {
        backend = ownBackend(dir);
        Intent intent = section(PlayActivity.class);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        assertEquals("看视频", ((TextView) play.findViewById(R.id.tv_toolbar1)).getText().toString());
        assertEquals("逐句听", ((TextView) play.findViewById(R.id.tv_toolbar2)).getText().toString());
        VideoView video = play.findViewById(R.id.video_view);
        assertEquals(VIDEO, shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        final LyricView lyric = play.findViewById(R.id.lyric_view);
        final ListView sentences = play.findViewById(R.id.lv_sentence);
        // Captions load asynchronously, so the test waits until both the sentence list and the
        // lyric view show the first line.
        waitUntil(() -> sentences.getCount() == 3 && "I have a cat.".equals(LyricViewTest.centre(lyric)));
        assertEquals("It is black.", sentences.getItemAtPosition(1));

        sentences.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(4000, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // A further idle lets the lyric view catch up with the new position before its centre line
        // is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("It is black.", LyricViewTest.centre(lyric));
        sentences.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("I have a cat.", LyricViewTest.centre(lyric));

        play.findViewById(R.id.img_change_media).performClick();
        Intent next = shadowOf(play).getNextStartedActivity();
        assertEquals(MediaMusicPlayActivity.class.getName(), next.getComponent().getClassName());
        // Every extra of the incoming intent must reach the music screen unchanged.
        for (String key : new String[]{"videoName", "section", "videoNamePinyin", "engName", "maxSection"}) {
            assertEquals(intent.getStringExtra(key), next.getStringExtra(key));
        }
        assertTrue(play.isFinishing());
    }
}
