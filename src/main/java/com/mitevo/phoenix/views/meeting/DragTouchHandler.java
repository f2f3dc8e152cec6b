/*
 * Turns raw touch events into down, move and up calls on the listener from GestureHandler, with
 * every point first passed through mapTouchPoint. ACTION_DOWN, ACTION_MOVE and
 * ACTION_UP/ACTION_CANCEL each map to one listener call. Other actions produce no call but are
 * still consumed.
 */
package com.mitevo.phoenix.views.meeting;

import android.view.MotionEvent;
import android.view.View;

public class DragTouchHandler extends GestureHandler {
    /**
     * Reusable two-element buffer that mapTouchPoint fills with x in index 0 and y in index 1. It
     * avoids allocating an array on every event.
     */
    private final int[] location = new int[2];

    /**
     * @param view The View receiving touch events
     */
    public DragTouchHandler(View view) {
        super(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mapTouchPoint(event, location);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getListener().onTouchMove(location[0], location[1]);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getListener().onTouchUp(location[0], location[1]);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getListener().onTouchDown(location[0], location[1]);
        }

        // Always consumes the event; ACTION_CANCEL ends the touch like ACTION_UP.
        return true;
    }
}
