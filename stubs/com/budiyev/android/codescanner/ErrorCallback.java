// Stand-in for the code-scanner library's error callback (not served by a Maven registry): the
// camera could not be opened or a picture could not be read.
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    void onError(Exception error);
}
