/*
 * Draws a window of timed lyric lines centred on the current playback position. setLyric stores
 * entries from LyricParser, each read here as minutes, seconds and text. setProgress stores the
 * position and redraws when autoScroll is on. Every onDraw recomputes sizes from the view, finds
 * the current line, fills visibleLines around it, and draws a large white centre row with fading
 * rows above and below. Without lyrics, a placeholder fills the middle slot. When autoScroll is
 * false, a marker, centre line and time label are added.
 */
package com.obnelor.learnenglish.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obnelor.learnenglish.R;

import java.util.ArrayList;

public class LyricView extends View {
    // 当前播放位置（毫秒）
    private int current;
    /**
     * In milliseconds; it ends the time range of the last lyric entry.
     */
    private int duration;

    private String[] visibleLines;
    /**
     * Each entry is read as [minutes, seconds, text], with the two numbers parsed as ints.
     */
    private ArrayList<String[]> lyrics;
    private String tag = "LyricView";
    private int width;
    private int height;

    private int lineHeight;
    private int topOffset;
    /**
     * Added to the start y of the first row.
     */
    private int scrollOffset = 0;

    private TextPaint textPaint = new TextPaint();
    private int alphaStep;
    private boolean autoScroll = true;

    private int normalTextSize = 16;
    private int highlightTextSize = 24;
    private int horizontalPadding = 5;
    private int rowDivisor = 80;
    private int rowHeight;

    /**
     * With 8 rows, the current line sits at index 4.
     */
    private int visibleLineCount = 8;

    Context context;


    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundResource(R.color.none);
    }




    /**
     * Example: 65432 ms gives s 65, so "1:05". Minutes are neither padded nor wrapped, so 3700000
     * ms gives "61:40".
     */
    public String formatTime(int millis) {
        int s = millis / 1000;
        int minute = s / 60;
        int seconds = s % 60;
        return "" + minute + ":" + (seconds > 9 ? seconds : "0" + seconds);

    }


    public void updateLayoutMetrics() {
        height = getHeight();
        width = getWidth();
        // Example: height 1000 gives lineHeight 100 and topOffset (1000 - 800) / 2 = 100, raised
        // to 125 below. Text sizes become 60 and 85 px.
        lineHeight = height / (visibleLineCount + 2);
        topOffset = (height - visibleLineCount * lineHeight) / 2;

        rowHeight = height / rowDivisor;
        normalTextSize = (int) (0.6 * lineHeight);
        highlightTextSize = (int) (0.85 * lineHeight);
        topOffset += (lineHeight * 1 / 4);
    }


    public void setProgress(int current, int duration) {
        this.current = current;
        this.duration = duration;
        // With autoScroll off, the position is stored but no redraw is requested.
        if (autoScroll) invalidate();
    }

    /**
     * A linear scan for the entry whose [start, next start) range holds current; the last entry's
     * range ends at duration. It returns 0 when the list is empty, when current is before the
     * first entry, or when no range matches. Example: entries at 0:05 and 0:12 with duration
     * 30000; current 8000 gives 0 and 15000 gives 1.
     */
    public int findCurrentLine() {
        int line = 0;
        for (int i = 0; i < lyrics.size(); i++) {
            String[] entry = lyrics.get(i);
            int lineStart = (Integer.parseInt(entry[0]) * 60 + Integer.parseInt(entry[1])) * 1000;
            int nextStart;
            String[] nextEntry = new String[]{"", "", ""};

            if (i != lyrics.size() - 1) {
                nextEntry = lyrics.get(i + 1);
                nextStart = (Integer.parseInt(nextEntry[0]) * 60 + Integer.parseInt(nextEntry[1])) * 1000;
            } else {
                nextStart = duration;
            }
            int firstStart = (Integer.parseInt(lyrics.get(0)[0]) * 60 + Integer.parseInt(lyrics.get(0)[1])) * 1000;

            if (current < firstStart) { // 当前播放时间在歌词时间之前。
                break;
            }

            if (current >= lineStart && current < nextStart) {
                line = i;
                break;
            }

        }
        return line;
    }

    public void updateVisibleLines() {
        visibleLines = new String[visibleLineCount];
        int lineCount = visibleLines.length;

        if (lyrics == null) {
            for (int i = 0; i < lineCount; i++) {
                if (i == lineCount / 2) {
                    visibleLines[i] = "让英语变得生动";
                } else {
                    visibleLines[i] = "";
                }
            }
            return;
        }

        int line = findCurrentLine() - lineCount / 2;
        for (int i = 0; i < lineCount; i++) {
            try {
                visibleLines[i] = lyrics.get(line++)[2];
            } catch (Exception e) {
                visibleLines[i] = "";
            }

        }
    }

    public int getCurrent() {
        return current;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Recomputing on every draw lets new sizes and progress take effect without separate
        // calls.
        updateLayoutMetrics();
        updateVisibleLines();
        textPaint.setAntiAlias(true);
        int centerX = width / 2;
        int sizeOfVisibleLines = visibleLines.length;
        int centerIndex = sizeOfVisibleLines / 2;
        // For 8 rows, the step is 200 / 4 = 50.
        alphaStep = 200 / centerIndex;
        int y = 0;
        canvas.clipRect(horizontalPadding, 0, width - horizontalPadding, height);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);


        y = y + scrollOffset + topOffset;
        int drawnHeight = 0;
        for (int i = 0; i < sizeOfVisibleLines; i++) {
            String text = visibleLines[i];
            // y advances by the previous row's layout height, so a lyric that wraps pushes later
            // rows down.
            y = y + drawnHeight;

            StaticLayout layout = null;
            if (i < centerIndex) {
                // 居中歌词之前的行
                textPaint.setColor(Color.GRAY);
                textPaint.setTextSize(normalTextSize);
                // Rows 0 to 3 get alpha 90, 140, 190 and 240, growing brighter toward the centre.
                textPaint.setAlpha(40 + alphaStep * (i + 1));
                layout = new StaticLayout(text, textPaint, canvas.getWidth(),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

            } else if (i == centerIndex) {
                // 设置居中歌词的颜色和大小
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(highlightTextSize);
                textPaint.setAlpha(255);
                layout = new StaticLayout(text, textPaint, canvas.getWidth(),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);


            } else {
                textPaint.setColor(Color.GRAY);

                if (i == centerIndex + 1) {
                    textPaint.setColor(Color.WHITE);

                }
                textPaint.setTextSize(normalTextSize);
                // Rows 5 to 7 get alpha 190, 140 and 90. Row 5 is also white, set just above.
                textPaint.setAlpha(40 + alphaStep * (sizeOfVisibleLines - i));
                layout = new StaticLayout(text, textPaint, canvas.getWidth(),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

            }
            drawnHeight = layout.getHeight();
            canvas.save();
            // The origin moves to the horizontal centre and the row's y; the CENTER-aligned paint
            // places the text around that x.
            canvas.translate(centerX, y);
            layout.draw(canvas);
            canvas.restore();

        }


        if (!autoScroll) {
            // 画选择框，位于歌词中间
            textPaint.setColor(Color.WHITE);
            textPaint.setAlpha(200);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // horizontalPadding / 3 is 1 in integer math, so the box spans x 1 to 61 and the 40 px
            // just above the midline.
            canvas.drawRect(horizontalPadding / 3, height / 2 - 40, horizontalPadding / 3 + 60, height / 2, textPaint);
            // 画线，位于歌词中间
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.GRAY);
            textPaint.setStrokeWidth(3);
            textPaint.setAlpha(255);
            canvas.drawLine(horizontalPadding / 3, height / 2, width - horizontalPadding / 3, height / 2, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(40);
            // The playback time is centred at x 51, 10 px above the midline, on top of the box.
            canvas.drawText(formatTime(current), horizontalPadding / 3 + 50, height / 2 - 10, textPaint);

        }
    }

    /**
     * No redraw is requested here, so new lyrics show on the next draw, such as after the next
     * setProgress.
     */
    public void setLyric(String lyric) {
        this.lyrics = LyricParser.parse(lyric);
    }
}
