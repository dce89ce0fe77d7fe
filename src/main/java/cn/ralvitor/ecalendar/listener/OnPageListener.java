package cn.ralvitor.ecalendar.listener;

import android.support.v7.widget.RecyclerView;

/** Told of a life tab list's scrolling: its state changes, and each move with the first visible row. */
public interface OnPageListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(int firstVisibleItem, int dy);
}
