/*
 * Shows a live image of one window, with controls chosen for that window's type, either as a
 * full-screen dialog or embedded in a container. onCreate reads the arguments written by
 * newInstance. onResume registers one streamer listener, chosen by whether the data has meeting
 * windows and by the mode. Every stream update goes through onStreamData, which checks
 * isWindowReady, forwards the data to the current WindowHandler and posts an image update. That
 * update refreshes the window and rebuilds the handler only when the window type changes. Outside
 * meeting control mode, the fragment dismisses itself when the type becomes NONE, or when a
 * non-web-conference window has been unshared for more than 3 seconds.
 */
package com.mitevo.phoenix.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.meeting.Streamer;
import com.mitevo.phoenix.meeting.windowhandler.WindowHandler;
import com.mitevo.phoenix.views.meeting.GestureImageView;

import app.command.CommandExecutor;
import app.command.CommandExecutorProvider;
import resources.Layouts;
import resources.Styles;
import resources.ViewIds;

/**
 * Fragment to control a window.
 *
 * The type of controls shown will depend on the window currently displaying.
 */
public class WindowControlFragment extends BaseDialogFragment {

    private Window window;
    /**
     * Type the current handler was built for. It starts null, so the first updateWindowHandler
     * call, from onViewCreated, builds a handler for any non-null type.
     */
    private Window.TYPE windowType;

    private WindowHandler windowHandler;

    private StreamData streamData;
    private boolean isDialog = true;

    private boolean inMeetingControlMode;
    private boolean controlsAboveContent;

    private ViewGroup controlsContainer;
    private GestureImageView imageView;
    private View toolbarView;
    private TextView titleView;

    /**
     * onResume() adds only one of these three listeners, while onPause() removes all of them.
     */
    private final Streamer.PreviewStreamListener windowListener = new WindowDataListener();
    private final Streamer.MainStreamListener streamDataListener = new StreamDataListener();
    private final Streamer.MainStreamListener streamListener = this::onStreamDataChanged;

    /**
     * Start of the 3-second grace period in isWindowReady. It is set when the fragment object is
     * constructed, not when it is shown.
     */
    private final long createdTime = System.currentTimeMillis();

    private void onStreamDataChanged(StreamData data) {
        onStreamData(data);
    }

    private void onStreamData(StreamData data) {
        // dismiss once the window is unavailable, or is no longer shared (web conferences excepted)
        // after a short grace period
        if (!isWindowReady(data)) {
            // Both dismissal and image updates are posted to the image view, so they run on the UI
            // thread.
            imageView.post(this::dismiss);

            return;
        }

        windowHandler.onStreamData(data);
        imageView.post(() -> updateImage(data));
    }

    private boolean isWindowReady(StreamData data) {
        // Meeting control mode never times out and never dismisses on its own.
        if (inMeetingControlMode) {
            return true;
        }

        Window window = data.getWindow(this.window);

        // Example: a window that is not shared and not a web conference is dismissed on an update
        // 3500 ms after creation, but kept at 2000 ms. A WEBCONFERENCE window is kept at any age
        // unless its type is NONE.
        boolean timeout = !window.isShared()
                && window.getWindowType() != Window.TYPE.WEBCONFERENCE
                && (System.currentTimeMillis() - createdTime) > 3000L;

        if (window.getWindowType() == Window.TYPE.NONE || timeout) {
            // Only two listeners are removed here, because streamDataListener is registered only
            // in meeting control mode, and that mode returns before reaching this point.
            getStreamerProvider().getStreamer().removeListener(windowListener);
            getStreamerProvider().getStreamer().removeListener(streamListener);

            return false;
        }

        return true;
    }

    private void updateWindowHandler() {
        // When the type is unchanged, the existing handler and its controls stay; only the bitmap
        // changes.
        if (window.getWindowType() == windowType) {
            return;
        }

        // The old handler's controls go first, or the new ones are added below them.
        controlsContainer.removeAllViews();
        windowHandler = WindowHandler.forWindow(window);
        // attach takes the views found in onViewCreated, so this must not run before that method
        // has looked them up.
        windowHandler.attach(this, window, getWindowSource(), imageView, toolbarView, titleView, isDialog);
        windowHandler.setContainer(controlsContainer);
        windowHandler.refresh();
        windowType = window.getWindowType();
    }

    private void updateImage(StreamData data) {
        window = data.getWindow(window);
        updateWindowHandler();

        imageView.setImageBitmap(data.getBitmap(window));
    }

    /**
     * Opens as a dialog outside meeting control mode, through showDialog with fromMeetingToolbar
     * set to false.
     */
    public static void show(StreamData data, Window window, FragmentManager fm) {
        showDialog(data, window, fm, false);
    }

    /**
     * Argument keys must match those read in onCreate().
     */
    public static WindowControlFragment newInstance(StreamData data, Window window, boolean isDialog, boolean inMeetingControlMode, boolean controlsAboveContent) {
        Bundle args = new Bundle();
        args.putSerializable("window", window);
        args.putSerializable("data", data);
        args.putBoolean("isDialog", isDialog);
        args.putBoolean("fromWebRtc", data.isWebRtcActive());
        args.putBoolean("inMeetingControlMode", inMeetingControlMode);
        args.putBoolean("placeControlsAboveContent", controlsAboveContent);

        WindowControlFragment fragment = new WindowControlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void showDialog(StreamData data, Window window, FragmentManager fm, boolean fromMeetingToolbar) {
        // fromMeetingToolbar becomes inMeetingControlMode, and the controls keep their layout
        // position below the content.
        newInstance(data, window, true, fromMeetingToolbar, false)
                .show(fm, "windowControl");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        streamData = (StreamData) getArguments().getSerializable("data");
        window = (Window) getArguments().getSerializable("window");
        isDialog = getArguments().getBoolean("isDialog");
        inMeetingControlMode = getArguments().getBoolean("inMeetingControlMode");
        controlsAboveContent = getArguments().getBoolean("placeControlsAboveContent");

        // With isDialog false, the fragment shows its view in a container instead of in a dialog
        // window.
        setShowsDialog(isDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setDialogFlags(6);

        return inflater.inflate(Layouts.fragmentWindowControl, container, false);
    }

    /**
     * Removes all three listeners whichever one onResume() added. This matches the removals in
     * isWindowReady().
     */
    @Override
    public void onPause() {
        getStreamerProvider().getStreamer().removeListener(streamDataListener);
        getStreamerProvider().getStreamer().removeListener(windowListener);
        getStreamerProvider().getStreamer().removeListener(streamListener);

        super.onPause();
    }

    @Override
    public void onResume() {
        // meeting windows (Zoom, Teams, WebRTC) get window updates, everything else plain stream updates
        if (streamData != null && (streamData.hasZoomWindow() || streamData.hasTeamsWindow() || streamData.hasWebRtcWindow())) {
            // Meeting control mode registers the main-stream listener; otherwise the preview
            // listener is used. Both also supply extra commands.
            if (inMeetingControlMode) {
                getStreamerProvider().getStreamer().addListener(streamDataListener);
            } else {
                getStreamerProvider().getStreamer().addListener(windowListener);
            }
        } else {
            getStreamerProvider().getStreamer().addListener(streamListener);
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isDialog) {
            view.findViewById(ViewIds.windowControlClose).setOnClickListener(this::onCloseClick);
        } else {
            view.findViewById(ViewIds.windowControlClose).setVisibility(View.GONE);
        }

        if (controlsAboveContent) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(ViewIds.windowControlContent).getLayoutParams();
            // Removing the ABOVE rule means the content is no longer constrained to sit above
            // another view in the layout.
            params.removeRule(RelativeLayout.ABOVE);
        }

        controlsContainer = view.findViewById(ViewIds.windowControlContainer);
        imageView = view.findViewById(ViewIds.windowControlImage);
        toolbarView = view.findViewById(ViewIds.windowControlToolbar);
        titleView = view.findViewById(ViewIds.windowControlTitle);

        updateWindowHandler();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //hides the status bar while the dialog is shown
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    /**
     * The activity must implement CommandExecutorProvider; otherwise the cast throws
     * ClassCastException.
     */
    private CommandExecutor getWindowSource() {
        return ((CommandExecutorProvider) getActivity()).getCommandExecutor();
    }

    private WindowSelectionFragment.StreamerProvider getStreamerProvider() {
        // The host activity must implement WindowSelectionFragment.StreamerProvider, or this cast
        // throws ClassCastException.
        return (WindowSelectionFragment.StreamerProvider) getActivity();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    protected float getWidthRatio() {
        return -1.0f;
    }

    @Override
    protected float getHeightRatio() {
        return -1.0f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void applyDefaultStyle() {
        setStyle(STYLE_NORMAL, Styles.windowControlTheme);
    }

    /**
     * Both inner listeners forward data to onStreamData. As command providers they return the
     * current handler's extra command, or null before any handler exists.
     */
    private class WindowDataListener implements Streamer.PreviewStreamListener, Streamer.CommandProvider {

        @Override
        public void onStreamData(StreamData data) {
            WindowControlFragment.this.onStreamData(data);
        }

        @Override
        public Command getExtraCommand() {
            return windowHandler != null? windowHandler.getExtraCommand() : null;
        }
    }

    private class StreamDataListener implements Streamer.MainStreamListener, Streamer.CommandProvider {

        @Override
        public void onStreamData(StreamData data) {
            WindowControlFragment.this.onStreamData(data);
        }

        @Override
        public Command getExtraCommand() {
            return windowHandler != null? windowHandler.getExtraCommand() : null;
        }
    }
}
