/*
 * Requests an interface MAC reply with no callback and decodes it with the InterfaceMac response
 * class.
 */
package com.mitevo.phoenix.commands;

public final class GetInterfaceMac extends Command<InterfaceMac> {
    
    private static final String CMD = "08 CC B1 00";
    private static final String VALIDATION = "08 CCB1 07";
    
    
    public GetInterfaceMac() {
        super(null, CMD, VALIDATION);
        setResponseClass(InterfaceMac.class);
    }
}
