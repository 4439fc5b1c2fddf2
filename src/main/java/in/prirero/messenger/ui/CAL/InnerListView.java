/*
 * A ListView that measures itself to the full height of its items, so it can sit inside a
 * scrolling parent.
 */
package in.prirero.messenger.ui.CAL;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class InnerListView extends ListView {
    public InnerListView(Context context) { super(context); }
    public InnerListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public InnerListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the huge bound inside the size bits of a measure spec.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
