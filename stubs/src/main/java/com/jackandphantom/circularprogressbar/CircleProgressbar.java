// Stand-in for the CircleProgressbar library view: a ring whose arc shows the progress (0..100), animated towards each new value.
package com.jackandphantom.circularprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressbar extends View {
    private static final int DURATION_MS = 1000;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /** The value last set; the drawn value moves towards it. */
    private volatile float progress;
    private float shownProgress;
    private ValueAnimator animator;

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    /**
     * Reads none of the view's XML attributes: colours and stroke are fixed here, while the
     * library takes its progress, colours and widths from layout attributes.
     */
    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0xE6, 0x5A, 0x1E));
    }

    public float getProgress() {
        return progress;
    }

    /** Takes the value at once; the arc follows on the UI thread (any thread may call). */
    public void setProgressWithAnimation(float value) {
        progress = Math.max(0, Math.min(100, value));
        post(new Runnable() {
            @Override
            public void run() {
                if (animator != null) {
                    animator.cancel();
                }
                animator = ValueAnimator.ofFloat(shownProgress, progress).setDuration(DURATION_MS);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        shownProgress = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        oval.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
                getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
        canvas.drawOval(oval, trackPaint);
        canvas.drawArc(oval, -90, 360 * shownProgress / 100, false, arcPaint);
    }
}
