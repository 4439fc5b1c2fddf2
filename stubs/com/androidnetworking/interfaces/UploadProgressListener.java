// Stand-in for Fast Android Networking's UploadProgressListener (com.amitshekhar.android:android-networking),
// which no registry serves. Answered on the main thread.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
