/*
 * Shows the meeting title and an elapsed-time timer while any meeting is active. A stream update
 * matters only when it changes visibility. Becoming visible fills the title and binds the meeting
 * service, whose callback supplies the start time and starts a one-second refresh loop. Becoming
 * gone resets the retriever, so setMeetingHeaderRetriever must be called before the first update.
 */
package com.mitevo.phoenix.views.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevo.phoenix.meeting.StreamData;

import meetingheader.MeetingHeaderRetriever;
import resources.IdRes;
import resources.LayoutRes;

import java.util.Locale;

/**
 * Displays meeting title and timer
 */

public class MeetingHeader extends LinearLayout implements StreamDataListener {

  private MeetingHeaderRetriever headerController;
  private TextView titleView;
  private TextView timerView;

  private long startTime;

  public MeetingHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void setHeaderVisibility(StreamData streamData, int visibility) {
    // Returning early on unchanged visibility means the title and the service binding happen once
    // per transition, not on every update.
    if (getVisibility() == visibility) return;

    setVisibility(visibility);

    if (visibility == GONE) {
      headerController.reset();
      return;
    }

    headerController.updateHeader(streamData, titleView);
    headerController.bindMeetingService(this::setStartTime);
  }

  /**
   * Example: 3,725,000 ms splits into 1 h, 2 min and 5 s, shown as 01:02:05, while 65,000 ms has
   * no hours and shows 01:05.
   */
  public static String formatElapsed(long timeMillis) {
    long hours = timeMillis / (60 * 60 * 1000);
    timeMillis -= hours * (60 * 60 * 1000);
    long minutes = timeMillis / (60 * 1000);
    timeMillis -= minutes * (60 * 1000);
    long seconds = timeMillis / 1000;
    if (hours > 0) {
      return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }
    return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
  }

  private void initViews() {
    setOrientation(LinearLayout.VERTICAL);
    LayoutInflater.from(getContext()).inflate(LayoutRes.meeting_header, this);
    titleView = findViewById(IdRes.meeting_header_title);
    timerView = findViewById(IdRes.meeting_header_timer);
  }

  private void setStartTime(long startTime) {
    this.startTime = startTime;
    // Posted so that the timer starts on the view's thread.
    post(this::refreshTimer);
  }

  private void refreshTimer() {
    if (getVisibility() == VISIBLE) {
      // A start time of 0 means none is known yet, so the timer shows empty text.
      if (startTime == 0) {
        timerView.setText("");
      } else {
        timerView.setText(formatElapsed(System.currentTimeMillis() - startTime));
      }
      // Reschedules itself every second and stops once the header is no longer visible.
      timerView.postDelayed(this::refreshTimer, 1000);
    }
  }

  @Override
  public void onStreamData(StreamData streamData) {
    setHeaderVisibility(streamData, streamData.isAnyMeetingActive() ? VISIBLE : GONE);
  }

  public void setMeetingHeaderRetriever(MeetingHeaderRetriever headerController) {
    this.headerController = headerController;
  }
}
