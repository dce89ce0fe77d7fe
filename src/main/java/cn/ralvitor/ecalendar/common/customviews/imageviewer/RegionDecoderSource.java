/*
 * Source of BitmapRegionDecoder instances; newDecoder throws IOException when the image cannot be
 * read.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public interface RegionDecoderSource {
    BitmapRegionDecoder newDecoder() throws IOException;
}
