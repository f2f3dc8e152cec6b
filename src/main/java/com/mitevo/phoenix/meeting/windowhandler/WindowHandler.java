/*
 * Base for per-window controllers in the meeting view: forWindow picks a subclass by window type,
 * attach wires in the fragment, window, command sink and views, and setContainer followed by setup
 * or refresh inflates control layouts and registers click binders. Each stream update replaces the
 * window with the entry at the same index and posts drawing to the gesture view. There, visible
 * controls refresh, then the title and audio state update, then the gesture is handled. Touch,
 * tap, scroll and control input become commands submitted to the sink. attach, setContainer and
 * setup must all run before stream data arrives, since drawing reads the views and audio control
 * they set.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.EventControl;
import com.mitevo.phoenix.commands.WindowAudioControl;
import com.mitevo.phoenix.commands.WindowControl;
import com.mitevo.phoenix.commands.window.WebcamSpecificBlock;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.meeting.Streamer;
import com.mitevo.phoenix.views.AudioControlView;
import com.mitevo.phoenix.views.meeting.GestureImageView;
import com.mitevo.phoenix.views.meeting.PendingCommandLimiter;

import java.util.ArrayList;
import java.util.List;

import app.command.CommandExecutor;
import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;
import logging.Logger;
import ui.click.ClickBinder;
import ui.click.VoidClickAction;

public abstract class WindowHandler implements GestureImageView.GestureImageController, Streamer.StreamListener, Streamer.CommandProvider {
    /**
     * Reset on touch down and cleared on touch up. Every touch-motion command carries it as its
     * first argument.
     */
    private final PendingCommandLimiter gestureState = new PendingCommandLimiter();
    /**
     * Every binder created by addControl is appended here. drawFrame walks it in insertion order.
     */
    private final List<ClickBinder> controls = new ArrayList<>();
    private ViewGroup container;
    private CommandExecutor commandSink;
    private Fragment fragment;
    private Window window;
    /**
     * The last title written to titleView, so the view is rewritten only when the title changes.
     * Starts as null.
     */
    private String lastTitle;
    private GestureImageView gestureView;
    private View rootView;
    private TextView titleView;
    private AudioControlView audioControl;

    /**
     * Types without control support get MeetingControlWindowHandler before the switch runs.
     * Webcams split by content type, and unlisted types fall back to TitledWindowHandler.
     */
    public static WindowHandler forWindow(Window window) {
        if (! window.getWindowType().isControlSupported()) return new MeetingControlWindowHandler();

        switch (window.getWindowType()) {
            case OFFICE_DOC:
            case OFFICE_PPT:
            case OFFICE_XLS:
                return new OfficeWindowHandler();
            case WEBCONFERENCE:
                return new ZoomWindowHandler();
            case BROWSER:
                return new BrowserWindowHandler();
            case PDF:
                return new PdfWindowHandler();
            case WEBCAM:
                // the handler depends on the webcam's content type
                if (((WebcamSpecificBlock)window.getSpecificBlock()).getContentType() == WebcamSpecificBlock.TYPE.VISUALIZER) {
                    return new VisualizerWindowHandler();
                }
                return new TitledWindowHandler();
            case WHITEBOARD:
                return new AnnotationWindowHandler();
            case IMAGE:
                return new ImageWindowHandler();
            case AUDIO:
            case VIDEO:
                return new MediaWindowHandler();
            case ZOOM_WEBCONFERENCE:
                return new PointerWindowHandler();
            case VISUALIZER:
                return new VisualizerWindowHandler();
            case MIRACAST:
            case AIRPLAY_CHROMECAST:
            case VSOLUTION_CAST_APP:
            case VMATRIX_PULL_STREAM:
            case VMATRIX_GROUPWORK_STREAM:
                return new CastWindowHandler();
            case OFFICE_365_EXCEL:
            case OFFICE_365_ONENOTE:
            case OFFICE_365_OUTLOOK:
            case OFFICE_365_POWERPOINT:
            case OFFICE_365_TEAMS:
            case OFFICE_365_WORD:
            case OFFICE_365_WHITEBOARD:
                return new Office365WindowHandler();
            default:
                return new TitledWindowHandler();
        }
    }

    @Override
    public final void onStreamData(StreamData stream) {
        // Looks the window up by the index of the one held before. The index must stay valid
        // within each frame's window list.
        this.window = stream.getWindows().get(this.window.getIndex());
        Bitmap window_image = stream.getBitmap(window);

        // The bitmap is fetched on the calling thread. View updates are posted to run on the
        // gesture view's UI thread.
        gestureView.post(() -> this.drawFrame(stream, window_image));
    }

    private void drawFrame(StreamData stream, Bitmap window_image) {
        for (ClickBinder c : controls) {
            // Hidden controls are skipped, so they keep whatever state they had before being
            // hidden.
            if (c.getView().getVisibility() == View.VISIBLE) {
                c.refreshState(stream, window);
            }
        }

        // Runs before gesture handling. Subclasses extend it to update extra labels.
        updateInfo(window, window_image);

        gestureView.handleGesture(getGestureType(), stream, window);
        onFrameDrawn(stream);
    }

    public void attach(Fragment fragment, Window window, CommandExecutor commandExecutor, GestureImageView gestureImageView, View view, TextView windowTitle, boolean showFullscreenButton) {
        this.fragment = fragment;
        this.window = window;
        this.commandSink = commandExecutor;
        this.gestureView = gestureImageView;
        // Routes touch, tap and scroll callbacks from the gesture view to this handler.
        this.gestureView.setOnGestureListener(this);
        this.rootView = view;
        this.titleView = windowTitle;
        // Read later by setupControls, so attach must precede setup.
        this.showsFullscreen = showFullscreenButton;
    }

    ImageView bindClick(View parent, @IdRes int id, Runnable r) {
        ImageView button = parent.findViewById(id);
        // runClick only runs r; the clicked view is ignored.
        button.setOnClickListener(v -> runClick(r, v));
        return button;
    }

    protected void updateInfo(Window window, Bitmap window_image) {
        // Audio state is pushed only while the control is visible, and is read from the window
        // field.
        if (audioControl.getVisibility() == View.VISIBLE) {
            audioControl.setMuted(this.window.isMuted());
            audioControl.setVolumeInPercent(this.window.getVolume());
        }
        String str = getDisplayTitle(window);
        // TextUtils.equals treats two nulls as equal. If the first title is null, the method
        // returns here and titleView keeps its initial text.
        if (TextUtils.equals(str, lastTitle)) return;
        lastTitle = str;
        if(str == null){
            titleView.setText(null);
        } else {
            // Percent-escapes are decoded for display, so "My%20Doc" shows as "My Doc".
            titleView.setText(Uri.decode(str));
        }
    }

    @Override
    public void onTouchDown(int x, int y) {
        // Touch mapping: touch down sends TOUCH_DOWN and resets the limiter, touch move sends
        // TOUCH_MOTION, and touch up sends TOUCH_UP.
        gestureState.reset();
        commandSink.submit(EventControl.Companion.create(null, window, EventControl.ACTION.TOUCH_DOWN, x, y));
    }

    @Override
    public void onTap(int x, int y) {
        Logger.debug("Click detected…");
        // A tap sends a combined down-and-up event, independent of the limiter.
        commandSink.submit(EventControl.Companion.mouseTouchDownAndUp(window, x, y));
    }

    @Override
    public void onTouchUp(int x, int y) {
        gestureState.clearPending();
        commandSink.submit(EventControl.Companion.create(null, window, EventControl.ACTION.TOUCH_UP, x, y));
    }

    @Override
    public void onTouchMove(int x, int y) {
        // If the limiter refuses, this move is dropped, not queued.
        if (gestureState.tryAcquire()) {
            commandSink.submit(EventControl.Companion.create(gestureState, window, EventControl.ACTION.TOUCH_MOTION, x, y));
        }
    }
    @Nullable
    @Override
    public Command getExtraCommand() { return null; }

    /**
     * Subclasses override this to change how the gesture view interprets input.
     */
    protected GestureImageView.GESTURE_TYPE getGestureType() { return GestureImageView.GESTURE_TYPE.MOVE_LONG_PRESS_GESTURE; }

    /**
     * Scrolling does nothing unless a subclass overrides these callbacks.
     */
    @Override
    public void onScrollDown() {}
    @Override
    public void onScrollEnd() {}
    @Override
    public void onScrollUp() {}
    @Override
    public void onScrollLeft() {}
    @Override
    public void onScrollRight() {}

    public Window getWindow() {
        return window;
    }

    /**
     * All given commands go to the sink in a single submit call.
     */
    protected void send(Command...commands) {
        commandSink.submit(commands);
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Re-runs setup on the stored container, so setContainer must have been called first.
     */
    public void refresh() {
        setup(container);
    }

    ClickBinder addControl(@IdRes int id, ClickBinder.ClickCallbacks callbacks) {
        // Binds against the stored container, not the one passed to setup. setContainer must
        // therefore name the same group that setup inflates into.
        ClickBinder binder = new ClickBinder(container, id, callbacks);
        binder.setCommandSink(commandSink);
        controls.add(binder);
        return binder;
    }

    protected void setup(ViewGroup container) {
        setupControls(container, ResourceIdsGroupJ.window_base_controls);
    }

    protected void setupControls(ViewGroup container, @LayoutRes int layout) {
        LayoutInflater.from(container.getContext()).inflate(layout, container, true);
        // inflate control layout and icons...
        addControl(ResourceIdsGroupH.window_control_close_image_view, new VoidClickAction((__, w) -> createCloseCommand(__, w)));
        // Must exist in every layout passed here, because updateInfo reads it on every frame.
        audioControl = container.findViewById(ResourceIdsGroupH.window_control_audio_view);
        audioControl.setOnAudioControlListener(new AudioControlView.AudioControlListener() {
            @Override
            public void onVolumeChanged(int volume) {
                send(WindowAudioControl.volume(null, WindowHandler.this.getWindow(), volume));
            }

            @Override
            public void onMuteChanged(boolean isMuted) {
                send(WindowAudioControl.mute(null, WindowHandler.this.getWindow(), isMuted));
            }
        });

        if (hidesAudio()) {
            audioControl.setVisibility(View.GONE);
        }

        // Without fullscreen support the checkbox is hidden and setup stops here. Anything that
        // must always be registered has to come before this check.
        if (!showsFullscreen) {
            container.findViewById(ResourceIdsGroupH.window_control_full_screen_check_box).setVisibility(View.GONE);
            return;
        }
        addControl(ResourceIdsGroupH.window_control_full_screen_check_box, new VoidClickAction(true) {
            @Override
            public Command createVoidCommand(Void o, Window window) {
                return WindowControl.Companion.create(null, window, WindowControl.ACTION.TOGGLE_FULLSCREEN);
            }

            @Override
            public boolean resolveVoidActivated(Void v, Window window, boolean desiredState) {
                // True only when the requested checked state differs from the window's fullscreen
                // flag. For example, desired true on a window that is already fullscreen yields
                // false.
                return desiredState != window.isFullscreen();
            }
        });
    }

    private Command createCloseCommand(Void v, Window w) {
        return WindowControl.Companion.create(new CloseCallback(this), w, WindowControl.ACTION.CLOSE);
    }

    private static void runClick(Runnable r, View v) {
        r.run();
    }

    protected abstract String getDisplayTitle(Window window);

    protected View getGestureView() {
        return gestureView;
    }

    /**
     * Package-level accessors for collaborators such as CloseCallback, which reads the fragment
     * through fragmentOf.
     */
    static Window windowOf(WindowHandler wh) {
        return wh.window;
    }

    static Fragment fragmentOf(WindowHandler wh) {
        return wh.fragment;
    }

    private boolean showsFullscreen;

    protected void onFrameDrawn(StreamData stream) {

    }

    /**
     * Queried once during setupControls. Changing its result later has no effect until setup runs
     * again.
     */
    protected boolean hidesAudio() { return false; }

    public View getRootView()
    {
        return rootView;
    }
}
