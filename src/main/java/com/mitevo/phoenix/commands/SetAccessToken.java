/*
 * Sends an access token to the device as bytes and logs the outcome. The byte[] constructor leaves
 * accessToken, tag and deviceSerial null. The other constructor takes the bytes from an
 * AccessToken and keeps the tag and serial for the log. runCommand delegates to the base command
 * and writes one log line whether that call returns or throws.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.utils.Communication;

import java.io.IOException;

import logging.Logger;
import lombok.SneakyThrows;

public class SetAccessToken extends Command<Void> {

    private static final String CMD = "09 CB 8A 08 %ba";
    private static final String VALIDATION = "09 CB 8A 00";

    private GetAccessToken.AccessToken accessToken;

    private String tag;

    private String deviceSerial;

    public SetAccessToken(Callback<Void> callback, byte[] accessToken) {
        super(callback, CMD, VALIDATION, (Object) accessToken);
    }

    public SetAccessToken(Callback<Void> callback, GetAccessToken.AccessToken accessToken, String tag, String deviceSerial) {
        super(callback, CMD, VALIDATION, (Object) accessToken.getAccessTokenAsBytes());

        this.accessToken = accessToken;
        this.tag = tag;
        this.deviceSerial = deviceSerial;
    }

    @Override
    @SneakyThrows
    public Void runCommand(Communication connection) {
        // Set to true on return and to false for IOException or WolfprotException; any other
        // exception leaves it null, so the log shows null.
        Boolean success = null;
        try {
            Void v = super.runCommand(connection);
            success = true;
            return v;
        } catch (Exception e) {
            // runCommand declares neither type, so both are told apart here.
            if (e instanceof IOException || e instanceof WolfprotException) {
                success = false;
            }
            // @SneakyThrows lets the caught Exception be rethrown unchanged, because this override
            // declares no checked exceptions.
            throw e;
        } finally {
            // the token itself is not written to the log
            Logger.log( "[SetAccessToken][%s] Token: [%s], Connection: [%s], Serial: [%s], Success: [%s]", tag, accessToken != null ? "<redacted>" : "", connection.hashCode(), deviceSerial, success);
        }

    }
}
