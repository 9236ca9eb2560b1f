/*
 * Draws a stroked arc from twelve o'clock that sweeps 360 degrees times the elapsed seconds
 * divided by the period.
 */
package com.innoaus.rainpass.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Rainpass library's progress circle, which no registry serves: an arc for the
 * seconds elapsed in the code's period.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long period = 1;
    private volatile float elapsed;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1565C0);
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public void draw(float secondsElapsed) {
        elapsed = secondsElapsed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, -90, 360f * elapsed / period, false, paint);
    }
}
