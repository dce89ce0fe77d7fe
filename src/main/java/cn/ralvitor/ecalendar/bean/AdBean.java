package cn.ralvitor.ecalendar.bean;

import android.graphics.Bitmap;

/** An ad picture held in memory; release() frees it. */
public class AdBean {
    public Bitmap bitmap;

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;
    }
}
