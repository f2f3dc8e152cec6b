/*
 * Reads the prepare list by parsing the reply into PrepareListContainer and keeping entries in
 * their original order; any parse failure is rethrown as RuntimeException.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.utils.Communication

class GetPrepareList(callback: Callback<List<PrepareListItem>>? = null) : Command<List<PrepareListItem>>(
    callback,
    "08 CD 63 00",
    "0c cd 63") {

    override fun handleResponse(response: Communication.Response?): List<PrepareListItem> {
        try {

            val result =  ArrayList<PrepareListItem>()

            for ( p in parseResponse(PrepareListContainer::class.java, response)._01prepareItems) {

                    // Entries of type NONE are dropped, so a list that holds only NONE entries
                    // comes back empty.
                    if (p._02type != Window.TYPE.NONE) {
                        result.add(p)
                    }
            }

            return result
        } catch (e: Exception) {
            throw RuntimeException(e) // should not happen
        }
    }
}
