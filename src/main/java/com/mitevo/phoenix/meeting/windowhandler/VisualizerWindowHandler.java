package com.mitevo.phoenix.meeting.windowhandler;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.VisualizerControl;
import com.mitevo.phoenix.commands.VisualizerControl2;
import com.mitevo.phoenix.commands.VisualizerStatusControl;
import com.mitevo.phoenix.commands.VisualizerStatusControl.VisualizerStatus;
import com.mitevo.phoenix.commands.window.Window;

import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;
import ui.click.PlainClickAction;
import ui.click.VoidClickAction;

/**
 * Handler of document camera windows: zoom, focus and light steps, and autofocus, freeze and power
 * toggles that follow the visualizer's status, which the stream reads along with each frame.
 */
class VisualizerWindowHandler extends TitledWindowHandler {
    /** Lens steps per click. */
    private static final int STEP = 1;

    private final VisualizerStatusControl statusCommand = new VisualizerStatusControl(null);

    @Override
    public Command getExtraCommand() {
        return statusCommand;
    }

    @Override
    protected void setup(ViewGroup container) {
        LayoutInflater.from(container.getContext()).inflate(ResourceIdsGroupJ.visualizer_window_controls, container, true);

        addControl(ResourceIdsGroupH.visualizer_control_zoom_wide_text_view, new VoidClickAction((__, w) -> new VisualizerControl(null, w, VisualizerControl.ACTION.ZOOM_WIDE, STEP)));
        addControl(ResourceIdsGroupH.visualizer_control_zoom_tele_text_view, new VoidClickAction((__, w) -> new VisualizerControl(null, w, VisualizerControl.ACTION.ZOOM_TELE, STEP)));
        addControl(ResourceIdsGroupH.visualizer_control_focus_far_text_view, new VoidClickAction((__, w) -> new VisualizerControl(null, w, VisualizerControl.ACTION.FOCUS_FAR, STEP)));
        addControl(ResourceIdsGroupH.visualizer_control_focus_near_text_view, new VoidClickAction((__, w) -> new VisualizerControl(null, w, VisualizerControl.ACTION.FOCUS_NEAR, STEP)));
        addControl(ResourceIdsGroupH.visualizer_control_autofocus_text_view, new StatusToggle(VisualizerControl2.ACTION.AUTO_FOCUS_TOGGLE));
        addControl(ResourceIdsGroupH.visualizer_control_freeze_text_view, new StatusToggle(VisualizerControl2.ACTION.FREEZE_TOGGLE));
        addControl(ResourceIdsGroupH.visualizer_control_power_text_view, new StatusToggle(VisualizerControl2.ACTION.POWER_TOGGLE));
        addControl(ResourceIdsGroupH.visualizer_control_light_text_view, new VoidClickAction((__, w) -> new VisualizerControl2(null, w, VisualizerControl2.ACTION.LIGHT_TOGGLE)));
        super.setup(container);
    }

    @Override
    protected boolean hidesAudio() {
        return true;
    }

    /**
     * Toggles one of the visualizer's states; activated while the status reports it on. Before
     * the first status it shows as off.
     */
    private static final class StatusToggle extends PlainClickAction {
        private final VisualizerControl2.ACTION action;

        StatusToggle(VisualizerControl2.ACTION action) {
            super(true);
            this.action = action;
        }

        @Override
        public Command createCommand(Object state, Window window) {
            return new VisualizerControl2(null, window, action);
        }

        @Override
        public boolean resolveActivated(Object state, Window window, boolean optimistic) {
            if (!(state instanceof VisualizerStatus)) return false;
            VisualizerStatus status = (VisualizerStatus) state;
            boolean on = action == VisualizerControl2.ACTION.AUTO_FOCUS_TOGGLE ? status.isAutofocusState()
                    : action == VisualizerControl2.ACTION.FREEZE_TOGGLE ? status.isFreezeState() : status.isOn();
            return optimistic != on;
        }
    }
}
