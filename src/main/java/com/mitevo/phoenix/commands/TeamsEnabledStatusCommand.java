/*
 * Fetches the Teams status, which the base command parses into TeamsEnabledStatus. It logs when
 * access is denied or when no status could be read.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.utils.Communication;

import logging.Logger;
import lombok.SneakyThrows;

public class TeamsEnabledStatusCommand extends Command<TeamsEnabledStatus> {

    private static final String CMD = "08 CC 50 00";
    private static final String VALIDATION = "08 CC 50";

    public TeamsEnabledStatusCommand(Callback<TeamsEnabledStatus> callback) {
        super(callback, CMD, VALIDATION);
        setResponseClass(TeamsEnabledStatus.class);
    }

    @Override
    @SneakyThrows
    public TeamsEnabledStatus runCommand(Communication connection) {
        // Stays null if super.runCommand throws, or returns null so that getMeetingType throws.
        // The finally block logs that case with AccessDenied null, and also logs when the meeting
        // type is MEETING_NO_ACCESS.
        Boolean noAccess = null;
        try {
            TeamsEnabledStatus status = super.runCommand(connection);
            noAccess = status.getMeetingType() == TeamsEnabledStatus.MEETING_TYPE.MEETING_NO_ACCESS;
            return status;
        } finally {
            if (noAccess == null || noAccess) {
                Logger.log("[TeamsEnabledStatusCommand] AccessDenied: [%s], Connection: [%s]", noAccess, connection.hashCode());
            }
        }

    }
}
