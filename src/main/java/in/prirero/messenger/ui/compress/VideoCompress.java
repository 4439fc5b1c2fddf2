package in.prirero.messenger.ui.compress;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Prepares a video for upload on a background thread and reports to the listener on the main
 * thread: onStart, onProgress (0 to 100), then onSuccess or onFail. The audio and video tracks
 * are copied into a new MP4 with MediaExtractor and MediaMuxer, without re-encoding, so the
 * output is about the size of the input. Callers treat an output under 1800 bytes as a failed
 * compression and send the original.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = remux(srcPath, destPath, listener, main);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) listener.onSuccess();
                        else listener.onFail();
                    }
                });
            }
        }, "VideoCompress").start();
    }

    @SuppressLint("WrongConstant")
    private static boolean remux(String srcPath, String destPath, final CompressListener listener, Handler main) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            File parent = new File(destPath).getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] map = new int[trackCount];
            long duration = 0;
            int bufferSize = 1 << 20;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                map[i] = -1;
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) continue;
                extractor.selectTrack(i);
                map[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_DURATION))
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION))
                    muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
            }
            muxer.start();
            started = true;

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int lastPercent = -1;
            while (true) {
                int track = extractor.getSampleTrackIndex();
                if (track < 0) break;
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) break;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                if (map[track] >= 0) muxer.writeSampleData(map[track], buffer, info);
                if (duration > 0) {
                    final int percent = (int) Math.min(100, info.presentationTimeUs * 100 / duration);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                }
                extractor.advance();
            }
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            try {
                if (muxer != null) {
                    if (started) muxer.stop();
                    muxer.release();
                }
            } catch (Throwable ignored) {
            }
            try {
                extractor.release();
            } catch (Throwable ignored) {
            }
        }
    }
}
