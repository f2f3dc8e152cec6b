package meetingstatus;

import com.mitevo.phoenix.commands.TeamsEnabledStatus;
import com.mitevo.phoenix.commands.ZoomStatus;

import logging.Logger;

/**
 * Whether this app can still hold a meeting on the device: WebRTC or Teams is on, or Zoom is on
 * and not busy with another client's meeting.
 */
public final class ScreenShareRequirements {
    private ScreenShareRequirements() {
    }

    public static boolean areMet(String serial, boolean webRtcEnabled, ZoomStatus zoomStatus, long clientId, TeamsEnabledStatus teamsStatus) {
        boolean zoom = zoomStatus != null && zoomStatus.isEnabled() && zoomStatus.couldBeMine(clientId);
        boolean teams = teamsStatus != null && teamsStatus.isTeamsEnabled();
        boolean met = webRtcEnabled || zoom || teams;
        if (!met) {
            Logger.debug("[%s] WebRTC off, Teams off, Zoom off or another client's", serial);
        }
        return met;
    }
}
