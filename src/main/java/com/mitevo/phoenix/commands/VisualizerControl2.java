/*
 * Builds a visualizer mode command for one window, covering focus, freeze, preset, power, light
 * and capture area, and passes the window index and the action's ordinal to the Command template.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class VisualizerControl2 extends Command<Void> {
    private static final String VALIDATION = "09 CB 29 00";
    private static final String CMD = "09 CB 29 02 %b %b";

    public enum ACTION {
        /**
         * The four UNDEFINED entries take ordinals 0 to 3, so AUTO_FOCUS_ON is sent as 4;
         * inserting or reordering constants changes every value sent.
         */
        UNDEFINED_0,
        UNDEFINED_1,
        UNDEFINED_2,
        UNDEFINED_3,
        AUTO_FOCUS_ON,
        AUTO_FOCUS_OFF,
        FREEZE_ON,
        FREEZE_OFF,
        PRESET_SAVE,
        PRESET_RECALL,
        AUTO_FOCUS_TOGGLE,
        FREEZE_TOGGLE,
        POWER_ON,
        POWER_OFF,
        POWER_TOGGLE,
        LIGHT_ON,
        LIGHT_OFF,
        LIGHT_TOGGLE,
        CAPTURE_AREA_SHIFT_ON,
        CAPTURE_AREA_SHIFT_OFF,
        CAPTURE_AREA_SHIFT_TOGGLE,
        ONE_PUSH_AUTO_FOCUS,
    }

    public VisualizerControl2(Callback<Void> callback, Window window, ACTION action) {
        super(callback, CMD, VALIDATION, window.getIndex(), action.ordinal());
    }
}
