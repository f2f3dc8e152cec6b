/*
 * Runs a render thread that owns an EGL context and a SurfaceTexture sized to the stream
 * resolution. It hands out that texture's Surface as a capture target and redraws the latest frame
 * into the codec's input Surface at no more than the configured frame rate. A caller starts the
 * thread, then awaitSurface blocks until run has created the Surface or failed. The SurfaceTexture
 * listener only flags new frames; the loop latches them with updateTexImage and draws, so all GL
 * work stays on this thread. close stops the loop and releases the codec surface.
 */
package com.mitevo.phoenix.services.vcast.streaming

import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.view.Surface
import com.mitevo.phoenix.services.vcast.Profiler
import com.mitevo.phoenix.services.vcast.StreamSettings
import com.mitevo.phoenix.utils.FrameStats
import com.mitevo.phoenix.utils.FrameStatsGroup
import com.mitevo.phoenix.utils.waitSync
import gl.EglCore
import gl.EglRenderTargets
import gl.GlCapabilities
import gl.GlTextureRenderer
import logging.Logger
import java.io.Closeable

@Suppress("DEPRECATION")
class SurfaceFrameLimiter(
    private val codecSurface: Surface,
    private val streamSettings: StreamSettings,
    private val statistics: Profiler,
    private val logErrorAndClose: (Exception, String) -> Unit
) : Thread("ScreenCaptureThread"), Closeable {

    companion object {
        private const val TAG = "OverallEncoding"
        val tag get() = TAG
    }

    private val frameLock = Object()

    /**
     * Written by the SurfaceTexture listener and read by the loop, hence volatile; starting as
     * true makes the first pass latch and draw at once.
     */
    @Volatile
    private var frameAvailable = true
    private var redrawPending = false
    @Volatile
    private var running = true

    private var eglCore: EglCore? = null
    private var glRenderer: GlTextureRenderer? = null

    private var textureId = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var renderTarget: EglRenderTargets.EglRenderTarget? = null
    private var surface: Surface? = null

    private val transformMatrix = FloatArray(16)

    private fun onFrameAvailable(displaySurfaceUpdates: FrameStats) {
        displaySurfaceUpdates.tick()
        frameAvailable = true
    }

    /**
     * The loop ends after its current pass, and the finally block in run then releases the GL
     * objects.
     */
    override fun close() {
        running = false

        codecSurface.release()
    }

    @Throws(Exception::class)
    fun awaitSurface(): Surface {
        synchronized(frameLock) {
            if (surface == null) {
                // Waits at most 3000 ms. run notifies both when the Surface exists and when setup
                // throws, so a failure wakes the caller early and it gets an exception instead of
                // a Surface.
                frameLock.waitSync(3000L)
            }
        }

        return if (surface == null) {
            throw Exception("Surface could not be obtained…")
        } else surface!!
    }

    override fun run() {
        val textureUpdates = statistics.addMeasure("TextureUpdates", 1)
        val surfaceNotifications = statistics.addMeasure("SurfaceNotifications", 10)
        val fpsStats = statistics.addMeasure("Surface->MediaCodec (FPS)", 0)

        // Registers the FPS and texture-update measures as one group under tag.
        statistics.addNanoMeasure(FrameStatsGroup(arrayOf(fpsStats, textureUpdates)), tag, 1)

        try {
            eglCore = EglCore(GlCapabilities.queryExternalTextureLevel(), null, 0, 1, 1)
            eglCore!!.makeCurrent()

            glRenderer = GlTextureRenderer.create(true, true)

            textureId = glRenderer!!.createTexture(
                GLES20.GL_TEXTURE0
            )
            surfaceTexture = SurfaceTexture(textureId)

            surfaceTexture!!.setDefaultBufferSize(streamSettings.resolution.width, streamSettings.resolution.height)
            surface = Surface(surfaceTexture)

            // Wakes awaitSurface now that surface is set, before the render target exists.
            synchronized(frameLock) {
                frameLock.notifyAll()
            }

            surfaceTexture!!.setOnFrameAvailableListener {
                onFrameAvailable(surfaceNotifications)
            }

            renderTarget = eglCore!!.createRenderTarget().createWindowSurface(codecSurface)

            // Integer frame budget: at 30 fps, 1000f / 30 = 33.3, truncated to 33 ms.
            val frameLengthMs = (1000f / streamSettings.fps.fps).toLong()
            var lastRedraw = 0L
            while (running) {
                val startTime = System.currentTimeMillis()

                if (frameAvailable) {
                    frameAvailable = false

                    textureUpdates.measure {
                        surfaceTexture!!.updateTexImage()
                        surfaceTexture!!.getTransformMatrix(transformMatrix)
                    }

                    redrawPending = true
                }

                // Redraw on every new frame, and at least every 100 ms without one.
                if (redrawPending || System.currentTimeMillis() - lastRedraw > 100) {
                    redrawPending = false
                    lastRedraw = System.currentTimeMillis()
                    fpsStats.measure {
                        renderTarget!!.makeCurrent()
                        glRenderer!!.draw(GLES20.GL_TEXTURE0, textureId, transformMatrix, 0)
                        renderTarget!!.swapBuffers()

                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                        GLES20.glFlush()
                    }
                }

                // Calculate remaining frame delta
                val delta: Long = System.currentTimeMillis() - startTime
                if (delta < frameLengthMs) {
                    // Sleeps off the rest of the budget: a pass that took 10 ms of 33 sleeps 23
                    // ms, and a pass over budget sleeps nothing.
                    sleep(frameLengthMs - delta)
                }
            }
        } catch (exception: Exception) {
            synchronized(frameLock) {
                frameLock.notifyAll()
            }
            logErrorAndClose(exception, "Surface buffering failed…")
        } finally {
            Logger.log("[VCast|SurfaceLimiter] Releasing…")
            // Release runs whether the loop ended by close or by an exception, and the null checks
            // cover setup failing partway.
            glRenderer?.release()
            eglCore?.release()
            surfaceTexture?.release()
            surface?.release()
            renderTarget?.release()
            Logger.log("[VCast|SurfaceLimiter] Stopped…")
        }
    }
}
