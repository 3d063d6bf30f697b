/*
 * Contract for a ring painter with a min..max value and a colour per portion; onSizeChanged takes
 * height before width.
 */
package product.clicklabs.jugnoo.driver.utils.dashedCircularView;

import android.graphics.Canvas;

public interface ProgressPainter {

    void draw(Canvas canvas);

    void onSizeChanged(int height, int width);

    void setColor(int color);

    void setMin(float min);

    void setMax(float max);

    void setValue(float value);

    void setPortionColorForIndex(int index, int color);
}
