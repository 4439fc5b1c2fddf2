package in.prirero.messenger;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header view in front of the first row(s) of a RecyclerView as part of the list, so it
 * scrolls away with it. The first {@code columns} rows get an offset of the header's size.
 * parallax (0 to 1) makes the header scroll that much slower than the rows, clipped to the space
 * above the first row; shadowSize (px, 0 for none) draws a dark fade of that size at the header's
 * inner edge. horizontal puts the header left of the first column instead of above it.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {
    private final View mView;
    private final boolean mHorizontal;
    private final float mParallax;
    private final float mShadowSize;
    private final int mColumns;
    private final Paint mShadowPaint = new Paint();

    public HeaderDecoration(View view, boolean scrollsHorizontally, float parallax, float shadowSize, int columns) {
        mView = view;
        mHorizontal = scrollsHorizontally;
        mParallax = parallax;
        mShadowSize = shadowSize;
        mColumns = Math.max(1, columns);
    }

    /** Measures and lays out a header that is not part of any layout; an attached one keeps its own size. */
    private void ensureLaidOut(RecyclerView parent) {
        if (mView.getParent() != null && mView.getWidth() > 0 && mView.getHeight() > 0) return;
        if (mView.getMeasuredWidth() > 0 && mView.getMeasuredHeight() > 0 && mView.getWidth() > 0) return;
        int widthSpec, heightSpec;
        if (mHorizontal) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        mView.measure(widthSpec, heightSpec);
        mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
    }

    private int headerSize() {
        return mHorizontal ? mView.getWidth() : mView.getHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= mColumns) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mView.getVisibility() == View.GONE) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        ensureLaidOut(parent);
        if (mHorizontal) outRect.set(headerSize(), 0, 0, 0);
        else outRect.set(0, headerSize(), 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mView.getVisibility() == View.GONE || parent.getChildCount() == 0) return;
        View first = parent.getChildAt(0);
        if (parent.getChildAdapterPosition(first) >= mColumns) return;
        ensureLaidOut(parent);
        int size = headerSize();
        if (size <= 0) return;

        c.save();
        if (mHorizontal) {
            int edge = first.getLeft();
            c.clipRect(parent.getLeft(), parent.getTop(), edge, parent.getBottom());
            float start = edge - size;
            // A header scrolled by d px is drawn d * (1 - parallax) px away from its rest place.
            c.translate(start + (-start) * mParallax, 0);
            mView.draw(c);
            c.restore();
            if (mShadowSize > 0) {
                mShadowPaint.setShader(new LinearGradient(edge - mShadowSize, 0, edge, 0, 0x00000000, 0x55000000, Shader.TileMode.CLAMP));
                c.drawRect(edge - mShadowSize, parent.getTop(), edge, parent.getBottom(), mShadowPaint);
            }
        } else {
            int edge = first.getTop();
            c.clipRect(parent.getLeft(), parent.getTop(), parent.getRight(), edge);
            float start = edge - size;
            c.translate(0, start + (-start) * mParallax);
            mView.draw(c);
            c.restore();
            if (mShadowSize > 0) {
                mShadowPaint.setShader(new LinearGradient(0, edge - mShadowSize, 0, edge, 0x00000000, 0x55000000, Shader.TileMode.CLAMP));
                c.drawRect(parent.getLeft(), edge - mShadowSize, parent.getRight(), edge, mShadowPaint);
            }
        }
    }
}
