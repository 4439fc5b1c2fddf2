package in.prirero.messenger;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Frees memory held by screens: Glide's memory cache and the images of views that are gone.
 */
public class MemoryCleaner {

    /**
     * Called when an activity is destroyed: drops the drawables of its view tree so they do not
     * keep bitmaps alive through lingering references to the views.
     */
    public static void clearActivity(Activity activity) {
        if (activity == null)
            return;
        try {
            if (activity.getWindow() != null && activity.getWindow().peekDecorView() != null)
                unbindDrawables(activity.getWindow().peekDecorView());
        } catch (Exception ignored) {
        }
    }

    /**
     * A heavy screen went to the background: its pending image loads are paused and Glide's
     * memory cache is trimmed.
     */
    public static void onHeavyScreenHidden(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        try {
            Glide.with(activity).pauseRequests();
        } catch (Exception ignored) {
        }
        clearGlideMemory(activity);
    }

    public static void onHeavyScreenHidden(Fragment fragment) {
        if (fragment == null || fragment.getContext() == null)
            return;
        try {
            if (fragment.isAdded())
                Glide.with(fragment).pauseRequests();
        } catch (Exception ignored) {
        }
        clearGlideMemory(fragment.getContext());
    }

    /** Empties Glide's memory cache; must run on the main thread, as Glide requires. */
    public static void clearGlideMemory(Context context) {
        if (context == null)
            return;
        try {
            Glide.get(context).clearMemory();
        } catch (Exception ignored) {
        }
    }

    private static void unbindDrawables(View view) {
        if (view == null)
            return;
        Drawable bg = view.getBackground();
        if (bg != null)
            bg.setCallback(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++)
                unbindDrawables(g.getChildAt(i));
        }
    }
}
