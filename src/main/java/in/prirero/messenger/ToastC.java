package in.prirero.messenger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts shown on the main thread, from whatever thread calls.
 */
public class ToastC {

    /** The application context of the last caller, used when no context is passed. */
    static Context AppContext;

    public static void ToastShow(Context context, final String text) {
        if (context == null) {
            ToastShow(text);
            return;
        }
        final Context c = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppContext = c;
        show(c, text);
    }

    /**
     * Uses the service's context (Sync.C), or the last context a caller passed.
     */
    public static void ToastShow(final String text) {
        Context c = Sync.C != null ? Sync.C : AppContext;
        if (c == null)
            return;
        show(c, text);
    }

    private static void show(final Context c, final String text) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(c, text == null ? "" : text, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }
}
