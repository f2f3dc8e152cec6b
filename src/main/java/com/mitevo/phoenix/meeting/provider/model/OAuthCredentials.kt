/*
 * Stores the user, password and OAuth state for one OAuthFlavor as a single object under that
 * flavor's storage key. get loads the object and applies legacyFix to its auth. update loads, runs
 * the modifier and saves only when the modifier returns true.
 */
package com.mitevo.phoenix.meeting.provider.model

import android.content.Context
import com.mitevo.phoenix.meeting.provider.OAuthFlavor
import com.mitevo.phoenix.utils.ObjectStorage

class OAuthCredentials(var user: String?, var pass: String?) {
    var auth: OAuth? = null

    @Synchronized
    fun set(context: Context, flavor: OAuthFlavor) {
        ObjectStorage.save(context, this, flavor.storageKey)
    }

    companion object {
        /**
         * Synchronized on the companion, so concurrent update and delete calls run one at a time.
         * It returns null when nothing is stored, and returns the loaded object even when the
         * modifier declines to save.
         */
        @Synchronized
        fun update(context: Context, flavor: OAuthFlavor, modifier: (OAuthCredentials) -> Boolean): OAuthCredentials? {
            val credentials = get(context, flavor)
            if (credentials?.let { modifier(it) } == true)
                credentials?.set(context, flavor)
            return credentials
        }

        @Synchronized
        fun delete(context: Context, flavor: OAuthFlavor) {
            ObjectStorage.delete(context, flavor.storageKey)
        }

        fun get(context: Context, flavor: OAuthFlavor) =
                ObjectStorage.load(context, OAuthCredentials::class.java, flavor.storageKey)?.also { credentials ->
                    credentials.auth?.legacyFix()
                }
    }
}
