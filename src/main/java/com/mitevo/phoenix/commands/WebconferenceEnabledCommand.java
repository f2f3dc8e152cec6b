/*
 * Asks whether web conferencing is enabled; only a fifth response byte of exactly 1 reads true, so
 * a value of 2 reads false.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.utils.Communication;

public class WebconferenceEnabledCommand extends Command<Boolean> {

    private static final String VALIDATION = "08 CB B9 01";
    private static final String CMD = "08 CB B9 00";

    public WebconferenceEnabledCommand(Callback<Boolean> callback) {
        super(callback, CMD, VALIDATION);
    }

    @Override
    public Boolean handleResponse(Communication.Response response) {
        return response.data[4] == 1;
    }
}
