/*
 * Downloads a URL into a ".temp" file beside the save path, resuming from that file's length with
 * an HTTP Range request, then moves the finished file into place. run() does the work on a
 * background thread. pause() and cancel() only set volatile flags, which the read loop checks
 * after each read. resume() and the automatic retry path start new threads that run this same
 * instance again, so state such as started, retryCount and the byte counters carries across
 * attempts. Lifecycle events are posted to the main looper and reach the protected on* hooks,
 * which subclasses override.
 */
package in.prirero.messenger.ui.download;

import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Random;

public class DownloadTask implements Runnable {

    private final String fileUrl;
    private final String savePath;
    /**
     * Set by pause(), by a storage shortfall during the loop, or when retries run out; the read
     * loop breaks when it sees it.
     */
    private volatile boolean paused = false;
    private volatile boolean cancelled = false;
    private volatile boolean running = false;
    /**
     * True only after retries are exhausted and the task parks itself as paused, which lets
     * resume() restart it.
     */
    private volatile boolean stoppedByError = false;
    private long downloadedBytes = 0;
    /**
     * Stays -1 while the server sends no usable Content-Length; progress, the space checks and the
     * time estimate all treat a value of 0 or less as unknown.
     */
    private long totalBytes = -1;
    private final String NameFile;
    /**
     * Because resume and retry threads rerun the same instance, this makes onStarted post once per
     * task rather than once per thread.
     */
    private boolean started = false;
    private long lastTime = 0;
    private long bytesInInterval = 0;
    /**
     * Written by run() as "%.2f KB/s" after each speed window, and reset to "0 KB/s" whenever an
     * attempt stops.
     */
    private String speed = "0 KB/s";
    private int progress = 0;

    public String TAG = "";

    public String getTag() {
        return TAG;
    }

    private static final int MAX_RETRY_COUNT = 30;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * Counts consecutive automatic retries; resume() and a completed download reset it to 0.
     */
    private int retryCount = 0;

    /**
     * Bound to the main looper, so every hook runs on the main thread whichever thread builds the
     * task or calls dispatch.
     */
    private final android.os.Handler mainHandler =
            new android.os.Handler(android.os.Looper.getMainLooper());

    private boolean Complete = false;

    public boolean ISComplete() {
        return Complete;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public long getTotal() {
        return totalBytes;
    }

    /**
     * Random and not checked for uniqueness; it is used in thread names and returned by getId().
     */
    int ID = new Random().nextInt();

    public int getId() {
        return ID;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * The hooks are empty here and are only invoked through the dispatch methods, so overrides run
     * on the main thread.
     */
    protected void onStarted(DownloadTask task) {
    }

    protected void onProgress(DownloadTask task, int progress, String speed) {
    }

    protected void onPaused(DownloadTask task) {
    }

    protected void onResumed(DownloadTask task) {
    }

    protected void onCompleted(DownloadTask task) {
    }

    protected void onCancelled(DownloadTask task) {
    }

    protected void onError(DownloadTask task, Exception e) {
    }

    public final int SPEED_HISTORY_SIZE = 5;
    /**
     * Ring buffer of recent speeds in bytes per second, written by updateSpeed() and averaged by
     * getEstimatedTimeRemainingMillis().
     */
    private final double[] speedHistory = new double[SPEED_HISTORY_SIZE];
    private int speedIndex = 0;
    private boolean speedFilled = false;

    // Stores the given speed text, converted to bytes per second, in a ring buffer.
    public void updateSpeed(String speedString) {
        // Text exactly equal to "0 KB/s" is not recorded, so the reset value of speed never adds a
        // zero sample.
        if (speedString == null || speedString.equals("0 KB/s")) return;
        try {
            double kbps;
            // The text is formatted in the device's locale, so it is parsed in that locale too.
            if (speedString.endsWith("KB/s")) {
                // The number before the first space is scaled, e.g. "12.50 KB/s" gives 12.5 × 1024
                // = 12800 bytes per second.
                kbps = NumberFormat.getInstance().parse(speedString.split(" ")[0]).doubleValue();
                kbps *= 1024;
            } else if (speedString.endsWith("MB/s")) {
                kbps = NumberFormat.getInstance().parse(speedString.split(" ")[0]).doubleValue();
                kbps *= (1024 * 1024);
            } else {
                // Text with neither suffix is stored as the bare number, taken as bytes per
                // second.
                kbps = NumberFormat.getInstance().parse(speedString.split(" ")[0]).doubleValue();
            }

            speedHistory[speedIndex] = kbps;
            speedIndex = (speedIndex + 1) % SPEED_HISTORY_SIZE;

            // The index wraps to 0 after the fifth sample, after which every slot holds data.
            if (speedIndex == 0) {
                speedFilled = true;
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Averages the stored samples and divides the bytes still missing by that rate. With samples
     * 102400 and 204800 the average is 153600, so 1536000 remaining bytes give 10 s, or 10000 ms.
     * Returns -1 when the total is unknown, no sample exists, or the average is not positive.
     */
    public long getEstimatedTimeRemainingMillis() {
        if (totalBytes <= 0) return -1;

        // Before the first wrap only slots 0 to speedIndex-1 have been written.
        int samplesToUse = speedFilled ? SPEED_HISTORY_SIZE : speedIndex;
        if (samplesToUse == 0) return -1;

        double avgSpeed = 0;
        for (int i = 0; i < samplesToUse; i++) {
            avgSpeed += speedHistory[i];
        }
        avgSpeed /= samplesToUse;
        if (avgSpeed <= 0) return -1;

        double remainingBytes = totalBytes - downloadedBytes;
        return (long) ((remainingBytes / avgSpeed) * 1000);
    }

    private void dispatchStarted() {
        mainHandler.post(() -> onStarted(this));
    }

    /**
     * progress and speed are captured as arguments, so the hook sees the values from the time of
     * posting.
     */
    private void dispatchProgress(int progress, String speed) {
        mainHandler.post(() -> onProgress(this, progress, speed));
    }

    private void dispatchPaused() {
        mainHandler.post(() -> onPaused(this));
    }

    private void dispatchResumed() {
        mainHandler.post(() -> onResumed(this));
    }

    private void dispatchCompleted() {
        mainHandler.post(() -> onCompleted(this));
    }

    private void dispatchCancelled() {
        mainHandler.post(() -> onCancelled(this));
    }

    private void dispatchError(Exception e) {
        mainHandler.post(() -> onError(this, e));
    }

    public DownloadTask(String fileUrl, String savePath, String NameFile) {
        this.fileUrl = fileUrl;
        this.savePath = savePath;
        this.NameFile = NameFile;
    }

    /**
     * Only sets the flag. A running thread breaks out after its current read returns and then
     * posts onPaused; with no thread running nothing more happens.
     */
    public void pause() {
        if (Complete || cancelled) return;
        paused = true;
    }

    public void resume() {
        // Acts only on a paused or error-stopped task. If the paused thread has not yet left
        // run(), running is still true and the call has no effect, so it must be repeated later.
        if (!(paused || stoppedByError)) return;
        if (cancelled || running) return;
        if (Complete) return;

        paused = false;
        stoppedByError = false;
        Error = false;
        // A resumed task gets a full new budget of automatic retries.
        retryCount = 0;

        Thread thread = new Thread(this, "DownloadTask-" + ID + "-resume");
        thread.start();
        dispatchResumed();
    }

    /**
     * A running download thread deletes the temp file and reports cancellation when it next checks
     * the flags; with no thread running (paused or stopped by an error) that is done here.
     */
    public void cancel() {
        cancelled = true;
        paused = false;
        stoppedByError = false;
        if (!running) {
            getTempFile().delete();
            dispatchCancelled();
        }
    }

    public int getProgress() {
        return progress;
    }

    public String getSpeed() {
        return speed;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getNameFile() {
        return NameFile;
    }

    /**
     * "dir/video.mp4" maps to "dir/video.mp4.temp". A path with no parent just gets the suffix
     * appended.
     */
    private File getTempFile() {
        File finalFile = new File(savePath);
        File parent = finalFile.getParentFile();
        if (parent == null) {
            return new File(savePath + ".temp");
        }
        return new File(parent, finalFile.getName() + ".temp");
    }

    /**
     * An open-ended "bytes=N-" range is sent only when N > 0, so a fresh download makes a plain
     * request.
     */
    private HttpURLConnection openConnection(long startByte) throws Exception {
        URL url = new URL(fileUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setUseCaches(false);

        if (startByte > 0) {
            connection.setRequestProperty("Range", "bytes=" + startByte + "-");
        }

        connection.connect();
        return connection;
    }

    /**
     * Fallback used when rename fails. It creates the parent directory and overwrites the target
     * with the whole temp file in 8 KB chunks.
     */
    private void copyFile(File fromFile, File toFile) throws Exception {
        File parent = toFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        try (InputStream is = new FileInputStream(fromFile);
             OutputStream os = new FileOutputStream(toFile)) {

            byte[] buffer = new byte[8192];
            int len;

            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        }
    }

    /**
     * Deletes any existing target, then renames the temp file onto it, or copies it and deletes
     * the temp file. Each failure throws, so run() handles it like a download error.
     */
    private void finalizeDownloadedFile(File tempFile) throws Exception {
        File target = new File(savePath);
        File targetParent = target.getParentFile();

        if (targetParent != null && !targetParent.exists()) {
            if (!targetParent.mkdirs()) {
                throw new Exception("Cannot create final directory");
            }
        }

        if (target.exists() && !target.delete()) {
            throw new Exception("Cannot replace existing final file");
        }

        if (!tempFile.renameTo(target)) {
            copyFile(tempFile, target);
            if (tempFile.exists() && !tempFile.delete()) {
                throw new Exception("Cannot delete temp file after copy");
            }
        }
    }

    /**
     * The exception type is not consulted: any failure is retried while the task is neither
     * cancelled nor paused and fewer than MAX_RETRY_COUNT retries have run.
     */
    private boolean shouldRetry(Exception e) {
        return !cancelled && !paused && retryCount < MAX_RETRY_COUNT;
    }

    @Override
    public void run() {
        if (running) return;
        running = true;

        RandomAccessFile outputRaf = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        File tempFile = getTempFile();
        boolean retryStarted = false;

        try {
            File tempParent = tempFile.getParentFile();
            if (tempParent != null && !tempParent.exists()) {
                tempParent.mkdirs();
            }

            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }

            // The resume offset is the temp file's size, so bytes already on disk are not fetched
            // again.
            downloadedBytes = tempFile.length();

            if (!started) {
                started = true;
                dispatchStarted();
            }

            connection = openConnection(downloadedBytes);
            int responseCode = connection.getResponseCode();

            // The server ignored the Range request, so start over from the beginning.
            if (responseCode == HttpURLConnection.HTTP_OK && downloadedBytes > 0) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                downloadedBytes = 0;
                connection.disconnect();
                connection = openConnection(0);
                responseCode = connection.getResponseCode();
            }

            // Any other status, such as 416 for a range starting past the end, is thrown and goes
            // through the retry path.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new Exception("HTTP Response code: " + responseCode);
            }

            long contentLength = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    ? connection.getContentLengthLong()
                    : connection.getContentLength();

            if (contentLength >= 0) {
                // For a 206 reply Content-Length counts only the remaining bytes, e.g. 4000 on
                // disk plus 6000 sent gives a total of 10000.
                if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    totalBytes = downloadedBytes + contentLength;
                } else {
                    totalBytes = contentLength;
                }
            } else {
                totalBytes = -1;
            }

            // Multiplying before dividing keeps the percentage exact in integers: 2500 of 10000
            // gives 25.
            progress = totalBytes > 0 ? (int) ((downloadedBytes * 100) / totalBytes) : 0;
            dispatchProgress(progress, speed);

            // Only the bytes still missing need free space, because the downloaded part already
            // occupies the disk.
            long requiredSpace = totalBytes > 0
                    ? Math.max(0, totalBytes - downloadedBytes)
                    : 0;

            if (totalBytes > 0 && !hasEnoughSpace(tempFile.getAbsolutePath(), requiredSpace)) {
                throw new Exception("Not enough storage available");
            }

            // The temp file already holds the full length, so it is finalized without reading the
            // stream.
            if (tempFile.exists() && totalBytes > 0 && downloadedBytes >= totalBytes) {
                progress = 100;
                speed = "0 KB/s";
                Complete = true;
                finalizeDownloadedFile(tempFile);
                dispatchProgress(progress, speed);
                dispatchCompleted();
                retryCount = 0;
                stoppedByError = false;
                return;
            }

            inputStream = connection.getInputStream();
            outputRaf = new RandomAccessFile(tempFile, "rw");

            if (downloadedBytes > tempFile.length()) {
                downloadedBytes = tempFile.length();
            }

            // Mode "rw" keeps the existing contents, and seeking to the downloaded length makes
            // the new bytes append to them.
            outputRaf.seek(downloadedBytes);

            byte[] buffer = new byte[8192];
            int bytesRead;
            boolean firstProgress = false;

            lastTime = System.currentTimeMillis();
            bytesInInterval = 0;
            // Error was left set by a failed earlier attempt; reaching the stream again counts as
            // recovery and posts onResumed.
            if (Error) {
                Error = false;
                stoppedByError = false;
                dispatchResumed();
            }
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // The bytes from the read that saw the flag are not written, which loses nothing
                // because the next run resumes from the file length.
                if (paused || cancelled) {
                    break;
                }

                outputRaf.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;
                bytesInInterval += bytesRead;

                long now = System.currentTimeMillis();
                // The first chunk posts progress at once instead of waiting for the first
                // one-second window.
                if (!firstProgress) {
                    progress = totalBytes > 0 ? (int) ((downloadedBytes * 100) / totalBytes) : 0;
                    dispatchProgress(progress, speed);
                    firstProgress = true;
                }
                // Speed is measured over windows longer than one second, e.g. 307200 bytes in 1500
                // ms is 300 KB / 1.5 s = 200.00 KB/s.
                if (now - lastTime > 1000) {
                    double kb = bytesInInterval / 1024.0;
                    double seconds = (now - lastTime) / 1000.0;
                    double speedVal = kb / seconds;
                    speed = String.format("%.2f KB/s", speedVal);
                    updateSpeed(speed);

                    progress = totalBytes > 0 ? (int) ((downloadedBytes * 100) / totalBytes) : 0;
                    dispatchProgress(progress, speed);

                    lastTime = now;
                    bytesInInterval = 0;

                    long dynamicRequiredSpace = totalBytes > 0
                            ? Math.max(0, totalBytes - downloadedBytes)
                            : 0;

                    // A shortfall found mid-download posts onError and marks the task paused, so
                    // after the loop it also posts onPaused.
                    if (totalBytes > 0 && !hasEnoughSpace(tempFile.getAbsolutePath(), dynamicRequiredSpace)) {
                        paused = true;
                        speed = "0 KB/s";
                        dispatchError(new Exception("Not enough storage available during download"));
                        break;
                    }
                }
            }

            // The loop ends on a cancel, a pause, or end of stream. End of stream counts as
            // completion even when the total is unknown.
            if (cancelled) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                speed = "0 KB/s";
                dispatchCancelled();
            } else if (paused) {
                speed = "0 KB/s";
                dispatchPaused();
            } else {
                Complete = true;
                progress = 100;
                speed = "0 KB/s";
                stoppedByError = false;

                finalizeDownloadedFile(tempFile);

                dispatchProgress(progress, speed);
                dispatchCompleted();
                retryCount = 0;
            }

        } catch (Exception e) {
            // onError is posted for every failed attempt, including ones that are retried; Error
            // makes the next attempt that reaches the stream post onResumed.
            Error = true;
            speed = "0 KB/s";
            dispatchError(e);

            if (cancelled) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                dispatchCancelled();
                return;
            }

            if (paused) {
                dispatchPaused();
                return;
            }

            // The retry waits 2 s on this thread, then checks the flags again, because a pause or
            // cancel may arrive during the sleep.
            if (shouldRetry(e)) {
                retryCount++;

                try {
                    Thread.sleep(2000);
                } catch (Exception ignored) {
                }

                if (!paused && !cancelled && !Complete) {
                    // Clearing running before starting the retry thread lets its run() pass the
                    // guard at the top; this thread's finally block then leaves running to it.
                    running = false;
                    retryStarted = true;

                    Thread retryThread = new Thread(this, "DownloadTask-" + ID + "-retry-" + retryCount);
                    retryThread.start();
                    return;
                }
            }

            // A cancel that arrived during the sleep ends the task as a cancel does above.
            if (cancelled) {
                tempFile.delete();
                dispatchCancelled();
                return;
            }

            // With retries exhausted the task parks as paused and error-stopped, which is the
            // state resume() accepts.
            stoppedByError = true;
            paused = true;
            dispatchPaused();

        } finally {
            // Runs on every exit path, including the early returns for completion, cancel, pause
            // and retry.
            try {
                if (outputRaf != null) outputRaf.close();
            } catch (Exception ignored) {
            }
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {
            }
            try {
                if (connection != null) connection.disconnect();
            } catch (Exception ignored) {
            }
            if (!retryStarted)
                running = false;
        }
    }

    /**
     * Creates the parent directory if it is missing and compares the free space of its filesystem
     * with requiredBytes, where a negative requirement counts as 0.
     */
    public boolean hasEnoughSpace(String path, long requiredBytes) {
        File file = new File(path);
        File parentDir = file.getParentFile();

        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        File targetDir = (parentDir != null) ? parentDir : file;
        StatFs stat = new StatFs(targetDir.getAbsolutePath());

        long availableBytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBytes = stat.getAvailableBytes();
        } else {
            // Both factors are widened to long before multiplying, so large volumes do not
            // overflow int.
            availableBytes = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        }

        return availableBytes >= Math.max(0, requiredBytes);
    }

    /**
     * Volatile because resume() clears it on the caller's thread while run() sets and reads it on
     * the download thread.
     */
    private volatile boolean Error = false;
}
