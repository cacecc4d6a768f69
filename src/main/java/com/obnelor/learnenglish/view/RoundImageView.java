/*
 * Draws an AppCompatImageView clipped to a rounded rectangle. A white rounded rectangle is painted
 * into an offscreen layer, then the image is drawn in a second layer whose paint uses SRC_IN, so
 * only image pixels over the rounded shape remain. onLayout sizes the rectangle to the view and
 * recomputes the corner radius from it.
 */
package com.obnelor.learnenglish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundImageView extends AppCompatImageView{
    private final RectF rect = new RectF();
    /**
     * Starts as 2 and is multiplied by screen density in initPaints, but onLayout replaces it with
     * a value derived from the view size.
     */
    private float radius = 2;

    private final Paint imagePaint = new Paint();
    private final Paint backgroundPaint = new Paint();

    public RoundImageView(Context context) {
        super(context);
        initPaints();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        imagePaint.setAntiAlias(true);
        // SRC_IN keeps the source only where the destination is already opaque, which here is the
        // white rounded rectangle.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        final float density = getResources().getDisplayMetrics().density;
        radius *= density;
    }

    @Override
    public void draw(Canvas canvas) {
        // rect stays empty until the first onLayout, so nothing is visible before layout.
        canvas.saveLayer(rect, backgroundPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // When this layer is restored it is composited through imagePaint's SRC_IN onto the
        // rounded rectangle beneath.
        canvas.saveLayer(rect, imagePaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int w = getWidth();
        final int h = getHeight();
        rect.set(0, 0, w, h);
        // Integer division runs before the result becomes a float: a 250 by 100 view gives 100 /
        // 10 = 10 pixels.
        radius = Math.min(w, h)/10;
    }

    /**
     * The value set here lasts only until the next layout, which recomputes the radius.
     */
    public void setRectRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
}
