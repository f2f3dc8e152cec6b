/*
 * Asks whether the screen-share window is shown, as a boolean reply.
 */
package com.mitevo.phoenix.commands

class GetScreenShareWindowIsShownCommand @JvmOverloads constructor(
    callback: Callback<Boolean>? = null
): GetBooleanCommand(callback, "08 CD 18 00", "08 CD 18 01")
