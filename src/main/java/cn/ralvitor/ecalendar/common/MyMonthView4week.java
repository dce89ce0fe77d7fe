package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.bean.DayInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One week of the month calendar in a row of seven cells: the day number over its lunar day,
 * festival or solar term. Today is drawn in the accent colour, the selected day on a filled
 * circle. Cell positions handed to the listeners are 1-based.
 */
public class MyMonthView4week extends View {

    public interface ItemClickListener {
        void onItemClick(int position, Rect srcrect);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }

    private ArrayList<DayInfo> data = new ArrayList<DayInfo>();
    private int selectedDay = 0;
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public MyMonthView4week(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(17 * density);
        subPaint.setTextAlign(Paint.Align.CENTER);
        subPaint.setTextSize(10 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = positionAt(e.getX());
                if (position > 0) {
                    selectedDay = data.get(position - 1).day;
                    invalidate();
                    if (clickListener != null) {
                        clickListener.onItemClick(position, cellRect(position));
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e.getX());
                if (position > 0 && longClickListener != null) {
                    longClickListener.onItemLongClick(position);
                }
            }
        });
        updateTheme(false);
    }

    public void setOnItemClickListemer(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListemer(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    /** Shows the week and selects the cell of the given day of month (0: none). */
    public void setData(ArrayList<DayInfo> list, int day) {
        data = list != null ? list : new ArrayList<DayInfo>();
        selectedDay = day;
        invalidate();
    }

    public ArrayList<DayInfo> getData() {
        return data;
    }

    public void setDate(int day) {
        selectedDay = day;
        invalidate();
    }

    /** Redraws when the shown week has days of the given month. */
    public void refreshIfSelected(int year, int month) {
        for (DayInfo info : data) {
            if (info.year == year && info.month == month) {
                invalidate();
                return;
            }
        }
    }

    /** Takes the current theme colours. */
    public void updateTheme(boolean redraw) {
        selectPaint.setColor(AppPaths.COLOR_ACCENT);
        if (redraw) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (52 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < data.size() && i < 7; i++) {
            DayInfo info = data.get(i);
            Rect cell = cellRect(i + 1);
            boolean selected = info.day == selectedDay;
            boolean isToday = info.year == today.get(Calendar.YEAR) && info.month == today.get(Calendar.MONTH) + 1
                    && info.day == today.get(Calendar.DAY_OF_MONTH);
            if (selected) {
                canvas.drawCircle(cell.exactCenterX(), cell.exactCenterY(),
                        Math.min(cell.width(), cell.height()) * 0.45f, selectPaint);
            }
            int color = selected ? Color.WHITE : (isToday ? AppPaths.COLOR_ACCENT : Color.rgb(51, 51, 51));
            dayPaint.setColor(color);
            subPaint.setColor(selected ? Color.WHITE : Color.rgb(153, 153, 153));
            float centerY = cell.exactCenterY();
            canvas.drawText(String.valueOf(info.day), cell.exactCenterX(), centerY, dayPaint);
            canvas.drawText(subText(info), cell.exactCenterX(), centerY + subPaint.getTextSize() * 1.4f, subPaint);
        }
    }

    private static String subText(DayInfo info) {
        if (!TextUtils.isEmpty(info.festival)) {
            return info.festival;
        }
        if (!TextUtils.isEmpty(info.solarTerm)) {
            return info.solarTerm;
        }
        return info.lunarDayText == null ? "" : info.lunarDayText;
    }

    /** 1-based cell under x, or 0 when there is no day there. */
    private int positionAt(float x) {
        if (getWidth() == 0) {
            return 0;
        }
        int position = (int) (x * 7 / getWidth()) + 1;
        return position >= 1 && position <= data.size() && position <= 7 ? position : 0;
    }

    private Rect cellRect(int position) {
        int left = getWidth() * (position - 1) / 7;
        int right = getWidth() * position / 7;
        return new Rect(left, 0, right, getHeight());
    }
}
