/*
 * Provides extension helpers for views. One pair stores an absolute deadline in the view's tag so
 * that runIfExpired can throttle repeated work. Another wires tap, double-tap and pinch gestures
 * to callbacks. A last helper reads an EditText's trimmed text.
 */
package com.mitevo.phoenix.tv

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.EditText

fun View.setExpiryTag(timeout: Long) {
    // Stores an absolute time in milliseconds and replaces any other tag. For example, now 1000
    // and timeout 500 store 1500.
    tag = System.currentTimeMillis() + timeout
}

fun View.setupTouchGestures(
    onDoubleTapFun: (MotionEvent) -> Unit,
    onSingleTap: (MotionEvent) -> Unit,
    onScale: (Scale, Float) -> Unit
) {
    val sgd = ScaleGestureDetector(context, object : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            onScale.invoke(Scale.SCALE, detector.currentSpan)
            return true
        }
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            onScale.invoke(Scale.START, detector.currentSpan)
            return true
        }
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            onScale.invoke(Scale.END, detector.currentSpan)
        }
    })

    // The empty SimpleOnGestureListener only exists to build the detector. The double-tap listener
    // set below does the real work.
    val gd = GestureDetector(context, GestureDetector.SimpleOnGestureListener())

    gd.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap(e)
            return true
        }
        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTapFun(e)
            return true
        }
        override fun onDoubleTapEvent(ev: MotionEvent): Boolean {
            return true
        }
    })

    // Marking the view clickable lets it keep receiving the move and up events after a down event.
    // The touch listener returns false, so without this the view might not see the rest of the
    // gesture.
    isClickable = true
    // Both detectors see every event. Returning false leaves the event to the view's own touch
    // handling as well.
    setOnTouchListener(View.OnTouchListener { v: View?, event: MotionEvent ->
        gd.onTouchEvent(event)
        sgd.onTouchEvent(event)
        return@OnTouchListener false
    })
}

fun View.runIfExpired(runnable: Runnable) {
    val expiryTime = tag
    // A null tag means no deadline, so the runnable runs at once.
    expiryTime ?: runnable.run()

    if (expiryTime is Long) {
        // The runnable runs only once the deadline has strictly passed: with tag 1500 it runs at
        // 1501, not at 1500. A non-null tag that is not a Long never triggers it.
        if (System.currentTimeMillis() > expiryTime) {
            runnable.run()
        }
    }
}

val EditText.trimmedText get() = text.trim().toString()
