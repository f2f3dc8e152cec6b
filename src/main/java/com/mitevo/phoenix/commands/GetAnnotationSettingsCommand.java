/*
 * Requests annotation settings for one window, writing the window index as one byte after the
 * fixed bytes, and decodes the reply into Settings. Its fields are read one byte each in
 * case-insensitive name order: _0status, _0tool, _1redo, _2undo, _3clear, _4numUsers.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

import java.io.Serializable;

public class GetAnnotationSettingsCommand extends Command<GetAnnotationSettingsCommand.Settings> {
    
    
    private static final String VALIDATION = "08 CB 95 05";
    private static final String CMD = "08 CB 95 01 %b";
    
    public GetAnnotationSettingsCommand(Window window, Callback<Settings> callback) {
        super(callback, CMD, VALIDATION, window.getIndex());
        setResponseClass(Settings.class);
    }
    
    public static class Settings extends WolfprotResponse implements Serializable {
        private AnnotationSettingsControl.TOOL _0tool;
        private byte _0status;
        private byte _1redo;
        private byte _2undo;
        private boolean _3clear;
        private byte _4numUsers;
    }
    
}
