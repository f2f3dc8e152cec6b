/*
 * Boolean query built on GetBooleanCommand with no callback, passing fixed request and
 * expected-reply bytes.
 */
package com.mitevo.phoenix.commands;

public class GetAppRecordingEnabledCommand extends GetBooleanCommand {
    
    private static final String VALIDATION = "08 CC 25 01";
    private static final String CMD = "08 CC 25 00";
    
    public GetAppRecordingEnabledCommand() {
        super(null, CMD, VALIDATION);
    }
}
