package cn.ralvitor.ecalendar.common.customviews.imageviewer.photoview;

import android.view.View;

/**
 * 点击图片的监听
 */
public interface OnPhotoTapListener {

    /**
     * @param view 被点的View
     * @param x 点击处在图片宽度上的比例(0~1)
     * @param y 点击处在图片高度上的比例(0~1)
     */
    void onPhotoTap(View view, float x, float y);
}
