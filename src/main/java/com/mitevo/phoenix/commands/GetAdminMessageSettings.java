/*
 * Boolean query built on GetBooleanCommand with no callback, passing fixed request and
 * expected-reply bytes.
 */
package com.mitevo.phoenix.commands;

public final class GetAdminMessageSettings extends GetBooleanCommand {
    
    private static final String CMD = "08 CD 2E 00";
    private static final String VALIDATION = "08 CD 2E 01";
    
    
    public GetAdminMessageSettings() {
        super(null, CMD, VALIDATION);
    }
    
}
