/*
 * Reads one string from a reply starting at byte 3, with the length-prefix width chosen at
 * construction. Short mode decodes TextShort, whose field name ends in 1, so one length byte comes
 * first. Long mode decodes TextLong with a two-byte length: 00 03 61 62 63 gives "abc". Parse
 * failures come back wrapped in RuntimeException.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.utils.Communication;

public class GetStringCommand extends Command<String> {
    
    /**
     * Picks TextShort when true and TextLong when false.
     */
    private boolean isShortString;
    
    public GetStringCommand(Callback<String> callback, String CMD, String VALIDATION, boolean isShortString) {
        super(callback, CMD, VALIDATION);
        this.isShortString = isShortString;
    }
    
    @Override
    public String handleResponse(Communication.Response data) {
        try {
            return isShortString ? TextShort.getShortText(parseResponse(TextShort.class, data)) : TextLong.getLongText(parseResponse(TextLong.class, data));
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static class TextShort extends WolfprotResponse {
        @Override
        public int getStartIndex() {
            return 3;
        }
        
        private String _00text1;
        
        static String getShortText(TextShort data) {
            return data._00text1;
        }
    }
    
    public static class TextLong extends WolfprotResponse {
        @Override
        public int getStartIndex() {
            return 3;
        }
        
        private String _00text;
        
        static String getLongText(TextLong data) {
            return data._00text;
        }
    }
}
