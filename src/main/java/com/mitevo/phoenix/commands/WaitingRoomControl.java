/*
 * Admits or denies a waiting-room participant by id, passing the window index, the action ordinal
 * (ADMIT 0, DENY 1) and the id to the inline template.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class WaitingRoomControl extends Command<Void> {


    public enum ACTION {
        ADMIT, DENY
    }
    public WaitingRoomControl(Callback<Void> callback, Window window, ACTION action, String id) {
        super(
                callback,
                "09 CD 2C %pc1 %b %b %s1",
                "09 CD 2C 00",
                window.getIndex(),
                action.ordinal(),
                id
        );
    }

}
