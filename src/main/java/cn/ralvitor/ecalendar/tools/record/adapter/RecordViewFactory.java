/*
 * Picks a row builder by view type and delegates getView to it. There is one cached builder per
 * type, created when missing or when a fresh view is needed. For a view type without a case,
 * currentBuilder keeps the builder from the previous call, and it is null on the very first call.
 * ViewHolder collects the child views of every row layout, and each builder fills only the ones
 * its layout has.
 */
package cn.ralvitor.ecalendar.tools.record.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;

public class RecordViewFactory {
	private View cachedView = null;
    private TodoItemRenderer plainBuilder;

    private PicItemRenderer tagBuilder;
    private RecordDateItemBuilder dateBuilder;//日期
    private TodoTitleItemRenderer weatherBuilder;
    private TaskItemRenderer calendarBuilder;
    private RecordNoteItemBuilder noteBuilder;//笔记类型

    private RecordItemBuilder currentBuilder;

    public View getView(ListView lv, Activity cx, int viewType,
                        CalendarEvent item,
                        BaseAdapter adapter,
                        View convertView,
                        boolean mInvisible, int position) {
    	switch ( viewType ) {
    		case 0:
    			// A recycled view reuses the cached builder, since the builder reads the holder
    			// back from the view's tag.
    			if (convertView == null || plainBuilder == null) {
    				plainBuilder = new TodoItemRenderer();
    			}
    			currentBuilder = plainBuilder;
    			break;
    		case 1:
    			if (convertView == null || weatherBuilder == null) {
                    weatherBuilder = new TodoTitleItemRenderer();
                }
                currentBuilder = weatherBuilder;
                break;
    		case 3:
    			if (convertView == null || dateBuilder == null) {
                    dateBuilder = new RecordDateItemBuilder();
                }
                currentBuilder = dateBuilder;
                break;
    		case 4:
    			if (convertView == null || tagBuilder == null) {
                    tagBuilder = new PicItemRenderer();
                }
                currentBuilder = tagBuilder;
                break;
    		case 5:
    			if (convertView == null || calendarBuilder == null) {
                    calendarBuilder = new TaskItemRenderer();
                }
                currentBuilder = calendarBuilder;
                break;
            case 6:
    			if (convertView == null || noteBuilder == null) {
                    noteBuilder = new RecordNoteItemBuilder();
                }
                currentBuilder = noteBuilder;
                break;
    	}
    	// cachedView keeps only the most recently returned row.
    	cachedView = currentBuilder.getView(cx, item, adapter, convertView, mInvisible, position);
    	return cachedView;
    }

    /**
     * Fields are package-private, so only classes in this package bind them; fields a layout lacks
     * stay null.
     */
    public static class ViewHolder {
        ViewGroup viewGroup;
        View cellView;

        TextView contentText;// 记事内容

        ETNetworkImageView picView;

        LinearLayout tagLayout;

        LinearLayout footerLayout;

        TextView titleText;
        TextView dateText;
        TextView timeText;

        TextView createTimeText;

        TextView categoryText;

        TextView weektimeText;

        TextView lunarText;

        TextView monthText;// 2.28

        TextView weatherText;

        TextView temperatureText;

        TextView windText;

        TextView picCountText;
        LinearLayout imageNumLayout;

        ImageView iconImage;

        ImageView statusImage;
        
        ImageView dividerImage;
        
        ImageView bottomLineImage;

        ImageView leftImage, rightImage;
        
        LinearLayout infoLayout;
        
        ImageView voiceImage;
        
        TextView voiceCount;
        
        TextView unSyncText;

        FrameLayout picArea;
    }


}
