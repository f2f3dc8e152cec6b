/*
 * Decodes a conference reply from byte 4: a signed window-number byte, then a restriction boolean,
 * ordered by underscore names. Window -1 (0xFF) means no conference; access is the negation of the
 * restriction flag.
 */
package com.mitevo.phoenix.commands;

import java.io.Serializable;

public final class ConferenceStatusImpl extends WolfprotResponse implements Serializable,
                                                                     ConferenceStatus {
    private byte _00windowNumber;
    private boolean _01_windowRestricted;
    
    @Override
    public int getStartIndex() {
        return 4;
    }
    
    @Override
    public boolean isConferenceRunning() {
        return _00windowNumber != -1;
    }
    
    @Override
    public int getWindowNumber() {
        return _00windowNumber;
    }
    
    @Override
    public boolean hasAccess() {
        return !_01_windowRestricted;
    }
}
