// Stand-in for the code-scanner library's decode callback (not served by a Maven registry); it is
// called on the decoding thread.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
