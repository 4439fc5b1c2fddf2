/*
 * Scroll listener that calls hide() and show() on summed dy runs in one direction, resetting the
 * sum when direction changes; SETMIN moves both thresholds.
 */
package in.prirero.messenger;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MyRecyclerScroll2 extends RecyclerView.OnScrollListener {
    int scrollDist = 0;
    boolean isVisible = true;
    float MINIMUM = 160;

    public void SETMIN(float min)
    {
        MINIMUM=min;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // With the default 160, hiding needs more than 220 of positive dy and showing less than
        // -100, or an offset below 20; below 60 the show threshold turns positive.
        if (isVisible && scrollDist > (MINIMUM+60)) {
            hide();
            scrollDist = 0;
            isVisible = false;
        }
        else if (!isVisible && ((scrollDist < (-MINIMUM+60)) || (recyclerView.computeVerticalScrollOffset() < 20))) {
            show();
            scrollDist = 0;
            isVisible = true;
        }
        if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
            scrollDist += dy;
        }
        else {
            scrollDist=0;
        }
    }
    public abstract void show();
    public abstract void hide();
}
