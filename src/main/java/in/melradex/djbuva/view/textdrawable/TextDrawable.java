/*
 * Built through Builder, whose text colour, typeface and bold flag are copied into the text paint
 * when buildRound makes the drawable. draw then sizes the circle and the text from the current
 * bounds on every call.
 */
package in.melradex.djbuva.view.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A round badge in one colour with a short text drawn in its middle.
 */
public class TextDrawable extends Drawable {

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    /**
     * Later changes to the Builder do not reach a drawable already built.
     */
    private TextDrawable(Builder builder, String text, int color) {
        this.text = text;
        shapePaint.setColor(color);
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.font);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // The radius is half the shorter side, so bounds of 100 by 60 give a circle of radius 30
        // at the centre.
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.min(r.width(), r.height()) / 2f, shapePaint);
        // The text size follows the same measure, 30 for those bounds.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // Ascent is negative and descent positive, so this centres the glyph box; a centre of 30
        // with ascent -28 and descent 7 gives a baseline of 40.5.
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter tints the circle only, not the text.
        shapePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /**
         * An unset textColor stays 0, which is fully transparent; an unset font stays null and
         * leaves the default typeface.
         */
        private int textColor;
        private Typeface font;
        private boolean bold;

        /**
         * beginConfig and endConfig change nothing and return the same builder.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder useFont(Typeface typeface) {
            font = typeface;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
