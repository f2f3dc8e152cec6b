/*
 * Shows a fixed title. attach resolves the window's title once against the root view's resources,
 * and getDisplayTitle returns that string on every frame while ignoring its argument. This handler
 * is also the fallback chosen by forWindow and the base of PdfWindowHandler.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.views.meeting.GestureImageView;

import app.command.CommandExecutor;

public class TitledWindowHandler extends WindowHandler {
    private String title;

    @Override
    public void attach(Fragment fragment, Window window, CommandExecutor commandSink, GestureImageView gestureView, View rootView, TextView titleView, boolean showsFullscreen) {
        super.attach(fragment, window, commandSink, gestureView, rootView, titleView, showsFullscreen);
        title = window.getTitle(rootView.getResources());
    }

    @Override
    protected String getDisplayTitle(Window window) {
        return title;
    }
}
