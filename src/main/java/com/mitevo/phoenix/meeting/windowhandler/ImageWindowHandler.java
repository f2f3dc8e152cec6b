package com.mitevo.phoenix.meeting.windowhandler;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.ImageControl;
import com.mitevo.phoenix.commands.window.ImageSpecificBlock;
import com.mitevo.phoenix.commands.window.Window;

import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;
import ui.click.VoidClickAction;

/**
 * Handler of image windows: steps through the window's pictures (first, previous, next, last) and
 * shows the picture's number and file name.
 */
class ImageWindowHandler extends WindowHandler {
    private TextView numberLabel;

    @Override
    protected void updateInfo(Window window, Bitmap window_image) {
        super.updateInfo(window, window_image);
        ImageSpecificBlock specificData = (ImageSpecificBlock) window.getSpecificBlock();
        numberLabel.setText(specificData.getImageNumber() + "/" + specificData.getImageTotalNumber());
    }

    @Override
    protected void setup(ViewGroup container) {
        LayoutInflater.from(container.getContext()).inflate(ResourceIdsGroupJ.image_window_controls, container, true);
        numberLabel = container.findViewById(ResourceIdsGroupH.image_control_number_text_view);

        addControl(ResourceIdsGroupH.image_control_first_text_view, new VoidClickAction((__, w) -> imageCommand(ImageControl.ACTION.FIRST, w)));
        addControl(ResourceIdsGroupH.image_control_previous_text_view, new VoidClickAction((__, w) -> imageCommand(ImageControl.ACTION.PREVIOUS, w)));
        addControl(ResourceIdsGroupH.image_control_next_text_view, new VoidClickAction((__, w) -> imageCommand(ImageControl.ACTION.NEXT, w)));
        addControl(ResourceIdsGroupH.image_control_last_text_view, new VoidClickAction((__, w) -> imageCommand(ImageControl.ACTION.LAST, w)));
        super.setup(container);
    }

    private static Command imageCommand(ImageControl.ACTION action, Window w) {
        return new ImageControl(null, w, action);
    }

    @Override
    protected boolean hidesAudio() {
        // A picture has no sound.
        return true;
    }

    @Override
    protected String getDisplayTitle(Window window) {
        return ((ImageSpecificBlock) window.getSpecificBlock()).getFileName();
    }
}
