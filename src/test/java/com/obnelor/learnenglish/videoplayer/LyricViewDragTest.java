/*
 * Drives a real drag, through the activity's window, on the lyric view of the music player and of
 * the video player. It checks that the time shown while dragging and the player's position after
 * the lift both move by the dragged seconds.
 */
package com.obnelor.learnenglish.videoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.*;
import android.widget.VideoView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.obnelor.learnenglish.activitys.MediaMusicPlayActivityTest.extras;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class LyricViewDragTest {

    /**
     * A finger on the lyric's middle, through the window: moves it the given seconds of playback
     * up (height / 80 px a second), rests, lifts; returns the time shown before the lift.
     */
    private static int drag(Activity a, View v, int seconds) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Pixels per second come from integer division: an 800 px tall view gives 10 px, so 10
        // seconds is 100 px up. A view under 80 px tall would not move at all.
        int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2, to = y - seconds * (v.getHeight() / 80);
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, to, 0));
        idleMainLooper(300, MILLISECONDS); // progress ticks go on meanwhile
        // Read by reflection before ACTION_UP, so it is the time previewed during the drag, not
        // the position after seeking.
        int shown = getField(v, "current");
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, to, 0));
        idleMainLooper();
        return shown;
    }

    @Test
    public void draggingTheLyricSeeksMusicAndVideo() {
        // Every media source reports 60000 ms and prepares with no delay, which gives the drag a
        // fixed end to run into.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaMusicPlayActivity a = Robolectric.buildActivity(MediaMusicPlayActivity.class, extras("1")).setup().get();
        // Lets playback run and the view take up progress ticks before the drag starts.
        idleMainLooper(5000, MILLISECONDS);
        MediaPlayer mp = getField(a, "mediaPlayer");
        MusicLyricView v = a.findViewById(R.id.lyricview_music);
        int from = v.getCurrent();
        assertEquals(from + 10000, drag(a, v, 10));
        assertEquals(from + 10000, mp.getCurrentPosition());
        drag(a, v, 100); // stops a second before the end
        // from plus 100 s passes the 60000 ms duration, so the seek lands at 60000 − 1000.
        assertEquals(59000, mp.getCurrentPosition());

        MediaVideoPlayActivity b = Robolectric.buildActivity(MediaVideoPlayActivity.class, extras("1")).setup().get();
        VideoView vv = b.findViewById(R.id.video_view);
        shadowOf(vv).setDuration(60000);
        vv.seekTo(5000);
        // The expected 15000 below means the position is still the 5000 seeked to after this idle,
        // plus the 10 s drag.
        idleMainLooper(1000, MILLISECONDS);
        assertEquals(15000, drag(b, b.findViewById(R.id.lyricview), 10));
        assertEquals(15000, vv.getCurrentPosition());
    }
}
