package com.obnelor.learnenglish.videoplayer;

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

    /** 10 px a second on 800 px: drags from y 400 to y, rests, lifts; returns the time shown. */
    private static int drag(View v, int y) {
        v.layout(0, 0, 480, 800);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 240, y, 0));
        idleMainLooper(300, MILLISECONDS); // progress ticks go on meanwhile
        int shown = getField(v, "current");
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, y, 0));
        idleMainLooper();
        return shown;
    }

    @Test
    public void draggingTheLyricSeeksMusicAndVideo() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaMusicPlayActivity a = Robolectric.buildActivity(MediaMusicPlayActivity.class, extras("1")).setup().get();
        idleMainLooper(5000, MILLISECONDS);
        MediaPlayer mp = getField(a, "mediaPlayer");
        MusicLyricView v = a.findViewById(R.id.lyricview_music);
        int from = v.getCurrent();
        assertEquals(from + 10000, drag(v, 300));
        assertEquals(from + 10000, mp.getCurrentPosition());
        drag(v, -400); // stops a second before the end
        assertEquals(59000, mp.getCurrentPosition());

        MediaVideoPlayActivity b = Robolectric.buildActivity(MediaVideoPlayActivity.class, extras("1")).setup().get();
        VideoView vv = b.findViewById(R.id.video_view);
        shadowOf(vv).setDuration(60000);
        vv.seekTo(5000);
        idleMainLooper(1000, MILLISECONDS);
        assertEquals(15000, drag(b.findViewById(R.id.lyricview), 300));
        assertEquals(15000, vv.getCurrentPosition());
    }
}
