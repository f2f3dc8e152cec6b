package com.mitevo.phoenix.meeting.windowhandler;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitevo.phoenix.commands.AudioVideoControl;
import com.mitevo.phoenix.commands.AudioVideoSeekControl;
import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.window.AudioVideoSpecificBlock;
import com.mitevo.phoenix.commands.window.Window;

import java.util.Locale;

import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;
import ui.click.VoidClickAction;
import ui.click.WindowStateClickAction;

/**
 * Handler of audio and video windows: play or pause, stop, rewind, forward, loop and a seek bar
 * that follows the playback position; the volume is the common audio control.
 */
class MediaWindowHandler extends WindowHandler {
    private SeekBar seekBar;
    private TextView timeLabel;
    private boolean seeking;

    @Override
    protected void updateInfo(Window window, Bitmap window_image) {
        super.updateInfo(window, window_image);
        AudioVideoSpecificBlock specificData = (AudioVideoSpecificBlock) window.getSpecificBlock();
        // The bar keeps the user's thumb while it is dragged.
        if (!seeking) {
            seekBar.setMax((int) specificData.getDurationInMs());
            seekBar.setProgress((int) specificData.getPositionInMs());
        }
        timeLabel.setText(formatTime(specificData.getPositionInMs()) + " / " + formatTime(specificData.getDurationInMs()));
    }

    /** For example 83000 ms gives "1:23". */
    private static String formatTime(long ms) {
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Override
    protected void setup(ViewGroup container) {
        LayoutInflater.from(container.getContext()).inflate(ResourceIdsGroupJ.media_window_controls, container, true);
        timeLabel = container.findViewById(ResourceIdsGroupH.media_control_time_text_view);
        seekBar = container.findViewById(ResourceIdsGroupH.media_control_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                send(new AudioVideoSeekControl(null, getWindow(), bar.getProgress()));
            }
        });

        addControl(ResourceIdsGroupH.media_control_rewind_text_view, new VoidClickAction((__, w) -> mediaCommand(AudioVideoControl.ACTION.REWIND, w)));
        // Activated while the medium plays: a click pauses it, otherwise it plays.
        addControl(ResourceIdsGroupH.media_control_play_text_view, new WindowStateClickAction(true) {
            @Override
            public Command createCommand(Object state, Window window) {
                return mediaCommand(((AudioVideoSpecificBlock) state).isPaused() ? AudioVideoControl.ACTION.PLAY : AudioVideoControl.ACTION.PAUSE, window);
            }

            @Override
            public boolean resolveActivated(Object state, Window window, boolean optimistic) {
                boolean playing = !((AudioVideoSpecificBlock) state).isPaused();
                return optimistic != playing;
            }
        });
        addControl(ResourceIdsGroupH.media_control_stop_text_view, new VoidClickAction((__, w) -> mediaCommand(AudioVideoControl.ACTION.STOP, w)));
        addControl(ResourceIdsGroupH.media_control_forward_text_view, new VoidClickAction((__, w) -> mediaCommand(AudioVideoControl.ACTION.FORWARD, w)));
        addControl(ResourceIdsGroupH.media_control_loop_text_view, new WindowStateClickAction(true) {
            @Override
            public Command createCommand(Object state, Window window) {
                return mediaCommand(AudioVideoControl.ACTION.LOOP_TOGGLE, window);
            }

            @Override
            public boolean resolveActivated(Object state, Window window, boolean optimistic) {
                return optimistic != ((AudioVideoSpecificBlock) state).isLoop();
            }
        });
        super.setup(container);
    }

    private static Command mediaCommand(AudioVideoControl.ACTION action, Window w) {
        return new AudioVideoControl(null, w, action);
    }

    @Override
    protected String getDisplayTitle(Window window) {
        return ((AudioVideoSpecificBlock) window.getSpecificBlock()).getFileName();
    }
}
