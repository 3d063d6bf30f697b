/*
 * Draws a circular progress indicator: a light grey ring with a rounded arc over it that starts at
 * 12 o'clock and grows clockwise as progress rises from 0 to 100. setProgress clamps the value and
 * redraws, and setProgressWithAnimation drives setProgress from the current value to a target. On
 * resize, ProgressPainterImpl.setRingBounds computes the ring's square.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import product.clicklabs.jugnoo.driver.utils.dashedCircularView.ProgressPainterImpl;

/**
 * Progress ring: a full background circle with an arc on top for a progress of 0..100.
 */
public class OtpCircularView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private ValueAnimator animator;

    public OtpCircularView(Context context) {
        this(context, null);
    }

    public OtpCircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 4dp, converted to pixels by the screen density.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0xF5, 0xA6, 0x23));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Values outside 0..100 are clamped, so -5 becomes 0 and 130 becomes 100.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void setProgressWithAnimation(float progress, int duration) {
        // Any running animation is cancelled first, so two animators never write progress at once
        // and the new one starts from wherever the old one stopped.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ProgressPainterImpl.setRingBounds(bounds, w, h, backgroundPaint.getStrokeWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, backgroundPaint);
        // The sweep is proportional to progress: 25 gives 90 degrees, from the top to the 3
        // o'clock position.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, progressPaint);
    }
}
