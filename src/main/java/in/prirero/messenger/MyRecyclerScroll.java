/*
 * Scroll listener that calls hide() once positive dy values summed while visible pass MINIMUM
 * (160). It calls show() once negative ones summed while hidden drop below -1600, or when the
 * offset falls under 20.
 */
package in.prirero.messenger;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MyRecyclerScroll extends RecyclerView.OnScrollListener {
    /**
     * Static, so all instances share one visibility state.
     */
    public static boolean isVisible = true;
    int scrollDist = 0;
    float MINIMUM = 160;
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (isVisible && scrollDist > MINIMUM) {
            hide();
            scrollDist = 0;
            isVisible = false;
        }
        else if (!isVisible && ((scrollDist < -MINIMUM*10) || (recyclerView.computeVerticalScrollOffset() < 20))) {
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
