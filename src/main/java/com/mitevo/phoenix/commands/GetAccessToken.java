/*
 * Requests an access token and decodes the reply into AccessToken. Its enum and 8-byte token
 * fields are read in underscore-name order, together with any underscore fields inherited from
 * CommonBlockResponse. The reply must start with the three validation bytes. AccessToken also
 * holds two values that are not in the reply: createdAt, which starts at construction time and can
 * be set, and a meeting title. isValid treats the token as usable for nine minutes after
 * createdAt. Static helpers turn a BigInteger or a hex string back into exactly eight big-endian
 * bytes.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.responses.CommonBlockResponse;

import java.math.BigInteger;

public class GetAccessToken extends Command<GetAccessToken.AccessToken> {
    
    private static final String VALIDATION = "08 CB 8A";
    private static final String CMD = "08 CB 8A 00";
    
    public GetAccessToken(Callback<GetAccessToken.AccessToken> callback) {
        super(callback, CMD, VALIDATION);
        setResponseClass(AccessToken.class);
    }
    
    public static class AccessToken extends CommonBlockResponse {
        
        /**
         * The ordinal equals the reply byte, so 2 gives ADMIN and 0xFF gives null.
         */
        public enum ACCESS_LEVEL {
            NONE,           //0
            
            USER,           //1
            ADMIN,          //2
            ANNOTATION      //3
        }
        
        /**
         * Has no underscore, so it is never read from the reply; newInstance during parsing sets
         * it to the parse time.
         */
        private long createdAt = System.currentTimeMillis();
        
        private String meetingTitle;
        
        private ACCESS_LEVEL _01accessLevel;
        private BigInteger _02token;
        
        public byte[] getAccessTokenAsBytes() {
            return getAccessTokenAsBytes(_02token);
        }
        
        /**
         * Short tokens get leading zero bytes: 0x1234 becomes 00 00 00 00 00 00 12 34.
         */
        public static byte[] getAccessTokenAsBytes(BigInteger token) {
            byte[] result = new byte[8];
            byte[] fromBigInteger = token.toByteArray();
            // A token with its top bit set has a ninth, leading sign byte, which is dropped.
            int n = Math.min(8, fromBigInteger.length);
            System.arraycopy(fromBigInteger, fromBigInteger.length - n, result, 8 - n, n);
            return result;
        }
        
        public static byte[] getAccessTokenAsBytes(String token) {
            // A string that is not valid hex throws NumberFormatException.
            return getAccessTokenAsBytes(new BigInteger(token, 16));
        }
        
        public ACCESS_LEVEL getAccessLevel() {
            return _01accessLevel;
        }
        
        public BigInteger getAccessToken() {
            return _02token;
        }
        
        public String getAccessTokenAsHex() {
            // Leading zeros are dropped, so the text can be shorter than 16 characters;
            // getAccessTokenAsBytes(String) restores the full width.
            return _02token.toString(16);
        }
        
        public long getCreatedAt() {
            return createdAt;
        }
        
        public String getMeetingTitle() {
            return meetingTitle;
        }
        
        public boolean isValid() {
            // 540000 ms from createdAt.
            final long VALID_FOR = 9 * 60 * 1000; // 9 min
            return System.currentTimeMillis() - createdAt < VALID_FOR;
        }
        
        /**
         * Not part of the wolfprot specification. Set when the token has been fetched. Used for
         * token validation.
         * @param createdAt time when the token has been fetched.
         */
        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }
        
        /**
         * Not part of the wolfprot specification.
         */
        public void setMeetingTitle(String meetingTitle) {
            this.meetingTitle = meetingTitle;
        }
    }
}
