/*
 * Base for touch handlers on a remote window image. It keeps the latest stream data and window,
 * derives scale factors from the window's touch size over the view's measured size, and maps touch
 * coordinates into remote coordinates. Subclasses implement onTouchEvent and send gestures through
 * getListener, which swaps in a do-nothing listener while event sending is disabled. update must
 * run before mapTouchPoint, since the window and the scales are only set there.
 */
package com.mitevo.phoenix.views.meeting;

import android.view.MotionEvent;
import android.view.View;

import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.views.meeting.GestureImageView.GestureImageController;

/**
 * A GestureHandler translates touch input on a view into coordinates of the remote window image
 * and forwards gestures to a listener.
 */
public abstract class GestureHandler {

    private View view;
    private Window window;
    private StreamData streamData;

    private GestureImageController listener;
    /**
     * Returned by getListener while sending is disabled, so subclasses can call the listener
     * without checking.
     */
    private GestureImageController emptyListener =
            new GestureImageController() {

                @Override
                public void onScrollDown() {}

                @Override
                public void onScrollEnd() {}

                @Override
                public void onTouchDown(int x, int y) {}

                @Override
                public void onTap(int x, int y) {}

                @Override
                public void onScrollUp() {}

                @Override
                public void onScrollLeft() {}

                @Override
                public void onTouchUp(int x, int y) {}

                @Override
                public void onTouchMove(int x, int y) {}

                @Override
                public void onScrollRight() {}
            };

    private boolean eventSendingEnabled = true;
    private float scaleY, scaleX;
    private int lastHeight, lastWidth;

    public GestureHandler(View view) {
        this.view = view;
    }

    /**
     * Map the touch point of the {@link MotionEvent} into a point of the same scale as the remote
     * image.
     */
    protected void mapTouchPoint(MotionEvent event, int[] resultPoint) {
        // Example: a touch width of 1920 on a view measured 960 wide gives scaleX 2.0, so a touch
        // at x=100 maps to 200 plus the window's x offset.
        resultPoint[0] = (int) (event.getX() * scaleX + window.getTouchOffsetX());
        resultPoint[1] = (int) (event.getY() * scaleY + window.getTouchOffsetY());
    }

    /**
     * Forces a rescale with the last known data after measurement, and does nothing before the
     * first update.
     */
    public void refresh() {
        if (streamData != null && window != null) {
            update(streamData, window, true);
        }
    }

    public void update(StreamData streamData, Window window, boolean rescale) {
        this.streamData = streamData;
        this.window = window;
        // Sending is allowed when the window forces it, when the window is itself fullscreen, or
        // when the stream has no fullscreen window.
        this.eventSendingEnabled =
                window.isForceEnableEventSending()
                        || window.isFullscreen()
                        || !this.streamData.hasFullscreen();

        // Before layout the height is 0, so the scales stay unchanged until refresh recomputes
        // them.
        if (view.getHeight() <= 0) return;

        // Scales are recomputed only on request or when the remote touch size differs from the
        // last one seen.
        if (rescale
                || window.getTouchHeight() != lastHeight
                || window.getTouchWidth() != lastWidth) {
            this.lastHeight = window.getTouchHeight();
            this.lastWidth = window.getTouchWidth();
            scaleX = (float) lastWidth / view.getMeasuredWidth();
            // A zero measured width with a positive touch width yields infinity; scaleX is then
            // zeroed and scaleY keeps its old value.
            if (scaleX == Float.POSITIVE_INFINITY) {
                scaleX = 0;
                return;
            }
            scaleY = (float) lastHeight / view.getMeasuredHeight();
        }
    }

    public abstract boolean onTouchEvent(MotionEvent motionEvent);

    public void updateWindow(StreamData streamData, Window window) {
        this.update(streamData, window, false);
    }

    public GestureImageController getListener() {
        return isEventSendingEnabled() ? listener : emptyListener;
    }

    boolean isEventSendingEnabled() {
        return eventSendingEnabled;
    }

    public void setListener(GestureImageController listener) {
        this.listener = listener;
    }
}
