/*
 * Queries the annotation PIN status and decodes the reply into AnnotationPinStatus, which is
 * registered as the response class at construction. Only the show flag is exposed; the stored PIN
 * value has no getter.
 */
package com.mitevo.phoenix.commands

class GetAnnotationPinStatus @JvmOverloads constructor(
    callback: Callback<GetAnnotationPinStatus.AnnotationPinStatus>? = null
) : Command<GetAnnotationPinStatus.AnnotationPinStatus>(callback, CMD, VALIDATION) {
    class AnnotationPinStatus : WolfprotResponse() {
        /**
         * Parsing of the reply starts at byte 4.
         */
        override fun getStartIndex(): Int = 4

        private var _01pin: Long = 0
        private var _00showPin = false
        fun showPin(): Boolean {
            return _00showPin
        }
    }

    init {
        setResponseClass(AnnotationPinStatus::class.java)
    }

    companion object {
        private const val CMD = "08 CB CE 00"
        private const val VALIDATION = "08 CB CE"
    }
}
