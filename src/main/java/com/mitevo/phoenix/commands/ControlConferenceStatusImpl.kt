/*
 * Holds a conference status response made of a restriction flag, an output number and an
 * application id, and answers the access and running queries from them.
 */
package com.mitevo.phoenix.commands

import java.io.Serializable
import java.math.BigInteger

class ControlConferenceStatusImpl : WolfprotResponse(), Serializable, ConferenceStatus {
    private var _01windowRestricted = false
    private var _02output = 0
    private var _00appId: BigInteger = BigInteger.ZERO

    val appId: BigInteger
        get() = _00appId

    /**
     * Access needs an unrestricted window and an output of exactly 1; for example, an output of 2
     * denies access.
     */
    override fun hasAccess(): Boolean = !_01windowRestricted && _02output == 1

    /**
     * An id of zero means no conference is running.
     */
    override fun isConferenceRunning(): Boolean = _00appId != BigInteger.ZERO

    override fun getStartIndex(): Int = 7

    override fun getWindowNumber(): Int = 0
}
