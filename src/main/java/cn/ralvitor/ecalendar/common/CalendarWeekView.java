/*
 * Draws one week as a grid of three columns by two rows, where the bottom-right cell is split into
 * two half-height slots so that days 5 and 6 share it. setData and setDataWithSelection store the
 * DayInfo list, and rebuildCells turns each day's events into short lines, each with a colour bar,
 * a text cut to fit the column, and image or voice flags. onDraw lays out the seven slots and
 * hands each one to drawCell, which reads the lines prepared for that index. Taps and long presses
 * pass through a GestureDetector and are mapped back to an index from 0 to 6 by the same geometry,
 * which updates the selection strip and notifies listeners. Icon bitmaps are decoded, scaled and
 * cached by resource id until clearBitmapCache is called.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;

/**
 * The view is its own gesture listener, so the detector created in the constructor calls the
 * methods below.
 */
public class CalendarWeekView extends View implements GestureDetector.OnGestureListener {
	/**
	 * rowHeight and columnWidth are set on every draw and then reused by the touch handlers to
	 * turn coordinates back into a day index.
	 */
	private int rowHeight;
	private int columnWidth;
	private GestureDetector gestureDetector;
	private int viewWidth;
	private int viewHeight;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	private int highlightTop;
	private int highlightWidth;
	private int highlightLeft;
	/**
	 * Set by selectIndex and cleared by setDataWithSelection; onDraw paints the selection strip
	 * only while this is true.
	 */
	private boolean highlightVisible = false;

	public interface OnItemClickListener {
		public void onItemClick(int index);
	}

	public interface OnItemLongClickListener {
		public void onItemLongClick(int index);
	}

	private Vibrator vibrator = null;

	private int todayMonth;
	private int todayYear;
	/**
	 * firstYear, firstMonth, lastYear and lastMonth come from items 0 and 6 in
	 * setDataWithSelection, and are read only by refreshIfInRange.
	 */
	private int firstMonth;
	private int firstYear;
	private int lastMonth;
	private int lastYear;
	private int todayDay;
	private Calendar calendar;
	private Activity activity;
	private Paint mainPaint;
	/**
	 * Holds the days in grid order, index 0 to 6; setData keeps the caller's list itself.
	 */
	private ArrayList<DayInfo> items = new ArrayList<DayInfo>();
	private boolean vibrateEnabled = true;
	/**
	 * Vibration length in milliseconds for a long press.
	 */
	private long vibrateDuration = 70;
	private Paint eventPaint;
	private Paint holidayPaint;
	private int textColor;
	private int subTextColor;
	private int eventTextColor;
	private int eventTextSize;
	private int holidayTextSize;
	private int padding;
	private int titleTextSize;
	private int subTextSize;
	private int taskColor;
	private int todoColor;
	private int noteColor;
	private int festivalColor;
	/**
	 * Static so the asset font is loaded once and shared by every instance.
	 */
	private static Typeface mAvenirTypeface;
	private int smallPadding;
	private int maxLinesPerCell;
	/**
	 * Day of month asked for by setDataWithSelection; selectedIndex is the grid index, or -1 when
	 * nothing is selected.
	 */
	private int selectedDay = -1;
	private int imageSize = 0;
	private int selectedIndex = -1;
	private int holidayIconSize = 0;
	private int mediaIconSize = 0;
	private boolean showIcons = true;
	/**
	 * One entry per grid index, replaced by rebuildCells and read by drawCell with the same index.
	 */
	private CellData[] cellData = new CellData[7];
	/**
	 * Keyed by resource id alone, so the first size type requested for an id fixes the size
	 * returned afterwards.
	 */
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

	/**
	 * The Activity is also used for the vibrator service, preferences and string lookups; the
	 * fixed text sizes set first are overwritten by the dp conversions further down.
	 */
	public CalendarWeekView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		maxLinesPerCell = 0;
		textColor = 0xb2000000;
		subTextColor = 0x88000000;
		eventTextColor = 0x55000000;
		eventTextSize = 20;
		holidayTextSize = 20;
		titleTextSize = 36;
		subTextSize = 15;
		taskColor = getResources().getColor(R.color.myday_task_text);
		todoColor = getResources().getColor(R.color.myday_todo_text);
		noteColor = getResources().getColor(R.color.myday_note_text);
		festivalColor = getResources().getColor(R.color.myday_festival_text);
		this.activity = activity;
		gestureDetector = new GestureDetector(activity, this);
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mainPaint.setAntiAlias(true);
		mainPaint.setStyle(Paint.Style.FILL);
		if (mAvenirTypeface == null) {
			mAvenirTypeface = Typeface.createFromAsset(this.getResources().getAssets(), "avenir_medium.ttf");
		}
		mainPaint.setTypeface(mAvenirTypeface);
		CalendarPreferences prefs = CalendarPreferences.getInstance(activity);
		// Read once here; changing the preference has no effect until the view is created again.
		showIcons = prefs.isShowAlmanacAndWeatherInMyday();

		eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		eventPaint.setAntiAlias(true);
		eventPaint.setStyle(Paint.Style.FILL);
		
		holidayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		holidayPaint.setAntiAlias(true);
		holidayPaint.setFilterBitmap(true);
		holidayPaint.setColor(Color.WHITE);
		holidayPaint.setTextAlign(Paint.Align.LEFT);

		// Sizes are converted from dp so the layout scales with screen density.
		titleTextSize = UiUtils.dipToPx(activity, 21f);
		subTextSize = UiUtils.dipToPx(activity, 12f);
		eventTextSize = UiUtils.dipToPx(activity, 12f);
		holidayTextSize = UiUtils.dipToPx(activity, 10f);
		smallPadding = UiUtils.dipToPx(getContext(), 2f);
		padding = UiUtils.dipToPx(getContext(), 4f);
		imageSize = UiUtils.dipToPx(activity, 20f);
		holidayIconSize = UiUtils.dipToPx(activity, 12f);
		mediaIconSize = UiUtils.dipToPx(activity, 12f);
		initTextMetrics();
		getTodayYMD();
	}

	/**
	 * The month is moved to 1-based so it compares directly with DayInfo.month; these values are
	 * not updated when the date changes unless this is called again.
	 */
	public void getTodayYMD() {
		calendar = Calendar.getInstance();
		todayYear = calendar.get(Calendar.YEAR);
		todayMonth = calendar.get(Calendar.MONTH) + 1;
		todayDay = calendar.get(Calendar.DATE);
	}

	/**
	 * rebuildCells runs before the redraw so that drawCell finds lines matching the new list; a
	 * null list draws no cells.
	 */
	public void setData(ArrayList<DayInfo> items) {
		this.items = items;
		rebuildCells();
		invalidate();
	}

	/**
	 * The range and the selection are only updated when at least seven days are given. The first
	 * day whose day of month equals selectionDay is selected, except when that day is today, which
	 * already has its own outline. For example, if selectionDay is 15 and today is the 15th of the
	 * same month, no strip is shown.
	 */
	public void setDataWithSelection(ArrayList<DayInfo> items, int selectionDay) {
		selectedDay = selectionDay;
		highlightVisible = false;
		if (items != null && items.size() >= 7) {
			firstYear = items.get(0).year;
			firstMonth = items.get(0).month;
			lastYear = items.get(6).year;
			lastMonth = items.get(6).month;
			for (int i = 0; i < items.size(); i++) {
				DayInfo item = items.get(i);
				if (item.day == selectedDay) {
					if (!(item.day == todayDay && item.month == todayMonth && item.year == todayYear)) {
						selectIndex(i);
					}
					break;
				}
			}

		}
		setData(items);
	}

	/**
	 * Each slot is a third of the width and half the height; for example, a 900x600 view gives
	 * 300x300 slots, and days 5 and 6 get 300x150 each.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();

		columnWidth = viewWidth / 3;
		rowHeight = viewHeight / 2;
		int slotHeight = 0;
		int x = 0;
		int y = 0;

		// The highlight rectangle is recomputed here from the current sizes on every draw.
		if (highlightVisible && selectedIndex >= 0 && selectedIndex < items.size()) {
			DayInfo day = items.get(selectedIndex);
			// Indexes below 5 take column index%3; indexes 5 and 6 both sit in column 2. Index 6
			// starts 1.5 rows down, so with rowHeight 300 its top is 450.
			highlightLeft = (selectedIndex < 5 ? selectedIndex % 3 : 2) * columnWidth;
			highlightTop = selectedIndex == 6 ? (int) (rowHeight * 1.5f) : (selectedIndex < 3 ? 0 : rowHeight);
			highlightWidth = columnWidth;
			if (!(day.day == todayDay && day.month == todayMonth && day.year == todayYear)) {
				mainPaint.setColor(Color.argb(0x15, 0x00, 0xaf, 0xf2));
				// The strip is 30dp tall at the top of the slot, not the full cell.
				canvas.drawRect(highlightLeft, highlightTop, highlightLeft + highlightWidth, highlightTop + UiUtils.dipToPx(activity, 30), mainPaint);
			}
		}
		// Anti-aliasing is turned off and stroke width is 0 so the grid is drawn as crisp
		// one-pixel lines, then anti-aliasing is turned back on for text.
		mainPaint.setAntiAlias(false);
		mainPaint.setColor(0x19000000);
		mainPaint.setStrokeWidth(0);
		// Draws horizontal lines at y=0 and y=rowHeight; no line is drawn between slots 5 and 6.
		for (int i = 0; i < 2; i++) {
			canvas.drawLine(1, i * rowHeight, viewWidth - 1, i * rowHeight, mainPaint);
		}
		canvas.drawLine(((float) columnWidth), 0, (float) columnWidth, (float) viewHeight, mainPaint);
		canvas.drawLine((float) columnWidth * 2, 0, (float) columnWidth * 2, (float) viewHeight, mainPaint);
		mainPaint.setAntiAlias(true);

		// draw week events
		if (items != null) {
			// Draws at most seven slots even if the list is longer.
			for (int i = 0; i < items.size() && i < 7; i++) {
				DayInfo item = items.get(i);
				switch (i) {
				case 0: {
					x = i * columnWidth;
					y = 0;
					slotHeight = rowHeight;
				}
					break;
				case 1: {
					x = i * columnWidth;
					y = 0;
					slotHeight = rowHeight;
				}
					break;
				case 2: {
					x = i * columnWidth;
					y = 0;
					slotHeight = rowHeight;
				}
					break;
				case 3: {
					x = (i % 3) * columnWidth;
					y = rowHeight;
					slotHeight = rowHeight;
				}
					break;
				case 4: {
					x = (i % 3) * columnWidth;
					y = rowHeight;
					slotHeight = rowHeight;
				}
					break;
				// Days 5 and 6 each get half a row in the right column.
				case 5: {
					x = columnWidth * 2;
					y = rowHeight;
					slotHeight = rowHeight / 2;
				}
					break;
				case 6: {
					x = columnWidth * 2;
					y = (int) (rowHeight * 1.5f);
					slotHeight = rowHeight / 2;
				}
					break;
				}
				drawCell(item, canvas, x, y, columnWidth, slotHeight, i);

			}
		}
	}

	/**
	 * x, y, w and h give the slot's bounds in pixels; i chooses the cellData entry and whether
	 * month prefixes are shown.
	 */
	private void drawCell(DayInfo item, Canvas canvas, int x, int y, int w, int h, int i) {
		mainPaint.setTextSize(titleTextSize);
		// Today gets an outlined rectangle; afterwards the paint is put back to fill style and
		// zero stroke, because the text drawn next depends on it.
		if (item.day == todayDay && item.month == todayMonth && item.year == todayYear) {//今天
			mainPaint.setColor(-39322);
			mainPaint.setStrokeWidth(3);
			mainPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(x + 2, y + 1, x + w - 1, y + h - 1, mainPaint);
			mainPaint.setColor(textColor);
			mainPaint.setStrokeWidth(0);
			mainPaint.setStyle(Paint.Style.FILL);
		} else if (item.weekDay == 0 || item.weekDay == 6) {//周末
			mainPaint.setColor(textColor);
		} else {
			mainPaint.setColor(textColor);
		}
		
		// draw day
		String dayString = UiUtils.getDayText(item.day);
		// measureText returns width and text size; the text size is used as the line height.
		int[] dayTextSize = measureText(mainPaint, dayString);
		int dayX = x + padding;
		int dayY = y + smallPadding + dayTextSize[1];
		canvas.drawText(dayString, dayX, dayY, mainPaint);
		
		// draw lunar date
		mainPaint.setTextSize(subTextSize);
		mainPaint.setColor(subTextColor);
		int lunarDateX = x + dayTextSize[0] + smallPadding + padding;
		// The lunar and solar dates sit 2.5 small paddings above the day number's baseline, so
		// with smallPadding 4 they are 10px higher.
		int lunarDateY = (int) (dayY - 2.5 * smallPadding);
		String date = "";
		// The first slot and the first lunar day of a month show the lunar month name as well.
		if (0 == i || 1 == item.lunarDay) {
			date = item.lunarMonthText + item.lunarDayText;
		} else {
			date = item.lunarDayText;
		}
		canvas.drawText(date, lunarDateX, lunarDateY, mainPaint);
		
		// draw solar date and week
		
		if (item.weekDay == 0 || item.weekDay == 6) {
			mainPaint.setColor(AppPaths.COLOR_PRIMARY);
		}
		String solarDate;
		if (0 == i || 1 == item.day) {
			solarDate = item.month + "月" + item.dateLabel;
		} else {
			solarDate = item.dateLabel;
		}
		int[] solorDateSize = measureText(mainPaint, solarDate);
		// The solar date is right-aligned inside the slot, with padding on the right.
		int solarDateX = x + w - solorDateSize[0] - padding;
		canvas.drawText(solarDate, solarDateX, lunarDateY, mainPaint);
		
		// draw holiday icon
		if (item.iconResId != -1 && showIcons) {
			Bitmap holidayIcon = loadBitmap(item.iconResId, 0);
			if (holidayIcon != null) {
				canvas.drawBitmap(holidayIcon, solarDateX - imageSize, lunarDateY - imageSize / 2 - smallPadding - padding, null);
			}
		}

		// draw work/holiday icon
		if (item.selectedIndex == 0 || item.selectedIndex == 1) {
			drawWorkHoliday(canvas, x + w - smallPadding - holidayIconSize, y + dayTextSize[1], item.selectedIndex);
		}

		int left = x + smallPadding;
		int top = y + dayTextSize[1] + smallPadding * 2;

		eventPaint.setTextSize(eventTextSize);
		if (cellData[i] != null) {
			for (int n = 0; n < cellData[i].count; n++) {
				int[] eventTextSize = measureText(eventPaint, cellData[i].texts[n]);
				int lineTop = top + smallPadding;
				// Stops when the next line would go past the slot's bottom edge, so half-height
				// slots 5 and 6 show fewer of the up to eight lines that were prepared.
				if (lineTop + eventTextSize[1] + smallPadding / 2 > y + h) {
					break;
				}

				eventPaint.setColor(cellData[i].colors[n]);// 画颜色点
				eventPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				// The coloured bar is smallPadding wide and one text line tall, with the event
				// text starting after it.
				canvas.drawRect(left + padding, lineTop + smallPadding, left + padding + smallPadding, lineTop + eventTextSize[1] + smallPadding, eventPaint);
				eventPaint.setAntiAlias(true);
				eventPaint.setStyle(Paint.Style.FILL);

				eventPaint.setColor(eventTextColor);// 画事件名
				canvas.drawText(cellData[i].texts[n], left + padding + padding, lineTop + eventTextSize[1], eventPaint);

				// Icons follow the measured text; the voice icon moves right only when an image
				// icon was actually drawn.
				int iconX = left + padding + padding + eventTextSize[0] + smallPadding / 2;
				if (cellData[i].hasImage[n]) {// 有图片
					Bitmap iconImage = loadBitmap(R.drawable.ic_s_img, 2);
					if (iconImage != null) {
						canvas.drawBitmap(iconImage, iconX, lineTop, null);
						iconX += mediaIconSize + smallPadding / 2;// 右移到下一个图标的位置
					}
				}

				if (cellData[i].hasVoice[n]) {// 有语音
					Bitmap iconVoice = loadBitmap(R.drawable.ic_s_voice, 2);
					if (iconVoice != null) {
						canvas.drawBitmap(iconVoice, iconX, lineTop, null);
					}
				}
				// Moves down by one text height plus padding for the next line.
				top += eventTextSize[1] + padding;
			}
		}
	}

	/**
	 * Type 0 draws the holiday bitmap and type 1 the work bitmap; any other value draws nothing.
	 */
	private void drawWorkHoliday(Canvas canvas, float x, float y, int type) {
		holidayPaint.setTextSize(holidayTextSize);
		if (type == 0) {
			Bitmap bg = loadBitmap(R.drawable.date_holiday, 1);
			if (bg != null) {
				canvas.drawBitmap(bg, x, y, null);
			}
		} else if (type == 1) {
			Bitmap bg = loadBitmap(R.drawable.date_work, 1);
			if (bg != null) {
				canvas.drawBitmap(bg, x, y, null);
			}
		}
	}

	/**
	 * Width is the sum of each character's width rounded up, so it can exceed the true width by up
	 * to one pixel per character. For example, two glyphs of 11.3px give 24. Height is the paint's
	 * text size, not font metrics.
	 */
	private int[] measureText(Paint paint, String text) {
		int size[] = new int[2];
		size[1] = (int) paint.getTextSize();
		int width = 0;
		for (int i = 0, count = text.length(); i < count; i++) {
			char j = text.charAt(i);
			float[] widths = new float[1];
			paint.getTextWidths(String.valueOf(j), widths);
			width += (int) Math.ceil(widths[0]);
		}
		size[0] = width;
		return size;
	}

	public ArrayList<DayInfo> getData() {
		return this.items;
	}

	/**
	 * The lines are rebuilt on the calling thread, and the redraw is posted to the view's handler;
	 * with no handler, because the view is not attached, no redraw is queued.
	 */
	public void refresh() {
		rebuildCells();
		Handler h = getHandler();
		if (h != null) {
			h.post(new Runnable() {
				@Override
				public void run() {
					CalendarWeekView.this.invalidate();
				}
			});
		}
	}

	/**
	 * A week spanning two months matches either month.
	 */
	public void refreshIfInRange(int year, int mouth) {
		if ((firstYear == year && firstMonth == mouth) || (lastYear == year && lastMonth == mouth)) {
			refresh();
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	/**
	 * Type 0 scales to imageSize, type 1 to holidayIconSize and type 2 to mediaIconSize; any other
	 * type returns the decoded bitmap unscaled and does not cache it, so it is decoded again on
	 * every call.
	 */
	public Bitmap loadBitmap(int resId, int type) {
		Bitmap bitmap = bitmapCache.get(resId);
		if (bitmap == null) {
			Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), resId);
			if (type == 0) {
				bitmap = Bitmap.createScaledBitmap(rawBitmap, imageSize, imageSize, true);
			} else if (type == 1) {
				bitmap = Bitmap.createScaledBitmap(rawBitmap, holidayIconSize, holidayIconSize, true);
			} else if (type == 2) {
				bitmap = Bitmap.createScaledBitmap(rawBitmap, mediaIconSize, mediaIconSize, true);
			}
			if (bitmap != null) {
				bitmapCache.put(resId, bitmap);
				// createScaledBitmap can return its source when the size already matches, so the
				// raw bitmap is recycled only when it is a different object.
				if (rawBitmap != bitmap) {
					rawBitmap.recycle();
				}
			} else {
				bitmap = rawBitmap;
			}
		}
		return bitmap;
	}

	/**
	 * Bitmaps returned earlier are recycled along with the cache; the next draw decodes them
	 * again.
	 */
	public void clearBitmapCache() {
		Iterator<Map.Entry<Integer, Bitmap>> it = bitmapCache.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Bitmap> entry = it.next();
			Bitmap b = entry.getValue();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		bitmapCache.clear();
	}

	/**
	 * Leaves mainPaint at the event text size.
	 */
	private void initTextMetrics() {
		mainPaint.setTextSize(eventTextSize);
		String ellipsis = "...";
		float[] widths = new float[ellipsis.length()];
		mainPaint.getTextWidths(ellipsis, widths);
	}

	/**
	 * Parallel arrays where index n describes the nth event line; count is the number of lines in
	 * use and stays 0 for a day with no events.
	 */
	private class CellData {
		public String[] texts;
		public int[] colors;
		public int count = 0;
		public boolean[] hasImage;
		public boolean[] hasVoice;

		public void allocate(int count) {
			this.count = count;
			texts = new String[count];
			colors = new int[count];
			hasImage = new boolean[count];
			hasVoice = new boolean[count];
		}
	}

	/**
	 * columnWidth comes from the measured width here and is 0 before layout, which is why a
	 * fallback to a third of the screen width is used below.
	 */
	public boolean rebuildCells() {
		columnWidth = getMeasuredWidth() / 3;
		maxLinesPerCell = 8;
		if (items == null) {
			return false;
		}
		mainPaint.setTextSize(eventTextSize);
		StringBuilder text = new StringBuilder();

		// A new array each time, so days from the previous list are not kept.
		cellData = new CellData[7];
		ArrayList<CalendarEvent> filtered = new ArrayList<CalendarEvent>();

		for (int i = 0; i < items.size(); i++) {
			filtered.clear();
			for (CalendarEvent e : items.get(i).events) {
				// The filter list is reused for each day, which is why it is cleared at the start
				// of the loop.
				if (e.lineType != 4 && e.subCatId != 998)
					filtered.add(e);
			}
			removeHiddenSchedules(filtered);
			items.get(i).sortEvents(filtered);

			cellData[i] = new CellData();
			if (filtered.size() > 0) {
				cellData[i].allocate(Math.min(filtered.size(), maxLinesPerCell));
				// The usable text width is the column minus five small paddings; for example, 300
				// - 5*4 = 280.
				int cw = columnWidth > 0 ? columnWidth : getResources().getDisplayMetrics().widthPixels / 3;
				cw -= smallPadding * 5;
				for (int n = 0; n < cellData[i].count; n++) {
					text.setLength(0);
					Context context = this.activity;
					CalendarEvent evt = filtered.get(n);
					// System calendar entries use their own stored colour when it is negative,
					// meaning the alpha high bit is set; otherwise they use the task colour. A
					// time prefix is added unless the entry is all-day.
					if (evt.lineType == 8 && evt.isSysCalendar) {
						RecordItemBean reminder = null;
						try {
							reminder = (RecordItemBean) evt;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (reminder.sysCalendarDataBean != null && reminder.sysCalendarDataBean.colorIntValue < 0) {
								cellData[i].colors[n] = reminder.sysCalendarDataBean.colorIntValue & 0xffffffff;
							} else {
								cellData[i].colors[n] = taskColor;
							}
						}
						boolean allDay = evt.isAllDay;

						if (!allDay) {
							text.append(UiUtils.formatTime(evt.shour, evt.sminute));
							text.append(' ');
						}
						text.append(evt.title);
					} else if (evt.lineType == 4) {
						cellData[i].colors[n] = todoColor;
						text.append(evt.title);
					} else {
						// buildCellTexts returns, in order, the display name, the colour name from
						// the data, the image count and the voice count.
						String[] strings = buildCellTexts(context, evt);// 格式化标题、颜色及图片/语音数量
						// Festivals show only the name, with no time and no media icons.
						if (2 == evt.lineType) {
							cellData[i].colors[n] = festivalColor;// 画节日
							text.append(strings[0]);
						} else {
							if (1 == evt.lineType || (8 == evt.lineType && 8002 == evt.subCatId)) {
								cellData[i].colors[n] = noteColor;// 画notebook
							} else {
								// When the event's data has no colour, the task colour is used;
								// otherwise the stored colour is parsed.
								if (TextUtils.isEmpty(strings[1])) {// 画任务
									cellData[i].colors[n] = taskColor;
								} else {
									cellData[i].colors[n] = UiUtils.parseColor(strings[1], "FF");
								}
							}
							cellData[i].hasImage[n] = !strings[2].equals("0");
							cellData[i].hasVoice[n] = !strings[3].equals("0");
							text.append(UiUtils.formatTime(evt.shour, evt.sminute));
							text.append(' ');
							text.append(strings[0]);
						}
					}
					// The text is capped at 40 characters before measuring, which limits the
					// widths array below.
					if (text.length() > 40) {
						text.delete(40, text.length());
					}
					String line = text.toString();
					cellData[i].texts[n] = line;

					float[] lineWidths = new float[line.length()];
					eventPaint.setTextSize(eventTextSize);
					eventPaint.getTextWidths(line, lineWidths);
					// Space for the icons is reserved so that the text and icons together fit the
					// column.
					int reserveRight = 0;
					if (cellData[i].hasImage[n]) {
						reserveRight += mediaIconSize;
						reserveRight += smallPadding / 2;
					}
					if (cellData[i].hasVoice[n]) {
						reserveRight += mediaIconSize;
						reserveRight += smallPadding / 2;
					}
					float width = cw - reserveRight;
					int min = lineWidths.length;
					int offset = 0;
					// Cuts at the first character whose running width goes past the limit. offset
					// is an int, so each width is truncated as it is added. With 20px characters
					// and a 280px limit, character 14 brings the total to 300, so 14 characters
					// are kept.
					for (int k = 0; k < min; k++) {
						offset += lineWidths[k];
						if (offset > width) {
							cellData[i].texts[n] = line.substring(0, k);
							break;
						}
					}
				}
			}
		}
		filtered.clear();
		return true;
	}

	/**
	 * Counts the "image" field as one image, and each "medias" entry as an image for type 1 (the
	 * default) or as a voice for type 2. A parse error keeps the counts and colour read so far.
	 */
	private String[] buildCellTexts(Context c, CalendarEvent evt) {
		int imgNum = 0;
		int voiceNum = 0;
		String todoBgName = "";
		if (!TextUtils.isEmpty(evt.data)) {
			try {
				JSONObject dataObj = new JSONObject(evt.data);
				todoBgName = dataObj.optString("color", "");
				String img = dataObj.optString("image", "");
				if (!TextUtils.isEmpty(img)) {
					imgNum++;
				}
				JSONArray medias = dataObj.optJSONArray("medias");
				int medialen = medias != null ? medias.length() : 0;
				for (int i = 0; i < medialen; i++) {
					JSONObject item = medias.getJSONObject(i);
					int type = item.optInt("type", 1);
					switch (type) {
					case 1:
						imgNum++;
						break;
					case 2:
						voiceNum++;
						break;

					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String actName = "";
		// 笔记优先显示note，其次标题，都为空时按图片/语音数量显示默认文字；其他事件优先显示标题
		String title = "";
		if (evt.lineType == 1) {// 笔记
			String note = evt.note.trim();
			title = evt.title.trim();
			if (TextUtils.isEmpty(note)) {
				note = title;
			}
			if (TextUtils.isEmpty(note)) {
				// Only images gives the picture-note text, only voice gives the voice-note text,
				// and both or neither gives the untitled text.
				if (voiceNum <= 0 && imgNum > 0) {
					note = c.getString(R.string.picNote);
				} else if (voiceNum > 0 && imgNum <= 0) {
					note = c.getString(R.string.voiceNote);
				} else {
					note = c.getString(R.string.notitleNote);
				}
			}
			actName = note;
		} else {

			// For other events a non-empty title takes priority, and the note is used only when
			// the title is empty.
			title = evt.title.trim();
			if (evt.note != null) {
				actName = evt.note.trim();
			}

			if (!TextUtils.isEmpty(title)) {
				actName = title;
			}
		}

		String voiceNumStr = "" + voiceNum;
		String picNumStr = "" + imgNum;

		return new String[] { actName, todoBgName, picNumStr, voiceNumStr };
	}

	// 过滤subCatId为5001和5017的事件
	private void removeHiddenSchedules(ArrayList<CalendarEvent> events) {
		// Goes backwards so that a removal does not shift elements that have not been checked yet.
		for (int i = events.size() - 1; i >= 0; i--) {
			CalendarEvent e = events.get(i);
			if (5001 == e.subCatId || 5017 == e.subCatId) {
				events.remove(i);
			}
		}
	}

	/**
	 * Always returns true so the view gets the whole touch sequence, which the detector needs in
	 * order to recognise taps and long presses.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Returning true here is what lets the detector go on to report single taps and long presses.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	/**
	 * Uses the same layout as onDraw. For example, in a 900x600 view a press at (700,500) gives
	 * column 2, row 1 and index 5, and since y > 450 it becomes 6. The selection is not changed,
	 * and the vibration happens even when no listener is set.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		int col = (int) (x / columnWidth);
		int row = (int) (y / rowHeight);

		int index = row * 3 + col;
		if (col == 2 && row == 1 && y > rowHeight * 1.5f) {
			index++;
		}
		if (index < 7 && index >= 0) {
			if (itemLongClickListener != null) {
				itemLongClickListener.onItemLongClick(index);
			}
			if (vibrateEnabled) {
				vibrator.vibrate(vibrateDuration);
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Selects the tapped index and then notifies the listener; unlike setDataWithSelection, today
	 * can be selected, though onDraw draws no strip for today.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		int col = (int) (x / columnWidth);
		int row = (int) (y / rowHeight);

		int index = row * 3 + col;
		if (col == 2 && row == 1 && y > rowHeight * 1.5f) {
			index++;
		}
		if (items != null) {
			if (index < 7 && index >= 0) {
				selectIndex(index);
			}
		}

		if (itemClickListener != null && index < 7 && index >= 0) {
			itemClickListener.onItemClick(index);
		}
		return true;
	}

	private void selectIndex(int index) {
		// Reselecting the same visible index does nothing; onDraw recomputes the highlight
		// position from the current sizes.
		if (selectedIndex != index || !highlightVisible) {
			selectedIndex = index;
			// These positions come from the sizes of the last draw; onDraw computes them again
			// before painting.
			switch (selectedIndex) {
			case 0: {
				highlightLeft = selectedIndex * columnWidth;
				highlightTop = 0;
				highlightWidth = columnWidth;
			}
				break;
			case 1: {
				highlightLeft = selectedIndex * columnWidth;
				highlightTop = 0;
				highlightWidth = columnWidth;
			}
				break;
			case 2: {
				highlightLeft = selectedIndex * columnWidth;
				highlightTop = 0;
				highlightWidth = columnWidth;
			}
				break;
			case 3: {
				highlightLeft = (selectedIndex % 3) * columnWidth;
				highlightTop = rowHeight;
				highlightWidth = columnWidth;
			}
				break;
			case 4: {
				highlightLeft = (selectedIndex % 3) * columnWidth;
				highlightTop = rowHeight;
				highlightWidth = columnWidth;
			}
				break;
			case 5: {
				highlightLeft = columnWidth * 2;
				highlightTop = rowHeight;
				highlightWidth = columnWidth;
			}
				break;
			case 6: {
				highlightLeft = columnWidth * 2;
				highlightTop = (int) (rowHeight * 1.5f);
				highlightWidth = columnWidth;
			}
				break;
			}
			highlightVisible = true;
			invalidate();
		}
	}

	
	/**
	 * Returns the index of the first day with that day of month, or -1; unlike
	 * setDataWithSelection, today is highlighted as well. Seven consecutive days never repeat a
	 * day of month, so at most one can match.
	 */
	public int selectDay(int day) {
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				DayInfo item = items.get(i);
				if (item.day == day) {
					selectIndex(i);
					return i;
				}
			}
		}
		return -1;
	}
}
