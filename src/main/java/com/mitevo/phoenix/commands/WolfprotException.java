/*
 * Carries a protocol error kind plus a message; the byte-array constructor decodes the kind from a
 * response, and getMessage puts the kind in brackets before the message.
 */
package com.mitevo.phoenix.commands;

public class WolfprotException extends Exception {
    public enum ERROR {
        NoError,

        Timeout,
        InvalidCommand,
        InvalidParameter,
        InvalidLength,
        FIFOFull,
        FWUpdateError,
        AccessDenied,
        AuthRequired,
        Busy,
        SIPAuthRequire,
        PowerOff
    }

    private String message;
    private ERROR errorType = ERROR.NoError;

    public WolfprotException(byte[] bytes, String message) {
        this.message = message;
        // Empty input, a zero first byte or fewer than four bytes all mean NoError.
        if (bytes.length == 0 || bytes[0] == 0 || bytes.length < 4) {
            errorType = ERROR.NoError;
        }
        else {
            // The low nibble of the fourth byte is matched against ordinals, so 0x17 gives 7,
            // AccessDenied; nibbles 12 to 15 match nothing and leave NoError.
            byte b = (byte)(bytes[3] & 0xF);
            for (ERROR type: ERROR.values()) {
                if ((byte)type.ordinal() == b) {
                    errorType = type;
                    return;
                }
            }
        }
    }

    public WolfprotException(ERROR type, String message) {
        this.message = message;
        errorType = type;
    }

    public ERROR getErrorType() {
        return errorType;
    }

    @Override
    public String getMessage() {
        return "[" + errorType + "] " + message;
    }

    public boolean isAuthorizationException() {
        return errorType == ERROR.AuthRequired || errorType == ERROR.AccessDenied;
    }
}
