/*
 * Sets a stream header TextView to a meeting title chosen by which meeting type the stream data
 * reports, and fetches a meeting's creation time once through a bound MeetingService. updateHeader
 * writes the title at most once per active meeting: headerWritten blocks later writes until no
 * meeting is active or reset() is called. bindMeetingService binds without auto-creating the
 * service, and the connection hands the binder's creation time to the listener and then unbinds
 * itself. The key given to the constructor serves both as the storage key for the access token and
 * as the serial for the service lookup.
 */
package app.meeting.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.TextView;

import com.mitevo.phoenix.commands.GetAccessToken;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.services.MeetingService;
import com.mitevo.phoenix.utils.MeetingUrlUtils;
import com.mitevo.phoenix.utils.ObjectStorage;

import app.resources.StringRes;
import meetingheader.MeetingHeaderRetriever;
import logging.Logger;

public class MeetingHeader2 implements MeetingHeaderRetriever {

    private Context context;
    /**
     * Used both as the ObjectStorage key for the saved access token and as the serial passed to
     * getCreatedAtBySerial.
     */
    private String tokenKey;
    private boolean headerWritten = false;
    /**
     * The pending connection. It is set to null once it has delivered its value and unbound, so a
     * later bind does not unbind it again.
     */
    private MeetingServiceConnection serviceConnection;

    public MeetingHeader2(Context context, String key) {
        this.context = context;
        tokenKey = key;
    }

    public void bindMeetingService(OnStartTimeListener listener) {
        Intent intent = new Intent(context, MeetingService.class);
        // Flags of 0 do not auto-create the service, so the callback fires only while the service
        // exists. Each call creates a new connection and releases an earlier one still pending.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = new MeetingServiceConnection(listener);
        context.bindService(intent, serviceConnection, 0);
    }

    public void updateHeader(StreamData streamData, TextView streamHeader) {
        // Clearing the flag when no meeting is active lets the next meeting get its own header.
        if (!streamData.isAnyMeetingActive()) {
            headerWritten = false;
            return;
        }

        // Once written, later updates leave the header as it is, even if the meeting data
        // changes.
        if (headerWritten) {
            Logger.log("Not setting header anymore...");
            return;
        }

        // The order of the checks sets the priority: if several flags are true, Teams wins over
        // WebRTC, and WebRTC over Zoom.
        if (streamData.isTeamsActive()) {
            // The token is read from storage on each write. A missing token or an empty title
            // falls back to the default title.
            GetAccessToken.AccessToken token = ObjectStorage.load(
                    context, GetAccessToken.AccessToken.class, tokenKey);
            if (token == null || TextUtils.isEmpty(token.getMeetingTitle())) {
                streamHeader.setText(StringRes.defaultMeetingTitle);
            } else {
                streamHeader.setText(token.getMeetingTitle());
            }
        } else if (streamData.isWebRtcActive()) {
            streamHeader.setText(StringRes.defaultMeetingTitle);
        } else if (streamData.isZoomActive()) {
            // No Zoom status (newer firmware, or a status that could not be read) gives the default title.
            String meetingId = streamData.getZoomStatus() == null ? null : streamData.getZoomStatus().getMeetingId();
            if (!TextUtils.isEmpty(meetingId)) {
                // The formatted Zoom meeting id fills the placeholder of the zoomMeetingIdTitle
                // format string.
                streamHeader.setText(context.getString(StringRes.zoomMeetingIdTitle,
                        MeetingUrlUtils.formatMeetingId(meetingId)));
            } else {
                streamHeader.setText(StringRes.defaultMeetingTitle);
            }
        } else {
            streamHeader.setText(StringRes.defaultMeetingTitle);
        }
        // Set after every branch, including those that fall back to the default title, so all
        // later calls return early.
        headerWritten = true;
    }

    /**
     * Lets the next updateHeader rewrite the title even while the same meeting is still active.
     */
    public void reset() {
        headerWritten = false;
    }

    public interface OnStartTimeListener {

        void onDataAvailable(long createdAt);

    }

    /**
     * A one-shot connection: it reads a single value from the binder and then releases itself.
     */
    private class MeetingServiceConnection implements ServiceConnection {


        private OnStartTimeListener listener;

        public MeetingServiceConnection(OnStartTimeListener listener) {
            this.listener = listener;
        }


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MeetingService.MeetingBinder binder = (MeetingService.MeetingBinder) service;
            try {
                // The finally block unbinds even if the listener throws. Only the current
                // connection unbinds itself, because a connection that a newer bind replaced was
                // already unbound in bindMeetingService.
                listener.onDataAvailable(binder.getCreatedAtBySerial(tokenKey));
            } finally {
                if (serviceConnection == this) {
                    context.unbindService(this);
                    serviceConnection = null;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs. The listener is not called when the service goes away.
            Logger.log("Disconnected");
        }
    }
}
