// Stand-in for the Flutter engine's standard codec (the engine is a host that can't be had here).
package io.flutter.plugin.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes null, Boolean, Integer, Long, String and List as a type byte and its value. An integer
 * that fits in 32 bits comes back as an Integer, else as a Long.
 */
public class StandardMessageCodec implements MessageCodec<Object> {

    /**
     * STRING and LIST take Flutter's BIGINT and DOUBLE codes, so these bytes don't match
     * Flutter's; Double, Map and arrays are unsupported.
     */
    static final int NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, STRING = 5, LIST = 6;

    @Override
    public byte[] encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes), message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @Override
    public Object decodeMessage(byte[] message) {
        if (message == null) {
            return null;
        }
        try {
            // Trailing bytes are ignored here, while Flutter rejects them as corrupted.
            return read(new DataInputStream(new ByteArrayInputStream(message)));
        } catch (IOException e) {
            throw new IllegalArgumentException("message corrupted", e);
        }
    }

    void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof Boolean) {
            out.writeByte((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Long) {
            long number = ((Number) value).longValue();
            if (number == (int) number) {
                out.writeByte(INT);
                // Big-endian, unlike Flutter's native order, which is little-endian on Android.
                out.writeInt((int) number);
            } else {
                out.writeByte(LONG);
                out.writeLong(number);
            }
        } else if (value instanceof String) {
            byte[] utf8 = ((String) value).getBytes(StandardCharsets.UTF_8);
            out.writeByte(STRING);
            // Always four size bytes, while Flutter uses one to five.
            out.writeInt(utf8.length);
            out.write(utf8);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.writeByte(LIST);
            out.writeInt(list.size());
            for (Object item : list) {
                write(out, item);
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    Object read(DataInputStream in) throws IOException {
        int type = in.readByte();
        switch (type) {
            case NULL: return null;
            case TRUE: return true;
            case FALSE: return false;
            case INT: return in.readInt();
            case LONG: return in.readLong();
            case STRING:
                byte[] utf8 = new byte[in.readInt()];
                in.readFully(utf8);
                return new String(utf8, StandardCharsets.UTF_8);
            case LIST:
                int size = in.readInt();
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(read(in));
                }
                return list;
            default:
                throw new IOException("Message corrupted: type " + type);
        }
    }
}
