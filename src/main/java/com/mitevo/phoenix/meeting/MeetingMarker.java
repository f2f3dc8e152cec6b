/*
 * Declares an abstract class with no members, usable only as a base type.
 */
package com.mitevo.phoenix.meeting;

public abstract class MeetingMarker {
}
