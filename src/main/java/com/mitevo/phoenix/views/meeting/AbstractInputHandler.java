/*
 * Declares an empty abstract base type with no members and no behavior.
 */
package com.mitevo.phoenix.views.meeting;

public abstract class AbstractInputHandler {}
