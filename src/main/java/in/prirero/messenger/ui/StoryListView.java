/*
 * Extends the library's DynamicListView so that its touch interception and touch handling are
 * gated by an isFrozen flag, and any exception thrown by the superclass is swallowed and reported
 * as false.
 */
package in.prirero.messenger.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

public class StoryListView extends DynamicListView {

    private boolean isFrozen = false;

    public StoryListView(Context context) {
        super(context);
    }

    public StoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void freeze() {

    }

    public void unfreeze() {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // When frozen, interception takes every gesture away from the child rows; otherwise
            // the superclass decides.
            return isFrozen || super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // When frozen, touches are reported as unconsumed.
            return !isFrozen && super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }
}
