/*
 * Polls a device on a background thread and turns each round of command results into a StreamData,
 * which it hands to every registered listener. The kinds of listener registered set the stream
 * type, which picks the preview picture to fetch and the pace: 20 fps while a main, preview or
 * conference-preview listener is present, and the idle rate otherwise. start builds the commands,
 * a fresh CommandCache and the thread; pause sets a flag and interrupts the thread. The listener
 * list, the waiting for listeners and the dispatch all share this object's monitor.
 */
package com.mitevo.phoenix.meeting;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.ConferenceInfo;
import com.mitevo.phoenix.commands.GetComposerWindowsPerOutput;
import com.mitevo.phoenix.commands.GetConferenceInfoCommand;
import com.mitevo.phoenix.commands.GetScreenShareWindowIsShownCommand;
import com.mitevo.phoenix.commands.GetVCastEnabledCommand;
import com.mitevo.phoenix.commands.GetWaitingRoomCommand;
import com.mitevo.phoenix.commands.GetWindowCommand;
import com.mitevo.phoenix.commands.PreviewCommand;
import com.mitevo.phoenix.commands.WebconferenceSharingEnabledCommand;
import com.mitevo.phoenix.commands.window.BitmapOptionsBuffer;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.commands.window.ZoomSpecificBlock;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.utils.Communication;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class Streamer {
    /**
     * Created anew by each start; every command the loop runs goes through it.
     */
    @Nullable
    private CommandCache commandCache;
    @Nullable
    private StreamData streamData;
    private final Communication connection;
    /**
     * Frame rate used when no listener selects a stream type; the public constructor passes 10.
     */
    private final int idleFps;
    private final FrameRateLimiter frameLimiter;
    private final Device device;
    private StreamType streamType;
    /**
     * Set at the end of each frame and read by the next one, where it gates the meeting and
     * conference pictures and the waiting-room read.
     */
    private boolean meetingReady;
    private final List listeners = new ArrayList();
    private boolean paused = false;
    @Nullable
    private Thread thread;
    private ZoomSpecificBlock.ROLE forcedZoomRole;

    public interface StreamListener {
        void onStreamData(StreamData streamData);
    }

    public interface ConferencePreviewStreamListener extends StreamListener {
    }

    public interface PreviewStreamListener extends StreamListener {
    }

    public interface MainStreamListener extends StreamListener {
    }

    /**
     * A listener that supplies one extra command; its result, cached for a second, becomes the
     * frame's additional result.
     */
    public interface CommandProvider {
        @Nullable
        Command getExtraCommand();
    }

    enum StreamType {
        NONE,
        MAIN,
        PREVIEW,
        CONFERENCE_PREVIEW,
    }

    public Streamer(@NonNull Communication connection, Device device) {
        this(connection, device, 10);
    }

    private Streamer(@NonNull Communication connection, Device device, int idleFps) {
        this.connection = connection;
        this.idleFps = idleFps;
        this.frameLimiter = new FrameRateLimiter(idleFps);
        this.device = device;
    }

    /**
     * The interrupt ends a frame-limiter sleep early or throws the thread out of its wait, so a
     * new frame starts at once; notify wakes a thread that is waiting because the list was empty.
     */
    public synchronized void addListener(StreamListener listener) {
        listeners.add(listener);
        updateStreamType();
        if (thread != null) thread.interrupt();
        notify();
    }

    /**
     * Nothing is interrupted here, so the new stream type takes effect from the next frame.
     */
    public synchronized void removeListener(StreamListener listener) {
        listeners.remove(listener);
        updateStreamType();
    }

    /**
     * Takes the extra command of the first CommandProvider in list order. If the previous frame's
     * command differs, its cached result is dropped: with previous A and current B, A is
     * invalidated and B is returned. With no provider left, the result is null and A is still
     * invalidated.
     */
    @Nullable
    private Command replaceCommand(@Nullable Command command) {
        Command currentCommand = null;
        for (Object o : listeners) {
            if (o instanceof CommandProvider) {
                currentCommand = ((CommandProvider) o).getExtraCommand();
                break;
            }
        }
        if (command != null && command != currentCommand)
            commandCache.invalidate(command);
        return currentCommand;
    }

    /**
     * Runs on the liveview thread: it assembles the frame, crops the picture per window, records
     * meetingReady, then passes the frame to the listeners.
     */
    private void buildStreamData(List windows, @Nullable Bitmap bitmap, @Nullable ConferenceInfo conferenceInfo, boolean previewOnly, @Nullable Object numberOfTouches, boolean isSharingEnabled, @Nullable GetWaitingRoomCommand.WaitingRoom waitingRoom, boolean screenShareWindowIsShown, boolean skipMeetingTouch, boolean vCastEnabled) {
        StreamData streamData = new StreamData(previewOnly);
        streamData.setWaitingRoom(waitingRoom);
        streamData.setForcedZoomRole(forcedZoomRole);
        streamData.setAdditionalResult(numberOfTouches);
        streamData.setSharingEnabled(isSharingEnabled);
        streamData.setScreenShareWindowShown(screenShareWindowIsShown);
        streamData.setConferenceInfo(conferenceInfo);
        streamData.setWindows(windows);
        streamData.setVCastEnabled(vCastEnabled);
        streamData.setControlScreenEnabled(device.isControlScreenEnabled());
        // Called once every field above is set; the meeting-window and fullscreen queries below
        // come after it.
        streamData.init();
        // skipMeetingTouch is true below firmware 1.52 "a", so the touch fields are only set on
        // firmware 1.52 "a" or later.
        if(!skipMeetingTouch){
            Window meetingWindow = streamData.getMeetingWindow();
            if(meetingWindow != null){
                // The touch index is the window index plus 16, so window 2 gets 18; the touch area
                // is a fixed 1920 by 1080 at the origin.
                meetingWindow.setTouchWindowIndex(meetingWindow.getIndex() + 16);
                meetingWindow.setTouchHeight(1080);
                meetingWindow.setTouchWidth(1920);
                meetingWindow.setTouchOffsetX(0);
                meetingWindow.setTouchOffsetY(0);
                meetingWindow.setForceEnableEventSending(true);
            }
        }
        // Without a bitmap no per-window bitmaps are added at all; for preview-only frames only
        // the whole picture is set.
        if (bitmap != null) {
            streamData.setBitmap(bitmap);
            if (!previewOnly) {
                // Scale maps screen coordinates to bitmap pixels, taken from the first window. For
                // a 1920 by 1080 screen and a 1280 by 720 bitmap both scales are 1.5, so a window
                // at x 960 and 960 wide becomes left 640 and width 640. An empty window list
                // throws here, which the loop logs as a failed frame.
                float screenWidth = (float) ((Window) windows.get(0)).getScreenWidth();
                float screenHeight = (float) ((Window) windows.get(0)).getScreenHeight();
                float scaleX = screenWidth / bitmap.getWidth();
                float scaleY = screenHeight / bitmap.getHeight();

                // Exactly one addBitmap per window, in list order, so each bitmap position matches
                // its window, with null where there is no crop.
                for (Object obj : windows) {
                    Window w = (Window) obj;
                    if (w.getWindowType() == Window.TYPE.NONE || w.getWindowType() == null) {
                        streamData.addBitmap(null);
                    } else if (!streamData.hasFullscreen() || w.isFullscreen()) {
                        int left = (int) (w.getPositionX() / scaleX);
                        int top = (int) (w.getPositionY() / scaleY);
                        int width = (int) (w.getWidth() / scaleX);
                        int height = (int) (w.getHeight() / scaleY);
                        // Sizes truncated to zero get null, since Bitmap.createBitmap rejects a
                        // width or height below one.
                        if (width > 0 && height > 0) {
                            // A crop that covers the whole bitmap reuses it instead of copying.
                            if (left != 0 || top != 0 || width != bitmap.getWidth() || height != bitmap.getHeight()) {
                                Logger.log("Adding bitmap to window [%d] %d/%d %d/%d", w.getIndex(), left, top, width, height);
                                streamData.addBitmap(Bitmap.createBitmap(bitmap, left, top, width, height));
                            } else {
                                Logger.log("Adding bitmap to window [%d] cached", w.getIndex());
                                streamData.addBitmap(bitmap);
                            }
                        } else {
                            streamData.addBitmap(null);
                        }
                    } else {
                        streamData.addBitmap(null);
                    }
                }
            }
        }
        // Needs an active meeting and firmware 1.46 "a" or later; the next frame uses it to choose
        // its picture.
        this.meetingReady = streamData.isAnyMeetingActive() && device.isFirmwareLaterOrEqual(1, 46, "a");
        this.streamData = streamData;
        this.dispatchStreamData(streamData);
    }

    /**
     * Listeners run while the monitor is held, so addListener and removeListener from other
     * threads wait for the dispatch. Calls from within onStreamData re-enter the lock.
     */
    private void dispatchStreamData(StreamData streamData) {
        synchronized (this) {
            for (var listener : this.listeners) {
                ((StreamListener) listener).onStreamData(streamData);
            }
        }
    }

    /**
     * Every recognised listener sets 20 fps and overwrites the type, so the last one in list order
     * wins: main then preview gives PREVIEW. Other listeners leave NONE and the idle rate.
     */
    private void updateStreamType() {
        this.streamType = null;

        for (Object listener: listeners) {
            if (listener instanceof MainStreamListener) {
                this.streamType = StreamType.MAIN;
                frameLimiter.setFps(20);
            } else if (listener instanceof PreviewStreamListener) {
                this.streamType = StreamType.PREVIEW;
                frameLimiter.setFps(20);
            } else if (listener instanceof ConferencePreviewStreamListener) {
                this.streamType = StreamType.CONFERENCE_PREVIEW;
                frameLimiter.setFps(20);
            }
        }

        if (this.streamType == null) {
            frameLimiter.setFps(idleFps);
            this.streamType = StreamType.NONE;
        }
    }

    /**
     * The loop exits at its next check of paused; the interrupt also ends a wait or a limiter
     * sleep.
     */
    public synchronized void pause() {
        Logger.log("Liveview is paused");
        paused = true;
        thread.interrupt();
    }

    /**
     * Joining after a pause lets the old loop finish before paused is cleared; otherwise clearing
     * the flag could keep the old loop running next to the new one.
     */
    public void start(){
        Thread oldThread = thread;
        if (oldThread != null && paused) {
            try {
                oldThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status that join cleared.
                Thread.currentThread().interrupt();
            }
        }
        paused = false;

        boolean skipMeetingTouch = !device.isFirmwareLaterOrEqual(1, 52, "a");

        // All three picture commands request 1280 by 720 bitmaps.
        PreviewCommand mainCmd = PreviewCommand.Companion.getMainPreview(null, new BitmapOptionsBuffer(1280, 720));
        PreviewCommand meetingCmd = PreviewCommand.Companion.getMeetingPreview(null, new BitmapOptionsBuffer(1280, 720));
        PreviewCommand conferencePreviewCommand = PreviewCommand.Companion.getConferencePreview(null, new BitmapOptionsBuffer(1280, 720));

        GetWindowCommand windowListCommand = new GetWindowCommand(null);
        GetComposerWindowsPerOutput windowOutputListCommand = new GetComposerWindowsPerOutput(null);
        GetConferenceInfoCommand conferenceInfoCmd = new GetConferenceInfoCommand(device);
        WebconferenceSharingEnabledCommand sharingEnabledCommand = new WebconferenceSharingEnabledCommand(null);
        GetScreenShareWindowIsShownCommand screenShareWindowIsShownCommand = new GetScreenShareWindowIsShownCommand(null);
        GetVCastEnabledCommand vCastEnabledCommand = new GetVCastEnabledCommand(null);
        GetWaitingRoomCommand waitingRoomCommand = new GetWaitingRoomCommand();

        // A fresh cache per start, so results cached in an earlier run are not served again.
        commandCache = new CommandCache(connection);
        thread = new LiveviewThread(this, "Liveview", windowOutputListCommand, windowListCommand, mainCmd, meetingCmd, conferencePreviewCommand, conferenceInfoCmd, sharingEnabledCommand, screenShareWindowIsShownCommand, vCastEnabledCommand, skipMeetingTouch, waitingRoomCommand);
        thread.start();
    }

    public void setForcedZoomRole(ZoomSpecificBlock.ROLE role) {
        this.forcedZoomRole = role;
    }

    /**
     * Reads the device until the streamer is paused: the window list every frame, the picture
     * the listeners ask for, and the meeting and sharing flags at most once a second, then hands
     * the frame to the listeners. Without listeners it waits for one.
     */
    private static final class LiveviewThread extends Thread {
        private final Streamer streamer;
        private final GetComposerWindowsPerOutput composerWindowsCommand;
        private final GetWindowCommand windowsCommand;
        private final PreviewCommand mainCommand, meetingCommand, conferencePreviewCommand;
        private final GetConferenceInfoCommand conferenceInfoCommand;
        private final WebconferenceSharingEnabledCommand sharingEnabledCommand;
        private final GetScreenShareWindowIsShownCommand screenShareShownCommand;
        private final GetVCastEnabledCommand vCastEnabledCommand;
        private final boolean skipMeetingTouch;
        private final GetWaitingRoomCommand waitingRoomCommand;

        LiveviewThread(Streamer streamer, String name, GetComposerWindowsPerOutput composerWindowsCommand,
                       GetWindowCommand windowsCommand, PreviewCommand mainCommand, PreviewCommand meetingCommand,
                       PreviewCommand conferencePreviewCommand, GetConferenceInfoCommand conferenceInfoCommand,
                       WebconferenceSharingEnabledCommand sharingEnabledCommand,
                       GetScreenShareWindowIsShownCommand screenShareShownCommand,
                       GetVCastEnabledCommand vCastEnabledCommand, boolean skipMeetingTouch,
                       GetWaitingRoomCommand waitingRoomCommand) {
            super(name);
            this.streamer = streamer;
            this.composerWindowsCommand = composerWindowsCommand;
            this.windowsCommand = windowsCommand;
            this.mainCommand = mainCommand;
            this.meetingCommand = meetingCommand;
            this.conferencePreviewCommand = conferencePreviewCommand;
            this.conferenceInfoCommand = conferenceInfoCommand;
            this.sharingEnabledCommand = sharingEnabledCommand;
            this.screenShareShownCommand = screenShareShownCommand;
            this.vCastEnabledCommand = vCastEnabledCommand;
            this.skipMeetingTouch = skipMeetingTouch;
            this.waitingRoomCommand = waitingRoomCommand;
        }

        @Override
        public void run() {
            Streamer s = streamer;
            Command extraCommand = null;
            while (!s.paused) {
                try {
                    synchronized (s) {
                        while (s.listeners.isEmpty() && !s.paused) s.wait();
                    }
                    // Checked again because pause may be what ended the wait.
                    if (s.paused) break;
                    s.frameLimiter.markFrameStart();
                    // The window list is never cached; which command lists the windows follows the
                    // control-screen setting at the moment of each frame.
                    List windows = (List) s.commandCache.execute(s.device.isControlScreenEnabled() ? composerWindowsCommand : windowsCommand, 0);
                    // MAIN always fetches the main picture. PREVIEW and CONFERENCE_PREVIEW need
                    // meetingReady from the previous frame, so before a meeting is active they
                    // fetch nothing and the frame carries no bitmap. NONE fetches nothing.
                    PreviewCommand pictureCommand = s.streamType == StreamType.MAIN ? mainCommand
                            : !s.meetingReady ? null
                            : s.streamType == StreamType.PREVIEW ? meetingCommand
                            : s.streamType == StreamType.CONFERENCE_PREVIEW ? conferencePreviewCommand : null;
                    Bitmap bitmap = pictureCommand != null ? (Bitmap) s.commandCache.execute(pictureCommand, 0) : null;
                    // Kept across frames so replaceCommand can compare it with the provider's
                    // current command.
                    extraCommand = s.replaceCommand(extraCommand);
                    // Each optional read is cached for a second, and a failed read gives null;
                    // Boolean.TRUE.equals turns that null into false.
                    s.buildStreamData(windows, bitmap, (ConferenceInfo) optional(conferenceInfoCommand),
                            s.streamType != StreamType.MAIN, extraCommand != null ? optional(extraCommand) : null,
                            Boolean.TRUE.equals(optional(sharingEnabledCommand)),
                            s.meetingReady ? (GetWaitingRoomCommand.WaitingRoom) optional(waitingRoomCommand) : null,
                            Boolean.TRUE.equals(optional(screenShareShownCommand)), skipMeetingTouch,
                            Boolean.TRUE.equals(optional(vCastEnabledCommand)));
                    s.frameLimiter.waitForNextFrame();
                } catch (InterruptedException e) {
                    // paused, or a new listener wants a frame at once
                } catch (Exception e) {
                    // Still paces after logging, so a device that keeps failing is retried at the
                    // frame rate rather than in a tight loop.
                    Logger.error(e, "Liveview frame failed…");
                    s.frameLimiter.waitForNextFrame();
                }
            }
        }

        /** A flag or state the device may not support: null when reading it fails. */
        private Object optional(Command command) {
            try {
                // A one-second age, so these reads reach the device at most about once a second
                // however fast the frames run.
                return streamer.commandCache.execute(command, 1000);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
