// Stand-in for the phone's hardware H.264 encoder (a host part that Robolectric lacks): a Robolectric
// shadow of MediaCodec, installed with @Config(shadows = ShadowHardwareEncoder.class) by the cast
// tests and the start command. createInputSurface() gives a Surface; once started, Debian's ffmpeg
// encodes a test pattern at the size, frame rate, bit rate and key-frame interval the app
// configured, and its H.264 is queued as input that a pass-through codec hands to the output
// buffers the app reads. stop() and release() end that ffmpeg.
package standin;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaCodec.class)
public class ShadowHardwareEncoder extends ShadowMediaCodec {
    private static final int CHUNK = 64 * 1024;
    private static final Set<Process> running = ConcurrentHashMap.newKeySet();

    static {
        // a test that ends with the stream running leaves no encoder behind
        Runtime.getRuntime().addShutdownHook(new Thread(() -> running.forEach(Process::destroyForcibly)));
    }

    @RealObject
    private MediaCodec codec;
    private volatile Process ffmpeg;

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new CodecConfig(CHUNK, CHUNK, (in, out) -> out.put(in)));
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    protected void native_start() {
        super.native_start();
        MediaFormat format = getInputFormat();
        int fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        ProcessBuilder command = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-re", "-f", "lavfi", "-i",
                "testsrc=size=" + format.getInteger(MediaFormat.KEY_WIDTH) + "x" + format.getInteger(MediaFormat.KEY_HEIGHT) + ":rate=" + fps,
                "-c:v", "libx264", "-preset", "ultrafast", "-tune", "zerolatency", "-pix_fmt", "yuv420p",
                "-b:v", String.valueOf(format.getInteger(MediaFormat.KEY_BIT_RATE)),
                "-g", String.valueOf(fps * Math.max(1, format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL))), "-f", "h264", "-");
        try {
            Process p = command.redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null")))
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            running.add(p);
            ffmpeg = p;
            new Thread(() -> feed(p), "HardwareEncoderStandIn").start();
        } catch (IOException e) {
            throw new IllegalStateException("ffmpeg could not be started", e);
        }
    }

    /** Queues what ffmpeg writes as the codec's input, as long as the app frees output buffers. */
    private void feed(Process p) {
        byte[] chunk = new byte[CHUNK];
        long start = System.nanoTime();
        try (InputStream in = p.getInputStream()) {
            for (int n; (n = in.read(chunk)) > 0; ) {
                int index;
                while ((index = codec.dequeueInputBuffer(100_000)) < 0) {
                    if (!p.isAlive()) return;
                }
                codec.getInputBuffer(index).put(chunk, 0, n);
                codec.queueInputBuffer(index, 0, n, (System.nanoTime() - start) / 1000, 0);
            }
        } catch (Exception e) {
            // stopped or released
        }
    }

    @Implementation
    protected void native_stop() {
        end();
    }

    @Implementation
    protected void native_release() {
        end();
    }

    private void end() {
        Process p = ffmpeg;
        ffmpeg = null;
        if (p == null) return;
        p.destroyForcibly();
        running.remove(p);
    }
}
