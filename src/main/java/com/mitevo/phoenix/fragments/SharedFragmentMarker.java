/*
 * Empty abstract class that declares no fields or methods of its own.
 */
package com.mitevo.phoenix.fragments;

public abstract class SharedFragmentMarker {
}
