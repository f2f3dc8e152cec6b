// Stand-in for the code-scanner library's scan modes (not served by a Maven registry): SINGLE stops
// the preview after the first code, CONTINUOUS goes on decoding.
package com.budiyev.android.codescanner;

public enum ScanMode {
    SINGLE, CONTINUOUS
}
