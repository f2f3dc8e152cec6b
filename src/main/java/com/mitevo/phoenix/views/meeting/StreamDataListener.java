package com.mitevo.phoenix.views.meeting;

import com.mitevo.phoenix.meeting.StreamData;

/**
 * Receives stream data.
 */
public interface StreamDataListener {
    /**
     * @param data the received stream data
     */
   void onStreamData(StreamData data);
}
