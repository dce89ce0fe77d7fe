package com.tencent.beacon.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JCE fields by tag. Fields come in tag order: a reader skips those before the wanted tag; a
 * missing optional field gives the default, a missing required one throws JceDecodeException.
 */
public class JceInputStream {
    public static class JceDecodeException extends RuntimeException {
        public JceDecodeException(String message) {
            super(message);
        }
    }

    private final ByteBuffer buf;
    private int headType;
    private int headTag;

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    private int readHead() {
        int b = buf.get() & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        int size = 1;
        if (headTag == 15) {
            headTag = buf.get() & 0xFF;
            size = 2;
        }
        return size;
    }

    /** Leaves the buffer at the wanted field's value, or where it was when the tag is absent. */
    private boolean skipToTag(int tag) {
        while (buf.hasRemaining()) {
            int start = buf.position();
            readHead();
            if (headType == JceOutputStream.STRUCT_END || tag < headTag) {
                buf.position(start);
                return false;
            }
            if (tag == headTag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.BYTE: buf.position(buf.position() + 1); break;
            case JceOutputStream.SHORT: buf.position(buf.position() + 2); break;
            case JceOutputStream.INT: buf.position(buf.position() + 4); break;
            case JceOutputStream.LONG: buf.position(buf.position() + 8); break;
            case 4: buf.position(buf.position() + 4); break;
            case 5: buf.position(buf.position() + 8); break;
            case JceOutputStream.STRING1: buf.position(buf.position() + (buf.get() & 0xFF)); break;
            case JceOutputStream.STRING4: buf.position(buf.position() + buf.getInt()); break;
            case JceOutputStream.MAP: {
                int n = readNumber(0, true);
                for (int i = 0; i < n * 2; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.LIST: {
                int n = readNumber(0, true);
                for (int i = 0; i < n; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.SIMPLE_LIST: {
                readHead();
                int n = readNumber(0, true);
                buf.position(buf.position() + n);
                break;
            }
            case JceOutputStream.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceOutputStream.STRUCT_END:
            case JceOutputStream.ZERO_TAG:
                break;
            default:
                throw new JceDecodeException("jce: bad type " + type);
        }
    }

    private void skipToStructEnd() {
        while (true) {
            readHead();
            if (headType == JceOutputStream.STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    private boolean missing(int tag, boolean required) {
        if (skipToTag(tag)) {
            return false;
        }
        if (required) {
            throw new JceDecodeException("jce: required tag " + tag + " not found");
        }
        return true;
    }

    private int readNumber(int tag, boolean required) {
        return (int) readLong(0, tag, required);
    }

    private long readLong(long dflt, int tag, boolean required) {
        if (missing(tag, required)) {
            return dflt;
        }
        switch (headType) {
            case JceOutputStream.ZERO_TAG: return 0;
            case JceOutputStream.BYTE: return buf.get();
            case JceOutputStream.SHORT: return buf.getShort();
            case JceOutputStream.INT: return buf.getInt();
            case JceOutputStream.LONG: return buf.getLong();
            default: throw new JceDecodeException("jce: tag " + tag + " is not a number");
        }
    }

    public boolean read(boolean dflt, int tag, boolean required) {
        return read((byte) (dflt ? 1 : 0), tag, required) != 0;
    }

    public byte read(byte dflt, int tag, boolean required) {
        return (byte) readLong(dflt, tag, required);
    }

    public short read(short dflt, int tag, boolean required) {
        return (short) readLong(dflt, tag, required);
    }

    public int read(int dflt, int tag, boolean required) {
        return (int) readLong(dflt, tag, required);
    }

    public long read(long dflt, int tag, boolean required) {
        return readLong(dflt, tag, required);
    }

    public String readString(int tag, boolean required) {
        if (missing(tag, required)) {
            return null;
        }
        int len;
        if (headType == JceOutputStream.STRING1) {
            len = buf.get() & 0xFF;
        } else if (headType == JceOutputStream.STRING4) {
            len = buf.getInt();
        } else {
            throw new JceDecodeException("jce: tag " + tag + " is not a string");
        }
        byte[] bytes = new byte[len];
        buf.get(bytes);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    public byte[] read(byte[] dflt, int tag, boolean required) {
        if (missing(tag, required)) {
            return dflt;
        }
        if (headType != JceOutputStream.SIMPLE_LIST) {
            throw new JceDecodeException("jce: tag " + tag + " is not bytes");
        }
        readHead();
        byte[] bytes = new byte[readNumber(0, true)];
        buf.get(bytes);
        return bytes;
    }

    /** A map of the template's key and value types (the template's first entry shows them). */
    public <K, V> Map<K, V> read(Map<K, V> template, int tag, boolean required) {
        if (missing(tag, required)) {
            return null;
        }
        if (headType != JceOutputStream.MAP) {
            throw new JceDecodeException("jce: tag " + tag + " is not a map");
        }
        Map.Entry<K, V> kinds = template.entrySet().iterator().next();
        int n = readNumber(0, true);
        Map<K, V> map = new HashMap<K, V>();
        for (int i = 0; i < n; i++) {
            map.put(read(kinds.getKey(), 0, true), read(kinds.getValue(), 1, true));
        }
        return map;
    }

    /** A list of the type of the template's first element. */
    public <T> List<T> read(List<T> template, int tag, boolean required) {
        if (missing(tag, required)) {
            return null;
        }
        if (headType != JceOutputStream.LIST) {
            throw new JceDecodeException("jce: tag " + tag + " is not a list");
        }
        int n = readNumber(0, true);
        ArrayList<T> list = new ArrayList<T>(n);
        for (int i = 0; i < n; i++) {
            list.add(read(template.get(0), 0, true));
        }
        return list;
    }

    /** A new record of the template's class. */
    public JceStruct read(JceStruct template, int tag, boolean required) {
        if (missing(tag, required)) {
            return null;
        }
        if (headType != JceOutputStream.STRUCT_BEGIN) {
            throw new JceDecodeException("jce: tag " + tag + " is not a struct");
        }
        JceStruct struct;
        try {
            struct = template.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("jce: can't create " + template.getClass().getName());
        }
        struct.readFrom(this);
        skipToStructEnd();
        return struct;
    }

    @SuppressWarnings("unchecked")
    private <T> T read(T template, int tag, boolean required) {
        Object o = template;
        if (o instanceof Byte) {
            o = read(((Byte) o).byteValue(), tag, required);
        } else if (o instanceof Boolean) {
            o = read(((Boolean) o).booleanValue(), tag, required);
        } else if (o instanceof Short) {
            o = read(((Short) o).shortValue(), tag, required);
        } else if (o instanceof Integer) {
            o = read(((Integer) o).intValue(), tag, required);
        } else if (o instanceof Long) {
            o = read(((Long) o).longValue(), tag, required);
        } else if (o instanceof String) {
            o = readString(tag, required);
        } else if (o instanceof byte[]) {
            o = read((byte[]) o, tag, required);
        } else if (o instanceof Map) {
            o = read((Map<Object, Object>) o, tag, required);
        } else if (o instanceof List) {
            o = read((List<Object>) o, tag, required);
        } else if (o instanceof JceStruct) {
            o = read((JceStruct) o, tag, required);
        } else {
            throw new JceDecodeException("jce: can't read " + (o == null ? "null" : o.getClass().getName()));
        }
        return (T) o;
    }
}
