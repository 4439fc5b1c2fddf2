/*
 * Reads, writes and watches one text value behind the content URI for this app's provider
 * authority. readText returns the "text" column of the first row, and writeText inserts a new
 * value. start registers a ContentObserver that re-reads the text on each change and passes it to
 * the listener. stop unregisters the observer. start does nothing while an observer is active, so
 * start and stop must be paired to re-register. delete does not query the provider: it removes
 * "text" from the "shared_data" preferences and notifies observers of the given URI.
 */
package in.prirero.messenger;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class SharedTextSyncManager {

    private static final String AUTHORITY = "in.prirero.messenger.provider";
    private static final Uri URI = Uri.parse("content://" + AUTHORITY);

    private final Context context;
    private final OnTextChangeListener listener;
    private ContentObserver observer;

    public interface OnTextChangeListener {
        void onChanged(String newText);
    }

    public SharedTextSyncManager(Context context, OnTextChangeListener listener) {
        // Keeps the application context so the manager does not hold an Activity that may be
        // destroyed.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    // ---------------- Observer ----------------
    public void start() {
        if (observer != null) return;

        // The main-looper Handler makes onChange, and so the listener, run on the UI thread. With
        // notifyForDescendants true, changes to child URIs also trigger it.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                String text = readText();
                if (listener != null) {
                    listener.onChanged(text);
                }
            }
        };

        context.getContentResolver().registerContentObserver(
                URI, true, observer
        );
    }

    public void stop() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    // ---------------- Read ----------------
    public String readText() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    URI,
                    null,
                    null,
                    null,
                    null
            );

            // Returns null when the cursor is null, there are no rows, or the query or column
            // lookup throws.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow("text");
                return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    // ---------------- Write ----------------
    public boolean writeText(String text) {
        ContentValues values = new ContentValues();
        values.put("text", text);

        try {
            Uri result = context.getContentResolver().insert(URI, values);
            // Success means only that the provider returned a non-null URI.
            return result != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---------------- Delete ----------------
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SharedPreferences prefs =
                context.getSharedPreferences("shared_data", Context.MODE_PRIVATE);

        prefs.edit().remove("text").apply();

        context.getContentResolver().notifyChange(uri, null);
        // Returns 1 whatever uri, selection and selectionArgs are passed.
        return 1;
    }
}
