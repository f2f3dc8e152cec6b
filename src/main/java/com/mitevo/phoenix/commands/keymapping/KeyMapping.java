package com.mitevo.phoenix.commands.keymapping;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.EventControl;
import com.mitevo.phoenix.commands.window.Window;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    
    public static class KeyMappingImpl {
        
        public List<Key> keys = new ArrayList<>();
        
        public int BACK;
        public int RETURN;
        public int CTRL;
        public int SHIFT;
        public int ALT;
        /**
         * Key codes are positions counted from 1 in add order. Every add and addCommand uses one
         * code, and a bare keyMapIndex++ leaves one code unassigned.
         */
        private int keyMapIndex = 1;
        
        /**
         * Keys are scanned in add order, and for each key the plain char is tried first, then the
         * shift char, then the alt char, so the first match wins. In en, '<' resolves to the plain
         * key at 43, never to shift with ','. A character that is not mapped gives an empty array.
         */
        public Command[] getCommand(Window window, char key) {
            for( Key k : keys ) {
                if( k.key == key ) {
                    return EventControl.Companion.keyHitAndRelease( window, k.keyCode );
                }else if( k.shiftModifier == key ) {
                    // The modifier is pressed first and released last, so the key is hit and
                    // released while the modifier is held.
                    return new Command[]{ 
                        EventControl.Companion.create( null, window, EventControl.ACTION.KEY_TIP, SHIFT ),
                        EventControl.Companion.create( null, window, EventControl.ACTION.KEY_HIT, k.keyCode ),
                        EventControl.Companion.create( null, window, EventControl.ACTION.KEY_RELEASE, k.keyCode ),
                        EventControl.Companion.create( null, window, EventControl.ACTION.KEY_RELEASE, SHIFT )
                    };
                }else if( k.altModifier == key ) {
                    return new Command[]{ 
                        EventControl.Companion.create( null, window, EventControl.ACTION.KEY_TIP, ALT ),
                        EventControl.Companion.create( null, window, EventControl.ACTION.KEY_HIT, k.keyCode ),
                        EventControl.Companion.create( null, window, EventControl.ACTION.KEY_RELEASE, k.keyCode ),
                        EventControl.Companion.create( null, window, EventControl.ACTION.KEY_RELEASE, ALT )
                    };
                }
            }
            return new Command[]{};
        }
        
        private void add( char key ) {
            keys.add( new Key( keyMapIndex, key ) );
            keyMapIndex++;
        }
        
        private void add( char key, char keyModifierShift ) {
            keys.add( new Key( keyMapIndex, key, keyModifierShift ) );
            keyMapIndex++;
        }
        
        private void add( char key, char keyModifierShift, char keyModifierLayer2 ) {
            keys.add( new Key( keyMapIndex, key, keyModifierShift, keyModifierLayer2 ) );
            keyMapIndex++;
        }
        
        // Reserves the next key code for a control key and returns it
        private int addCommand() {
            // Returns the current index and then advances it, so a control key takes the next free
            // code just like a printable key. After '´' gets 13, BACK gets 14 and the index moves
            // on to 15.
            return ++keyMapIndex-1;
        }
    }
    
    public static class Key {
        
        int keyCode;
        char key;
        char shiftModifier;
        char altModifier;
        char ctrlModifier;
        
        public Key(int keyCode, char key) {
            this.keyCode = keyCode;
            this.key = key;
        }
        
        public Key(int keyCode, char key, char shiftModifier) {
            this.keyCode = keyCode;
            this.key = key;
            this.shiftModifier = shiftModifier;
        }
        
        public Key(int keyCode, char key, char shiftModifier, char altModifier) {
            this.keyCode = keyCode;
            this.key = key;
            this.shiftModifier = shiftModifier;
            this.altModifier = altModifier;
        }
        
        public Key(int keyCode, char key, char shiftModifier, char altModifier, char ctrlModifier) {
            this.keyCode = keyCode;
            this.key = key;
            this.shiftModifier = shiftModifier;
            this.altModifier = altModifier;
            this.ctrlModifier = ctrlModifier;
        }
        
        public int getKeyCode() {
            return keyCode;
        }
        
        @Override
        public int hashCode() {
            return keyCode;
        }
        
    }
    
    public static KeyMappingImpl de = new KeyMappingImpl();
    static {
        
        de.add( '^', '°', '′' );
        de.add( '1', '!', '¹' );
        de.add( '2', '\"', '²' );
        de.add( '3', '§', '³' );
        de.add( '4', '$', '¼' );
        de.add( '5', '%', '½' );
        de.add( '6', '&', '¬' );
        de.add( '7', '/', '{' );
        de.add( '8', '(', '[' );
        de.add( '9', ')', ']' );
        de.add( '0', '=', '}' );
        de.add( 'ß', '?', '\\' );
        de.add( '´', '`', '¸' );
        de.BACK = de.addCommand();
        // The skipped codes keep both layouts aligned: BACK is 14, RETURN is 28 and SHIFT is 42 in
        // both de and en.
        de.keyMapIndex++;

        de.add( 'q', 'Q', '@' );
        de.add( 'w', 'W', 'ł' );
        de.add( 'e', 'E', '€' );
        de.add( 'r', 'R', '¶' );
        de.add( 't', 'T', 'ŧ' );
        de.add( 'z', 'Z', '←' );
        de.add( 'u', 'U', '↓' );
        de.add( 'i', 'I', '→' );
        de.add( 'o', 'O', 'ø' );
        de.add( 'p', 'P', 'þ' );
        de.add( 'ü', 'Ü', '¨' );
        de.add( '+', '*', '~' );
        de.RETURN = de.addCommand();
        de.keyMapIndex++;

        de.add( 'a', 'A', 'æ' );
        de.add( 's', 'S', 'ſ' );
        de.add( 'd', 'D', 'ð' );
        de.add( 'f', 'F', 'đ' );
        de.add( 'g', 'G', 'ŋ' );
        de.add( 'h', 'H', 'ħ' );
        de.add( 'j', 'J' );
        de.add( 'k', 'K', 'ĸ' );
        de.add( 'l', 'L', 'ł' );
        de.add( 'ö', 'Ö', '˝' );
        de.add( 'ä', 'Ä' );
        de.keyMapIndex++;
        
        de.SHIFT = de.addCommand();
        de.add( '#', '\'', '’' );
        de.add( 'y', 'Y', '»' );
        de.add( 'x', 'X', '«' );
        de.add( 'c', 'C', '¢' );
        de.add( 'v', 'V', '„' );
        de.add( 'b', 'B', '“' );
        de.add( 'n', 'N', '”' );
        de.add( 'm', 'M', 'µ' );
        de.add( ',', ';', '·' );
        de.add( '.', ':', '…' );
        de.add( '-', '_', '–' );
        // Here CTRL gets 54, then two codes are skipped and space gets 57; in en CTRL is 55.
        de.CTRL = de.addCommand();
        de.keyMapIndex++;
        de.keyMapIndex++;
        
        de.add( ' ' );
        // ALT is a fixed code instead of one reserved by addCommand, and it lies outside the
        // sequence, which ends with space at 57.
        de.ALT = 84;
        
    }
    
    public static KeyMappingImpl en = new KeyMappingImpl();
    static {
        
        en.add( '`', '~' );
        en.add( '1', '!' );
        en.add( '2', '@' );
        en.add( '3', '#' );
        en.add( '4', '$' );
        en.add( '5', '%' );
        en.add( '6', '^' );
        en.add( '7', '&' );
        en.add( '8', '*' );
        en.add( '9', '(' );
        en.add( '0', ')' );
        en.add( '-', '_' );
        en.add( '=', '+' );
        en.BACK = en.addCommand();
        en.keyMapIndex++;

        en.add( 'q', 'Q' );
        en.add( 'w', 'W' );
        en.add( 'e', 'E' );
        en.add( 'r', 'R' );
        en.add( 't', 'T' );
        en.add( 'y', 'Y' );
        en.add( 'u', 'U' );
        en.add( 'i', 'I' );
        en.add( 'o', 'O' );
        en.add( 'p', 'P' );
        en.add( '[', '{' );
        en.add( ']', '}' );
        en.RETURN = en.addCommand();
        en.keyMapIndex++;

        en.add( 'a', 'A' );
        en.add( 's', 'S' );
        en.add( 'd', 'D' );
        en.add( 'f', 'F' );
        en.add( 'g', 'G' );
        en.add( 'h', 'H' );
        en.add( 'j', 'J' );
        en.add( 'k', 'K' );
        en.add( 'l', 'L' );
        en.add( ';', ':' );
        en.add( '\'', '"' );
        en.add( '\\', '|' );
        en.SHIFT = en.addCommand();

        en.add( '<', '>' );
        en.add( 'z', 'Z' );
        en.add( 'x', 'X' );
        en.add( 'c', 'C' );
        en.add( 'v', 'V' );
        en.add( 'b', 'B' );
        en.add( 'n', 'N' );
        en.add( 'm', 'M' );
        en.add( ',', '<' );
        en.add( '.', '>' );
        en.add( '/', '?' );
        
        en.keyMapIndex++;
        
        // One skipped code after '/' at 53 gives CTRL 55, ALT 56 and space 57.
        en.CTRL = en.addCommand();
        en.ALT = en.addCommand();
        
        en.add( ' ' );
        en.keyMapIndex++;
    }
    
    
    
}
