/*
 * Declares an abstract class with no members, state or behaviour.
 */
package com.mitevo.phoenix.fragments;

public abstract class AbstractEmptyFragment {
}
