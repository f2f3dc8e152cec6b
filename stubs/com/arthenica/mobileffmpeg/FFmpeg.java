// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg (native library, not on Maven
// Central): runs Debian's ffmpeg program with the same arguments; cancel() and the JVM's end end it.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class FFmpeg {
    private static final Set<Process> running = ConcurrentHashMap.newKeySet();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> running.forEach(Process::destroyForcibly)));
    }

    /** Runs the command synchronously and returns ffmpeg's exit code (255 after cancel()). */
    public static int execute(String command) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        for (String a : command.trim().split("\\s+")) if (!a.isEmpty()) args.add(a);
        Process p;
        try {
            p = new ProcessBuilder(args).redirectInput(new File("/dev/null")).redirectErrorStream(true).start();
        } catch (Exception e) {
            Config.log("ffmpeg could not be started: " + e);
            return 1;
        }
        running.add(p);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) Config.log(line);
            return p.waitFor();
        } catch (Exception e) {
            p.destroy();
            return 255;
        } finally {
            running.remove(p);
        }
    }

    /** Stops every running execution: ffmpeg ends on SIGTERM, unless it waits to open a pipe that nobody opens. */
    public static void cancel() {
        for (Process p : running) {
            p.destroy();
            try {
                if (!p.waitFor(1, TimeUnit.SECONDS)) p.destroyForcibly();
            } catch (InterruptedException e) {
                p.destroyForcibly();
            }
        }
    }
}
