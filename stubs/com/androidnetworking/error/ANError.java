// Stand-in for Fast Android Networking's ANError (com.amitshekhar.android:android-networking),
// which no registry serves. Handed to onError when a request fails or the server answers non-2xx.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
