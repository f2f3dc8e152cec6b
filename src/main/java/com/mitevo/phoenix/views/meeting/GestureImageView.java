/*
 * Image view for a remote window that keeps a 16:9 shape and hands touch events to a
 * GestureHandler chosen by gesture type. handleGesture creates the handler on first use, gives it
 * the stored listener, and then feeds it the current stream data and window. Remeasuring triggers
 * a refresh so that the handler's scale factors match the new size.
 */
package com.mitevo.phoenix.views.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.utils.ViewUtils;

/**
 * Displays the image of a window and passes touch input to a gesture handler.
 */
public class GestureImageView extends AppCompatImageView {

  private GestureHandler gestureHandler;
  private GestureImageController gestureListener;

  public GestureImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void handleGesture(GESTURE_TYPE gestureType, StreamData streamData, Window window) {
    // The handler is built once, and the only later swap is from the long-press handler to the
    // drag handler when MOVE is requested; MOVE_RAW and any other type get the pointer handler.
    if (gestureHandler == null || (gestureHandler instanceof TouchGestureHandler && gestureType == GESTURE_TYPE.MOVE)) {
      if (gestureType == GESTURE_TYPE.MOVE_LONG_PRESS_GESTURE) {
        gestureHandler = new TouchGestureHandler(getContext(), this);
      } else if (gestureType == GESTURE_TYPE.MOVE) {
        gestureHandler = new DragTouchHandler(this);
      } else {
        gestureHandler = new PointerTouchHandler(this);
      }
      gestureHandler.setListener(gestureListener);
    }

    gestureHandler.updateWindow(streamData, window);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int[] correctedSize = ViewUtils.measureAspectRatio16by9(widthMeasureSpec, heightMeasureSpec);
    super.onMeasure(correctedSize[0], correctedSize[1]);
    // Rescales after the size changes so that touch mapping uses the new dimensions.
    if (gestureHandler != null) gestureHandler.refresh();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (gestureHandler == null) {
      // Touch events are consumed even before a handler exists.
      return true;
    }

    return gestureHandler.onTouchEvent(event);
  }

  public void setOnGestureListener(GestureImageController gestureListener) {
    if (gestureHandler != null) {
      gestureHandler.setListener(gestureListener);
    }
    // Stored so that a handler created later in handleGesture also receives it.
    this.gestureListener = gestureListener;
  }

  public interface GestureImageController {
    void onScrollDown();
    void onScrollEnd();
    void onTouchDown(int x, int y);
    void onTap(int x, int y);
    void onScrollUp();
    void onScrollLeft();
    void onTouchUp(int x, int y);
    void onTouchMove(int x, int y);
    void onScrollRight();

  }

  public enum GESTURE_TYPE {
    MOVE,
    MOVE_RAW,
    MOVE_LONG_PRESS_GESTURE
  }
}
