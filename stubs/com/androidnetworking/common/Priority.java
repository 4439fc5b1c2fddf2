// Stand-in for Fast Android Networking's Priority (com.amitshekhar.android:android-networking),
// which no registry serves. Requests with a higher priority leave the queue first.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
