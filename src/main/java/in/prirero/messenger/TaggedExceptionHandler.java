package in.prirero.messenger;

import android.util.Log;

/**
 * Process-wide uncaught-exception handler installed by a screen or service with its own tag. It
 * logs the failure under that tag, then hands it to the handler the platform installed, so the
 * process ends as it would without this handler. CrashHandler and ExceptionHandler share the
 * same chain.
 */
public class TaggedExceptionHandler implements Thread.UncaughtExceptionHandler {

    /** The handler that was installed before any of the app's own. */
    private static Thread.UncaughtExceptionHandler Original;

    private final String Tag;

    public TaggedExceptionHandler(String tag) {
        Tag = tag;
        remember();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        log(Tag, t, e);
        pass(t, e);
    }

    static synchronized void remember() {
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        if (Original == null && !(h instanceof TaggedExceptionHandler) && !(h instanceof CrashHandler) && !(h instanceof ExceptionHandler))
            Original = h;
    }

    static void log(String tag, Thread t, Throwable e) {
        try {
            Log.e("Crash-" + tag, "Uncaught exception in thread " + (t == null ? "" : t.getName()), e);
        } catch (Throwable ignored) {
        }
    }

    static void pass(Thread t, Throwable e) {
        Thread.UncaughtExceptionHandler h = Original;
        if (h != null) {
            h.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
