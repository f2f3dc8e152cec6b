package com.mitevo.phoenix.services.vcast.streaming

/**
 * A streaming failure with the kind of error the service reacts to.
 */
class StreamingException(val streamingError: StreamingError, cause: Throwable?, message: String) :
    Exception(message, cause)
