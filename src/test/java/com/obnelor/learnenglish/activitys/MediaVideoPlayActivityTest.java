/*
 * Drives the video player screen under Robolectric through two paths: a free user watching section
 * 1, and a free and then VIP user moving past section 12 and changing speed. Setup, teardown and
 * most checks come from the music-player test (user, extras, playing, lyric, click, text, vip and
 * the backend), so both player screens share one fixture and one backend. Each test must call
 * start before at, top or v, because those read the field a.
 */
package com.obnelor.learnenglish.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.*;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static com.obnelor.learnenglish.activitys.MediaMusicPlayActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class MediaVideoPlayActivityTest {
    private MediaVideoPlayActivity a;

    @Before
    public void setUp() throws Exception {
        // A fresh MediaMusicPlayActivityTest is made only to run its setUp. The instance is then
        // dropped, so only static or global effects carry over, such as the shared backend.
        new MediaMusicPlayActivityTest().setUp();
    }

    @After
    public void tearDown() {
        new MediaMusicPlayActivityTest().tearDown();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right, bottom.
     * The result is the resource id that drawable was created from, so icons such as
     * heart_icon_select can be compared by id.
     */
    private int top(int id) {
        return shadowOf(((TextView) v(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /**
     * Checks that section s is showing and playing. The toolbar must read "Section s", and the
     * VideoView path must match the URL built for that section, with the cached flag passed on to
     * the shared playing check.
     */
    private void at(String s, boolean cached) throws Exception {
        VideoView vv = (VideoView) v(R.id.video_view);
        assertEquals("Section " + s, ((Toolbar) v(R.id.tl_head)).getTitle());
        assertTrue(vv.isPlaying());
        playing(PlayerConfig.buildVideoUrl("xiaowangzi", s), shadowOf(vv).getVideoPath(), cached);
    }

    private void start(String section) {
        a = Robolectric.buildActivity(MediaVideoPlayActivity.class, extras(section)).setup().get();
    }

    @Test
    public void playsProxiedVideoWithLyricToggleLikeAndMedia() throws Exception {
        user(false);
        start("1");
        at("1", false);
        MediaPlayer mp = new MediaPlayer();
        // Firing the prepared callback by hand stands in for the player finishing its load, after
        // which the loading spinner must be gone.
        shadowOf((VideoView) v(R.id.video_view)).getOnPreparedListener().onPrepared(mp);
        assertEquals(View.GONE, v(R.id.progress_loading).getVisibility());
        ((MediaPlayer.OnInfoListener) getField(v(R.id.video_view), "mOnInfoListener")).onInfo(mp, 3, 0);
        // The info callback is reached through the VideoView's private listener field because the
        // shadow offers no getter for it, and running it is what leaves the MediaPlayer looping.
        assertTrue(mp.isLooping());
        lyric(v(R.id.lyricview), PART1);
        click(v(R.id.tv_lyric));
        assertEquals(View.INVISIBLE, v(R.id.lyricview).getVisibility());
        assertEquals("显示", text(v(R.id.tv_lyric)));
        click(v(R.id.tv_lyric));
        assertEquals(View.VISIBLE, v(R.id.lyricview).getVisibility());
        assertEquals("隐藏", text(v(R.id.tv_lyric)));

        click(v(R.id.tv_like));
        assertEquals(R.mipmap.heart_icon_select, top(R.id.tv_like));
        // The like is sent in the background, so the test polls until the backend holds the key
        // phone|pinyin|section, here 13800000001|xiaowangzi|1. The second click removes that key
        // again.
        waitUntil(() -> backend.likes().contains("13800000001|xiaowangzi|1"));
        click(v(R.id.tv_like));
        assertEquals(R.mipmap.heart_icon, top(R.id.tv_like));
        waitUntil(() -> backend.likes().isEmpty());

        click(v(R.id.img_change_media));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaMusicPlayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void nextPastTwelveAndSpeedAfterFreeUseNeedVip() throws Exception {
        user(false);
        start("11");
        // Starting from 11, the first next reaches 12. The second is refused for a free user, so
        // 12 is still playing and the VIP prompt is shown.
        click(v(R.id.tv_next));
        click(v(R.id.tv_next));
        at("12", false);
        vip("成为VIP，任意学");
        // The loop runs freeSpeedCount + 1 times, and every pass still opens the dialog. With a
        // count of 2, for example, three speed changes succeed and only the fourth is blocked.
        for (int i = 0; i <= PlayerConfig.freeSpeedCount; i++) {
            click(v(R.id.tv_speed));
            Dialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            click(d.findViewById(R.id.tv_speed_06));
            assertFalse(d.isShowing());
        }
        assertEquals(0.6f, PlayerConfig.speed, 0);
        assertEquals(R.mipmap.videospeed_06, top(R.id.tv_speed));
        // A speed change reloads the section, and this time the path is checked with the cached
        // flag set.
        at("12", true);
        click(v(R.id.tv_speed));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(vip("成为VIP，用变速功能").getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(MyVip.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After user(true) the user is a VIP, so speed and next are open again. Next goes from 12
        // to 13 and 14, and on the last section it only shows a toast.
        user(true);
        click(v(R.id.tv_speed));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(v(R.id.tv_next));
        click(v(R.id.tv_next));
        at("14", false);
        click(v(R.id.tv_next));
        assertEquals("已经是最后一段！", ShadowToast.getTextOfLatestToast());
    }
}
