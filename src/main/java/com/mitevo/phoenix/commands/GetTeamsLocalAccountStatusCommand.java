/*
 * Boolean query built on GetBooleanCommand with no callback, passing fixed bytes and the value 5.
 */
package com.mitevo.phoenix.commands;

public final class GetTeamsLocalAccountStatusCommand extends GetBooleanCommand {

    private static final String CMD = "08 CD 21 00";
    private static final String VALIDATION = "0C CD 21";

    public GetTeamsLocalAccountStatusCommand() {
        super(null, CMD, VALIDATION, 5);
    }

}
