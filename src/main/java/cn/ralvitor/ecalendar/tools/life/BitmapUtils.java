package cn.ralvitor.ecalendar.tools.life;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The blurred backgrounds of the community and weather cards: shrink a picture, blur it, keep it
 * in a file.
 */
public class BitmapUtils {

    /** The bitmap shrunk to 1/factor of each side (at least 1px). */
    public static Bitmap scaleDown(Bitmap bitmap, int factor) {
        int w = Math.max(1, bitmap.getWidth() / factor);
        int h = Math.max(1, bitmap.getHeight() / factor);
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * A box blur of the given radius, run twice across and down (close to a gaussian);
     * canReuseInBitmap lets it write into the bitmap given, when that one is mutable.
     */
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
            : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int v = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                out[horizontal ? line * w + i : i * w + line] = v;
            }
        }
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Saves as PNG, making the folders; false when it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
