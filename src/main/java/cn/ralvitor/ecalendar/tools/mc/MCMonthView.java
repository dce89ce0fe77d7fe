/*
 * Draws one month as a 7-column grid of square cells from a list of DayInfo. Each cell shows its
 * day number, with holiday or working-day badges and cycle icons. setData supplies the days, finds
 * the shown month, measures each day's text into a parallel label list and triggers a redraw.
 * onDraw sizes cells from the view width and draws each row, then the vertical grid lines. Bitmaps
 * are decoded on first use and kept per resource id until recycleBitmaps frees them. Touch events
 * are all consumed, so this view never passes taps on.
 */
package cn.ralvitor.ecalendar.tools.mc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MCMonthView extends ImageView {

	/**
	 * Holds the day number text and its measured pixel width, used to place the holiday badge
	 * right after the number.
	 */
	private class DayLabel {

		public String text = "";
		public int width = 0;
	}

	private ArrayList<DayInfo> days = new ArrayList<DayInfo>();
	private int currentYear;
	private int currentMonth;
	private int currentTextColor = Color.rgb(34, 34, 34);
	private int otherTextColor = Color.rgb(188, 188, 188);
	private float viewWidth = 0;
	private float viewHeight = 0;
	private float cellWidth = 0;
	private float cellHeight = 0;
	/**
	 * The selected cell as 1-based row and column; 0 means no cell was found.
	 */
	private int selectedColumn = 0;
	private int selectedRow = 0;
	private int selectedDay;
	private int textSize;
	private float padding = 0;
	private Paint textPaint;
	private Paint borderPaint;
	private int dotSize;
	private int todayYear = -1;
	private int todayMonth = -1;
	private int todayDay = -1;
	private int holidayIconSize = 0;
	private int smallIconSize = 0;
	/**
	 * Keyed by drawable resource id.
	 */
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	/**
	 * One entry per element of days, including blank cells, so the two lists share indices.
	 */
	private ArrayList<DayLabel> labels = new ArrayList<DayLabel>();
	private Context context;
	private Paint circlePaint;

	public MCMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MCMonthView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		int version = Build.VERSION.SDK_INT;
		// Rendering is switched to a software layer only on API levels 11 through 16.
		if ((version >= 11) && (version < 17)) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		padding = UiUtils.dipToPx(context, 7);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.rgb(243, 207, 240));
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.rgb(224, 77, 49));
		borderPaint.setFilterBitmap(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(UiUtils.dipToPx(context, 1));
		dotSize = UiUtils.dipToPx(context, 2);
		getToday();
		textSize = UiUtils.dipToPx(context, 18);
		holidayIconSize = UiUtils.dipToPx(context, 14);
		smallIconSize = UiUtils.dipToPx(context, 10);
	}

	public void getToday() {
		Calendar cal = Calendar.getInstance();
		todayYear = cal.get(Calendar.YEAR);
		todayMonth = cal.get(Calendar.MONTH) + 1;
		todayDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Rows round up: 35 days give 5 rows, 36 give 6.
		int rowCount = (days.size() / 7) + (days.size() % 7 == 0 ? 0 : 1);
		cellWidth = viewWidth / 7;
		// Cells are square, so the drawn height depends on width alone, not on the view height.
		cellHeight = cellWidth;
		for (int i = 0; i < rowCount; i++) {
			drawRow(i, canvas);
		}
		// Vertical lines run the full view height; horizontal lines are drawn per row in drawRow.
		textPaint.setColor(Color.argb(26, 0, 0, 0));
		canvas.drawLine(0, 0, 0, viewHeight, textPaint);
		for (int i = 1; i < 7; i++) {
			canvas.drawLine(cellWidth * i, 0, cellWidth * i, viewHeight, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	private void drawRow(int rowIndex, Canvas canvas) {

		float top = rowIndex * cellHeight;
		// The first row has no top line; each later row draws its separating line at its top edge.
		if (rowIndex != 0) {
			textPaint.setColor(Color.argb(26, 0, 0, 0));
			canvas.drawLine(0, top, viewWidth, top, textPaint);
		}
		int total = days.size();
		textPaint.setTextSize(textSize);
		for (int i = 0; i < 7; i++) {
			int cursor = rowIndex * 7 + i;
			if (cursor >= total) {
				break;
			}
			try {
				float left = i * cellWidth;
				DayInfo dayInfo = days.get(cursor);
				DayLabel label = labels.get(cursor);
				// Entries with day 0 or less are left empty.
				if (dayInfo.day > 0) {
					if (dayInfo.month != currentMonth) {
						textPaint.setColor(otherTextColor);
					} else {
						textPaint.setColor(currentTextColor);
					}
					boolean isToday = todayYear == dayInfo.year && todayMonth == dayInfo.month && todayDay == dayInfo.day;
					// Today gets a rounded red outline over the whole cell.
					if (isToday) {
						RectF rect = new RectF();
						rect.left = left;
						rect.top = top;
						rect.right = left + cellWidth;
						rect.bottom = rect.top + cellHeight;
						canvas.drawRoundRect(rect, dotSize, dotSize, borderPaint);
					}
					float x = left + padding;
					// y is the text baseline, so textSize is added to move the number down into
					// the cell.
					float y = top + padding - 2 * dotSize + textSize;
					canvas.drawText(String.valueOf(dayInfo.day), x, y, textPaint);
					// Horizontal start of the holiday badge: the day number's width plus padding
					// from the cell's left edge.
					int labelOffset = (int) (label.width + padding);
					// 0: holiday, 1: working day
					if (dayInfo.selectedIndex == 0 || dayInfo.selectedIndex == 1) {
						drawHolidayIcon(canvas, left, top, dayInfo.selectedIndex, 3 * dotSize, labelOffset, dayInfo.month == currentMonth);
					}
					if (dayInfo.mcType != 0) {
						drawStatusIcon(canvas, left + cellWidth, top + cellHeight, dayInfo.mcType, (int) padding, (int) padding, dayInfo.month == currentMonth);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure stops the rest of this row, but the following rows are still drawn.
				break;
			}
		}
	}

	private void drawHolidayIcon(Canvas canvas, float left, float top, int state, int hpadding, int vpadding, boolean isCurrentMonth) {
		if (state == 0) {
			// Type 0 scales the bitmap to holidayIconSize; other-month days use gray variants.
			Bitmap bmp = getCachedBitmap(isCurrentMonth ? R.drawable.date_holiday : R.drawable.date_jia_gray, 0);
			if (bmp != null) {
				canvas.drawBitmap(bmp, left + vpadding, top + hpadding, null);
			}
		} else if (state == 1) {
			Bitmap bmp = getCachedBitmap(isCurrentMonth ? R.drawable.date_work : R.drawable.date_ban_gray, 0);
			if (bmp != null) {
				canvas.drawBitmap(bmp, left + vpadding, top + hpadding, null);
			}
		}
	}

	// 2: menses icon, 3: ovulation icon, 1: small dot
	private void drawStatusIcon(Canvas canvas, float right, float bottom, int state, int hpadding, int vpadding, boolean isCurrentMonth) {
		if (state == 2) {
			// Type 2 matches neither scaling branch in getCachedBitmap, so the icon is drawn at
			// its decoded size.
			Bitmap bmp = getCachedBitmap(isCurrentMonth ? R.drawable.img_home_menses : R.drawable.img_home_menses_gray, 2);
			if (bmp != null) {
				canvas.drawBitmap(bmp, right - bmp.getWidth() - vpadding + dotSize, bottom - hpadding - bmp.getHeight(), null);
			}
		} else if (state == 3) {
			Bitmap bmp = getCachedBitmap(isCurrentMonth ? R.drawable.img_home_ovulation : R.drawable.img_home_ovulation_gray, 2);
			if (bmp != null) {
				canvas.drawBitmap(bmp, right - bmp.getWidth() - vpadding + UiUtils.dipToPx(context, 3), bottom - hpadding - bmp.getHeight() + UiUtils.dipToPx(context, 3), null);
			}
		} else if (state == 1) {
			if (isCurrentMonth) {
				circlePaint.setColor(Color.rgb(243, 207, 240));
			} else {
				circlePaint.setColor(Color.argb(80, 243, 207, 240));
			}
			// A plain dot of radius 2*dotSize, faded to alpha 80 for days outside the shown month.
			canvas.drawCircle(right - smallIconSize - vpadding + 3 * dotSize, bottom - hpadding - smallIconSize + 3 * dotSize, 2 * dotSize, circlePaint);
		}
	}

	private int measureText(Paint paint, String str) {
		int i = 0;
		float[] widths = new float[str.length()];
		paint.getTextWidths(str, widths);
		for (float f : widths) {
			// The compound assignment drops the fraction after each addition, so the total can be
			// a few pixels under the float sum.
			i += f;
		}
		return i;
	}

	public void setData(ArrayList<DayInfo> days, int selectedDay) {
		selectedColumn = 0;
		selectedRow = 0;
		this.selectedDay = selectedDay;
		this.days = days;
		if (days.size() > 0) {
			// The shown month comes from the entry at index 10, in the grid's second row; a
			// non-empty list must have at least 11 entries.
			DayInfo dayInfo = days.get(10);
			currentYear = dayInfo.year;
			currentMonth = dayInfo.month;
		}
		// Labels must be rebuilt whenever days changes, since drawRow reads labels at the same
		// index.
		buildLabels(days, selectedDay);
		invalidate();
	}

	public void setDate(int day) {
		selectedDay = day;
		int row = 0;
		int column = 0;
		if (days != null && days.size() > 0) {
			for (int i = 0; i < days.size(); i++) {
				DayInfo dayInfo = days.get(i);
				if (dayInfo.day > 0) {
					if (dayInfo.day == day && dayInfo.month == currentMonth) {
						// Converts list index to 1-based grid position: index 10 gives row 2,
						// column 4.
						row = i / 7 + 1;
						column = i - (row - 1) * 7 + 1;
						break;
					}
				}
			}
		}
		// Invalidates only when the position changed, avoiding needless redraws.
		if (row != selectedRow || column != selectedColumn) {
			selectedRow = row;
			selectedColumn = column;
			invalidate();
		}
	}

	public ArrayList<DayInfo> getData() {
		return days;
	}

	public void buildLabels(ArrayList<DayInfo> days, int selectedDay) {
		labels.clear();
		if (days != null && days.size() > 0) {
			for (int i = 0; i < days.size(); i++) {
				DayLabel label = new DayLabel();
				DayInfo dayInfo = days.get(i);
				// A blank label keeps the lists aligned for non-day cells.
				if (dayInfo.day <= 0) {
					labels.add(label);
					continue;
				}
				if (dayInfo.day == selectedDay && dayInfo.month == currentMonth) {
					selectedRow = i / 7 + 1;
					selectedColumn = i - (selectedRow - 1) * 7 + 1;
				}
				label.text = String.valueOf(dayInfo.day);
				textPaint.setTextSize(textSize);
				label.width = measureText(textPaint, label.text);
				labels.add(label);
			}
		}
	}

	/**
	 * Type 0 scales to holidayIconSize, type 1 to smallIconSize, and any other type returns the
	 * decoded bitmap unscaled.
	 */
	public Bitmap getCachedBitmap(int resid, int type) {
		Bitmap bmp = bitmapCache.get(resid);
		if (bmp == null) {
			Bitmap bmp0 = null;
			try {
				bmp0 = BitmapFactory.decodeResource(getResources(), resid);
				Bitmap bmp1 = null;
				if (type == 0) {
					bmp1 = Bitmap.createScaledBitmap(bmp0, holidayIconSize, holidayIconSize, true);
				} else if (type == 1) {
					bmp1 = Bitmap.createScaledBitmap(bmp0, smallIconSize, smallIconSize, true);
				}
				if (bmp1 != null) {
					bitmapCache.put(resid, bmp1);
					// createScaledBitmap can return its input when no scaling is needed, so the
					// source is recycled only if a new bitmap was made.
					if (bmp0 != bmp1) {
						bmp0.recycle();
					}
					bmp = bmp1;
				} else {
					bmp = bmp0;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				bmp = bmp0;
			}
		}
		return bmp;
	}

	public void recycleBitmaps() {
		for (Map.Entry<Integer, Bitmap> e : bitmapCache.entrySet()) {
			Bitmap bmp = e.getValue();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		// Clearing the map makes later draws decode fresh bitmaps instead of using recycled ones.
		bitmapCache.clear();
	}

}
