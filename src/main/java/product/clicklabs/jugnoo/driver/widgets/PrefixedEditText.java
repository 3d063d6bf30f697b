/*
 * Shows a prefix inside an edit field by installing a custom drawable as its left compound
 * drawable and keeping the other three. The drawable is sized from the field's paint when
 * setPrefix runs, and it paints its text in the field's current text colour each time it is drawn.
 */
package product.clicklabs.jugnoo.driver.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that shows a fixed prefix (e.g. a currency symbol) at its left, drawn as the left
 * compound drawable with the field's own text paint.
 */
public class PrefixedEditText extends AppCompatEditText {

    public PrefixedEditText(Context context) {
        super(context);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefix(String prefix) {
        Drawable[] d = getCompoundDrawables();
        // Null or empty text removes any left drawable.
        Drawable left = TextUtils.isEmpty(prefix) ? null : new PrefixDrawable(prefix);
        // setCompoundDrawables uses the bounds already on the drawable, which is why the
        // constructor sets them.
        setCompoundDrawables(left, d[1], d[2], d[3]);
    }

    private class PrefixDrawable extends Drawable {
        private final String text;

        PrefixDrawable(String text) {
            this.text = text;
            Paint.FontMetrics fm = getPaint().getFontMetrics();
            setBounds(0, 0, (int) Math.ceil(getPaint().measureText(text)),
                    (int) Math.ceil(fm.descent - fm.ascent));
        }

        @Override
        public void draw(Canvas canvas) {
            // A copy is recoloured so that the field's own paint keeps its colour.
            Paint paint = new Paint(getPaint());
            paint.setColor(getCurrentTextColor());
            // Ascent is negative, so subtracting it moves the baseline below the top: an ascent of
            // -30 with top 0 draws the text at y 30.
            canvas.drawText(text, getBounds().left, getBounds().top - paint.getFontMetrics().ascent, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
