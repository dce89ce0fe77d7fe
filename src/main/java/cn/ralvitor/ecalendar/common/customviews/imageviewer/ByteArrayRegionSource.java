/*
 * Supplies BitmapRegionDecoder instances for an image held in memory as encoded bytes; each
 * newDecoder call builds a new decoder over the whole array.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public class ByteArrayRegionSource implements RegionDecoderSource {
    private byte[] bytes;

    public ByteArrayRegionSource(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public BitmapRegionDecoder newDecoder() throws IOException {
        return BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, false);
    }
}
