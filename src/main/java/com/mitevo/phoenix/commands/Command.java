/*
 * Builds request bytes from a space-separated hex template, sends them through a Communication and
 * decodes the reply into a response object by reflection. The constructor parses the request and
 * an optional expected-reply prefix once. runCommand passes both the bytes and the command itself
 * to sendCommand, then hands the reply to handleResponse. Decoding walks every field whose name
 * starts with an underscore, sorted case-insensitively by name, so the name prefixes fix the wire
 * order. fieldCache holds that sorted list per response class for all instances, and
 * setResponseClass must be called for the default handleResponse to return anything but null.
 */
package com.mitevo.phoenix.commands;

import android.util.Pair;

import com.mitevo.phoenix.devicediscovery.DeviceCloser;
import com.mitevo.phoenix.utils.Communication;
import com.mitevo.phoenix.utils.KotlinUtilsKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

/**
 * E is the type handed back by runCommand and handleResponse.
 */
public abstract class Command<E> {
    
    /**
     * Result sink stored by the constructors and setCallback and returned by getCallback.
     */
    public interface Callback<E> {
        void onResult(E result);
        
        void onError(Exception e);
    }
    
    /**
     * No-op implementation, so a caller can override just the method it needs.
     */
    public static class SimpleCallback<E> implements Callback<E> {
        
        @Override
        public void onResult(E result) {
        }
        
        @Override
        public void onError(Exception e) {
        }
    }
    
    
    /**
     * When true, runCommand logs each request with its response.
     */
    private boolean debug = false;
    
    /**
     * Maps a response class to its sorted, accessible underscore fields. The map is synchronized
     * so parses on several threads can share it; two threads may both build a list, and the later
     * put replaces an identical one.
     */
    private final static Map<Class<?>, Field[]> fieldCache = Collections.synchronizedMap(new HashMap<>());
    
    private Callback<E> callback = null;
    
    /**
     * Recursing into superclasses lets inherited underscore fields (for example those of a base
     * response class) join the list. The order collected here does not matter, because the caller
     * sorts afterwards.
     */
    private void collectFields(Class<?> clazz, List<Field> fields) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.getName().startsWith("_")) {
                fields.add(field);
            }
        }
        
        if (clazz.getSuperclass() != null) {
            collectFields(clazz.getSuperclass(), fields);
        }
    }
    
    /**
     * Expected prefix of the reply; null means the reply is checked through its encoded length and
     * error bits instead.
     */
    private final byte[] validation;
    
    /**
     * Request bytes sent by runCommand; null for commands built with the protected constructors.
     */
    private final byte[] cmd;
    
    /**
     * Both byte arrays stay null; used by commands that run other commands.
     */
    protected Command() {
        validation = cmd = null;
    }
    
    /**
     * For commands that run other commands; the callback still receives the result.
     */
    protected Command(Callback<E> callback) {
        this();
        this.callback = callback;
    }
    
    /**
     * A length of -1 means no cap other than the array size and the 100-byte limit.
     */
    public static String formatCommand(byte[] cmd) {
        return formatCommand(cmd, -1);
    }
    
    /**
     * variableData fills the %-tokens of cmd in order. The validation string gets no data, so any
     * %-token in it writes nothing. Example: "08 CB 95 01 %b" with the value 2 gives 08 CB 95 01
     * 02.
     */
    public Command(Callback<E> callback, String cmd, String validation, Object... variableData) {
        this.callback = callback;
        this.cmd = parseCmd(cmd, variableData);
        if (validation != null) {
            this.validation = parseCmd(validation);
        }
        else {
            this.validation = null;
        }
    }
    
    public Callback<E> getCallback() {
        return callback;
    }
    
    public void setCallback(Callback<E> callback) {
        this.callback = callback;
    }
    
    // Space separated hex bytes; %-tokens are filled from variableData in order
    private byte[] parseCmd(String cmd, Object... variableData) {
        // Token forms: %bo is a boolean as 1 or 0; %ba is raw bytes; %b is one byte; %d is two
        // big-endian bytes; %l is four; %s1 and %s2 are a string behind a 1- or 2-byte length; %s
        // is a bare string; %pcN reserves N bytes. The longer prefixes are tested before the
        // shorter ones (%bo and %ba before %b, %s1 and %s2 before %s), which keeps them from being
        // taken as the shorter form.
        ByteArrayOutputStream baos = null;
        byte[] bytesReturn;
        try {
            baos = new ByteArrayOutputStream();
            String[] cmdArray = cmd.split(" ");
            int dynamicIdx = 0;
            
            // Position and width of the %pc placeholder. A position of 0 is read as having no
            // placeholder.
            int countPutHere = 0;
            int countLen = 0;
            for (String item : cmdArray) {
                // A %-token other than %pc with no value left in variableData writes nothing.
                if (item.startsWith("%")) {
                    // %pc is handled even when no value is left, and it never consumes one,
                    // because its branch skips dynamicIdx++.
                    if (dynamicIdx < variableData.length || item.startsWith("%pc")) {
                        Object var = dynamicIdx < variableData.length ? variableData[dynamicIdx] : null;
                        if (item.startsWith("%bo")) {
                            baos.write(((Boolean) var) ? ((byte) 1) : ((byte) 0));
                        }
                        else if (item.startsWith("%ba")) {
                            byte[] data = (byte[]) var;
                            baos.write(data, 0, data.length);
                        }
                        else if (item.startsWith("%b")) {
                            // The cast keeps the low 8 bits, so 300 is written as 0x2C.
                            baos.write((byte) toInt(var));
                        }
                        else if (item.startsWith("%d")) {
                            // Big-endian 16 bits: 0x1234 becomes 12 34.
                            baos.write(((byte) (toInt(var) >> 8)));
                            baos.write(((byte) (toInt(var) & 0xFF)));
                        }
                        else if (item.startsWith("%l")) {
                            baos.write(((byte) (toInt(var) >> 24)));
                            baos.write(((byte) (toInt(var) >> 16)));
                            baos.write(((byte) (toInt(var) >> 8)));
                            baos.write(((byte) (toInt(var) & 0xFF)));
                        }
                        else if (item.startsWith("%s1")) {
                            byte[] data = ((String) var).getBytes();
                            baos.write((byte) data.length);
                            baos.write(data, 0, data.length);
                        }
                        else if (item.startsWith("%s2")) {
                            byte[] data = ((String) var).getBytes();
                            baos.write(((byte) (toInt(data.length) >> 8)));
                            baos.write(((byte) (toInt(data.length) & 0xFF)));
                            baos.write(data, 0, data.length);
                        }
                        else if (item.startsWith("%s")) {
                            byte[] data = ((String) var).getBytes();
                            baos.write(data, 0, data.length);
                        }
                        else if (item.startsWith("%pc")) {
                            countPutHere = baos.size();
                            // The width is the single digit after %pc, so %pc2 reserves two bytes.
                            countLen = Integer.parseInt(String.valueOf(item.charAt(3)));
                            for (int i = 0; i < countLen; i++) {
                                baos.write(0x00);
                            }
                            continue;
                        }
                        dynamicIdx++;
                    }
                }
                else {
                    // A literal token is parsed as hex, and write keeps its low 8 bits.
                    baos.write(Integer.parseInt(item, 16));
                }
            }
            
            bytesReturn = baos.toByteArray();
            
            // Backfills the placeholder with the count of bytes after it, big-endian. Example: "01
            // %pc2 AA BB CC" builds 01 00 00 AA BB CC; with position 1 and width 2, length = 6 - 3
            // = 3, giving 01 00 03 AA BB CC.
            if (countPutHere != 0) {
                long length = bytesReturn.length - (countPutHere + countLen);
                for (int i = 0; i < countLen; i++) {
                    bytesReturn[countPutHere + i] = (byte) (length >> (8 * (countLen - 1 - i)));
                }
            }
        }
        finally {
            DeviceCloser.closeQuietly(baos);
        }
        
        
        return bytesReturn;
    }
    
    /**
     * Integer and Byte are returned as they are, and a Byte is sign-extended, so 0xFF gives -1.
     * Any other object is cast to Long, so a Short throws ClassCastException and null throws
     * NullPointerException.
     */
    private int toInt(Object data) {
        if (data instanceof Integer) {
            return ((int) data);
        }
        else if (data instanceof Byte) {
            return ((byte) data);
        }
        else {
            return (int) ((long) data);
        }
    }
    
    /**
     * Signed single byte: 0xFF gives -1.
     */
    protected int fromByte(byte[] data, int from) {
        return (int) fromByte(data, from, 1);
    }
    
    /**
     * Reads length bytes as big-endian two's complement: {0x01,0x00} gives 256 and {0xFF,0xFE}
     * gives -2. Past 8 bytes, longValue keeps only the low 64 bits.
     */
    protected long fromByte(byte[] data, int from, int length) {
        byte[] bytes = Arrays.copyOfRange(data, from, length + from);
        BigInteger bi = new BigInteger(bytes);
        return bi.longValue();
    }
    
    /**
     * The length is not used. The reply is decoded with responseClass, or null is returned if none
     * is set. Reflection failures are wrapped in RuntimeException.
     */
    public E handleResponse(int length, Communication.Response data) {
        if (responseClass != null) {
            try {
                return (E) parseResponse(responseClass, data);
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }
    
    /**
     * Subclasses override this to return something other than a response object. Both branches end
     * up with the same responseClass decoding.
     */
    public E handleResponse(Communication.Response data) {
        if (validation == null) {
            return handleResponse(KotlinUtilsKt.getEncodedLength(data.data), data);
        }
        else {
            if (responseClass != null) {
                try {
                    return (E) parseResponse(responseClass, data);
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return null;
        }
    }
    
    <F extends WolfprotResponse> F parseResponse(Class<F> resultClass, Communication.Response data) throws IllegalAccessException, InstantiationException {
        // Parses from offset 0 and drops the end index.
        return parseResponse(resultClass, data, 0).second;
    }
    
    /**
     * Creates the instance through its no-arg constructor, then reads each field at idx with a
     * width set by its type. idx ends each branch on the last byte the field used, and the shared
     * idx++ moves past it, hence the "+= n - 1" steps. Nested parses set idx themselves and
     * continue. The result pairs the index from finalize with the object.
     */
    private <F extends WolfprotResponse> Pair<Integer, F> parseResponse(Class<F> resultClass, Communication.Response data, int offset) throws IllegalAccessException, InstantiationException {
        F result = resultClass.newInstance();
        
        Field[] fields = fieldCache.get(resultClass);
        if (fields == null) {
            List<Field> fieldList = new ArrayList<>();
            collectFields(resultClass, fieldList);
            // Case-insensitive name order is the wire order: _00windowNumber comes before
            // _01_windowRestricted, and _0status before _0tool.
            Collections.sort(fieldList, (o1, o2) -> {
                String name1 = o1.getName();
                String name2 = o2.getName();
                return name1.compareToIgnoreCase(name2);
            });
            fields = fieldList.toArray(new Field[0]);
            for (Field field : fields) {
                // Lets the private fields of response classes be written.
                field.setAccessible(true);
            }
            fieldCache.put(resultClass, fields);
        }
        // getStartIndex skips the reply header (4 in ConferenceStatusImpl); offset places a nested
        // object inside the reply.
        int start = result.getStartIndex() + offset;
        int idx = start;
        for (Field field : fields) {
            // The response can stop parsing early based on the start and the current position.
            if (result.continueParsing(field, start, idx) == false) {
                break;
            }
            
            try {
                if (field.getType() == int.class) {
                    // Two bytes big-endian; the high byte is sign-extended, so FF 00 gives -256.
                    // Together with the idx++ below, this consumes two bytes.
                    field.set(result, (data.data[idx] << 8) | (data.data[idx + 1] & 0xFF));
                    idx++;
                }
                else if (field.getType() == byte.class) {
                    field.set(result, data.data[idx]);
                }
                else if (field.getType() == boolean.class) {
                    // Only exactly 0x01 is true; any other value is false.
                    field.set(result, data.data[idx] == 0x01);
                }
                else if (field.getType().isEnum()) {
                    try {
                        // 0xFF gives null; any other byte is the enum ordinal, so 2 picks the
                        // third constant. A byte outside the constants is logged, and the field
                        // keeps its default.
                        if (data.data[idx] == (byte) 0xFF) {
                            field.set(result, null);
                        }
                        else {
                            field.set(result, field.getType().getEnumConstants()[data.data[idx]]);
                        }
                    }
                    catch (IndexOutOfBoundsException ignored) {
                        Logger.logException(ignored, "Failed with parameter: %s on class: %s", field.getName(), result.getClass().getSimpleName());
                    }
                }
                else if (field.getType() == BigInteger.class) {
                    // Eight bytes read as unsigned, because the leading 0x00 keeps the value
                    // positive. idx += 7 plus the final idx++ consumes eight bytes.
                    field.set(result, new BigInteger(new byte[] { 0x00, data.data[idx], data.data[idx + 1], data.data[idx + 2], data.data[idx + 3], data.data[idx + 4], data.data[idx + 5], data.data[idx + 6], data.data[idx + 7] }));
                    idx += 7;
                }
                else if (field.getType() == long.class) {
                    // Four bytes read as unsigned, so FF FF FF FF gives 4294967295.
                    field.set(result, new BigInteger(new byte[] { 0x00, data.data[idx], data.data[idx + 1], data.data[idx + 2], data.data[idx + 3] }).longValue());
                    idx += 3;
                }
                else if (field.getType() == byte[].class) {
                    // The byte count comes from the digits that end the field name, so a name
                    // ending in 6 copies 6 bytes. A name without trailing digits is skipped and
                    // consumes nothing.
                    String fieldName = field.getName();
                    Pattern p = Pattern.compile(".*?([0-9]+)$+");
                    Matcher m = p.matcher(fieldName);
                    int length = 0;
                    if (m.find()) {
                        length = Integer.parseInt(m.group(1));
                        byte[] buffer = new byte[length];
                        System.arraycopy(data.data, idx, buffer, 0, length);
                        field.set(result, buffer);
                    }
                    else {
                        continue;
                    }
                    idx += length - 1;
                }
                else if (field.getType().isArray()) {
                    List<WolfprotResponse> objects = new ArrayList<>();
                    // Parses elements of the component type one after another until idx reaches
                    // data.length - 1. An array field therefore takes the rest of the reply, and
                    // each element starts at the index returned by the previous one.
                    while (idx < data.length - 1) {
                        Class<?> clazz = field.getType().getComponentType();
                        Pair<Integer, ?> innerPair = parseResponse((Class<WolfprotResponse>) clazz, data, idx);
                        idx = innerPair.first;
                        objects.add(((WolfprotResponse) innerPair.second));
                    }
                    field.set(result, objects.toArray((Object[]) Array.newInstance(field.getType().getComponentType(), 0)));
                    continue;
                }
                else if (field.getType() == String.class) {
                    String fieldName = field.getName();
                    int stringLength = 0;
                    
                    // The last character of the name picks the length prefix: "1" is one unsigned
                    // byte, "4" is four bytes, anything else is two unsigned bytes. The text is
                    // then decoded with the platform default charset.
                    if (fieldName.endsWith("1")) {
                        stringLength = data.data[idx] & 0xFF;
                        idx++;
                    }
                    else if (fieldName.endsWith("4")) {
                        stringLength = (data.data[idx] << 24) | (data.data[idx + 1] << 16) | (data.data[idx + 2] << 8) | (data.data[idx + 3] & 0xFF);
                        idx += 4;
                    }
                    else {
                        stringLength = ((data.data[idx] & 0xFF) << 8) | (data.data[idx + 1] & 0xFF);
                        idx += 2;
                    }
                    
                    field.set(result, new String(data.data, idx, stringLength));
                    idx += stringLength - 1;
                }
                else if (field.getType() == WolfprotResponse.class) {
                    // A field declared as the base type gets its concrete class at runtime from
                    // getType, which is given the name and the current position.
                    Pair<Integer, ?> innerPair = parseResponse(result.getType(field.getName(), data, idx), data, idx);
                    field.set(result, innerPair.second);
                    idx = innerPair.first;
                    continue;
                }
                else if (WolfprotResponse.class.isAssignableFrom(field.getType())) {
                    // A field typed as a specific response subclass is parsed recursively as that
                    // class.
                    Pair<Integer, ?> pair = parseResponse((Class<WolfprotResponse>) field.getType(), data, idx);
                    field.set(result, pair.second);
                    idx = pair.first;
                    continue;
                }
                else {
                    // Fields of any other type are skipped without consuming bytes.
                    continue;
                }
                idx++;
            }
            catch (Exception e) {
                // A failure on one field, such as reading past the end, is logged, and the loop
                // goes on to the next field.
                Logger.logException(e, "Failed with parameter: %s on class: %s", field.getName(), result.getClass().getSimpleName());
            }
        }
        
        // finalize turns the end position into the index returned to a caller that is parsing a
        // nested object.
        Integer idxRet = result.finalize(idx, start);
        
        return new Pair<>(idxRet, result);
    }
    
    /**
     * Prints at most 100 bytes, and at most length bytes when length is not -1, as comma-separated
     * uppercase hex: {0x08,0xCB} gives [0x08,0xCB]. An empty result gives [].
     */
    public static String formatCommand(byte[] cmd, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; (length == -1 || i < length); i++) {
            if (i >= cmd.length || i >= 100) {
                break;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("0x");
            sb.append(String.format("%02x", cmd[i]).toUpperCase());
        }
        
        if (sb.length() == 0) {
            return "[]";
        }
        return "[" + sb.toString() + "]";
    }
    
    /**
     * Prefix match on the reply. Expects validation to be non-null, which
     * validateAndGetLeftToReadBytes ensures. A null or shorter reply fails.
     */
    protected boolean validate(byte[] data) {
        if (data != null && data.length >= validation.length) {
            for (int i = 0; i < validation.length; i++) {
                if (validation[i] != data[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Without validation, the reply is treated as an error when hasBit7 holds. Its code is the low
     * nibble of byte 3 if hasBit3 also holds, else of byte 2; a code without a constant gives
     * NoError. Otherwise the result is encoded
     * length plus decoded value minus len already read. With validation, the result is 0 on a
     * prefix match; a mismatch throws.
     */
    public long validateAndGetLeftToReadBytes(byte[] cmd, byte[] data, int len) throws WolfprotException {
        if (this.validation == null) {
            if (KotlinUtilsKt.hasBit7(data)) {
                String msg = "[" + getClass().getSimpleName() + "] Input validation for " + formatCommand(cmd) + " failed. -> " + formatCommand(data, len);
                
                int size = KotlinUtilsKt.hasBit3(data) ? 3 : 2;
                int code = data[size] & 0x0F;
                WolfprotException.ERROR[] errors = WolfprotException.ERROR.values();
                throw new WolfprotException(code < errors.length ? errors[code] : WolfprotException.ERROR.NoError, msg);
            }
            return (KotlinUtilsKt.getEncodedLength(data) + KotlinUtilsKt.decodeValue(data)) - len;
        }
        else {
            if (validate(data)) {
                return 0;
            }
            throw new WolfprotException(data, "[" + getClass().getSimpleName() + "] Input validation for " + formatCommand(cmd) + " failed. Expected: " + formatCommand(this.validation) + " -> " + formatCommand(data, len));
        }
    }
    
    /**
     * With a shared response buffer, the command synchronizes on communication so only one command
     * at a time uses that buffer. Otherwise it takes its own buffer and returns it in finally,
     * even on failure. Every exception is rethrown unchanged, checked ones included, after
     * IOException and WolfprotException are logged.
     */
    public E runCommand(Communication communication) {
        try {
            
            if (communication.hasSharedResponse()) {
                synchronized (communication) {
                    Communication.Response resData = communication.sendCommand(this.cmd, this, communication.getSharedResponse());
                    if (debug) {
                        Logger.log("[%s] Request: %s, Response: %s", getClass().getSimpleName(), formatCommand(this.cmd), formatCommand(resData.data, resData.length));
                    }
                    return handleResponse(resData);
                }
            }
            else {
                Communication.Response buffer = communication.obtainResponse();
                try {
                    Communication.Response resData = communication.sendCommand(this.cmd, this, buffer);
                    if (debug) {
                        Logger.log("[%s] Request: %s, Response: %s", getClass().getSimpleName(), formatCommand(this.cmd), formatCommand(resData.data, resData.length));
                    }
                    return handleResponse(resData);
                }
                finally {
                    communication.recycleResponse(buffer);
                }
            }
        }
        catch (Exception e) {
            if (e instanceof IOException || e instanceof WolfprotException) {
                Logger.log("[%s] Request: %s, Response: [Exception]", getClass().getSimpleName(), formatCommand(this.cmd));
            }
            // sneakyThrow never returns; the throw only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Returns this so the call can be chained.
     */
    public Command<E> setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
    
    /**
     * Null makes the default handleResponse return null.
     */
    private Class<WolfprotResponse> responseClass;
    
    public void setResponseClass(Class<? extends WolfprotResponse> responseClass) {
        this.responseClass = ((Class<WolfprotResponse>) responseClass);
    }
    
    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
