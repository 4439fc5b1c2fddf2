package in.prirero.messenger;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoGridLayout extends GridView {

    private int columnWidth;
    private int defaultColumnCount;
    boolean expanded = false;

    public AutoGridLayout(Context context) {
        super(context);

        init(null, 0);
    }

    public AutoGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs, 0);
    }

    public AutoGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    /**
     * Index 0 of the AutoGridLayout styleable gives the column width, 0 if absent. The platform
     * columnCount defaults to 10.
     */
    private void init(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.AutoGridLayout, 0, defStyle);

        try {
            columnWidth = typedArray.getDimensionPixelSize(0, 0);

            int[] attributes = new int[]{android.R.attr.columnCount};
            typedArray = getContext().obtainStyledAttributes(
                    attrs, attributes, 0, defStyle);

            defaultColumnCount = typedArray.getInt(0, 10);
        } finally {
            typedArray.recycle();
        }
        // The grid starts with one column until onMeasure sets the real count.
        setNumColumns(1);
    }

    public boolean isExpanded() {
        return expanded;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Columns are the padded width divided by columnWidth, at least 1. For example, a 1080 px
        // parent with 20 px padding each side and 200 px columns gives 1040 / 200 = 5. An unset
        // width or an unknown width falls back to columnCount.
        if (columnWidth > 0 && parentWidth > 0) {
            setNumColumns(
                    Math.max(
                            1,
                            (parentWidth - getPaddingRight() - getPaddingLeft()) / columnWidth
                    )
            );
        } else {
            setNumColumns(defaultColumnCount);
        }
        if (isExpanded()) {
            // With AT_MOST and a very large height, every row is measured, so the grid gets the
            // full height of its content.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    0x00FFFFFF,
                    MeasureSpec.AT_MOST
            );
            super.onMeasure(widthMeasureSpec, expandSpec);
            // This needs layout params to be set already. It stores the full height so later
            // layouts keep it.
            getLayoutParams().height = getMeasuredHeight();
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }
}
