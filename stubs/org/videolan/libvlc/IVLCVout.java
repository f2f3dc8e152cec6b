// Stand-in for libVLC's video output interface (called members only): MediaPlayer's stand-in
// keeps the view it is given; it decodes no pictures, so nothing is drawn into it.
package org.videolan.libvlc;

import android.view.TextureView;

public interface IVLCVout {
    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(TextureView view);

    void setWindowSize(int width, int height);

    void attachViews(OnNewVideoLayoutListener listener);

    void detachViews();

    boolean areViewsAttached();
}
