/*
 * Probes the GL driver's support for external image textures and tests whether an object is a
 * surface type. The probe runs on a new thread that makes an EglCore current and reads the
 * extension string, passing the level back through an atomic holder while the caller waits on a
 * semaphore for at most 500 ms; the result is cached in a static field under the class lock.
 */
package gl;

import static android.opengl.GLES20.*;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class GlCapabilities {
    private static final String TAG = "h";

    /**
     * -1 means not probed; a probe yields 1 to 3, so the check below reruns only after an
     * interrupted wait.
     */
    private static int externalTextureLevel = -1;

    public static synchronized int queryExternalTextureLevel() {
        if (externalTextureLevel < 1) {
            final AtomicInteger holder = new AtomicInteger(1);
            // a semaphore to block until done
            final Semaphore done = new Semaphore(0);
            // an EGL core
            final EglCore core = new EglCore(3, null, 0);
            // an EGL query thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // make the core current on this thread
                        core.makeCurrent();
                        // get extensions
                        String extensions = glGetString(GL_EXTENSIONS);
                        // can we support external textures?
                        if (extensions != null && extensions.contains("GL_OES_EGL_image_external")) {
                            // Is the core using GLES3?
                            if (core.isGles3()) {
                                // query the extensions again
                                extensions = glGetString(GL_EXTENSIONS);
                                // Both names share a prefix, so an essl3-only list passes the
                                // first check too; GLES3 plus essl3 gives 3.
                                holder.set(extensions != null && extensions.contains("GL_OES_EGL_image_external_essl3") ? 3 : 2);
                            } else {
                                holder.set(2);
                            }
                        } else {
                            holder.set(1);
                        }
                    } catch (Exception ex) {
                        Log.w(TAG, ex);
                    } finally {
                        // release the core
                        core.release();
                        // release the semaphore
                        done.release();
                    }
                }
            }).start();
            // wait a maximum of half a second
            try {
                // The timeout result is not checked: the level cached is whatever holder holds
                // then, 1 unless the thread has set it.
                done.tryAcquire(500L, TimeUnit.MILLISECONDS);
                externalTextureLevel = holder.get();
            } catch (InterruptedException ignore) {
            }
        }
        return externalTextureLevel;
    }

    /**
     * Null is not an instance of any type, so it returns false.
     */
    public static boolean isSurfaceSource(Object source) {
        return source instanceof Surface
                || source instanceof SurfaceHolder
                || source instanceof SurfaceTexture
                || source instanceof SurfaceView;
    }
}
