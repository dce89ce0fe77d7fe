/*
 * Supplies BitmapRegionDecoder instances that read an image file by path; each newDecoder call
 * opens a new decoder, and IOException passes to the caller.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public class FileRegionSource implements RegionDecoderSource {
    private String filePath;

    public FileRegionSource(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public BitmapRegionDecoder newDecoder() throws IOException {
        return BitmapRegionDecoder.newInstance(filePath, false);
    }
}
