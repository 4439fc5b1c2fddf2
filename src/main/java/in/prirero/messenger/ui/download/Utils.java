package in.prirero.messenger.ui.download;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * Text helpers for the download list: byte counts and remaining time.
 */
public class Utils {

    /**
     * A byte count as text, e.g. 512 gives "512 B", 1536 gives "1.5 KB", 5242880 gives "5 MB".
     * Used for sizes as well as for the downloaded amount.
     */
    public static String getDownloadSpeedString(Context context, long bytes) {
        if (bytes < 0) bytes = 0;
        DecimalFormat precision = new DecimalFormat("#.#");
        if (bytes < 1024) return bytes + " B";
        double kb = bytes / 1024.0;
        if (kb < 1024) return precision.format(kb) + " KB";
        double mb = kb / 1024.0;
        if (mb < 1024) return precision.format(mb) + " MB";
        return precision.format(mb / 1024.0) + " GB";
    }

    /**
     * Remaining time in milliseconds as text, e.g. 3723000 gives "1 ساعت 2 دقیقه 3 ثانیه".
     * A negative value (unknown) gives "".
     */
    public static String getETAString(Context context, long etaInMilliSeconds) {
        if (etaInMilliSeconds < 0) return "";
        long seconds = etaInMilliSeconds / 1000;
        long hours = seconds / 3600;
        seconds -= hours * 3600;
        long minutes = seconds / 60;
        seconds -= minutes * 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) sb.append(hours).append(" ساعت ");
        if (hours > 0 || minutes > 0) sb.append(minutes).append(" دقیقه ");
        sb.append(seconds).append(" ثانیه");
        return sb.toString();
    }
}
