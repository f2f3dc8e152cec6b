/*
 * Forwards touch events to the GestureHandler listener as down, move and up calls. It uses the
 * event's own view-relative coordinates truncated to int, with no mapping step. Every event is
 * consumed, and ACTION_CANCEL is reported as an up.
 */
package com.mitevo.phoenix.views.meeting;

import android.view.MotionEvent;
import android.view.View;

public class PointerTouchHandler extends GestureHandler {

    public PointerTouchHandler(View view) {
        super(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getListener().onTouchMove((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getListener().onTouchUp((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getListener().onTouchDown((int) event.getX(), (int) event.getY());
        }

        return true;
    }

    /**
     * Overrides the base hook so this handler reports event sending as enabled in all cases.
     */
    @Override
    boolean isEventSendingEnabled() { return true; }
}
