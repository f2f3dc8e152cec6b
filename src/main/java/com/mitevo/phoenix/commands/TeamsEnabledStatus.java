/*
 * Response block that reports whether Teams is enabled and which meeting type applies. The meeting
 * type stays NONE until parsing sets it.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.responses.CommonBlockResponse;

public class TeamsEnabledStatus extends CommonBlockResponse {

    private boolean _01teamsEnabled;

    private MEETING_TYPE _02meetingType = MEETING_TYPE.NONE;

    public MEETING_TYPE getMeetingType() {
        return _02meetingType;
    }

    public boolean isTeamsEnabled() {
        // Reports enabled only when the flag is set and the common block length is over 1. A block
        // of length 1 or less reads as disabled even if the flag is true.
        if(_01teamsEnabled && _00commonBlockLength > 1) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "TeamsEnabledStatus{" +
                "_01teamsEnabled=" + _01teamsEnabled +
                ", _02meetingType=" + _02meetingType +
                '}';
    }

    public enum MEETING_TYPE {
        NONE, MEETING_NO_ACCESS, MEETING_ACCESS
    }
}
