/*
 * Builds per-window audio commands through two factories: mute sends 1 or 0, and volume sends its
 * int as given, each together with the window index and the action ordinal.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class WindowAudioControl extends Command<Void> {

    private static final String CMD = "09 CB 28 03 %b %b %b";
    private static final String VALIDATION = "09 CB 28 00";

    public enum ACTION {
        /**
         * The UNUSED entries keep MUTE at ordinal 3 and VOLUME at 4, which are the values sent.
         */
        UNUSED, UNUSED_1, UNUSED_2, MUTE, VOLUME
    }

    /**
     * Private, so callers must go through mute or volume, which fix the action and the value
     * together.
     */
    private WindowAudioControl(
            Callback<Void> callback,
            Window window,
            ACTION action,
            int value
    ) {
        super(
                callback,
                CMD,
                VALIDATION,
                window.getIndex(),
                action.ordinal(),
                value
        );
    }

    public static WindowAudioControl mute(
            Callback<Void> callback,
            Window window,
            boolean mute
    ) {
        return new WindowAudioControl(
                callback,
                window,
                ACTION.MUTE,
                mute ? 1 : 0
        );
    }

    public static WindowAudioControl volume(
            Callback<Void> callback,
            Window window,
            int volume
    ) {
        return new WindowAudioControl(
                callback,
                window,
                ACTION.VOLUME,
                volume
        );
    }

}
