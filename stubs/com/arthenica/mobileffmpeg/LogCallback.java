// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.LogCallback (see Config).
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
