/*
 * Asks whether web conference sharing is enabled; unlike WebconferenceEnabledCommand, any nonzero
 * fifth response byte reads true, so a value of 2 reads true.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.utils.Communication;

public class WebconferenceSharingEnabledCommand extends Command<Boolean> {

    private static final String VALIDATION = "08 CD 0E 02";
    private static final String CMD = "08 CD 0E 00";

    public WebconferenceSharingEnabledCommand(Callback<Boolean> callback) {
        super(callback, CMD, VALIDATION);
    }

    @Override
    public Boolean handleResponse(Communication.Response response) {
        return response.data[4] != 0;
    }
}
