/*
 * ImageView that can draw its bitmap clipped to a circle or a rounded rectangle. Each setImage
 * method records a bitmap, turning a drawable into one when needed. updateShader then builds a
 * BitmapShader with a center-crop matrix for the current view size. onDraw fills a circle or round
 * rect with that shader paint, and NORMAL mode falls back to ImageView's own drawing. imageResId
 * remembers the last resource id so that repeating an id does nothing; every other setter resets
 * it to 0.
 */
package cn.ralvitor.eloader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 可显示内置模式的ImageView，可显示圆形及圆角形
 * 
 */
public class ETImageView extends ImageView {
    /**
     * 内置显示模式<br>
     * NORMAL - 正常，<br>
     * CIRCLE - 圆形，<br>
     * ROUNDED - 圆角
     */
    public enum DisplayMode {
        NORMAL, CIRCLE, ROUNDED
    }

    /**
     * Only CIRCLE and ROUNDED go through the shader; NORMAL draws through ImageView.
     */
    private DisplayMode displayMode = DisplayMode.NORMAL;

    private BitmapShader shader;
    private Paint bitmapPaint = new Paint();

    /**
     * In CIRCLE mode a nonzero width draws a stroked ring over the image, and the width is
     * subtracted from each side before the radius is halved.
     */
    private int borderWidth = 0;
    private int borderColor = Color.WHITE;
    private Paint borderPaint = new Paint();

    /**
     * Corner radius in pixels, passed as both the x and the y radius to drawRoundRect.
     */
    private int roundedPixel = 16;
    private RectF rect = new RectF();

    private Bitmap bitmap;
    /**
     * Copied from the bitmap in updateShader so that updateMatrix can compute scale and offset.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    private Matrix shaderMatrix = new Matrix();
    /**
     * Set in updateShader. For example, a 100x80 view with no border gives min(50, 40) = 40.
     */
    private float radius;

    /**
     * 0 means the image came from a bitmap, drawable or URI. -1 shows the gray blank, and -2
     * leaves the current image in place.
     */
    private int imageResId = 0;
    /**
     * Field initializers run only after the ImageView constructor returns. If that constructor
     * calls an overridden setter, this flag is still false and updateShader does nothing until
     * initObjects sets it.
     */
    private boolean initialized = false;

    public ETImageView(Context context) {
        super(context);
        init();
    }

    public ETImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ETImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 圆角需要设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Software rendering is forced only on API levels 11 through 16; other levels keep the
            // default layer type.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        initObjects();
    }

    /**
     * Recreates the drawing objects after construction so that the shader path works even if a
     * setter ran during the superclass constructor.
     */
    private void initObjects() {
        initialized = true;
        rect = new RectF();
        shaderMatrix = new Matrix();
        bitmapPaint = new Paint();
        borderPaint = new Paint();
    }

    /**
     * 设置显示模式
     * 
     * @param mode ETImageView.DisplayMode:{NORMAL,CIRCLE,ROUNDED}
     */
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        // NORMAL keeps the current scale type. Nothing is rebuilt here, so a new mode takes effect
        // at the next image setter or size change.
        switch (displayMode) {
            case CIRCLE:
                this.setScaleType(ScaleType.CENTER_CROP);
                break;
            case ROUNDED:
                this.setScaleType(ScaleType.CENTER_CROP);
                break;
        }
    }

    public void setImageRoundedPixel(int roundedPixel) {
        // There is no invalidate here; the new radius shows at the next onDraw.
        this.roundedPixel = roundedPixel;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius, rect and matrix all depend on the view size, so they are recomputed on every
        // resize.
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        // An Error, for example running out of memory, resets imageResId to 0 so that the same id
        // is tried again on the next call.
        try {
            // Setting the same id again is ignored, so a resource is decoded once until another
            // setter resets the id.
            if (imageResId != resId) {
                imageResId = resId;
                if (imageResId == -2) {
                    // do nothing
                } else {
                    // Cleared first, so the blank case leaves no bitmap and circle or rounded
                    // modes draw only the gray fill.
                    bitmap = null;
                    // -1 is blank
                    if (imageResId == -1) {
                        super.setImageResource(ResourceHelper.getResourceId(getContext(), "drawable",
                                "blank"));
                    } else {
                        super.setImageResource(resId);
                        // getDrawable now returns the resource's drawable, which is converted for
                        // the shader path.
                        bitmap = drawableToBitmap(getDrawable());
                    }
                    updateShader();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            // 忽略Error，例如内存不足
            imageResId = 0;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Resetting the id lets a later setImageResource call with the previous id load again.
        imageResId = 0;
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageResId = 0;
        this.bitmap = bitmap;
        // A recycled bitmap is stored but never handed to ImageView, so the old drawable
        // stays on screen; onDraw then skips drawing while the id is 0. A null bitmap clears it.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            super.setImageBitmap(bitmap);
            updateShader();
        } else if (this.bitmap == null) {
            super.setImageDrawable(null);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        imageResId = 0;
        super.setImageURI(uri);
        // ImageView decodes the URI; the bitmap for the shader is taken from the drawable it
        // produced.
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    /**
     * 返回设置的bitmap
     * 
     * @return
     */
    public Bitmap getImageBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Drawing is skipped only when imageResId is 0 and the stored bitmap is non-null and
            // recycled.
            if (imageResId != 0 || bitmap == null || !bitmap.isRecycled()) {
                if (imageResId == -1) {// -1 is blank
                    // The gray fill is drawn under any mode, before the circle, round rect or
                    // default drawing.
                    canvas.drawColor(Color.rgb(238, 238, 238));
                }
                if (displayMode == DisplayMode.CIRCLE) {
                    // The circle is centered in the view and uses the radius that updateShader
                    // computed for the current size.
                    int cx = getWidth() / 2;
                    int cy = getHeight() / 2;
                    if (bitmap != null) {
                        canvas.drawCircle(cx, cy, radius, bitmapPaint);
                    }

                    if (borderWidth != 0) {
                        canvas.drawCircle(cx, cy, radius, borderPaint);
                    }
                } else if (displayMode == DisplayMode.ROUNDED) {
                    if (bitmap != null) {
                        // rect spans the whole view, so only the corners are cut.
                        canvas.drawRoundRect(rect, roundedPixel, roundedPixel, bitmapPaint);
                    }
                } else {
                    super.onDraw(canvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Other drawables are drawn into a new ARGB_8888
     * bitmap at their intrinsic size. A ColorDrawable becomes a single pixel, which the CLAMP
     * shader spreads over the whole shape. Returns null for a null drawable or when memory runs
     * out.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap target;
                    if (drawable instanceof ColorDrawable) {
                        target = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    } else {
                        // Drawables with no intrinsic size report -1, so each side is kept at
                        // least one pixel, as for ColorDrawable; only OutOfMemoryError is caught.
                        target = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(target);
                    // The bounds match the target, so the drawable fills the whole bitmap.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = target;
                } catch (OutOfMemoryError e) {
                    // 内存不足时返回null
                }
            }
        }
        return bitmap;
    }

    private void updateShader() {
        // No shader is built in NORMAL mode or without a bitmap, and invalidate is also skipped
        // then.
        if (displayMode != DisplayMode.NORMAL && initialized && bitmap != null) {
            try {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                int viewWidth = getWidth();
                int viewHeight = getHeight();

                bitmapPaint.setAntiAlias(true);
                bitmapPaint.setShader(shader);

                if (displayMode == DisplayMode.CIRCLE) {
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setAntiAlias(true);
                    borderPaint.setColor(borderColor);
                    borderPaint.setStrokeWidth(borderWidth);
                    // Integer halves are used. For example, a 100x80 view with a border of 4 gives
                    // min(48, 38) = 38.
                    radius = Math.min((viewWidth - borderWidth) / 2, (viewHeight - borderWidth) / 2);
                } else if (displayMode == DisplayMode.ROUNDED) {
                    rect.set(0, 0, viewWidth, viewHeight);
                }
                // Runs last because it reads the bitmap size just stored and sets the matrix on
                // the shader just created.
                updateMatrix(viewWidth, viewHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            invalidate();
        }
    }

    /**
     * Use of the Matrix class for scaling the image
     * 
     * @param viewWidth 视图宽度
     * @param viewHeight 视图高度
     */
    private void updateMatrix(int viewWidth, int viewHeight) {
        shaderMatrix.set(null);
        float scale;
        float dx = 0;
        float dy = 0;
        // Cross-multiplying compares aspect ratios without division. The larger scale is chosen so
        // the bitmap covers the view, for example a 200x100 bitmap in a 100x100 view gives scale
        // 1.0. The bitmap is then translated so that cropping keeps the center.
        if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
            scale = (float) viewHeight / (float) bitmapHeight;
            // For the 200x100 bitmap in a 100x100 view, dx = (100 - 200 * 1.0) * 0.5 = -50, which
            // shifts the bitmap left by half of its overflow.
            dx = (viewWidth - bitmapWidth * scale) * 0.5f;
        } else {
            scale = (float) viewWidth / (float) bitmapWidth;
            dy = (viewHeight - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        // The matrix is applied to the shader, not to the view, so only the clipped fill is
        // scaled.
        shader.setLocalMatrix(shaderMatrix);
    }
}
