/*
 * Requests mirroring status and decodes a boolean, then a two-byte signed int, after any inherited
 * underscore fields. The enabled flag starts true on a new instance, but parsing its byte replaces
 * it.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.responses.CommonBlockResponse;

public final class GetMirroringStatusCommand extends Command<GetMirroringStatusCommand.MirroringStatus> {
    
    public GetMirroringStatusCommand() {
        super(null, "08 CB 3B 00", "08 CB 3B");
        setResponseClass(MirroringStatus.class);
    }
    
    public static final class MirroringStatus extends CommonBlockResponse {
        
        private boolean _01enabled = true;
        private int _02timeleft;
        
        public final boolean get_01enabled() {
            return _01enabled;
        }
    
        @SuppressWarnings("unused")
        public final int get_02timeleft() {
            return _02timeleft;
        }
    }
}
