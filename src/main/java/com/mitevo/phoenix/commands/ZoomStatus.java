/*
 * Holds a decoded Zoom meeting status on top of the common block response and interprets it. The
 * status decides whether Zoom counts as active, and the client id decides whether a caller may own
 * the meeting. Short common blocks fall back to a join-only mode. Getters read the parsed fields,
 * and setMode is the only setter.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.responses.CommonBlockResponse;

import java.math.BigInteger;

public class ZoomStatus extends CommonBlockResponse {
    public enum MODE {
        LOCAL_ONLY,
        JOIN_ONLY,
        BOTH
    }
    public enum STATUS {
        DISCONNECTED,
        JOINING,
        JOINED,                 // in a meeting
        ERROR,
        MEETING_ENDED_BY_HOST,
        MEETING_BEFORE_HOST_ERROR,
        AUDIO_CONNECTING,
        WAITING_ROOM            // meeting wait room
    }

    private STATUS _01status;
    private boolean _02enabled;
    private MODE _03mode;
    private long _04clientId;
    private BigInteger _05meetingId;
    /**
     * These initial values stand whenever the field is left unassigned, giving role 0 with the app
     * enabled.
     */
    private byte _06role = 0;
    private boolean _07appEnabled = true;

    public String getMeetingId() {
        // A null or zero id yields null; otherwise the long value is written in decimal, so
        // 123456789 gives "123456789".
        if (_05meetingId == null || _05meetingId.longValue() == 0) {
            return null;
        }
        return Long.toString(_05meetingId.longValue());
    }

    public boolean isZoomActive() {
        if (_01status == null) {
            return false;
        }
        // Every status is listed; only the joining, joined, waiting room and audio connecting
        // states count as active.
        switch (_01status) {
            case JOINED:
            case JOINING:
            case WAITING_ROOM:
            case AUDIO_CONNECTING:
                return true;

            case DISCONNECTED:
            case ERROR:
            case MEETING_ENDED_BY_HOST:
            case MEETING_BEFORE_HOST_ERROR:
                return false;

        }
        return false;
    }

    public boolean couldBeMine(long id) {
        // A stored client id of 0 matches every id, so an unclaimed status may belong to any
        // caller.
        return _04clientId == 0 || _04clientId == id;
    }

    public long getClientId() {
        return _04clientId;
    }

    public MODE getMode() {
        // A common block length of 15 or less returns JOIN_ONLY, whatever mode was parsed or set;
        // 16 or more returns _03mode.
        return _00commonBlockLength > 15 ? _03mode : MODE.JOIN_ONLY;
    }

    public int getRole() {
        return _06role;
    }

    public STATUS getStatus() {
        return _01status;
    }

    public boolean isEnabled() {
        return _02enabled;
    }

    public boolean isVAppEnabled() {
        return _07appEnabled;
    }

    public void setMode(MODE mode) {
        _03mode = mode;
    }

    @Override
    public String toString() {
        return "ZoomStatus{" +
                "_01status=" + _01status +
                ", _02enabled=" + _02enabled +
                ", _03mode=" + _03mode +
                ", _04clientId=" + _04clientId +
                ", _05meetingId=" + _05meetingId +
                ", _06role=" + _06role +
                ", _07appEnabled=" + _07appEnabled +
                '}';
    }
}
