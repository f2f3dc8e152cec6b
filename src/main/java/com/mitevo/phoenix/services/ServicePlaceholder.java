/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.mitevo.phoenix.services;

public abstract class ServicePlaceholder {}
