package gl;

import static android.opengl.EGL14.*;
import static android.opengl.EGLExt.EGL_CONTEXT_FLAGS_KHR;
import static android.opengl.EGLExt.EGL_OPENGL_ES3_BIT_KHR;
import static android.opengl.EGLExt.EGL_RECORDABLE_ANDROID;

import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An EGL display, config and context with a small pbuffer surface, so the context can be made
 * current without a window. Configs are recordable, so window surfaces may be MediaCodec inputs.
 */
public class EglCore {
    final EGLDisplay display;
    EGLConfig config;
    EGLContext context = EGL_NO_CONTEXT;
    private final EGLSurface pbuffer;
    private boolean gles3;

    public EglCore(int version, Object sharedContext, int flags) {
        this(version, sharedContext, flags, 1, 1);
    }

    /**
     * @param version 3 tries GLES3 first, anything else gives GLES2
     * @param sharedContext an EGLContext to share objects with, or null
     * @param flags EGL_CONTEXT_FLAGS_KHR bits, 0 for none
     */
    public EglCore(int version, Object sharedContext, int flags, int width, int height) {
        display = eglGetDisplay(EGL_DEFAULT_DISPLAY);
        int[] v = new int[2];
        if (display == EGL_NO_DISPLAY || !eglInitialize(display, v, 0, v, 1)) {
            throw new RuntimeException("EGL could not be initialized: " + eglGetError());
        }
        EGLContext shared = sharedContext instanceof EGLContext ? (EGLContext) sharedContext : EGL_NO_CONTEXT;
        if (version >= 3) gles3 = createContext(3, shared, flags);
        if (!gles3 && !createContext(2, shared, flags)) {
            throw new RuntimeException("EGL context could not be created: " + eglGetError());
        }
        pbuffer = eglCreatePbufferSurface(display, config, new int[]{EGL_WIDTH, width, EGL_HEIGHT, height, EGL_NONE}, 0);
    }

    private boolean createContext(int version, EGLContext shared, int flags) {
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        int[] attributes = {EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8,
                EGL_RENDERABLE_TYPE, version == 3 ? EGL_OPENGL_ES3_BIT_KHR : EGL_OPENGL_ES2_BIT,
                EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT, EGL_RECORDABLE_ANDROID, 1, EGL_NONE};
        if (!eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) return false;
        int[] contextAttributes = flags == 0 ? new int[]{EGL_CONTEXT_CLIENT_VERSION, version, EGL_NONE}
                : new int[]{EGL_CONTEXT_CLIENT_VERSION, version, EGL_CONTEXT_FLAGS_KHR, flags, EGL_NONE};
        EGLContext created = eglCreateContext(display, configs[0], shared, contextAttributes, 0);
        if (created == null || created == EGL_NO_CONTEXT) return false;
        config = configs[0];
        context = created;
        return true;
    }

    public void makeCurrent() {
        if (!eglMakeCurrent(display, pbuffer, pbuffer, context)) {
            throw new RuntimeException("eglMakeCurrent failed: " + eglGetError());
        }
    }

    public boolean isGles3() {
        return gles3;
    }

    public EglRenderTargets createRenderTarget() {
        return new EglRenderTargets(this);
    }

    public void release() {
        eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
        eglDestroySurface(display, pbuffer);
        eglDestroyContext(display, context);
        eglReleaseThread();
        eglTerminate(display);
    }
}
