/*
 * Binds a note row: title and content text by line type, created time, category tag, picture and
 * voice badges, an unsynced badge, and a bottom divider. Picture and voice data are read only for
 * line types 1 and 8, which must be RecordItemBean instances. The layout type picks between the n*
 * and s* date fields for buildDateText and decides whether applyPadding runs.
 */
package cn.ralvitor.ecalendar.tools.record.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.record.adapter.RecordViewFactory.ViewHolder;

/**
 * 笔记类型 item view
 */
public class RecordNoteItemBuilder extends RecordItemBuilder {

	/**
	 * Instance state on the builder, so it carries values across rows; both fields are rewritten
	 * on each bind.
	 */
	private boolean hasMedia  = false;

	private String dateText = "";

	@Override
	public View getView(Activity cx, CalendarEvent cal, BaseAdapter adapter , View convertView, boolean mInvisible, int position) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = cx.getLayoutInflater().inflate(R.layout.view_item_record_note, null);
			holder.viewGroup = (ViewGroup) convertView.findViewById(R.id.viewGroup);
			holder.cellView = convertView.findViewById(R.id.cell_view);
			
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			holder.bottomLineImage = (ImageView)convertView.findViewById(R.id.iv_bottom_line);
			holder.contentText = (TextView)convertView.findViewById(R.id.tv_content);

			holder.picView = (ETNetworkImageView) convertView.findViewById(R.id.iv_pic);
			holder.picCountText = (TextView)  convertView.findViewById(R.id.tv_pic_num);
			holder.imageNumLayout = (LinearLayout) convertView.findViewById(R.id.ll_imageNum);
			holder.picArea = (FrameLayout)convertView.findViewById(R.id.fl_iv_area);
			holder.createTimeText = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.categoryText = (TextView) convertView.findViewById(R.id.text_category);
			holder.voiceImage = (ImageView) convertView.findViewById(R.id.iv_voice);
			holder.voiceCount = (TextView) convertView.findViewById(R.id.tv_voice);
			holder.unSyncText = (TextView) convertView.findViewById(R.id.tv_unSync);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For line type 1, the roles are swapped: the title view shows note and the content view
		// shows title. Content is hidden, with the title allowed 2 lines, when summary or title is
		// blank. summary, title and note are trimmed, so none may be null.
		if( cal.lineType == 1 ) {
			if (TextUtils.isEmpty(cal.summary.trim())){
				holder.contentText.setVisibility( View.GONE );
				holder.titleText.setMaxLines( 2 );
			}else {
				holder.contentText.setVisibility( View.VISIBLE );
				if (TextUtils.isEmpty( cal.title.trim() )){
					holder.contentText.setVisibility( View.GONE );
					holder.titleText.setMaxLines( 2 );
				}else {
					holder.titleText.setMaxLines( 1 );
					holder.contentText.setMaxLines( 2 );
				}
			}
			holder.contentText.setText(cal.title.trim());
			holder.titleText.setText( cal.note.trim() );
		} else if( cal.lineType == 8 ) {
			// For line type 8 with blank extraText, one 2-line title shows note, falling back to
			// title. Otherwise title and note are shown on 1 and 2 lines.
			if (TextUtils.isEmpty(cal.extraText.trim())){
				if (TextUtils.isEmpty(cal.note.trim())){
					holder.titleText.setText(cal.title.trim());
				} else {
					holder.titleText.setText(cal.note.trim() );
				}
                holder.titleText.setMaxLines( 2 );
				holder.contentText.setVisibility( View.GONE );
			}else {
				holder.titleText.setText(cal.title.trim());
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(cal.note.trim() );
                holder.titleText.setMaxLines( 1 );
                holder.contentText.setMaxLines( 2 );
			}
		} else {
			holder.titleText.setText( cal.title.trim() );
            holder.titleText.setMaxLines( 2 );
			holder.contentText.setVisibility( View.GONE );
		}

		// Hidden when dateTimeText is null or empty.
		if (TextUtils.isEmpty( cal.dateTimeText )){
			holder.createTimeText.setVisibility( View.GONE );
		}else {
			holder.createTimeText.setVisibility( View.VISIBLE );
			holder.createTimeText.setText( cal.dateTimeText );
		}

		// Category -1 gets a fixed default label; other ids are looked up by group name and
		// wrapped in "#".
		if (cal.catId == - 1){
			holder.categoryText.setText( "#默认分类#" );
		}else {
			holder.categoryText.setText( "#" + NotebookTextUtil.getGroupName( cx,cal.catId ) + "#" );
		}

		hasMedia = (cal.lineType == 8) || (cal.lineType == 1);
		holder.picArea.setVisibility( hasMedia ? View.VISIBLE : View.GONE );
		if( cal.lineType == 8 ||
				cal.lineType == 1) {
			// Cast without a check, so items with line type 1 or 8 must be RecordItemBean.
			RecordItemBean item = (RecordItemBean)cal;
			if( hasMedia ) {
				if( item.recordBean!=null ) {
					int imageNumLength = item.countImages();
					// The count badge appears only for more than one image; for example, 3 images
					// show "3".
					if( imageNumLength > 1) {
						holder.imageNumLayout.setVisibility( View.VISIBLE );
						holder.picCountText.setText( imageNumLength+"" );
					} else {
						holder.imageNumLayout.setVisibility( View.GONE );
					}

					String path = item.getFirstImagePath();
					// Even for a media type, the picture area is hidden when no first image path
					// exists.
					if( TextUtils.isEmpty( path ) ) {
						holder.picArea.setVisibility( View.GONE );
					} else {
						holder.picArea.setVisibility( View.VISIBLE );
						holder.picView.loadImage( path , -1 );
					}
				} else {
					holder.picArea.setVisibility( View.GONE );
				}
			}
			int voiceCount = item.countVoices();
			if( voiceCount > 0 ) {
				holder.voiceImage.setVisibility( View.VISIBLE );
				// The icon is decoded and tinted again on every bind while at least one voice
				// exists; the count appears only above 1.
				Bitmap bitmap = BitmapFactory.decodeResource( cx.getResources(), R.drawable.skin_tab_accout );
				bitmap = UiUtils.tintBitmap( bitmap , AppPaths.COLOR_ACCENT );
				holder.voiceImage.setImageBitmap( bitmap );
			} else {
				holder.voiceImage.setVisibility( View.GONE );
			}

			if( voiceCount > 1 ) {
				holder.voiceCount.setVisibility( View.VISIBLE );
				holder.voiceCount.setText( voiceCount + "" );
				holder.voiceCount.setTextColor( AppPaths.COLOR_PRIMARY );
			} else {
				holder.voiceCount.setVisibility( View.GONE );
			}
		} else {
			holder.voiceImage.setVisibility( View.GONE );
			holder.voiceCount.setVisibility( View.GONE );
		}

		// isSyn 0 shows the unsynced badge: text in the accent color at alpha 230, and a 1-pixel
		// border and fill at alpha 127 with 3 dp corners.
		if (cal.isSyn == 0) {
			holder.unSyncText.setVisibility( View.VISIBLE );
			holder.unSyncText.setTextColor( UiUtils.withAlpha( 230, AppPaths.COLOR_ACCENT ) );
			UiUtils.setBorderBackground( holder.unSyncText , 1 , UiUtils.withAlpha( 127 , AppPaths.COLOR_ACCENT ) ,
					UiUtils.withAlpha( 127 , AppPaths.COLOR_ACCENT ) , -1 , -1 , UiUtils.dipToPx( cx ,  3 ) );
		} else {
			holder.unSyncText.setVisibility( View.GONE );
		}

		// Layout type 0 formats the n* fields and applies padding. Types 1 and 2 format the s*
		// fields, but type 1 only sets the background and leaves padding as recycled. Other layout
		// types change neither.
		if( cal.layoutType == 0 ) {
		    dateText = buildDateText( cal.nyear,cal.nmonth,cal.ndate,cal.nhour,cal.nminute , cal.isNormal );
			applyPadding(holder.viewGroup,holder.cellView, cal.padding);
		} else if( cal.layoutType == 1) {
		    dateText = buildDateText( cal.syear,cal.smonth,cal.sdate,cal.shour,cal.sminute , cal.isNormal );
			holder.cellView.setBackgroundResource(R.drawable.selector_list_bg2);
		} else if(cal.layoutType == 2) {
		    dateText = buildDateText( cal.syear,cal.smonth,cal.sdate,cal.shour,cal.sminute , cal.isNormal );
			applyPadding(holder.viewGroup,holder.cellView, cal.padding);
		}
		// INVISIBLE keeps the line's space, so row height does not change when it is hidden.
		holder.bottomLineImage.setVisibility(cal.showBottomLine ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/**
	 * isAns 1 formats the solar month and day. Any other value converts the solar date to lunar
	 * and formats the lunar month and day with flag 0. The result also overwrites the dateText
	 * field.
	 */
	private String buildDateText(int year,int month,int date,int hour,int minute ,int isAns) {
	    if (isAns == 1) {
	            dateText = UiUtils.formatMonthDay(month, date, 1) + " " + UiUtils.formatTime( hour,minute );
	    } else {
	        CnNongLiManager cnNongLiManager = new CnNongLiManager();
           long[] nongliArr = cnNongLiManager.calGongliToNongli( year,month,date );
           dateText = UiUtils.formatMonthDay((int)nongliArr[1],(int)nongliArr[2], 0) + " " + UiUtils.formatTime( hour,minute );;
	    }
	    return dateText;
    }

}
