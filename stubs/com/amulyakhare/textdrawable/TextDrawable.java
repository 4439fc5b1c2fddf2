// Stand-in for the TextDrawable library (com.amulyakhare:textdrawable), which no registry serves.
// Written from the app's call sites: builder().beginConfig()...endConfig().buildRoundRect(text, colour, radius).
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** Draws the given letters in white on a rounded rectangle filled with the given colour. */
public class TextDrawable extends Drawable {

    private final Paint shapePaint;
    private final Paint borderPaint;
    private final Paint textPaint;
    private final String text;
    private final float radius;
    private final int width;
    private final int height;
    private final int fontSize;
    private final int borderThickness;

    private TextDrawable(Builder b) {
        text = b.text == null ? "" : b.text;
        radius = b.radius;
        width = b.width;
        height = b.height;
        fontSize = b.fontSize;
        borderThickness = b.borderThickness;

        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setColor(b.color);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        borderPaint.setColor(darker(b.color));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(b.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(b.bold);
        Typeface tf = b.font;
        if (b.bold) tf = Typeface.create(tf, Typeface.BOLD);
        textPaint.setTypeface(tf);
    }

    private static int darker(int color) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * 0.9f),
                (int) (Color.green(color) * 0.9f),
                (int) (Color.blue(color) * 0.9f));
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        RectF rect = new RectF(r);
        canvas.drawRoundRect(rect, radius, radius, shapePaint);
        if (borderThickness > 0) {
            RectF inner = new RectF(rect);
            float half = borderThickness / 2f;
            inner.inset(half, half);
            canvas.drawRoundRect(inner, radius, radius, borderPaint);
        }
        int w = width < 0 ? r.width() : width;
        int h = height < 0 ? r.height() : height;
        float size = fontSize < 0 ? Math.min(w, h) / 2f : fontSize;
        textPaint.setTextSize(size);
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        shapePaint.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /** Builds the drawable from text, colour and corner radius. */
    public interface IBuilder {
        TextDrawable buildRoundRect(String text, int color, int radius);
    }

    /** Entry point of the chain: configuration, then the shape. */
    public interface IShapeBuilder extends IBuilder {
        IConfigBuilder beginConfig();
    }

    public interface IConfigBuilder {
        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IConfigBuilder useFont(Typeface font);

        IConfigBuilder fontSize(int size);

        IConfigBuilder withBorder(int thickness);

        IConfigBuilder bold();

        IShapeBuilder endConfig();
    }

    private static class Builder implements IShapeBuilder, IConfigBuilder {
        private String text;
        private int color = Color.GRAY;
        private int textColor = Color.WHITE;
        private int borderThickness = 0;
        private int width = -1;
        private int height = -1;
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private int fontSize = -1;
        private boolean bold = false;
        private float radius;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public IConfigBuilder height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public IConfigBuilder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        @Override
        public IConfigBuilder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            this.bold = true;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            this.text = text;
            this.color = color;
            this.radius = radius;
            return new TextDrawable(this);
        }
    }
}
