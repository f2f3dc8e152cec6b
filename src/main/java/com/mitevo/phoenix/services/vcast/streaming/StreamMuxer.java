/*
 * Declares an empty abstract class that contains no members at all.
 */
package com.mitevo.phoenix.services.vcast.streaming;

public abstract class StreamMuxer {
}
