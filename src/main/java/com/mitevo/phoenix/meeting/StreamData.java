package com.mitevo.phoenix.meeting;

import android.graphics.Bitmap;

import com.mitevo.phoenix.commands.ConferenceInfo;
import com.mitevo.phoenix.commands.GetWaitingRoomCommand;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.commands.window.ZoomSpecificBlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One frame of the device's state as the {@link Streamer} read it: its windows, the preview picture
 * (cut per window on the main stream) and the meeting and sharing flags.
 */
public class StreamData implements Serializable {
    private final boolean previewOnly;
    private List<Window> windows = new ArrayList<>();
    private transient Bitmap bitmap;
    private transient List<Bitmap> bitmaps = new ArrayList<>();
    private GetWaitingRoomCommand.WaitingRoom waitingRoom;
    private ZoomSpecificBlock.ROLE forcedZoomRole;
    private Object additionalResult;
    private boolean sharingEnabled;
    private boolean screenShareWindowShown;
    private ConferenceInfo conferenceInfo;
    private boolean vCastEnabled;
    private boolean controlScreenEnabled;
    private Window meetingWindow;
    private boolean fullscreen;

    public StreamData(boolean previewOnly) {
        this.previewOnly = previewOnly;
    }

    /** Finds the meeting window (Zoom, Teams or WebRTC) and whether a window is full screen. */
    public void init() {
        for (Window window : windows) {
            Window.TYPE type = window.getWindowType();
            if (meetingWindow == null && (type == Window.TYPE.ZOOM_WEBCONFERENCE
                    || type == Window.TYPE.OFFICE_365_TEAMS || type == Window.TYPE.WEBCONFERENCE)) {
                meetingWindow = window;
            }
            fullscreen |= window.isFullscreen();
        }
    }

    public void setWaitingRoom(GetWaitingRoomCommand.WaitingRoom waitingRoom) {
        this.waitingRoom = waitingRoom;
    }

    public void setForcedZoomRole(ZoomSpecificBlock.ROLE forcedZoomRole) {
        this.forcedZoomRole = forcedZoomRole;
    }

    public void setAdditionalResult(Object additionalResult) {
        this.additionalResult = additionalResult;
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public void setScreenShareWindowShown(boolean screenShareWindowShown) {
        this.screenShareWindowShown = screenShareWindowShown;
    }

    public void setConferenceInfo(ConferenceInfo conferenceInfo) {
        this.conferenceInfo = conferenceInfo;
    }

    public void setWindows(List<Window> windows) {
        this.windows = windows != null ? windows : new ArrayList<>();
    }

    public List<Window> getWindows() {
        return windows;
    }

    public void setVCastEnabled(boolean vCastEnabled) {
        this.vCastEnabled = vCastEnabled;
    }

    public void setControlScreenEnabled(boolean controlScreenEnabled) {
        this.controlScreenEnabled = controlScreenEnabled;
    }

    public Window getMeetingWindow() {
        return meetingWindow;
    }

    public boolean isAnyMeetingActive() {
        return meetingWindow != null;
    }

    public boolean hasFullscreen() {
        return fullscreen;
    }

    public boolean isMeetingPreviewStream() {
        return previewOnly;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Adds the next window's cut; the cuts follow the order of the windows. */
    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    /** The window's cut of the main picture; a preview stream has only the whole picture. */
    public Bitmap getBitmap(Window window) {
        if (previewOnly) return bitmap;
        int position = windows.indexOf(window);
        return position >= 0 && position < bitmaps.size() ? bitmaps.get(position) : null;
    }
}
