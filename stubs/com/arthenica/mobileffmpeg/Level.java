// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Level (see Config): ffmpeg's own
// output arrives as stderr lines.
package com.arthenica.mobileffmpeg;

public enum Level {
    AV_LOG_STDERR
}
