package gl;

import static android.opengl.EGL14.*;

import android.opengl.EGLSurface;

/**
 * Makes window surfaces of an {@link EglCore} to draw into, e.g. a MediaCodec input surface.
 */
public class EglRenderTargets {
    private final EglCore core;

    EglRenderTargets(EglCore core) {
        this.core = core;
    }

    public EglRenderTarget createWindowSurface(Object surface) {
        EGLSurface eglSurface = eglCreateWindowSurface(core.display, core.config, surface, new int[]{EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: " + eglGetError());
        }
        return new EglRenderTarget(eglSurface);
    }

    public class EglRenderTarget {
        private final EGLSurface surface;

        EglRenderTarget(EGLSurface surface) {
            this.surface = surface;
        }

        public void makeCurrent() {
            eglMakeCurrent(core.display, surface, surface, core.context);
        }

        /** Hands the drawn frame to the surface's consumer. */
        public void swapBuffers() {
            eglSwapBuffers(core.display, surface);
        }

        public void release() {
            eglDestroySurface(core.display, surface);
        }
    }
}
