/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.mitevo.phoenix.commands;

public abstract class AbstractCommandBase {
}
