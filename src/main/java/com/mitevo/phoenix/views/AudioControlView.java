package com.mitevo.phoenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A window's sound: a mute box and a volume slider (percent). Only the user's changes are
 * reported.
 */
public class AudioControlView extends LinearLayout {
    public interface AudioControlListener {
        void onVolumeChanged(int volume);

        void onMuteChanged(boolean isMuted);
    }

    private final CheckBox mute;
    private final SeekBar volume;
    private AudioControlListener listener;

    public AudioControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mute = new CheckBox(context);
        volume = new SeekBar(context);
        volume.setMax(100);
        addView(mute);
        addView(volume, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mute.setOnClickListener(v -> {
            if (listener != null) listener.onMuteChanged(mute.isChecked());
        });
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) listener.onVolumeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnAudioControlListener(AudioControlListener listener) {
        this.listener = listener;
    }

    public void setMuted(boolean muted) {
        mute.setChecked(muted);
    }

    public void setVolumeInPercent(int percent) {
        volume.setProgress(percent);
    }
}
