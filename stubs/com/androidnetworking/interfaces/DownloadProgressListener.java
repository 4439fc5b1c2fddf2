// Stand-in for Fast Android Networking's DownloadProgressListener (com.amitshekhar.android:android-networking),
// which no registry serves. Answered on the main thread; totalBytes is -1 when the length is unknown.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
