/*
 * Checks which lyric line LyricView highlights for a playback position, by drawing the view into a
 * canvas that records text. It also checks that MusicLyricView and VideoLyricView pick the same
 * line index for the same positions.
 */
package com.obnelor.learnenglish.videoplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LyricViewTest {

    /** The line a LyricView draws in its middle (highlighted) slot, of the 8 it draws top to bottom. */
    public static String centre(LyricView view) {
        final List<String> drawn = new ArrayList<>();
        view.layout(0, 0, 480, 800);
        // Only drawText(CharSequence, int, int, ...) is recorded, so text drawn through another
        // overload would not be counted and the size check below would fail.
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
            }
        });
        assertEquals(8, drawn.size());
        return drawn.get(4);
    }

    @Test
    public void highlightsTheLineOfTheProgress() {
        LyricView view = new LyricView(RuntimeEnvironment.getApplication(), null);
        // With no lyric set, the middle slot shows a fixed text.
        assertEquals("让英语变得生动", centre(view));

        // The untimed third line is expected to be skipped: only three lines count, so indexes run
        // from 0 to 2.
        String lrc = "[00:02.00]Good morning.\n[00:05.50]How are you?\nno time here\n[01:10.00]Fine, thanks.\n";
        view.setLyric(lrc);
        // Position 0, before the first tag, keeps the first line. 69999 and 70000 straddle the
        // [01:10.00] tag, and 80000, past the last tag, keeps the last line. At 5000 the
        // [00:05.50] line is already expected.
        int[] progress = {0, 3000, 5000, 69999, 70000, 80000};
        String[] shown = {"Good morning.", "Good morning.", "How are you?", "How are you?", "Fine, thanks.",
                "Fine, thanks."};
        for (int i = 0; i < progress.length; i++) {
            view.setProgress(progress[i], 90000);
            assertEquals("at " + progress[i], shown[i], centre(view));
        }

        // The audio and video players' lyric views: the same line at its exact start time.
        MusicLyricView music = new MusicLyricView(RuntimeEnvironment.getApplication(), null);
        VideoLyricView video = new VideoLyricView(RuntimeEnvironment.getApplication(), null);
        music.setLyric(lrc);
        video.setLyric(lrc);
        List<String> lines = Arrays.asList("Good morning.", "How are you?", "Fine, thanks.");
        for (int i = 0; i < progress.length; i++) {
            music.setProgress(progress[i], 90000);
            video.setProgress(progress[i], 90000);
            assertEquals("at " + progress[i], lines.indexOf(shown[i]), music.findLineIndex());
            assertEquals("at " + progress[i], lines.indexOf(shown[i]), video.findLineIndex());
        }
    }
}
