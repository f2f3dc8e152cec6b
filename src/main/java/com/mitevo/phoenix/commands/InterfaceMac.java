/*
 * Response block holding a window number byte and a MAC address byte array that starts out empty.
 */
package com.mitevo.phoenix.commands;

import java.io.Serializable;

public final class InterfaceMac extends WolfprotResponse implements Serializable {

    private byte _01windowNumber;

    private byte[] _00macAddress6 = new byte[0];

}
