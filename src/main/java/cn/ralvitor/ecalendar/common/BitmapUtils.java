/*
 * Decodes image files at a reduced size and writes resized copies into the app's icon cache
 * directory. Each decode first reads only the image bounds (inJustDecodeBounds), then derives an
 * inSampleSize from those bounds and a target size, then decodes again with that factor. The cache
 * methods then compress the result to a file and return its path, or null on failure. Errors,
 * including OutOfMemoryError, become a false or null result, and several error paths delete the
 * partly written cache file. Only compressImageFile stores its decode in the bitmap field; the
 * other methods use locals.
 */
package cn.ralvitor.ecalendar.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import junit.framework.Assert;

import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 图片常用功能类，主要用于Bitmap创建和处理
 */
public class BitmapUtils {
    /**
     * 最近一次解码得到的图片
     */
    private Bitmap bitmap;

    /**
     * 通过path解析图片并且压缩图片
     *
     * @param output 压缩后存放的地址
     * @param input  原图片路径
     * @param w      压缩宽比
     * @param h      压缩高比
     * @return 是否成功
     */
    public boolean compressImageFile(String output,
                                     String input, float w, float h) {
        // The outer catches turn any Exception or Error, including an OutOfMemoryError from the
        // full decode, into a false result.
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // Bounds-only pass: no pixels are decoded and only opts.outWidth and outHeight are
            // filled, so whatever lands in the field here is replaced by the second decode.
            bitmap = BitmapFactory.decodeFile(input, opts);

            opts.inJustDecodeBounds = false;
            int width = opts.outWidth;
            int height = opts.outHeight;
            // w and h are divisors, not target sizes. Example: a 4000x3000 image with w=480 and
            // h=800 gives round(8.33)=8 and round(3.75)=4, and the larger value, 8, becomes the
            // sample size.
            int tempWidth = Math.round(width / w);
            int tempHeight = Math.round(height / h);
            /**** 算出压缩比例 *****/
            int be = (tempWidth >= tempHeight) ? tempWidth : tempHeight;
            // A ratio of zero or less, as when the image is smaller than w by h, falls back to 1,
            // which means full size.
            if (be <= 0) be = 1;
            opts.inSampleSize = be;
            // A null result from an unreadable file skips writing and ends in false.
            bitmap = BitmapFactory.decodeFile(input, opts);
            if (null != bitmap) {
                File mFile = new File(output);
                File parent = mFile.getParentFile();
                // A bare file name has no parent, so getParentFile returns null, and the resulting
                // exception is caught by the outer handler, giving false.
                if (!parent.exists()) parent.mkdirs();
                try {
                    FileOutputStream fos = new FileOutputStream(mFile);
                    // The stream is always closed, whether or not compress succeeds.
                    boolean compressed;
                    try {
                        // The JPEG quality is fixed at 75, whatever the input format.
                        compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // true is returned only when compress reports success.
                    if (!bitmap.isRecycled()) {
                        // The decoded bitmap is released once it is written, so after a success
                        // the bitmap field holds a recycled object.
                        bitmap.recycle();
                    }
                    return compressed;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes pathName downsampled to roughly w by h. It returns null for an empty path, an
     * unreadable file, any Exception or an OutOfMemoryError. Unlike compressImageFile, the ratios
     * are truncated, not rounded: a 4000x3000 image with w=480 and h=800 gives 8 and 3, so 8 is
     * used.
     */
    public Bitmap decodeSampledBitmap(String pathName, float w, float h) {
        Bitmap bitmap = null;
        if (pathName == null || pathName.length() == 0)
            return bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            try {
                options.inJustDecodeBounds = false;
                int sampleSize = 1;

                int sampleSizeW = (int) (options.outWidth / w);
                int sampleSizeH = (int) (options.outHeight / h);

                sampleSize = sampleSizeW >= sampleSizeH ? sampleSizeW : sampleSizeH;
                // Ratios below 1, as for an image already smaller than the target, fall back to 1.
                if (sampleSize <= 0)
                    sampleSize = 1;

                options.inSampleSize = sampleSize;

                // A failed decode leaves bitmap null instead of throwing.
                Bitmap tmp = BitmapFactory.decodeFile(pathName, options);
                if (tmp != null)
                    bitmap = tmp;
            } catch (OutOfMemoryError oome) {
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Uses the same two-pass decode as decodeSampledBitmap, but driven by width alone. A w of zero
     * or less leaves the sample size at 1, so w=0 decodes at full size, while w=500 on a
     * 2000-pixel-wide image uses 4.
     */
    public Bitmap decodeScaledBitmap(String pathName, float w) {
        Bitmap bitmap = null;
        if (pathName == null || pathName.length() == 0)
            return bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This is set before the bounds pass and carried into the real decode, so the result
            // uses RGB_565: two bytes per pixel and no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(pathName, options);
            try {
                options.inJustDecodeBounds = false;

                int sampleSize = 1;

                if (w > 0) {
                    sampleSize = (int) (options.outWidth / w);
                }

                if (sampleSize <= 0)
                    sampleSize = 1;

                options.inSampleSize = sampleSize;

                Bitmap tmp = BitmapFactory.decodeFile(pathName, options);
                if (tmp != null)
                    bitmap = tmp;
            } catch (OutOfMemoryError oome) {
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Reads the local image file at dataUrl, downsizes it to about 800x1280 (1280x800 for large
     * landscape images), optionally rotates it by angle degrees, and writes it into
     * AppPaths.ICON_DIR. It returns the cache path or null. When isUpDate is false, an existing
     * non-empty cache file is returned without decoding. When it is true, a timestamp suffix gives
     * each call a new file name.
     */
    public String cacheNotebookPicture(String dataUrl, int angle,
                                       boolean isUpDate) {
        if (TextUtils.isEmpty(dataUrl)) {
            return null;
        }
        String suffix = "";
        if (isUpDate) {
            suffix = "_" + System.currentTimeMillis();
        }
        String name;
        File imageFile;
        try {
            // The cache name is the MD5 of the whole dataUrl, so the same source path maps to the
            // same file unless a suffix is added. The extension follows a case-insensitive .png
            // check on the source.
            if (dataUrl.toLowerCase().endsWith(".png")) {
                name = UiUtils.md5(dataUrl.getBytes()) + suffix + ".png";
            } else {
                name = UiUtils.md5(dataUrl.getBytes()) + suffix + ".jpg";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback if hashing throws: the name becomes the last path segment, with any query
            // string removed and percent-escapes decoded. For example, img/photo%201.jpg?x=1
            // becomes photo 1.jpg.
            String decodedUrl = URLDecoder.decode(dataUrl.contains("?") ? dataUrl.substring(0, dataUrl.indexOf("?")) : dataUrl);
            name = decodedUrl.substring(decodedUrl.lastIndexOf("/") + 1);
        }

        imageFile = new File(AppPaths.ICON_DIR + name);
        File parent = imageFile.getParentFile();
        if (!parent.exists())
            parent.mkdirs();
        UiUtils.log("e", "tester", "MidData.notebookPicturePath + name:" + AppPaths.ICON_DIR + name);
        if (imageFile.exists()) {
            // An existing empty file counts as a failed earlier write and is regenerated.
            if (!isUpDate && imageFile.length() > 0) {
                return AppPaths.ICON_DIR + name;
            }
        } else {
            try {
                // The file is pre-created. If that fails, any leftover is removed, and the method
                // still goes on to decode and write below.
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // dataUrl is read here as a local file path.
            BitmapFactory.decodeFile(dataUrl, options);

            try {
                options.inJustDecodeBounds = false;

                // 图片的宽和高进行对比，判断压缩的阀值
                int width = options.outWidth;
                int height = options.outHeight;
                float thresholdW = 800;
                float thresholdH = 1280;
                // Thresholds start at 800 wide by 1280 high. The portrait branch keeps them, while
                // the landscape branch swaps them to 1280 by 800 only when the image exceeds
                // 1280x800. Example: a 4000x3000 image gets 1280x800 thresholds and a sample size
                // of (int)(4000/1280)=3. A portrait 3000x4000 image keeps 800x1280 and gets
                // (int)(4000/1280)=3.
                if (height >= width) {
                    if (height > thresholdH && width > thresholdW) {
                        thresholdW = 800;
                        thresholdH = 1280;
                    }
                } else {
                    if (height > thresholdW && width > thresholdH) {
                        thresholdW = 1280;
                        thresholdH = 800;
                    }
                }
                // 如果宽大于高同时宽大于阀值，按宽的阀值来压缩
                // 如果宽小于高同时高大于阀值，按高的阀值来压缩
                // 如果不满足上面两种情况就原图显示
                int sampleSize = 1;
                // A square image matches neither branch and is decoded at full size. A 1000x700
                // landscape image keeps the 800 width threshold and gets (int)(1000/800)=1.
                if (width > height && width > thresholdW) {
                    sampleSize = (int) (options.outWidth / thresholdW);
                } else if (width < height && height > thresholdH) {
                    sampleSize = (int) (options.outHeight / thresholdH);
                }
                if (sampleSize <= 0)
                    sampleSize = 1;

                options.inSampleSize = sampleSize;

                // If this decode returns null, the dereference below throws a
                // NullPointerException. The outer catch turns that into deleting the file and
                // returning null.
                Bitmap bitmap = BitmapFactory.decodeFile(dataUrl, options);

                if (angle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(angle);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // createBitmap may hand back the same object; the source is recycled only when
                    // a new one was made.
                    if (bitmap != rotatedBitmap) {
                        bitmap.recycle();
                        bitmap = rotatedBitmap;
                    }
                }
                try {
                    FileOutputStream out = new FileOutputStream(imageFile);
                    boolean compressed;
                    try {
                        if (dataUrl.toLowerCase().endsWith(".png")) {
                            // PNG ignores the quality value, while JPEG uses 90.
                            compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        } else {
                            compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }
                        out.flush();
                    } finally {
                        out.close();
                    }
                    // The bitmap is recycled before the result check, so it is released on both
                    // outcomes.
                    bitmap.recycle();
                    // A failed compress is deleted so that a partial file is not later served as a
                    // cache hit.
                    if (!compressed) {
                        imageFile.delete();
                        return null;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    return null;
                }
                return AppPaths.ICON_DIR + name;
            } catch (OutOfMemoryError oome) {
                // Running out of memory during decode, rotation or compress deletes the file and
                // returns null.
                oome.printStackTrace();
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (imageFile.exists()) {
                imageFile.delete();
            }
        }

        return null;
    }

    /**
     * 按宽度把本地图片缩小后缓存，文件名取自URL末段并加上"!w"宽度后缀。
     */
    public String cacheThumbnail(String path, String dataUrl, int width) {
        // Only dataUrl decides the cache name; the pixels come from the local file at path.
        // Example: img/a%20b.png?v=2 is cut to img/a%20b.png, decoded to img/a b.png, and the name
        // becomes a b.png!w plus getImageWidth(width) plus .jpg.
        if (dataUrl == null || dataUrl.length() == 0)
            return null;

        if (dataUrl.contains("?")) {
            dataUrl = dataUrl.substring(0, dataUrl.indexOf("?"));
        }
        dataUrl = URLDecoder.decode(dataUrl);

        String name = dataUrl.substring(dataUrl.lastIndexOf("/") + 1) + "!w" + UiUtils.getImageWidth(width) + ".jpg";
        File imageFile = new File(AppPaths.ICON_DIR + name);
        if (imageFile.exists() && imageFile.length() > 0) {// 如果存在，取值
            return AppPaths.ICON_DIR + name;
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // This is the bounds pass over path; the RGB_565 preference carries into the full
                // decode.
                BitmapFactory.decodeFile(path, options);

                Bitmap bitmap = null;
                try {
                    options.inJustDecodeBounds = false;

                    int sampleSize = 1;

                    if (width > 0) {
                        // Integer division: a 1000-pixel-wide image with width 300 gives 3. A
                        // width of 0 or less, or an image narrower than width, leaves 1.
                        sampleSize = options.outWidth / width;
                    }

                    if (sampleSize <= 0)
                        sampleSize = 1;

                    options.inSampleSize = sampleSize;

                    // If this decode returns null, compress throws a NullPointerException. The
                    // outer Exception handler catches it, deletes the file and returns null.
                    bitmap = BitmapFactory.decodeFile(path, options);
                    try {
                        FileOutputStream out = new FileOutputStream(imageFile);
                        try {
                            // The format follows the extension of path, not of the cache name.
                            // flush runs only after a successful compress, and close runs either
                            // way.
                            if (path.toLowerCase().endsWith(".png")) {
                                if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                                    out.flush();
                                }
                            } else {
                                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                                    out.flush();
                                }
                            }
                        } finally {
                            out.close();
                        }
                        bitmap.recycle();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                        return null;
                    }
                    // The cache path is returned only when the output file could be written.
                    return AppPaths.ICON_DIR + name;
                } catch (OutOfMemoryError oome) {
                    // On out of memory the file is removed and control falls through to the final
                    // return null.
                    oome.printStackTrace();
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
        }
        return null;
    }

    // 注意：width 用作目标高度方向的尺寸，height 用作目标宽度方向的尺寸
    public Bitmap decodeCenterCrop(String path, int width, int height, boolean keepSmaller) {
        // junit's Assert throws AssertionFailedError for an empty path or a non-positive size, and
        // the catch below does not handle it. Other failures give null, through a null decode or
        // an OutOfMemoryError.
        Assert.assertTrue(path != null && !path.equals("") && width > 0 && height > 0);

        Bitmap result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, no pixels are normally returned; the recycle guard only
            // matters if a bitmap comes back anyway.
            Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
            if (srcBitmap != null)
                srcBitmap.recycle();

            // scalex compares source height to width and scaley compares source width to height,
            // following the swapped roles in the note above.
            double scalex = options.outHeight * 1.0d / width;
            double scaley = options.outWidth * 1.0d / height;

            // keepSmaller picks the smaller ratio, so the decoded image still covers the target
            // before cropping. Otherwise the larger ratio makes it fit inside the target.
            if (keepSmaller)
                options.inSampleSize = (int) (scalex > scaley ? scaley : scalex); // 短边匹配
            else
                options.inSampleSize = (int) (scalex < scaley ? scaley : scalex); // 长边匹配；

            if (options.inSampleSize <= 1)
                options.inSampleSize = 1;

            // Raises the sample size until the pixel count, divided once by it, is within a fixed
            // limit. Example: a 4000x3000 image is 12,000,000 pixels; sample size 4 gives
            // 3,000,000, which is over the limit, so the size becomes 5 (2,400,000).
            while (options.outHeight * options.outWidth / options.inSampleSize > 2764800) {
                options.inSampleSize++;
            }

            int desWidth = width;
            int desHeight = height;
            // The side of the chosen ratio is pinned to the target, and the other side follows the
            // source aspect. Example: keepSmaller with a 3000x3000 source, width=400 and
            // height=300 gives scalex 7.5 < scaley 10, so desWidth=400*3000/3000=400 and
            // desHeight=400.
            if (keepSmaller) { // 短边优先
                if (scalex > scaley) {
                    desWidth = height;
                    desHeight = (int) (height * 1.0 * options.outHeight / options.outWidth);
                } else {
                    desWidth = (int) (width * 1.0 * options.outWidth / options.outHeight);
                    desHeight = width;
                }
            } else { // 长边优先
                if (scalex < scaley) {
                    desWidth = height;
                    desHeight = (int) (height * 1.0 * options.outHeight / options.outWidth);
                } else {
                    desWidth = (int) (width * 1.0 * options.outWidth / options.outHeight);
                    desHeight = width;
                }
            }

            options.inJustDecodeBounds = false;

            srcBitmap = BitmapFactory.decodeFile(path, options);
            if (srcBitmap == null)
                return null;

            result = Bitmap.createScaledBitmap(srcBitmap, desWidth, desHeight, true);
            // A null or identical scaled result leaves result as the decoded bitmap.
            if (result != null && result != srcBitmap) {
                ;
            } else {
                result = srcBitmap;
            }

            // Crops a height-wide, width-high rectangle from the center. In the example above,
            // x=(400-300)>>1=50 and y=0, giving 300x400. Without keepSmaller no crop is made and
            // the scaled bitmap is returned.
            if (keepSmaller) { // 居中剪切
                srcBitmap = Bitmap.createBitmap(result,
                        (result.getWidth() - height) >> 1,
                        (result.getHeight() - width) >> 1,
                        height, width);
                if (srcBitmap != null) {
                    result = srcBitmap;
                }
            }
        } catch (OutOfMemoryError error) {
            // Running out of memory at any stage returns null.
            result = null;
        }

        return result;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory. With isRelease, the caller's bitmap
     * is recycled after encoding and must not be drawn again. A null bitmap gives null.
     */
    public byte[] bitmapToBytes(Bitmap bitmap, boolean isRelease) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (isRelease)
            bitmap.recycle();
        byte[] rets = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rets;
    }
}
