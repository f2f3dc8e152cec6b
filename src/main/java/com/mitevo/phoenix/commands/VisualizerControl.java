/*
 * Builds a visualizer zoom or focus command for one window, passing the window index, the action's
 * ordinal (ZOOM_WIDE 0 to FOCUS_NEAR 3) and a value to the Command template.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class VisualizerControl extends Command<Void> {

    public enum ACTION {
        ZOOM_WIDE, ZOOM_TELE, FOCUS_FAR, FOCUS_NEAR
    }

    private static final String VALIDATION = "09 CB 29 00";
    private static final String CMD = "09 CB 29 04 %b %b %d";

    public VisualizerControl(Callback<Void> callback, Window window, ACTION action, int value) {
        super(callback, CMD, VALIDATION,
                window.getIndex(),
                action.ordinal(),
                value);
    }
}
