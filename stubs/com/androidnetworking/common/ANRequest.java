// Stand-in for Fast Android Networking's request and request builders
// (com.amitshekhar.android:android-networking), which no registry serves. Requests run with OkHttp
// on a small thread pool ordered by Priority; every listener is answered on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {

    public enum Method { GET, POST, UPLOAD, DOWNLOAD }

    /** The client requests go through; AndroidNetworking.initialize(context, client) replaces it. */
    public static OkHttpClient CLIENT = new OkHttpClient();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ThreadPoolExecutor EXECUTOR;
    private static Handler mainHandler;

    static {
        int threads = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
        EXECUTOR = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, "android-networking");
                    t.setDaemon(true);
                    return t;
                });
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private static synchronized Handler main() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    private static void onMain(Runnable r) {
        main().post(r);
    }

    /** A queued job: higher priority first, then first come first served. */
    private static class Job implements Runnable, Comparable<Job> {
        final Priority priority;
        final long sequence = SEQUENCE.getAndIncrement();
        final Runnable work;

        Job(Priority priority, Runnable work) {
            this.priority = priority;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Job o) {
            int c = o.priority.ordinal() - priority.ordinal();
            return c != 0 ? c : Long.compare(sequence, o.sequence);
        }
    }

    public static class Builder {
        final Method method;
        final String url;
        final String dirPath;
        final String fileName;
        final List<String[]> headers = new ArrayList<>();
        final List<String[]> bodyParameters = new ArrayList<>();
        final List<String[]> multipartParameters = new ArrayList<>();
        final List<Object[]> multipartFiles = new ArrayList<>();
        Object tag;
        Priority priority = Priority.MEDIUM;
        boolean noCache;

        public Builder(Method method, String url) {
            this(method, url, null, null);
        }

        public Builder(Method method, String url, String dirPath, String fileName) {
            this.method = method;
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Builder addHeaders(String key, String value) {
            headers.add(new String[]{key, value});
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            bodyParameters.add(new String[]{key, value});
            return this;
        }

        public Builder addMultipartParameter(String key, String value) {
            multipartParameters.add(new String[]{key, value});
            return this;
        }

        /** contentType is used when it parses as a media type; otherwise it is guessed from the file name. */
        public Builder addMultipartFile(String key, File file, String contentType) {
            multipartFiles.add(new Object[]{key, file, contentType});
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder doNotCacheResponse() {
            noCache = true;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    private final Builder b;
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(Builder b) {
        this.b = b;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    /** Sends the request; the body of a 2xx answer goes to onResponse, anything else to onError. */
    public void getAsString(final StringRequestListener listener) {
        EXECUTOR.execute(new Job(b.priority, () -> {
            try (Response response = CLIENT.newCall(buildRequest()).execute()) {
                ResponseBody body = response.body();
                final String text = body == null ? "" : body.string();
                if (response.isSuccessful()) {
                    onMain(() -> listener.onResponse(text));
                } else {
                    final ANError error = new ANError("HTTP " + response.code() + ": " + text);
                    onMain(() -> listener.onError(error));
                }
            } catch (Exception e) {
                final ANError error = new ANError(e);
                onMain(() -> listener.onError(error));
            }
        }));
    }

    /** Saves the body of a 2xx answer as dirPath/fileName, reporting progress on the way. */
    public void startDownload(final DownloadListener listener) {
        EXECUTOR.execute(new Job(b.priority, () -> {
            try (Response response = CLIENT.newCall(buildRequest()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    final ANError error = new ANError("HTTP " + response.code());
                    onMain(() -> listener.onError(error));
                    return;
                }
                File dir = new File(b.dirPath);
                dir.mkdirs();
                final long total = body.contentLength();
                long done = 0;
                try (InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(new File(dir, b.fileName))) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        final DownloadProgressListener progress = downloadProgressListener;
                        if (progress != null) {
                            final long soFar = done;
                            onMain(() -> progress.onProgress(soFar, total));
                        }
                    }
                }
                onMain(listener::onDownloadComplete);
            } catch (Exception e) {
                final ANError error = new ANError(e);
                onMain(() -> listener.onError(error));
            }
        }));
    }

    private Request buildRequest() {
        Request.Builder rb = new Request.Builder().url(b.url).tag(b.tag);
        for (String[] h : b.headers) rb.addHeader(h[0], h[1]);
        if (b.noCache) rb.cacheControl(new CacheControl.Builder().noCache().noStore().build());
        switch (b.method) {
            case POST: {
                FormBody.Builder form = new FormBody.Builder();
                for (String[] p : b.bodyParameters) form.add(p[0], p[1]);
                rb.post(form.build());
                break;
            }
            case UPLOAD: {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (String[] p : b.multipartParameters) multipart.addFormDataPart(p[0], p[1]);
                for (Object[] f : b.multipartFiles) {
                    File file = (File) f[1];
                    MediaType type = f[2] == null ? null : MediaType.parse((String) f[2]);
                    if (type == null) {
                        String guessed = URLConnection.guessContentTypeFromName(file.getName());
                        type = MediaType.parse(guessed != null ? guessed : "application/octet-stream");
                    }
                    multipart.addFormDataPart((String) f[0], file.getName(), RequestBody.create(file, type));
                }
                RequestBody body = multipart.build();
                rb.post(uploadProgressListener == null ? body : new CountingBody(body, uploadProgressListener));
                break;
            }
            default:
                rb.get();
        }
        return rb.build();
    }

    /** Passes a request body through and reports the bytes written so far. */
    private static class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final UploadProgressListener listener;

        CountingBody(RequestBody delegate, UploadProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long soFar = written;
                    onMain(() -> listener.onProgress(soFar, total));
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
