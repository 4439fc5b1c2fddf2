/*
 * A placeholder drawable: a rounded background, dark when Sync.Night is set and light otherwise,
 * with a narrow white diagonal band sweeping across it. A ValueAnimator runs from 0 to 1 every
 * 1400 ms without end; each frame stores animatedValue and invalidates, and draw uses that value
 * to shift an oversized shimmer rectangle. setVisible starts or cancels the animator. setAlpha and
 * setColorFilter ignore their arguments.
 */
package in.prirero.messenger;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public class ShimmerDrawable extends Drawable {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator animator;
    /**
     * Sweep position from 0 to 1, written by the animator and read by draw.
     */
    private float animatedValue = 0f;

    public ShimmerDrawable() {
        backgroundPaint.setColor(Sync.Night ? 0xFF2C2C2C : 0xFFE0E0E0);
        // The animator starts here and runs while the drawable is visible. Every frame invalidates the drawable.
        startAnimation();
    }

    public static ShimmerDrawable create() {
        return new ShimmerDrawable();
    }

    private void startAnimation() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(anim -> {
            animatedValue = (float) anim.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            // Restarts only when the animator is not already running, so repeated visibility calls
            // do not reset the sweep.
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {
            animator.cancel();
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The shimmer rectangle extends 200 px before and 300 px after the bounds, so the band
        // enters and leaves outside the visible area.
        int extra = 300;
        rect.set(
                -200,
                -200,
                bounds.width() + extra,
                bounds.height() + extra
        );
        shimmerPaint.setShader(null);

        RectF background = new RectF(
                0, 0,
                bounds.width(),
                bounds.height()
        );

        Paint bgPaint = backgroundPaint;
        bgPaint.setAntiAlias(true);

        // The radius is 6% of the shorter side, clamped to 12–40: a 100×400 view gives 6, raised
        // to 12, and a 1000×800 view gives 48, lowered to 40.
        float cornerRadius = Math.min(bounds.width(), bounds.height()) * 0.06f;

        cornerRadius = Math.max(12f, cornerRadius);
        cornerRadius = Math.min(40f, cornerRadius);

        canvas.drawRoundRect(
                background,
                cornerRadius,
                cornerRadius,
                bgPaint
        );

        // The stops put all colour between 0.45 and 0.55 along the diagonal; CLAMP fills both ends
        // with the transparent end colours, so only a thin bright stripe shows.
        LinearGradient gradient = new LinearGradient(
                50f,
                50f,
                bounds.width() + extra + 200,
                bounds.height() + extra + 200,
                new int[]{
                        0x00FFFFFF,  // کاملاً شفاف
                        0x55FFFFFF,   // سفیدواضح
                        0x00FFFFFF   // کاملاً شفاف
                },
                new float[]{0.45f, 0.50f, 0.55f},
                Shader.TileMode.CLAMP
        );
        shimmerPaint.setShader(gradient);

        // The shift runs from -(w+300) at 0 to h+300 at 1, and the same span vertically. For a
        // 200×100 view, totalWidth is 900: at 0 the shift is (-500, -400), and at 1 it is (400,
        // 500).
        float totalWidth = bounds.width() + extra + bounds.height() + extra;
        canvas.save();
        canvas.translate(
                totalWidth * animatedValue - (bounds.width() + extra),
                totalWidth * animatedValue - (bounds.height() + extra)
        );
        // A 35 px blur shadow in faint white softens the stripe's edges into a glow.
        shimmerPaint.setShadowLayer(
                35f,
                0f,
                0f,
                0x33FFFFFF
        );

        float shimmerRadius =
                Math.min(bounds.width() + extra, bounds.height() + extra) * 0.01f;

        canvas.drawRoundRect(
                rect,
                shimmerRadius,
                shimmerRadius,
                shimmerPaint
        );
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the band and the rounded corners leave pixels partly
        // transparent.
        return android.graphics.PixelFormat.TRANSLUCENT;
    }
}
