/*
 * Sends one in-meeting Zoom action for a window, passing the window index and the action's ordinal
 * to the Command template.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class ZoomWebconferenceControl extends Command<Void> {

    /**
     * Values go out by ordinal, so TOGGLE_AUDIO_MUTE is 0 and TOGGLE_LAYOUT is 7; reordering the
     * constants changes what is sent.
     */
    public enum ACTION {
        TOGGLE_AUDIO_MUTE,
        LEAVE_MEETING,
        TOGGLE_SCREENSHARE,
        TOGGLE_VIDEO_MUTE,
        END_MEEDING,
        TOGGLE_AUDIO_MUTE_FOR_ALL,
        TOGGLE_SHOW_PARTICIPANTS,
        TOGGLE_LAYOUT
    }

    public ZoomWebconferenceControl(
            Callback<Void> callback,
            Window window,
            ACTION action
    ) {
        super(
                callback,
                CMD,
                VALIDATION,
                window.getIndex(),
                action.ordinal()
        );
    }

    private static final String VALIDATION = "09 CD 04 00";
    private static final String CMD = "09 CD 04 02 %b %b";
}
