/*
 * Kinds of password: a local one or a PIN.
 */
package com.mitevo.phoenix.commands;

public enum PasswordType {
  LOCAL, PIN
}
