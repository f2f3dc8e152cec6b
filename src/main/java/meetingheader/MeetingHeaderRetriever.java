package meetingheader;

import android.widget.TextView;

import com.mitevo.phoenix.meeting.StreamData;

import app.meeting.ui.MeetingHeader2;

/**
 * Fills the meeting header: its title from the stream data, its start time from the meeting
 * service.
 */
public interface MeetingHeaderRetriever {
    void reset();

    void updateHeader(StreamData streamData, TextView header);

    void bindMeetingService(MeetingHeader2.OnStartTimeListener listener);
}
