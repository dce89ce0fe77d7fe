package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图库格子里的图片：记着格子的宽度，ImageLoader 按这个宽度缩小解码图片。
 */
public class TuKuImageView extends ImageView {

    private int customWidth = 0;

    public TuKuImageView(Context context) {
        super(context);
    }

    public TuKuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TuKuImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCustomBitmapWidth(int width) {
        this.customWidth = width;
    }

    public int getCustomWidth() {
        return customWidth;
    }
}
