// Stand-in for Fast Android Networking's entry point (com.amitshekhar.android:android-networking),
// which no registry serves. Builds requests that are sent with OkHttp; see common.ANRequest.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Sets the OkHttpClient every request goes through, as the library's initialize(Context, OkHttpClient) does. */
    public static void initialize(android.content.Context context, okhttp3.OkHttpClient client) {
        ANRequest.CLIENT = client;
    }

    /** A GET request; the answer is read as a string. */
    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(ANRequest.Method.GET, url);
    }

    /** A POST request with url-encoded body parameters. */
    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(ANRequest.Method.POST, url);
    }

    /** A multipart POST request with files and parameters. */
    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder(ANRequest.Method.UPLOAD, url);
    }

    /** A GET request whose body is saved as dirPath/fileName. */
    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(ANRequest.Method.DOWNLOAD, url, dirPath, fileName);
    }
}
