/*
 * IOException subtype with no added state, so handlers for IOException also catch it.
 */
package com.mitevo.phoenix.commands;

import java.io.IOException;

public class PowerSavingException extends IOException {
}
