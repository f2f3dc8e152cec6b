package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.responses.CommonBlockResponse

class GetPresentationModeCommand : Command<GetPresentationModeCommand.PresentationMode>(cmd =  "08 CB 38 00",responseValidation = "08 CB 38"){

    init{
        // Block parsing fills PresentationMode. Reading _01mode before it is set throws, because
        // it is lateinit.
        responseClass = PresentationMode::class.java
    }


    class PresentationMode: CommonBlockResponse() {
        lateinit var _01mode: Mode
            private set
        var _02timeout: Byte = 0
            private set

        enum class Mode {
            MEETING, LECTURE
        }
    }
}
