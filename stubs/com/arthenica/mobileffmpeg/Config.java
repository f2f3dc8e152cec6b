// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config (native library, not on Maven
// Central): named pipes made with the host's mkfifo in the cache directory, as the library does,
// and ffmpeg's output lines handed to the log callback.
package com.arthenica.mobileffmpeg;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class Config {
    private static final AtomicInteger pipeIndex = new AtomicInteger();
    private static volatile LogCallback logCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static void log(String line) {
        LogCallback callback = logCallback;
        if (callback != null) callback.apply(new LogMessage(Level.AV_LOG_STDERR, line));
    }

    /** Creates a new named pipe and returns its path, or null when it could not be made. */
    public static String registerNewFFmpegPipe(Context context) {
        File pipe = new File(context.getCacheDir(), "mf_pipe_" + pipeIndex.incrementAndGet());
        pipe.delete();
        try {
            if (new ProcessBuilder("mkfifo", pipe.getAbsolutePath()).start().waitFor() == 0) return pipe.getAbsolutePath();
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void closeFFmpegPipe(String ffmpegPipePath) {
        new File(ffmpegPipePath).delete();
    }
}
