/*
 * Compresses and decompresses whole byte arrays in memory using the GZIP format, returning null
 * instead of throwing when anything fails.
 */
package com.getui.gis.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compression util
 */
public class GzipUtils {
    /**
     * Gzip compression
     */
    public static byte[] gzipCompress(byte[] data) {
        // Stays null on failure, including null input, since write then throws and the exception
        // is caught.
        byte[] compressed = null;
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gos = null;
        try {
            baos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(baos);
            gos.write(data);
            // finish writes the GZIP trailer; without it, toByteArray would return truncated
            // output that cannot be decompressed.
            gos.finish();
            compressed = baos.toByteArray();
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so the array already taken above is
            // unaffected.
            if (gos != null) {
                try {
                    gos.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
        }
        return compressed;
    }

    /**
     * Gzip decompression
     */
    public static byte[] gzipDecompress(byte[] data) {
        // Stays null for input that is empty, not GZIP, or truncated, because GZIPInputStream
        // throws while reading the header or body.
        byte[] decompressed = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;
        GZIPInputStream gis = null;

        try {

            bais = new ByteArrayInputStream(data);
            gis = new GZIPInputStream(bais);
            baos = new ByteArrayOutputStream();

            int count;

            // Reads one byte per call; read returns 0 to 255 for data and -1 only at the end of
            // the stream.
            while ((count = gis.read()) != -1) {
                baos.write(count);
            }

            decompressed = baos.toByteArray();

        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            if (gis != null) {
                try {
                    gis.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
        }

        return decompressed;

    }

}
