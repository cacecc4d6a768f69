/*
 * Draws a scrolling window of timed lyric lines and lets a vertical drag choose a new playback
 * time for a VideoView. Each frame, onDraw recomputes metrics, calls updateLines to centre the
 * entry whose time span holds current, and stacks twelve rows with the middle one large and white.
 * setProgress feeds in playback time while autoFollow is true. A touch-down stops following and
 * records the start time, moves map pixels to milliseconds, and release resumes following and
 * seeks the VideoView.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.Logger;

import java.util.ArrayList;

/**
 * 歌词自定义View
 */

public class VideoLyricView extends View {
    private TextPaint textPaint;
    private String tag = "VideoLyricView"; //日志标签
    Context context;//上下文
    private int smallTextSize = 16;//小字体大小
    private int largeTextSize = 24;//大字体大小
    private int linePadding = 10;//第1行歌词上方额外留出的距离
    private int scrollDivisor = 80;//用于计算多少像素表示一秒
    private int margin = 5;//页边距
    private int visibleLines = 12;//歌词显示行数
    private boolean autoFollow = true;//歌词是否自动滚动
    private VideoView videoView;//视频播放器
    private int touchY;//记录手指触摸到屏幕时的Y坐标
    private ArrayList<String[]> lyrics;//歌词列表，这个列表里的每一个元素都有一个3个字符串的数组组成，第1个元素是分钟，第2个元素是秒钟，第3个元素是歌词文字
    private String[] lines;//歌词文字
    private int viewHeight, viewWidth, lineHeight, topOffset;//视图的高度，宽度；每行歌词的高度；从视图顶部到第1行歌词的距离
    private int current, duration, pressPosition;//当前播放位置；总播放时长；当用户用手指拖动歌词的时候，记录手指起始位置的播放位置
    private int pixelsPerSecond;//多少像素表示一秒
    private int alphaStep;//透明度变化幅度

    public VideoLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textPaint = new TextPaint();
        this.setBackgroundResource(R.color.none);
    }

    /**
     * 用于显示进度
     *
     * @param millisecond:毫秒数
     * @return m:s
     */
    public String formatTime(int millisecond) {
        // Seconds are truncated and padded to two digits: 9,500 ms shows "0:09" and 125,000 ms
        // shows "2:05".
        int seconds = millisecond / 1000;
        int minute = seconds / 60;
        int second = seconds % 60;
        return new StringBuilder().append(minute).append(":").append(second > 9 ? second : "0" + second).toString();
    }

    /**
     * 初始化一些指标
     */
    public void updateMetrics() {
        viewHeight = this.getHeight();
        viewWidth = this.getWidth();
        // Twelve rows fill the whole height, so topOffset is only the leftover pixels plus a
        // quarter line: a 600-pixel view gives lineHeight 50, topOffset 0 + 12 = 12,
        // pixelsPerSecond 600 / 80 = 7 and text sizes 30 and 42.
        lineHeight = viewHeight / visibleLines;
        topOffset = (viewHeight - (visibleLines * lineHeight)) / 2;//上下剩余空白的一半
        pixelsPerSecond = viewHeight / scrollDivisor;
        smallTextSize = (int) (lineHeight * 0.6);
        largeTextSize = (int) (lineHeight * 0.85);
        topOffset += (lineHeight * 1 / 4);
    }

    /**
     * Follows playback only while not dragging; during a drag the touch handler sets the time
     * and does the redrawing.
     */
    public void setProgress(int current, int duration) {
        if (autoFollow) this.current = current;
        // duration always updates, even while dragging, because the drag clamp and the last
        // entry's end both read it.
        this.duration = duration;

        if (autoFollow)
            invalidate();
    }

    /**
     * Each entry's time is (minutes field * 60 + seconds field) * 1000, and the result is the
     * first index whose span [own time, next entry's time) contains current, with the last span
     * closed by duration. With entries at 0:03 and 0:20 and duration 60000, current 10000 gives 0
     * and 25000 gives 1. Times before the first entry, or no match at all, give 0. It needs a
     * non-null list, and unparsable time fields throw.
     */
    public int findLineIndex() {
        int lineIndex = 0;
        for (int i = 0; i < lyrics.size(); i++) {
            String[] current_line = lyrics.get(i);
            String[] next_line = {"", "", ""};
            int current_line_time = (Integer.parseInt(current_line[0]) * 60 + Integer.parseInt(current_line[1])) * 1000;
            int next_line_time = 0;
            if (i != lyrics.size() - 1) {
                next_line = lyrics.get(i + 1);
                next_line_time = (Integer.parseInt(next_line[0]) * 60 + Integer.parseInt(next_line[1])) * 1000;
            } else {
                next_line_time = this.duration;
            }
            String[] firstLine = lyrics.get(0);
            int start_line_time = (Integer.parseInt(firstLine[0]) * 60 + Integer.parseInt(firstLine[1])) * 1000;//第一个时间
            if (this.current < start_line_time) {//如果在第一个之前
                return lineIndex;
            } else if (this.current >= current_line_time && this.current < next_line_time) {
                lineIndex = i;
                return lineIndex;
            }
        }

        return lineIndex;
    }

    public void updateLines() {
        lines = new String[visibleLines];
        int line_count = lines.length;
        int lyricLineNumber = 0;

        if (lyrics == null) {
            for (int i = 0; i < line_count; i++) {
                if (i == line_count / 2) {
                    lines[i] = "让英语变得生动";
                } else {
                    lines[i] = "";
                }

            }
            return;
        }
        lyricLineNumber = findLineIndex();
        // The current entry lands in slot 6 of 12: index 2 gives start -4, so slots 0 to 3 are
        // empty and slots 4 to 6 hold entries 0 to 2.
        int start = lyricLineNumber - line_count / 2;
        for (int i = 0; i < line_count; i++, start++) {
            // Indices outside the list throw and are caught, leaving blank rows before the first
            // lyric and after the last.
            try {
                lines[i] = lyrics.get(start)[2];//这里的0，1分别是时间，2是该整个歌词文字
            } catch (Exception e) {
                lines[i] = "";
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
        updateMetrics();
        updateLines();
        // 抗锯齿
        textPaint.setAntiAlias(true);

        /*
         * 显示出歌词
         */

        int x = viewWidth / 2;
        int line_count = lines.length;
        int mid_line = line_count / 2;
        // With mid_line 6, alphaStep is 33, giving upper rows alpha 73 to 238 and lower rows 205
        // down to 73.
        alphaStep = 200 / mid_line;
        // 裁剪
        canvas
                .clipRect(margin, 0, viewWidth - margin, viewHeight);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        int translate_y = linePadding + topOffset;
        int previousHeight = 0;
        for (int i = 0; i < line_count; i++) {
            // Rows advance by the actual height of the previous layout, so wrapped text takes as
            // much vertical space as it needs.
            translate_y += previousHeight;
            StaticLayout layout = null;
            if (i < mid_line) {
                textPaint.setColor(Color.GRAY);
                textPaint.setTextSize(smallTextSize);
                textPaint.setAlpha((alphaStep * (i + 1) + 40));
                layout = new StaticLayout(lines[i], textPaint, canvas
                        .getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            } else if (i == mid_line) {
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(largeTextSize);
                textPaint.setAlpha(255);
                layout = new StaticLayout(lines[i], textPaint, canvas
                        .getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            } else {
                textPaint.setColor(Color.GRAY);
                // The row below the current one stays white at the small size.
                if (i == mid_line + 1)
                    textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(smallTextSize);
                textPaint.setAlpha((alphaStep * (line_count - i) + 40));
                layout = new StaticLayout(lines[i], textPaint, canvas
                        .getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

            }
            previousHeight = layout.getHeight();
            // Restoring after each row keeps translations from stacking up.
            canvas.save();
            canvas.translate(x, translate_y);
            layout.draw(canvas);
            canvas.restore();

        }

        // The overlay appears only mid-drag: a box from x 1 to 101 above the centre line, a
        // full-width line, and the time centred at 51.
        if (!autoFollow) {
            // 背景
            textPaint.setColor(getResources().getColor(R.color.blue_back));
            textPaint.setAlpha(200);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(margin / 3, viewHeight / 2 - 50, margin / 3 + 100,
                    viewHeight / 2, textPaint);

            // 直线
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(getResources().getColor(R.color.yellow_normal));
            textPaint.setStrokeWidth(3);
            textPaint.setAlpha(255);
            canvas.drawLine(margin / 3, viewHeight / 2, viewWidth - margin / 3,
                    viewHeight / 2, textPaint);
            // 时间
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(40);
            textPaint.setColor(getResources().getColor(R.color.yellow_normal));
            canvas
                    .drawText(formatTime(current), margin / 3 + 50,
                            viewHeight / 2 - 10, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 取消自动滚动
        Logger.log(tag, "event.getAction() is " + event.getAction());
        int currentY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://这个名称有歧义，它其实是表示手指触摸到屏幕的这个动作
                this.touchY = currentY;
                updateMetrics();// pixelsPerSecond from the current size, also before the first draw

                this.autoFollow = false;
                // Moves are measured from this time, not accumulated.
                this.pressPosition = this.current;
                break;
            case MotionEvent.ACTION_UP://这个名称有歧义，它其实是表示手指移开屏幕的这个动作
                this.touchY = 0;
                this.autoFollow = true;
                // The VideoView is sought only on release, once a duration is known and a view is
                // set.
                if (this.duration != 0 && videoView != null) {
                    videoView.seekTo(this.current);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // At pixelsPerSecond 7, a 70-pixel upward move gives -10000 ms, which moves
                // current 10 seconds forward.
                int distance = currentY - this.touchY;
                distance *= 1000;
                distance /= pixelsPerSecond;
                this.current = this.pressPosition - distance;
                // Because the upper clamp runs first, a duration under 1000 sends current below
                // zero and the lower clamp then makes it 0.
                if (current > this.duration - 1000) {
                    this.current = this.duration - 1000;
                }
                if (this.current < 0) {
                    this.current = 0;
                }
                break;
        }
        invalidate();
        return super.onTouchEvent(event);
    }

    public void setLyric(String lyric) {
        // Nothing redraws here; the new list is shown on the next invalidate.
        lyrics = LyricParser.parse(lyric);
    }

    /**
     * Seeks after a drag go to this VideoView.
     */
    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }
}
