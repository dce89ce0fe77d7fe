// Stand-in for pl.droidsonroids.gif.GifDrawable of android-gif-drawable, whose native decoder
// cannot load on the JVM: the GIF's first frame, decoded with BitmapFactory, as a still image.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    /** Throws IOException when the bytes hold no image BitmapFactory can decode. */
    public GifDrawable(byte[] bytes) throws IOException {
        super((android.content.res.Resources) null, decodeFirstFrame(bytes));
    }

    private static Bitmap decodeFirstFrame(byte[] bytes) throws IOException {
        Bitmap frame = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (frame == null) {
            throw new IOException("not a decodable GIF");
        }
        return frame;
    }
}
