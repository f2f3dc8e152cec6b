/*
 * Supplies default parsing hooks for response payloads: start at byte 0, keep the read count as
 * is, never stop early, and throw from getType. VisualizerStatus and ZoomSettings move the start
 * index to 4 and 5.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.utils.Communication;

import java.lang.reflect.Field;

public abstract class WolfprotResponse {
    /**
     * @return index of the first byte to parse
     */
    public int getStartIndex() {
        return 0;
    }


    public int finalize(int bytesRead, int startIndex) {
        return bytesRead;
    }

    public boolean continueParsing(Field field, int bytesRead, int bytesLeft) {
         return true;
    }

    public Class<? extends WolfprotResponse> getType(String filename, Communication.Response response, int index) {
        throw new RuntimeException("Type not implemented…");
    }
}
