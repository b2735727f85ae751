/*
 * Draws a circular progress indicator: a full grey ring as the track, an accent arc over it swept
 * in proportion to progress, and the whole percent centred inside. setProgress clamps the value
 * and requests a redraw, and onDraw recomputes the geometry from the current size and padding on
 * each pass, so the ring follows any size the view gets.
 */
package com.caltadex.philips.vtr5102.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100 percent, and shows the
 * whole percentage in its middle.
 */
public class CircleProgressBar extends View {
    /**
     * Full scale; a progress of MAX sweeps the whole 360 degrees.
     */
    private static final float MAX = 100f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Within 0 to MAX once setProgress has run; starts at 0.
     */
    private float progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(DialogViews.ACCENT_COLOR);
        textPaint.setColor(DialogViews.ACCENT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    /**
     * Values outside 0 to 100 are held at the nearer end.
     */
    public void setProgress(float progress) {
        // Example: 130 becomes 100, -5 becomes 0, and 42.7 stays 42.7 and is shown as 42%.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        // Zero or negative size, such as before layout or with padding larger than the view, draws
        // nothing.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawOval(oval, ringPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise: progress 25 gives a 90 degree arc
        // ending at the right side.
        canvas.drawArc(oval, -90, 360 * progress / MAX, false, arcPaint);
        // Shifting by half the ascent and descent centres the text's vertical middle on cy instead
        // of its baseline.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        // The cast truncates, so 99.9 shows 99% until the value reaches 100.
        canvas.drawText((int) progress + "%", cx, textY, textPaint);
    }
}
