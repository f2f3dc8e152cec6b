/*
 * Badge that appears while a meeting's waiting room holds anyone and shows how many persons are
 * waiting; its click listener goes to the inner button.
 */
package com.mitevo.phoenix.views.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitevo.phoenix.meeting.StreamData;

import resources.IdRes;
import resources.LayoutRes;
import app.resources.StringRes;

/**
 * Notifies user there are persons in the meeting waiting lobby.
 */

public class WaitingRoomNotificationView extends FrameLayout implements StreamDataListener {

  private View button;
  private TextView countText;
  private int participantCount;

  public WaitingRoomNotificationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(LayoutRes.waiting_room_notification, this);
    button = findViewById(IdRes.waiting_room_button);
    countText = findViewById(IdRes.waiting_room_count);
    setVisibility(GONE);
  }


  @Override
  public void onStreamData(StreamData streamData) {
    // Hiding also zeroes the stored count, so the next nonempty room is drawn even if its size
    // matches the old one.
    if (!streamData.isAnyMeetingActive() || streamData.getWaitingRoom() == null || streamData.getWaitingRoom().getParticipants().isEmpty()) {
      setVisibility(GONE);
      participantCount = 0;
      return;
    }

    int count = streamData.getWaitingRoom().getParticipants().size();
    // An unchanged count skips redrawing.
    if (count == participantCount) {
      // already displayed, no need to change
      return;
    }

    participantCount = count;
    setVisibility(VISIBLE);
    // Two or more persons use the plural string with the number, and one uses the singular.
    if (count > 1) {
      countText.setText(count + " " + getResources().getString(StringRes.waiting_room_persons));
    } else {
      countText.setText("1 " + getResources().getString(StringRes.waiting_room_person));
    }
  }

  @Override
  public void setOnClickListener(View.OnClickListener l) {
    // Click listeners attach to the inner button rather than to this frame.
    button.setOnClickListener(l);
  }
}
