package com.mitevo.phoenix.commands

class ReadBrowserCookiesCommand(
    value: Int,
    cmd: Callback<Cookies>? = null
) : Command<Cookies>(
    cmd,
    "08 CD 3D 01 %b",
    "0A 01 CD 3D %s2",
    value
) {
    init {
        // Response bytes are parsed into a Cookies instance.
        setResponseClass(Cookies::class.java)
    }

    @Throws(WolfprotException::class)
    override fun validateAndGetLeftToReadBytes(
        command: ByteArray,
        response: ByteArray,
        bytesRead: Int,
    ): Long {
        // E.g. a stored length of 100 with 20 bytes read leaves 100 + 8 - 20 = 88 bytes.
        super.validateAndGetLeftToReadBytes(command, response, bytesRead).also {
            // Payload length is stored big-endian in bytes 4 to 7, after an 8 byte header
            return ((response[4].toInt() shl 24) or
                    (response[5].toInt() shl 16) or
                    (response[6].toInt() shl 8) or
                    (response[7].toInt() and 0xFF)) + 8L - bytesRead
        }
    }
}
