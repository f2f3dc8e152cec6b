// Stand-in for libVLC's org.videolan.libvlc.LibVLC (native code for Android only): the library
// instance a MediaPlayer is made from. The options are taken as given; MediaPlayer's stand-in
// always reads over TCP (the app asks for "--rtsp-tcp").
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = new ArrayList<>(options);
    }

    public void release() {
    }
}
