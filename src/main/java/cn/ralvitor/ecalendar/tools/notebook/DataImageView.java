/*
 * A network image view that also carries a bitmap and an absolute file path set by callers. The
 * view only stores and returns them, and the shorter constructors chain to the three-argument one
 * with null attributes and style 0.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;

public class DataImageView extends ETNetworkImageView{
    /**
     * Held only as a reference; this class neither draws the bitmap nor recycles it.
     */
    private Bitmap bitmap;
    private String absolutePath;

    public DataImageView(Context context) {
        this(context, null);
    }

    public DataImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
