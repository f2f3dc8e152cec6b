package com.mitevo.phoenix.meeting;

import android.graphics.Bitmap;

import com.mitevo.phoenix.commands.ConferenceInfo;
import com.mitevo.phoenix.commands.ConferenceInfo142e;
import com.mitevo.phoenix.commands.ConferenceInfo152a;
import com.mitevo.phoenix.commands.TeamsEnabledStatus;
import com.mitevo.phoenix.commands.ZoomStatus;
import com.mitevo.phoenix.commands.GetWaitingRoomCommand;
import com.mitevo.phoenix.commands.window.TeamsSpecificBlock;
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

    /** The result of the extra command a listener asked for (spelt as its readers call it). */
    public Object getAddtionalResult() {
        return additionalResult;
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

    public ConferenceInfo getConferenceInfo() {
        return conferenceInfo;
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

    private Window windowOf(Window.TYPE type) {
        for (Window window : windows) {
            if (window.getWindowType() == type) return window;
        }
        return null;
    }

    public Window getZoomWindow() {
        return windowOf(Window.TYPE.ZOOM_WEBCONFERENCE);
    }

    public Window getTeamsWindow() {
        return windowOf(Window.TYPE.OFFICE_365_TEAMS);
    }

    public Window getWebRtcWindow() {
        return windowOf(Window.TYPE.WEBCONFERENCE);
    }

    public boolean hasZoomWindow() {
        return getZoomWindow() != null;
    }

    public boolean hasTeamsWindow() {
        return getTeamsWindow() != null;
    }

    public boolean hasWebRtcWindow() {
        return getWebRtcWindow() != null;
    }

    /** A meeting of the provider runs while its window is open. */
    public boolean isZoomActive() {
        return hasZoomWindow();
    }

    public boolean isTeamsActive() {
        return hasTeamsWindow();
    }

    public boolean isWebRtcActive() {
        return hasWebRtcWindow();
    }

    public ZoomSpecificBlock getZoomSpecificBlock() {
        Window window = getZoomWindow();
        return window != null && window.getSpecificBlock() instanceof ZoomSpecificBlock ? (ZoomSpecificBlock) window.getSpecificBlock() : null;
    }

    public TeamsSpecificBlock getTeamsSpecificBlock() {
        Window window = getTeamsWindow();
        return window != null && window.getSpecificBlock() instanceof TeamsSpecificBlock ? (TeamsSpecificBlock) window.getSpecificBlock() : null;
    }

    /** The Zoom state that devices before firmware 1.52a report; null on newer ones. */
    public ZoomStatus getZoomStatus() {
        return conferenceInfo instanceof ConferenceInfo142e ? ((ConferenceInfo142e) conferenceInfo).getZoomStatus() : null;
    }

    public TeamsEnabledStatus getTeamsEnabledStatus() {
        if (conferenceInfo instanceof ConferenceInfo142e) return ((ConferenceInfo142e) conferenceInfo).getTeamsEnabledStatus();
        return conferenceInfo instanceof ConferenceInfo152a ? ((ConferenceInfo152a) conferenceInfo).getTeamsEnabledStatus() : null;
    }

    public boolean isWebRtcEnabled() {
        return conferenceInfo != null && conferenceInfo.isWebRTCEnabled();
    }

    public GetWaitingRoomCommand.WaitingRoom getWaitingRoom() {
        return waitingRoom;
    }

    /** This app waits in the Zoom meeting's waiting room. */
    public boolean inWaitingroom() {
        ZoomStatus zoomStatus = getZoomStatus();
        return zoomStatus != null && zoomStatus.getStatus() == ZoomStatus.STATUS.WAITING_ROOM;
    }

    public boolean hasForcedZoomRole() {
        return forcedZoomRole != null;
    }

    /** The first window place that shows nothing, or null when all are taken. */
    public Window getFirstEmptyWindow() {
        return windowOf(Window.TYPE.NONE);
    }

    public boolean hasFreeWindowPlace() {
        return getFirstEmptyWindow() != null;
    }

    /** This frame's state of [window] (same index), or null. */
    public Window getWindow(Window window) {
        for (Window w : windows) {
            if (w.getIndex() == window.getIndex()) return w;
        }
        return null;
    }
}
