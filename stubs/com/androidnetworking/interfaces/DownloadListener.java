// Stand-in for Fast Android Networking's DownloadListener (com.amitshekhar.android:android-networking),
// which no registry serves. Answered on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
