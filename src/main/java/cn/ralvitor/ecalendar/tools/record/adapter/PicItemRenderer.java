/*
 * Binds a list row for a calendar record that may carry a picture, inflating the layout once and
 * reusing its cached views through the holder stored as the row's tag. Each call sets the ring
 * icon and swaps the notice-time row for the footer area on future notices. It chooses title and
 * content text by line type, shows the place, image count and first image for line types 1 and 8,
 * and fills the time text by time mode. The last step sets the bottom line from the padding value,
 * which overrides the earlier showBottomLine choice. The showPicArea and timeText fields are
 * shared by every row this renderer binds and are recomputed on each call.
 */
package cn.ralvitor.ecalendar.tools.record.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;

/**
 *记录Item（可带图片）
 */
public class PicItemRenderer extends RecordItemBuilder {
	/**
	 * Recomputed from the line type on every getView call, so it carries nothing between rows.
	 */
	private boolean showPicArea = false;
	/**
	 * This field is shared across rows, so it is cleared before the time step of every call; a
	 * time mode outside 0 to 2 then leaves the date text blank instead of showing the previous
	 * row's time.
	 */
	private String timeText = "";

	@Override
	public View getView(Activity activity, CalendarEvent event, BaseAdapter adapter, View v, boolean isNeedUpdate, int position) {
		// A null v means no recycled row, so the layout is inflated and every child view is looked
		// up once and cached in a holder set as the tag.
		if (v == null) {
			holder = new RecordViewFactory.ViewHolder();
			v = activity.getLayoutInflater().inflate(R.layout.view_item_record_withpic, null);
			holder.viewGroup = v.findViewById(R.id.viewGroup);
			holder.rightImage = v.findViewById(R.id.imageView_type);
			holder.cellView = v.findViewById(R.id.cell_view);
			holder.titleText = v.findViewById(R.id.tv_title);
			holder.bottomLineImage = v.findViewById(R.id.iv_bottom_line);
			holder.contentText = v.findViewById(R.id.tv_content);
			holder.dateText = v.findViewById(R.id.tv_notice_time);
			holder.lunarText = v.findViewById(R.id.textView_time1);
			holder.picView = v.findViewById(R.id.iv_pic);
			holder.weektimeText = v.findViewById(R.id.tv_address);
			holder.picCountText = v.findViewById(R.id.tv_pic_num);
			holder.imageNumLayout = v.findViewById(R.id.ll_imageNum);
			holder.infoLayout = v.findViewById(R.id.ll_notice_time);
			holder.footerLayout = v.findViewById(R.id.ll_future_notice_area);
			holder.picArea = v.findViewById(R.id.fl_iv_area);
			holder.tagLayout = v.findViewById(R.id.ll_address);
			holder.createTimeText = v.findViewById(R.id.tv_create_time);
			v.setTag(holder);
		} else {
			holder = (RecordViewFactory.ViewHolder) v.getTag();
		}

		// Line type 1 never shows the ring icon; other types show it only when isRing is non-zero.
		if(event.lineType == 1){
			holder.rightImage.setVisibility(View.GONE);
		}else{
			holder.rightImage.setVisibility(event.isRing == 0 ? View.GONE : View.VISIBLE);
		}

		// Future notices hide the notice-time row and show the footer area instead; exactly one of
		// the two is visible.
		holder.infoLayout.setVisibility(event.isFutureNotice ? View.GONE : View.VISIBLE);
		holder.footerLayout.setVisibility(event.isFutureNotice ? View.VISIBLE : View.GONE);

		// Type 1 shows the note as title and the title as content, with content hidden when summary or
		// title is empty.
		if (event.lineType == 1) {
			if (TextUtils.isEmpty(event.summary)) {
				holder.contentText.setVisibility(View.GONE);
			} else {
				holder.contentText.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(event.title)) {
					holder.contentText.setVisibility(View.GONE);
				}
			}
			holder.contentText.setText(event.title);
			holder.titleText.setText(event.note);
		} else if (event.lineType == 8) {
			// A type 8 title made only of spaces counts as empty, so the note moves to the title
			// slot and the content line is hidden.
			if (TextUtils.isEmpty(event.title.trim())) {
				holder.titleText.setText(event.note);
				holder.contentText.setVisibility(View.GONE);
			} else {
				holder.titleText.setText(event.title);
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(event.note);
			}
		} else {
			holder.titleText.setText(event.title);
			holder.contentText.setVisibility(View.GONE);
		}

		// cat is shown as-is in the create-time view and hidden when null or empty.
		if (TextUtils.isEmpty(event.cat)) {
			holder.createTimeText.setVisibility(View.GONE);
		} else {
			holder.createTimeText.setVisibility(View.VISIBLE);
			holder.createTimeText.setText(event.cat);
		}

		// The padding check at the end of the method sets this view's visibility again, and that
		// later value is the one shown.
		holder.bottomLineImage.setVisibility(event.showBottomLine ? View.VISIBLE : View.GONE);

		//图片区域
		holder.tagLayout.setVisibility(View.GONE);
		showPicArea = (event.lineType == 8
				|| event.lineType == 1);
		holder.picArea.setVisibility(showPicArea ? View.VISIBLE : View.GONE);
		if(showPicArea){
			if (event.lineType == 8
					|| event.lineType == 1) {
				// Only line types 1 and 8 reach this cast, so those events must be RecordItemBean
				// instances.
				RecordItemBean itemBean = (RecordItemBean)event;

				if(!TextUtils.isEmpty(itemBean.getPlaceName())){
					holder.tagLayout.setVisibility(View.VISIBLE);
					holder.weektimeText.setText(itemBean.getPlaceName());
				}

				// Without recordBean there is no image data, so the picture area is hidden even
				// though showPicArea was true.
				if(itemBean.recordBean != null) {
					int imageCount = itemBean.countImages();
					// The count badge needs at least two images: three images show "3", while a
					// single image shows no badge.
					if(imageCount > 1) {
						holder.imageNumLayout.setVisibility(View.VISIBLE);
						holder.picCountText.setText(imageCount + "");
					}else{
						holder.imageNumLayout.setVisibility(View.GONE);
					}

					// Only the first image path is loaded; an empty path hides the picture area.
					String imagePath = itemBean.getFirstImagePath();
					if(TextUtils.isEmpty(imagePath)){
						holder.picArea.setVisibility(View.GONE);
					}else {
						holder.picArea.setVisibility(View.VISIBLE);
						holder.picView.loadImage(imagePath, -1);
					}
				}else{
					holder.picArea.setVisibility(View.GONE);
				}
			}
		}


		// Mode 0 formats the n fields; modes 1 and 2 use the s fields; other modes show an
		// empty time.
		timeText = "";
		// Mode 0 also writes the text into lunarText and applies padding; mode 1 sets the list
		// background selector instead of applying padding.
		if (event.timeMode == 0) {
			timeText = buildTimeText(event.nyear,event.nmonth,event.ndate,event.nhour,event.nminute,event.isNormal);

			holder.lunarText.setText(timeText);
			applyPadding(holder.viewGroup, holder.cellView, event.padding);
		} else if (event.timeMode == 1) {
			timeText = buildTimeText(event.syear,event.smonth,event.sdate,event.shour, event.sminute, event.isNormal);

			holder.cellView.setBackgroundResource(R.drawable.selector_list_bg);
		} else if(event.timeMode == 2){
			timeText = buildTimeText(event.syear,event.smonth,event.sdate,event.shour,event.sminute,event.isNormal);

			applyPadding(holder.viewGroup, holder.cellView, event.padding);
		}
		holder.dateText.setText(timeText);

		// Padding 2 makes the bottom line INVISIBLE, which keeps its space; any other value makes
		// it VISIBLE, whatever showBottomLine was.
		if(event.padding == 2){
			holder.bottomLineImage.setVisibility(View.INVISIBLE);
		}else{
			holder.bottomLineImage.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * When year, month and day are all non-zero, the month and day go through formatLunarDate with
	 * flag 1 when isNormal is 1 and 0 for any other value, followed by the formatted hour and
	 * minute. Otherwise a zero year yields month and day from formatTwoDigits joined by "-", so
	 * month 3 and day 5 become two formatted parts around one dash, and zeros are formatted as
	 * they are. A non-zero year is put in front of them, with "?" in place of a zero month or day.
	 */
	private String buildTimeText(int sYear,int sMonth,int sDate,int sHour,int sMinute,int isNormal) {
		String timeText;
		if (sYear != 0 && sMonth != 0 && sDate != 0) {
			if (isNormal == 1) {
				timeText = UiUtils.formatLunarDate(sMonth, sDate, 1) + " "
						+ UiUtils.formatTime(sHour, sMinute);
			} else {
				timeText = UiUtils.formatLunarDate(sMonth, sDate, 0) + " "
						+ UiUtils.formatTime(sHour, sMinute);
			}
		} else {
			if (sYear == 0) {
				String month = UiUtils.formatTwoDigits(sMonth);
				String date = UiUtils.formatTwoDigits(sDate);
				timeText = month + "-" + date;
			} else {
				String month = sMonth == 0 ? "?" : UiUtils.formatTwoDigits(sMonth);
				String date = sDate == 0 ? "?" : UiUtils.formatTwoDigits(sDate);
				timeText = sYear + "-" + month + "-" + date;
			}
		}
		return timeText;
	}
}
