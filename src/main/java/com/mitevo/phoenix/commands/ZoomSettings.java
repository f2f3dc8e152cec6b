package com.mitevo.phoenix.commands;

import java.io.Serializable;

/**
 * The payload of a ZoomSettings command response, which indicates what ZoomSettings the Device supports.
 */
public final class ZoomSettings extends WolfprotResponse implements Serializable {

    /**
     * Parsing starts at byte 5 of the response.
     */
    @Override
    public int getStartIndex() {
        return 5;
    }

    /**
     * Zoom implementation is supported.
     */
    private boolean _00masterSwitch;

    /**
     * Content streaming is enabled.
     */
    private boolean _01contentStreaming;

    /**
     * vApp support is enabled.
     */
    private boolean _02vapp;

    /**
     * Must be true to enable zoom local accounts.
     */
    private boolean _03localAccount;

    public final boolean isContentStreamingEnabled() {
        return _01contentStreaming;
    }

    public final boolean isLocalAccountEnabled() {
        return _03localAccount;
    }

    public final boolean isMasterSwitchEnabled() {
        return _00masterSwitch;
    }

    public final boolean isVAppEnabled() {
        return _02vapp;
    }

    @Override
    public String toString() {
        return "ZoomSettings(_00masterSwitch=" + _00masterSwitch + ", _01contentStreaming=" + _01contentStreaming
                + ", _02vapp=" + _02vapp + ", _03localAccount=" + _03localAccount + ")";
    }
}
