/*
 * Asks the device for its keyboard layout and maps the reply to a Language value.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.utils.Communication;

public class KeyboardLayout extends Command<KeyboardLayout.Language> {

    private static final String CMD = "08 CC C5 00";
    private static final String VALIDATION = "08 CC C5 01";

    public enum Language {
        DE, US
    }

    public KeyboardLayout(Callback<Language> callback) {
        super(callback, CMD, VALIDATION);
    }

    @Override
    public Language handleResponse(Communication.Response response) {
        // Byte 4 of the reply is used as an ordinal, so 0 gives DE and 1 gives US. Any other
        // value, negative bytes included, throws ArrayIndexOutOfBoundsException.
        return Language.values()[response.data[4]];
    }

}
