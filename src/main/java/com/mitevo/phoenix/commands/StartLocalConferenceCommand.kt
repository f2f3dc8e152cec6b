package com.mitevo.phoenix.commands

class StartLocalConferenceCommand private constructor(
    command: String,
    response: String,
    callback: Callback<Void>? = null
) : Command<Void>(callback, command, response) {

    /**
     * The two factories differ only in the last command byte and expect the same acknowledgement.
     */
    companion object {
        fun teams(callback: Callback<Void>?): StartLocalConferenceCommand {
            return StartLocalConferenceCommand("09 CD 45 02 FF 1B", "09 CD 45 00", callback)
        }

        fun zoom(callback: Callback<Void>?): StartLocalConferenceCommand {
            return StartLocalConferenceCommand("09 CD 45 02 FF 1D", "09 CD 45 00", callback)
        }
    }
}
