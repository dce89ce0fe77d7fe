/*
 * Draws a six-column bar chart of daily temperature ranges, with a weather bitmap and text above
 * each column, and reports taps by column index. onDraw reads the current size and reruns
 * computeLayout on every frame. computeLayout scales the readings into rows and writes x/y
 * positions into each TemperaturePoint, and onDraw then draws the bars and labels from those
 * positions. Every touch goes through a GestureDetector, but only a single tap has an effect: it
 * passes the tapped column to the ActionListener. A reading of 1000 or more gets no label, and a
 * bar needs both readings below 1000.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.TemperaturePoint;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class TemperatureViewHistogram extends View implements
        GestureDetector.OnGestureListener {
    /**
     * Receives the column index of a single tap; the index is not compared with the number of
     * items.
     */
    public interface ActionListener {
        public void onItemClick(int index);
    }

    private ArrayList<TemperaturePoint> items;

    private Paint barPaint;
    private int textSize = 16;

    private Path highPastPath, highFuturePath, lowPastPath, lowFuturePath;

    private float width = 0;
    private float height = 0;
    // 上补白
    private float topMargin = 0;

    private float leftPadding = 0;
    // 下补白,不包括文字
    private float bottomMargin = 0;

    private float columnWidth = 10;
    private float rowHeight = 10;

    private int columnCount = 10;
    private int rowCount = 5;

    private float stepTemp = 2;
    private float minTemp = 15;

    float leftInset = 10;
    float labelOffset = 20f;
    float textOffset = 14;
    private boolean dirty = false;
    private int selectedIndex = -1;
    private boolean computed = false;
    private final float density;

    private ActionListener listener;

    private GestureDetector gestureDetector;

    public void setActionListener(ActionListener listener) {
        this.listener = listener;

    }

    public TemperatureViewHistogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
        density = getResources().getDisplayMetrics().density;
        textOffset = 18f * density;
        textSize = (int) (12f * density);
        labelOffset = 16f * density;

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setDither(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeJoin(Paint.Join.ROUND);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        this.setBackgroundResource(R.drawable.cards_trans_bg);
    }

    /**
     * Six equal columns: columnWidth is width / 6 because columnCount + 1 is 6, so a 720 px view
     * gives 120 px columns centred at 60, 180 … 660. The top 70 dp holds the icon and weather
     * text. Eleven row gaps share what is left after the two bottom margins and labelOffset.
     */
    private void computeLayout() {

        if (items == null || items.size() == 0 || height == 0) {
            return;
        }
        // 起始位置
        leftPadding = 0;
        // 列数
        columnCount = 5;
        // 列宽
        columnWidth = (width - leftPadding * 2 - textOffset * 0)
                / (columnCount + 1);

        // 上补白
        topMargin = 70 * density;
        // 下补白
        bottomMargin = 10 * density;

        // 行数
        rowCount = 12;
        // 计算每行实际的间隔
        rowHeight = (height - topMargin - bottomMargin * 2 - labelOffset)
                / (rowCount - 1);

        // 获取最高最低温度
        float maxTemp = -100;
        // Here the top of the scale comes only from high readings and the bottom only from low
        // ones. The -100 and 100 starting values cap them as in the line charts.
        float minTemp = 100;
        for (int i = 0; i < items.size(); i++) {
            TemperaturePoint item = items.get(i);
            if (item.highTemp < 1000) {
                if (item.highTemp > maxTemp) {
                    maxTemp = item.highTemp;
                }
            }
            if (item.lowTemp < 1000) {
                if (item.lowTemp < minTemp) {
                    minTemp = item.lowTemp;
                }
            }
        }
        this.minTemp = minTemp;
        // Nine row steps span the range, so the lowest low sits on row 10 and the highest high on
        // row 1, counted from topMargin + bottomMargin. For 10° to 28° the step is 2 and 19° lands
        // at row 5.5. The 0.01 floor keeps the step positive when all readings match or none are
        // valid.
        this.stepTemp = (maxTemp - minTemp) / (rowCount - 3);
        if (stepTemp < 0.01f) {
            stepTemp = 0.01f;
        }
        highFuturePath = null;
        lowFuturePath = null;
        highPastPath = null;
        lowPastPath = null;
        // Positions and the past/future paths are made for at most the first six items, the same
        // ones onDraw draws. The paths are split at selectedIndex as in the line charts.
        for (int i = 0; i < items.size() && i < 6; i++) {
            TemperaturePoint item = items.get(i);

            // 低温位置
            float x = leftPadding + columnWidth * i + columnWidth / 2f;
            item.lowX = x;
            if (item.lowTemp < 1000) {
                float y = bottomMargin + topMargin + rowHeight
                        * (rowCount - 2) - (item.lowTemp - minTemp) / stepTemp
                        * rowHeight;
                item.lowY = y;

                if (i >= selectedIndex) {
                    if (lowFuturePath == null) {
                        lowFuturePath = new Path();
                        lowFuturePath.moveTo(x, y);
                    } else {
                        lowFuturePath.lineTo(x, y);
                    }
                }
                if (i <= selectedIndex) {
                    if (lowPastPath == null) {
                        lowPastPath = new Path();
                        lowPastPath.moveTo(x, y);
                    } else {
                        lowPastPath.lineTo(x, y);
                    }
                }

            }

            // 高温位置
            x = leftPadding + columnWidth * i + columnWidth / 2f;
            item.highX = x;
            if (item.highTemp < 1000) {
                float y = bottomMargin + topMargin + rowHeight
                        * (rowCount - 2) - (item.highTemp - minTemp) / stepTemp
                        * rowHeight;
                item.highY = y;

                if (i >= selectedIndex) {
                    if (highFuturePath == null) {
                        highFuturePath = new Path();
                        highFuturePath.moveTo(x, y);
                    } else {
                        highFuturePath.lineTo(x, y);
                    }
                }

                if (i <= selectedIndex) {
                    if (highPastPath == null) {
                        highPastPath = new Path();
                        highPastPath.moveTo(x, y);
                    } else {
                        highPastPath.lineTo(x, y);
                    }
                }
            }
        }

        computed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Start time for the draw-cost log written at the end.
        long t = System.currentTimeMillis();
        if (items == null || items.size() <= 0) {
            super.onDraw(canvas);
            return;
        } else {
            // Layout is recomputed from the current size on every draw, so a resize needs no
            // separate call.
            width = getWidth();
            height = getHeight();
            computeLayout();
        }
        // 绘制线条
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.argb(0x44, 0xff, 0xff, 0xff));
        barPaint.setStrokeWidth(1);
        barPaint.setAntiAlias(false);

        barPaint.setAntiAlias(true);
        barPaint.setStrokeWidth(UiUtils.dipToPx(getContext(), 2.0F));

        barPaint.setColor(Color.WHITE);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setTextSize(textSize);
        RectF rect = new RectF();
        // This local int is half the bar width, 30% of the column truncated. It hides the field
        // columnWidth, which onSingleTapUp still reads.
        int columnWidth = (int) (this.columnWidth * 0.3f);

        for (int i = 0; i < items.size() && i < 6; i++) {
            TemperaturePoint item = items.get(i);
            // 绘制温度柱
            if (item.lowTemp < 1000 && item.highTemp < 1000) {
                barPaint.setStyle(Paint.Style.FILL);
                barPaint.setColor(0xFF00CCFF);
                if (i == selectedIndex) {
                    barPaint.setColor(0xFF7FBEFF);

                } else {
                    barPaint.setColor(0x20000000);
                }
                rect.left = item.highX - columnWidth;
                rect.top = item.highY - textSize;
                rect.right = item.highX + columnWidth;
                rect.bottom = item.lowY + labelOffset + 6 * density;

                canvas.drawRoundRect(rect, 3 * density, 3 * density, barPaint);
            }

            // Text is centre-aligned on the column. Low labels sit labelOffset below the low
            // point, and high labels have their baseline 3 dp below the high point.
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(Color.WHITE);
            barPaint.setShader(null);

            // 绘制文字
            barPaint.setTextAlign(Paint.Align.CENTER);
            if (item.lowTemp < 1000) {
                if (i == selectedIndex) {
                    barPaint.setColor(Color.WHITE);
                } else {
                    barPaint.setColor(Color.GRAY);
                }

                canvas.drawText(item.lowTemp + "°C", item.lowX - 0 * textSize,
                        item.lowY + labelOffset, barPaint);
            }

            if (item.highTemp < 1000) {
                if (i == selectedIndex) {
                    barPaint.setColor(Color.WHITE);
                } else {
                    barPaint.setColor(Color.GRAY);
                }
                canvas.drawText(item.highTemp + "°C", item.highX - 0 * textSize, item.highY
                        - 0 * labelOffset / 2 + 3 * density, barPaint);
            }
            if (i == selectedIndex) {
                barPaint.setColor(Color.BLACK);
            } else {
                barPaint.setColor(Color.GRAY);
            }
            // The weather bitmap's top edge is 45 dp above topMargin, centred on the column; a
            // null or recycled bitmap is skipped.
            float y = topMargin - 45f * density;
            if (item.weatherIcon != null && !item.weatherIcon.isRecycled()) {
                canvas.drawBitmap(item.weatherIcon, item.highX - item.weatherIcon.getWidth() / 2, y,
                        null);
            }

            // The weather text's baseline is 5 dp above the bitmap's top. Its 12 dp size equals
            // textSize, so labels in later columns keep the same size.
            y -= 5f * density;
            int labelSize = (int) (12 * density);
            barPaint.setTextSize(labelSize);
            canvas.drawText(item.weatherText, item.highX, y, barPaint);

        }
        super.onDraw(canvas);

        UiUtils.log("temperatureView draw cost "
                + (System.currentTimeMillis() - t) + "ms");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector and is consumed here, so parent views never receive
        // these touches.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // The column comes from the tap's x and the field columnWidth: with 120 px columns, a tap
        // at x = 250 gives 2. A tap in the sixth column gives 5 whatever the item count, and
        // before the first draw columnWidth is still 10.
        int index = (int) (event.getX() / columnWidth);

        if (listener != null) {
            listener.onItemClick(index);
        }
        return true;
    }
}
