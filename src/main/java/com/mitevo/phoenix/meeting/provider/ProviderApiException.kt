package com.mitevo.phoenix.meeting.provider

import java.io.IOException

/** A provider API answered with a non-2xx status. */
class ProviderApiException(message: String, val statusCode: Int) : IOException(message)
