/*
 * Builds one window list from two queries run in turn on the same connection: prepare-list items
 * come first, then the items GetWindowsPerOutput(15) returns, each turned into a Window with
 * toWindow.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.utils.Communication

class GetComposerWindows(callback: Callback<List<Window>>? = null) : Command<List<Window>>(callback){
    override fun runCommand(communication: Communication): List<Window> {
        val result = ArrayList<Window>()
        //add Prepare List items
        GetPrepareList().runCommand(communication).mapTo(result) { it.toWindow() }
        //add Composer items
        GetWindowsPerOutput(15).runCommand(communication).mapTo(result) { it.toWindow() }

        return result
    }
}
