/*
 * Lists windows in a dialog so the user can select one to control or, in close mode, pick one to
 * close. While a Zoom or Teams screen share is active, it also offers a share button. The first
 * StreamData comes from the arguments. Live updates arrive through this fragment as a main-stream
 * listener: it is attached in onResume, unless a browserControl fragment exists and the data has
 * no WebRTC window, and detached in onPause or while another fragment in the parent manager is
 * started. Each update refreshes the share button on the UI thread and dismisses the dialog when
 * no meeting is active. Choices and share clicks go to the host's WindowController.
 */
package com.mitevo.phoenix.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.meeting.Streamer;
import com.mitevo.phoenix.views.meeting.WindowsView;

import windowcontrol.WindowController;
import logging.Logger;
import resources.Layouts;
import resources.Strings;
import resources.ViewIds;

public class WindowSelectionFragment extends BaseDialogFragment implements WindowsView.WindowSelectionListener, Streamer.MainStreamListener {

    private View controlsView;
    private WindowsView windowsView;

    private boolean closeWindow;

    /**
     * Starts from the arguments and is replaced on each update; selecting a window and sharing
     * both read this latest value.
     */
    private StreamData streamData;

    /**
     * Registered in onResume() without recursion, so only direct children of the parent fragment
     * manager trigger it. A started child detaches the stream listener and a stopped one attaches it
     * again.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleListener = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentStarted(FragmentManager fragmentManager, Fragment childFragment) {
            Logger.debug("Will detach from stream…");
            detachStreamer();
        }

        @Override
        public void onFragmentStopped(FragmentManager fragmentManager, Fragment childFragment) {
            Logger.debug("Will attach to stream…");
            attachStreamer();
        }
    };

    @Override
    public void onStreamData(StreamData streamData) {
        // The stored data and the share button are updated on the UI thread, while windowsView
        // receives non-preview data at once on the calling thread.
        controlsView.post(() -> setStreamData(streamData));

        if (!streamData.isMeetingPreviewStream()) {
            windowsView.onStreamData(streamData);
        }
    }

    private void attachStreamer() {
        Streamer streamer = getStreamer();
        if (streamer != null) {
            streamer.addListener(this);
        }
    }

    private void detachStreamer() {
        Streamer streamer = getStreamer();
        if (streamer != null) {
            streamer.removeListener(this);
        }
    }

    private void updateShareVisibility(StreamData streamData) {
        // Close mode hides the share button in onViewCreated and then never changes it or
        // dismisses itself here.
        if (closeWindow) {
            return;
        }

        if (!streamData.isAnyMeetingActive()) {
            // no meeting active anymore, dismiss
            dismiss();
            return;
        }

        // Zoom takes precedence. With a Zoom window, only Zoom's screen-share flag counts;
        // otherwise a Teams window with an active screen share shows the option. A missing block
        // gives false.
        boolean showShareOption = streamData.hasZoomWindow()
                ? streamData.getZoomSpecificBlock() != null && streamData.getZoomSpecificBlock().isScreenshareActive()
                : streamData.hasTeamsWindow()
                && streamData.getTeamsSpecificBlock() != null && streamData.getTeamsSpecificBlock().isScreenShareActive();

        controlsView.setVisibility(showShareOption ? View.VISIBLE : View.GONE);
    }

    private Streamer getStreamer() {
        StreamerProvider host = getStreamerHost();

        return (host != null)? host.getStreamer() : null;
    }

    private WindowController getWindowController() {
        // The host must also implement WindowControllerProvider, or this cast throws
        // ClassCastException.
        WindowControllerProvider host = (WindowControllerProvider) getStreamerHost();

        return (host != null)? host.getWindowController() : null;
    }

    private void setStreamData(StreamData streamData) {
        this.streamData = streamData;

        updateShareVisibility(streamData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        streamData = (StreamData) getArguments().getSerializable("streamData");
        closeWindow = getArguments().getBoolean("closeWindow");
    }

    @Override
    public void onPause() {
        // Unregistering before detaching means a fragment that stops during the pause cannot
        // attach this listener again.
        getParentFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleListener);

        detachStreamer();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        getParentFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleListener, false);

        // streamData here is the latest stored update, or the argument value if no update has
        // arrived yet.
        if (getParentFragmentManager().findFragmentByTag("browserControl") == null || streamData.hasWebRtcWindow()) {
            attachStreamer();
        } else {
            Logger.debug("BrowserControl is running, don't attach to stream…");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(ViewIds.windowSelectionCancel).setOnClickListener(this::onCloseClick);

        if (closeWindow) {
            TextView description = view.findViewById(ViewIds.windowSelectionTitle);
            description.setText(Strings.closeWindowTitle);

            TextView closeButton = view.findViewById(ViewIds.windowSelectionCancel);
            closeButton.setText(Strings.closeWindowCancel);
        }

        controlsView = view.findViewById(ViewIds.windowSelectionShare);

        if (closeWindow) {
            controlsView.setVisibility(View.GONE);
        } else {
            controlsView.setOnClickListener(this::onShareClick);
        }

        windowsView = view.findViewById(ViewIds.windowSelectionWindows);
        windowsView.setCloseWindowsOnly(closeWindow);
        windowsView.setOnWindowSelectionListener(this);
        // Fills the windows view from the argument data before any live update arrives.
        windowsView.onStreamData(streamData);

        // With no active meeting, this already reaches dismiss() while the view is being set up.
        updateShareVisibility(streamData);
    }

    /**
     * Notifies the controller before super.dismiss(). Cancel and close-mode picks call super.dismiss()
     * directly, so they skip onDismissed.
     */
    @Override
    public void dismiss() {
        WindowController windowController = getWindowController();

        if (windowController != null) {
            windowController.onDismissed();
        }

        super.dismiss();
    }

    /**
     * A close-mode pick closes the window and then calls super.dismiss(). A select-mode pick leaves
     * this fragment open.
     */
    @Override
    public void onWindowSelected(Window window) {
        WindowController windowController = getWindowController();

        if (windowController != null) {
            if (closeWindow) {
                windowController.closeWindow(window);
            } else {
                // Select mode passes the latest stream data along with the chosen window.
                windowController.selectWindow(streamData, window);
            }
        }

        if (closeWindow) {
            super.dismiss();
        }
    }

    private StreamerProvider getStreamerHost() {
        try {
            // getActivity() returns null once the fragment is detached, and casting null yields
            // null, so callers get null in that case too.
            return (StreamerProvider) getActivity();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Opens in select mode, with closeWindow set to false.
     */
    public static void showCloseable(FragmentManager fm, StreamData streamData) {
        show(fm, streamData, false);
    }

    public static void show(FragmentManager fm, StreamData streamData, boolean closeWindow) {
        WindowSelectionFragment fragment = new WindowSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("streamData", streamData);
        args.putBoolean("closeWindow", closeWindow);

        fragment.setArguments(args);
        fragment.show(fm, "windowSelection");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragmentWindowSelection, container, false);
    }

    @Override
    protected float getWidthRatio() {
        // In full screen the width is 40% in landscape and 80% in portrait; otherwise it is the
        // full width.
        return isFullScreen()? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE? 0.4f : 0.8f) : 1.0f;
    }

    @Override
    protected float getHeightRatio() {
        return -2.0f;
    }

    @Override
    protected int getGravity() {
        // In full screen the dialog is centered; otherwise it sits at the bottom, centered
        // horizontally.
        return isFullScreen()? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER;
    }

    private void onCloseClick(View view) {
        super.dismiss();
    }

    private void onShareClick(View view) {
        WindowController windowController = getWindowController();

        if (windowController != null) {
            windowController.shareScreen(streamData);
        }
    }

    /**
     * Contracts for the host activity: getStreamerHost casts it to StreamerProvider, and
     * getWindowController further casts that result to WindowControllerProvider.
     */
    public interface WindowControllerProvider {
        WindowController getWindowController();
    }

    public interface StreamerProvider {
        Streamer getStreamer();
    }
}
