/*
 * Requests the login level and returns only the enum. handleResponse decodes a LoginLevel and
 * pulls out its single field. No response class is set, and runCommand's call lands in this
 * override. The level byte picks the constant by position, from 0 NONE to 4 VIEWER, and 0xFF gives
 * null.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.responses.CommonBlockResponse;
import com.mitevo.phoenix.utils.Communication;

public class GetLoginLevel extends Command<GetLoginLevel.LOGIN_LEVEL> {
    
    public enum LOGIN_LEVEL {
        NONE,           //0
        USER,           //1
        ADMIN,          //2
        ANNOTATION,     //3
        VIEWER
    }
    
    private static final String VALIDATION = "08 CB 55";
    private static final String CMD = "08 CB 55 00";
    
    public GetLoginLevel(Callback<LOGIN_LEVEL> callback) {
        super(callback, CMD, VALIDATION);
    }
    
    @Override
    public LOGIN_LEVEL handleResponse(Communication.Response data) {
        try {
            // Reflection or parse failures come back wrapped in RuntimeException.
            return LoginLevel.getLoginLevel(super.parseResponse(LoginLevel.class, data));
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static class LoginLevel extends CommonBlockResponse {
        private LOGIN_LEVEL _01loginLevel;
        
        static LOGIN_LEVEL getLoginLevel(LoginLevel loginLevel) {
            return loginLevel._01loginLevel;
        }
    }
    
}
