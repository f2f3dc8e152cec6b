package com.mitevo.phoenix;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowTextureView;

/**
 * Host parts that Robolectric lacks (robolectric.properties names them): a TextureView has its
 * SurfaceTexture (Android's renderer makes it on the first hardware draw, which never happens
 * here; its pictures stay blank), and the camera opened last is kept, so a test can hand it
 * preview pictures.
 */
public final class StreamHost {
    private StreamHost() {
    }

    @Implements(TextureView.class)
    public static class Texture extends ShadowTextureView {
        private SurfaceTexture surface;

        @Implementation
        protected SurfaceTexture getSurfaceTexture() {
            if (surface == null) surface = new SurfaceTexture(false);
            return surface;
        }

        @Implementation
        protected boolean isAvailable() {
            return true;
        }
    }

    @Implements(Camera.class)
    public static class Cam extends ShadowCamera {
        public static Camera opened;

        @Implementation
        protected static Camera open() {
            return opened = ShadowCamera.open();
        }
    }
}
