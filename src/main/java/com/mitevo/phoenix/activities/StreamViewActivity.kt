package com.mitevo.phoenix.activities

import android.os.Bundle
import com.mitevo.phoenix.devicediscovery.Device

/**
 * The device's video stream (capture mode); the screen itself is StreamController's.
 */
class StreamViewActivity : BaseActivity() {
    companion object {
        fun createArguments(device: Device, isRtspStreamingEnabled: Boolean, isRtpStreamingEnabled: Boolean) = Bundle().apply {
            putSerializable("device", device)
            putBoolean("isRtspStreamingEnabled", isRtspStreamingEnabled)
            putBoolean("isRtpStreamingEnabled", isRtpStreamingEnabled)
        }
    }
}
