// Stand-in for the code-scanner library's focus modes (not served by a Maven registry).
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE, CONTINUOUS
}
