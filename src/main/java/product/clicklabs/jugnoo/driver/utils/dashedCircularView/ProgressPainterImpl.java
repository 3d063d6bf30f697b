/*
 * Paints a dashed progress ring of 40 dashes, in 8 portions of 5, starting at 12 o'clock and
 * running clockwise. The caller passes the size through onSizeChanged, which fills the bounds via
 * setRingBounds, and then calls draw. The setters only store values and trigger no redraw.
 */
package product.clicklabs.jugnoo.driver.utils.dashedCircularView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Dashed ring split into PORTIONS equal parts. Dashes up to the current value take the colour of
 * their portion; the remaining dashes use the base colour.
 */
public class ProgressPainterImpl implements ProgressPainter {

    private static final int PORTIONS = 8;
    private static final int DASHES_PER_PORTION = 5;
    private static final int DASHES = PORTIONS * DASHES_PER_PORTION;
    /**
     * Each dash takes 9 degrees, of which 5.4 are drawn and 3.6 are left as a gap.
     */
    private static final float DASH_STEP = 360f / DASHES;
    private static final float DASH_SWEEP = DASH_STEP * 0.6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int[] portionColors = new int[PORTIONS];
    private final int strokeWidth;
    private int color;
    private float min;
    private float max;
    private float value;

    public ProgressPainterImpl(int color, float min, float max, int strokeWidth) {
        this.color = color;
        this.min = min;
        this.max = max;
        // Every portion starts with the base colour, and a later setColor changes only the base,
        // not these.
        this.value = min;
        this.strokeWidth = strokeWidth;
        for (int i = 0; i < PORTIONS; i++) {
            portionColors[i] = color;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        float range = max - min;
        // A zero or inverted range fills no dashes. With min 0, max 100 and value 30 the fraction
        // is 0.3, which fills dashes 0 to 11: all of portions 0 and 1 and two dashes of portion 2.
        float fraction = range > 0 ? (value - min) / range : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        for (int i = 0; i < DASHES; i++) {
            boolean filled = (float) i / DASHES < fraction;
            paint.setColor(filled ? portionColors[i / DASHES_PER_PORTION] : color);
            canvas.drawArc(bounds, -90f + i * DASH_STEP, DASH_SWEEP, false, paint);
        }
    }

    @Override
    public void onSizeChanged(int height, int width) {
        // The arguments are swapped back to width, height for setRingBounds.
        setRingBounds(bounds, width, height, strokeWidth);
    }

    /**
     * The centred square of a width x height area, inset by half the stroke so the ring stays inside.
     */
    public static void setRingBounds(RectF bounds, int width, int height, float strokeWidth) {
        float half = strokeWidth / 2f;
        // A 200 x 100 area with stroke 10 gives size 100, left 50 and top 0, so the bounds are
        // (55, 5, 145, 95).
        float size = Math.min(width, height);
        float left = (width - size) / 2f;
        float top = (height - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setMin(float min) {
        this.min = min;
    }

    @Override
    public void setMax(float max) {
        this.max = max;
    }

    @Override
    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public void setPortionColorForIndex(int index, int color) {
        // Indices outside 0..7 are ignored.
        if (index >= 0 && index < PORTIONS) {
            portionColors[index] = color;
        }
    }
}
