package com.tencent.beacon.jce;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

/**
 * Writes JCE fields: a head byte holds the tag (or 15 and a second byte for tags of 15 and above)
 * and the wire type; numbers take the smallest type that holds them.
 */
public class JceOutputStream {
    static final byte BYTE = 0, SHORT = 1, INT = 2, LONG = 3, STRING1 = 6, STRING4 = 7, MAP = 8,
            LIST = 9, STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO_TAG = 12, SIMPLE_LIST = 13;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    void writeHead(byte type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void writeRaw(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (v >> (8 * i)) & 0xFF);
        }
    }

    public void write(boolean b, int tag) {
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(byte b, int tag) {
        if (b == 0) {
            writeHead(ZERO_TAG, tag);
        } else {
            writeHead(BYTE, tag);
            out.write(b);
        }
    }

    public void write(short n, int tag) {
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            write((byte) n, tag);
        } else {
            writeHead(SHORT, tag);
            writeRaw(n, 2);
        }
    }

    public void write(int n, int tag) {
        if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            write((short) n, tag);
        } else {
            writeHead(INT, tag);
            writeRaw(n, 4);
        }
    }

    public void write(long n, int tag) {
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            write((int) n, tag);
        } else {
            writeHead(LONG, tag);
            writeRaw(n, 8);
        }
    }

    public void write(String s, int tag) {
        byte[] bytes;
        try {
            bytes = (s == null ? "" : s).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        if (bytes.length > 255) {
            writeHead(STRING4, tag);
            writeRaw(bytes.length, 4);
        } else {
            writeHead(STRING1, tag);
            out.write(bytes.length);
        }
        out.write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int tag) {
        writeHead(SIMPLE_LIST, tag);
        writeHead(BYTE, 0);
        write(bytes.length, 0);
        out.write(bytes, 0, bytes.length);
    }

    public void write(Map<?, ?> map, int tag) {
        writeHead(MAP, tag);
        write(map == null ? 0 : map.size(), 0);
        if (map != null) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                write(e.getKey(), 0);
                write(e.getValue(), 1);
            }
        }
    }

    public void write(Collection<?> list, int tag) {
        writeHead(LIST, tag);
        write(list == null ? 0 : list.size(), 0);
        if (list != null) {
            for (Object o : list) {
                write(o, 0);
            }
        }
    }

    public void write(JceStruct struct, int tag) {
        writeHead(STRUCT_BEGIN, tag);
        struct.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    public void write(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            throw new IllegalArgumentException("jce: can't write " + (o == null ? "null" : o.getClass().getName()));
        }
    }
}
