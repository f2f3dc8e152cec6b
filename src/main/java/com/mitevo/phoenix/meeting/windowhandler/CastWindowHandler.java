/*
 * Uses the cast block's name as this window's title and otherwise behaves as the base window
 * handler.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import com.mitevo.phoenix.commands.window.CastSpecificBlock;
import com.mitevo.phoenix.commands.window.Window;

public class CastWindowHandler extends WindowHandler {

    @Override
    protected String getDisplayTitle(Window w){
        // return the cast name as title
        CastSpecificBlock castSpecificBlock = ((CastSpecificBlock) w.getSpecificBlock());
        return castSpecificBlock.getName();
    }

}
