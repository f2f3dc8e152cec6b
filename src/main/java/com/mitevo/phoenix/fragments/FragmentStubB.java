/*
 * Declares a second abstract base type, equally empty, with nothing inherited or defined.
 */
package com.mitevo.phoenix.fragments;

public abstract class FragmentStubB {
}
