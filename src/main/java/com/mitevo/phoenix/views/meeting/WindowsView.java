/*
 * Lays out up to four window tiles in a column from each stream update and reports which window
 * the user taps. renderWindows fills the slots in order: the stream image first unless
 * closeWindowsOnly is set, then each window with a known, control-supported type, then an optional
 * cast tile. Remaining slots are hidden. Highlights mark shared windows, or the stream slot when
 * sharing is on and nothing is shared, and the setter flags apply from the next render on.
 */
package com.mitevo.phoenix.views.meeting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.meeting.Streamer;

import resources.IdRes;
import resources.LayoutRes;
import app.resources.StringRes;
import logging.Logger;

/**
 * Displays a group of windows in vertical arrangement.
 */
public class WindowsView extends LinearLayout implements Streamer.StreamListener {

  /**
   * Fixed number of slots, so windows beyond the fourth filled slot are dropped.
   */
  private final WindowView[] windowViews = new WindowView[4];
  private View overflowView;
  private WindowsView.WindowSelectionListener windowSelectionListener;
  private boolean closeWindowsOnly;
  private boolean highlightSharedWindow = true;
  private boolean castAndShareEnabled = false;

  public WindowsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(LayoutRes.windows_view, this);
    setOrientation(LinearLayout.VERTICAL);
    overflowView = findViewById(IdRes.windows_overflow);
    windowViews[0] = findViewById(IdRes.window_slot_1);
    windowViews[1] = findViewById(IdRes.window_slot_2);
    windowViews[2] = findViewById(IdRes.window_slot_3);
    windowViews[3] = findViewById(IdRes.window_slot_4);

    for (WindowView windowView : windowViews) {
      windowView.setOnClickListener(v -> onWindowClicked(windowView, v));
    }
  }

  private void onWindowClicked(View windowView, View v) {
    // The stream slot carries a null tag, so the listener receives null for it.
    windowSelectionListener.onWindowSelected(windowView.getTag() == null ? null : (Window) windowView.getTag());
  }

  private void renderWindows(StreamData streamData) {
    int windowIndex = 0;
    if (!closeWindowsOnly) { // the first slot shows the stream image without a window
      bindWindow(windowViews[windowIndex++], streamData.getBitmap(), null, getResources().getString(StringRes.window_stream_title));
    }
    boolean somethingShared = false;
    for (Window window : streamData.getWindows()) {
      if (window.getWindowType() == null) {
        Logger.warn("Found unknown window type at index: [%s]", window.getIndex());
        continue;
      }

      // only display windows on supported types
      if (!window.getWindowType().isControlSupported()) continue;

      // Breaks rather than continues, since no later window can fit.
      if (windowIndex >= windowViews.length) break;

      bindWindow(windowViews[windowIndex], streamData.getBitmap(window), window, window.getTitle(getResources()));

      // With closeWindowsOnly set, selection is never updated and the tiles keep their previous
      // state.
      if (!closeWindowsOnly) {
        windowViews[windowIndex].setSelected(window.isShared() && streamData.isSharingEnabled());
        if (window.isShared()) {
          somethingShared = true;
        }
      }


      windowIndex++;
    }
    // The cast tile is added only when a slot is still free.
    if (castAndShareEnabled && windowIndex < windowViews.length) {
      // The cast tile is bound to a new Window with index -100 and the cast-app type, which the
      // click listener receives like any other window.
      Window window = new Window();
      window.setIndex(-100);
      window.setWindowType(Window.TYPE.VSOLUTION_CAST_APP);
      bindWindow(windowViews[windowIndex], null, window, getResources().getString(StringRes.window_cast_app_title));
      windowIndex += 1;
    }

    // Runs after the loop so that the stream slot's highlight accounts for every window; e.g. one
    // shared window leaves slot 0 unselected.
    if (!closeWindowsOnly && highlightSharedWindow) {
      // if no window is shared and sharing is enabled, then highlight the first slot
      windowViews[0].setSelected(!somethingShared && streamData.isAnyMeetingActive() && streamData.isSharingEnabled());
    }

    // remove left over windows
    setVisibility(View.VISIBLE);
    // The overflow view appears only when three or more slots are used; e.g. the stream plus two
    // windows gives windowIndex 3.
    overflowView.setVisibility(windowIndex <= 2 ? View.GONE : View.VISIBLE);
    for (int i = windowIndex; i < windowViews.length; i++) {
      windowViews[i].setVisibility(View.GONE);
    }
  }

  private void bindWindow(WindowView windowView, Bitmap bitmap, Window window, String title) {
    windowView.setVisibility(View.VISIBLE);
    windowView.setTag(window);
    windowView.setContent(bitmap, window != null ? window.getDrawableRes() : 0);
    windowView.setWindowTitle(title);
  }

  @Override
  public void onStreamData(StreamData streamData) {
    // Posted so that rendering happens on the view's thread whichever thread calls.
    post(() -> renderWindows(streamData));
  }

  public void setCastAndShareEnabled(boolean castEnabled) {
    this.castAndShareEnabled = castEnabled;
  }

  public void setCloseWindowsOnly(boolean closeWindowsOnly) {
    this.closeWindowsOnly = closeWindowsOnly;
  }

  public void setHighlightSharedWindow(boolean highlightSharedWindow) {
    this.highlightSharedWindow = highlightSharedWindow;
  }

  public void setOnWindowSelectionListener(WindowsView.WindowSelectionListener listener) {
    this.windowSelectionListener = listener;
  }

  public interface WindowSelectionListener {
    void onWindowSelected(Window window);
  }
}
