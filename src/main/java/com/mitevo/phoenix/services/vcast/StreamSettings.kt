package com.mitevo.phoenix.services.vcast

import java.io.Serializable

/**
 * The choices of the cast settings screen, handed to the streaming service. The enums' order is
 * the order of the settings spinners' entries.
 */
data class StreamSettings(
    val quality: Quality,
    val fps: Fps,
    val hasAudio: Boolean,
    val username: String,
    val pin: String,
    val resolution: Resolution,
    val fullScreen: Boolean,
    val lowLatency: Boolean,
    val showOverlay: Boolean,
    val hasSystemAudio: Boolean,
) : Serializable {

    enum class Quality(val bitsPerPixel: Double) { LOW(0.05), MEDIUM(0.1), HIGH(0.2) }

    enum class Fps(val fps: Int) { LOW(10), MEDIUM(20), HIGH(30) }

    enum class Resolution(val width: Int, val height: Int) { FULL_HD(1920, 1080), HD_READY(1280, 720) }

    /** Video bit rate in bit/s, e.g. Full HD at 30 fps and MEDIUM gives 6220800. */
    val calculatedBitrate get() = (resolution.width * resolution.height * fps.fps * quality.bitsPerPixel).toInt()

    /** Low latency sends ffmpeg's output through the app's own TCP transporter. */
    val useFFmpegTCPTransporter get() = lowLatency

    /** Audio goes to ffmpeg as PCM, which ffmpeg encodes to AAC. */
    val useMediacodecAAC get() = false
}
