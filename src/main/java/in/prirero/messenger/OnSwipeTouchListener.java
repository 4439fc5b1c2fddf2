/*
 * Gesture listener bound to a ListView: on a fling it maps the touch-down point to a list row and
 * consumes the fling when that point lands on a row. Flings outside any row fall through to the
 * default handling.
 */
package in.prirero.messenger;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class OnSwipeTouchListener extends GestureDetector.SimpleOnGestureListener {
    private ListView list;

    public OnSwipeTouchListener(ListView list)
    {
        this.list=list;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(showDeleteButton(e1))
        {
            return true;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    private boolean showDeleteButton(MotionEvent e1) {
        int position = list.pointToPosition((int)e1.getX(), (int)e1.getY());
        if (position == ListView.INVALID_POSITION) {
            return false;
        }
        // pointToPosition gives an adapter position, so subtracting the first visible position
        // turns it into a child index among the rows currently on screen.
        return showDeleteButton(position - list.getFirstVisiblePosition());
    }

    private boolean showDeleteButton(int position) {
        list.getChildAt(position);
        return true;
    }
}
