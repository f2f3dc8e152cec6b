/*
 * Turns touches into listener calls: taps, one scroll direction per throttled scroll update, a
 * scroll end, and down/move/up for a long-press drag. Events normally go through the
 * GestureDetector, which calls back into the On* methods below. Two flags link those callbacks to
 * onTouchEvent. onLongPress sets longPressing, which switches onTouchEvent onto its raw path until
 * the finger lifts. onScroll sets scrolling, which onTouchEvent clears on ACTION_UP by firing
 * onScrollEnd. Separate timestamps limit move updates and scroll updates to one per 50 ms each.
 */
package com.mitevo.phoenix.views.meeting;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import logging.Logger;

/**
 * Passes touches to a GestureDetector until a long press starts. From then until ACTION_UP or ACTION_CANCEL it
 * handles the raw events itself and bypasses the detector.
 */
public class TouchGestureHandler extends GestureHandler implements GestureDetector.OnGestureListener {

    private GestureDetector detector;
    private int[] location = new int[2];
    /**
     * Starts at 0, so the first onScroll always passes the 50 ms check because the elapsed time is
     * the whole current epoch time.
     */
    private long lastScrollTime;
    private boolean longPressing = false;
    /**
     * Reset to 0 when a long press ends, so the first move of the next long press is never
     * dropped.
     */
    private long lastMoveTime = 0;
    /**
     * Set by onScroll, including for updates that the throttle then drops, so a gesture that only
     * produced dropped scrolls still ends with onScrollEnd.
     */
    private boolean scrolling = false;

    public TouchGestureHandler(Context context, View view) {
        super(view);
        this.detector = new GestureDetector(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.longPressing) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                //  Send at most one move update per 50 ms while long pressing
                if ((System.currentTimeMillis() - lastMoveTime) < 50) {
                    Logger.debug("Ommit");
                    // Dropped moves are still consumed, so nothing falls through to the detector.
                    return true;
                }

                lastMoveTime = System.currentTimeMillis();

                mapTouchPoint(event, this.location);
                getListener().onTouchMove(this.location[0], this.location[1]);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The final point is mapped and reported. The state is then reset so the next
                // gesture starts at the detector again.
                mapTouchPoint(event, this.location);
                getListener().onTouchUp(this.location[0], this.location[1]);

                this.longPressing = false;
                lastMoveTime = 0;
            }
            // Any other action during a long press, such as a second pointer, is consumed without
            // a listener call.
            return true;
        }

        //  Reset the scroll state on ACTION_UP
        if (scrolling && event.getAction() == MotionEvent.ACTION_UP) {
            // This runs before the detector sees the same ACTION_UP, so onScrollEnd comes before
            // any tap callback the detector raises for that event.
            scrolling = false;
            getListener().onScrollEnd();
        }

        // The detector's answer becomes this method's result. For ACTION_DOWN that answer comes
        // from onDown.
        return this.detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        Logger.debug("OnDown…");
        // Returning true makes the detector report ACTION_DOWN as handled, which keeps the rest of
        // the gesture's events coming to this view.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // The detector calls this mid-gesture. The flag makes later events skip the detector, so
        // the long-press drag becomes raw down/move/up calls.
        this.longPressing = true;
        mapTouchPoint(event, this.location);
        getListener().onTouchDown(this.location[0], this.location[1]);
    }

    @Override
    public final boolean onScroll(MotionEvent event, MotionEvent event1, float v, float v1) {
        //  Flag scrolling so it can be reset on ACTION_UP
        scrolling = true;

        //  Send at most one scroll update per 50 ms
        if ((System.currentTimeMillis() - lastScrollTime) < 50) {
            Logger.debug("Not doing it!");
            return true;
        }

        lastScrollTime = System.currentTimeMillis();

        Logger.debug("OnScroll…");

        // The axis with the larger absolute distance wins. Example: v=-12 and v1=5 give 12-5 > 0,
        // so the update is horizontal, and v < 0 sends onScrollLeft.
        float thresholdX = Math.abs(v);
        float thresholdY = Math.abs(v1);

        if (thresholdX - thresholdY > 0) {
            if (v > 0) { // Scrolling Right
                Logger.debug("Sending right…");
                getListener().onScrollRight();
            } else { // Scrolling Left
                Logger.debug("Sending left…");
                getListener().onScrollLeft();
            }
        } else {
            if (v1 > 0) { // Scrolling Down
                Logger.debug("Sending down…");
                getListener().onScrollDown();
            } else { // Scrolling Up
                Logger.debug("Sending up…");
                getListener().onScrollUp();
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        Logger.debug("OnShowPres…");
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        // A tap is reported once, at the mapped lift point.
        mapTouchPoint(event, this.location);
        getListener().onTap(this.location[0], this.location[1]);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float v, float v1) {
        // Flings are consumed with no listener call. Scroll updates already reported the motion.
        return true;
    }
}
