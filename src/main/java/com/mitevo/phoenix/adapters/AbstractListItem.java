/*
 * Declares an empty abstract type with no members, fields or methods.
 */
package com.mitevo.phoenix.adapters;

public abstract class AbstractListItem {
}
