/*
 * Runs GetWindowsPerOutput(15) directly on the given connection and turns each item into a Window;
 * unlike GetComposerWindows it adds no prepare-list items.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.utils.Communication

class GetComposerWindowsPerOutput(callback: Callback<List<Window>>? = null) : Command<List<Window>>(callback){
    override fun runCommand(communication: Communication): List<Window> {
        val result = ArrayList<Window>()

        GetWindowsPerOutput(15).runCommand(communication).mapTo(result) { it.toWindow() }
        return result
    }
}
