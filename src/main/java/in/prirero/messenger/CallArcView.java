package in.prirero.messenger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * This draws the upper half of a semi-transparent circle outline centred on (cx, cy).
 */
public class CallArcView extends View {

    private Paint paint;
    private float cx, cy, radius;

    public CallArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        // The alpha must follow setColor, because setColor replaces the alpha too.
        paint.setAlpha(120); // بسیار شفاف
    }

    public void setParams(float cx, float cy, float radius) {
        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at 180° and sweeps 180° clockwise, running from the left point over the
        // top to the right, since y grows downward.
        canvas.drawArc(rect, 180, 180, false, paint);
    }
}
