/*
 * Reads presentation mode and timeout; the init block makes replies parse into PresentationMode.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.responses.CommonBlockResponse

class GetPresentationModeCommand : Command<GetPresentationModeCommand.PresentationMode>(null, "08 CB 38 00", "08 CB 38"){

    init{
        setResponseClass(PresentationMode::class.java)
    }


    class PresentationMode: CommonBlockResponse() {
        /**
         * Because it is lateinit, reading _01mode before it has been set throws.
         */
        lateinit var _01mode: Mode
            private set
        var _02timeout: Byte = 0
            private set

        enum class Mode {
            MEETING, LECTURE
        }
    }
}
