/*
 * Draws a line chart of daily high and low temperatures across at most six columns, using an
 * ImageView as its base. setData or setSize stores the inputs and calls computeLayout, which
 * scales the readings into pixel positions, writes them into each TemperaturePoint's
 * highX/highY/lowX/lowY, and rebuilds four paths split at selectedIndex. onDraw reruns
 * computeLayout whenever the view's real size differs from the cached size. It then strokes the
 * paths and places an icon and a degree label at each point, plus a date under each column. A
 * reading of 1000 or more is skipped everywhere, so it gets no point, icon, label or path segment.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.TemperaturePoint;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class TemperatureView extends ImageView {
    private ArrayList<TemperaturePoint> items;

    private Paint linePaint, fillPaint, textPaint;
    private int textSize = 16;

    /**
     * Each pair splits one curve at selectedIndex. The past paths hold points 0 to selectedIndex
     * and the future paths hold points from selectedIndex onward, so the selected point is in both
     * and the halves meet there. With selectedIndex -1 the past paths stay null and the whole
     * curve is future.
     */
    private Path highPastPath, highFuturePath, lowPastPath, lowFuturePath;

    private float viewWidth = 0;
    private float viewHeight = 0;
    private float leftPadding = 0;
    private float offsetX = 0;
    private float margin = 5;

    private float columnWidth = 10;
    private float rowHeight = 20;

    private int columnCount = 6;
    private int rowCount = 7;

    private float tempStep = 2;
    private float minTemp = 15;

    float iconHalfWidth = 10;
    float labelOffset = 20f;

    float textMargin = 20f;
    float textMarginTop = 17f;

    private boolean initialized = false;
    private int selectedIndex = -1;
    private boolean computed = false;
    private boolean widgetMode = false;

    private Bitmap dayIcon;
    private Bitmap nightIcon;
    private Bitmap greyIcon;

    private final float density;

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        items = new ArrayList<TemperaturePoint>();
        density = getResources().getDisplayMetrics().density;

        dayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p_day);
        nightIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p_night);
        greyIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p_grey);

        // Half the day icon's width centres every bitmap on its point in onDraw, vertically as
        // well as horizontally, whichever of the three bitmaps is drawn.
        iconHalfWidth = dayIcon.getWidth() / 2;

        // These are 12, 20 and 6 dp scaled by screen density; at density 2, textSize is 24 px and
        // labelOffset is 40 px.
        textSize = (int) (12f * density);

        labelOffset = 20f * density;

        textMargin = 6f * density;
        textMarginTop = textMargin;

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xA6000000);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Caches the size and recomputes positions without invalidating. The next onDraw still
     * compares against the real view size and recomputes again if the two differ.
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        computeLayout();
    }

    /**
     * Lays out six equal columns with points at their centres. A 600 px view gives columnWidth 100
     * and x at 50, 150 … 550. Seven rows are spaced evenly between a 10 dp margin at the top and
     * at the bottom.
     */
    private void computeLayout() {

        // Without items or a height there is nothing to scale, so the previous positions and paths
        // are left as they were.
        if (items == null || items.size() == 0 || viewHeight == 0) {
            return;
        }
        // 计算偏移
        offsetX = 0;
        // 列数
        columnCount = 6;
        // 列宽
        columnWidth = viewWidth / columnCount;
        // 起始位置
        offsetX = columnWidth / 2f;
        // 上下补白
        margin = 10 * density;
        // 行数
        rowCount = 7;
        // 计算每行间隔
        rowHeight = (viewHeight - margin * 2) / (rowCount - 1);

        // 获取最高最低温度
        float highTemp = -100;
        // Starting the scan at -100 and 100 means the top of the scale is never below -100 and the
        // bottom never above 100. With no valid readings the range is negative and the step check
        // below resets it.
        float lowTemp = 100;
        // Only the first six items set the scale, matching the six columns, and both high and low
        // readings widen the same range.
        for (int i = 0; i < items.size() && i < 6; i++) {
            TemperaturePoint item = items.get(i);
            if (item.highTemp < 1000) {
                if (item.highTemp > highTemp) {
                    highTemp = item.highTemp;
                }
                if (item.highTemp < lowTemp) {
                    lowTemp = item.highTemp;
                }
            }
            if (item.lowTemp < 1000) {
                if (item.lowTemp < lowTemp) {
                    lowTemp = item.lowTemp;
                }
                if (item.lowTemp > highTemp) {
                    highTemp = item.lowTemp;
                }
            }
        }

        // The lowest reading maps to row 5 and, with four row steps across the range, the highest
        // maps to row 1; row 6 holds the dates. For readings 10 to 30, tempStep is 5 and 20° lands
        // at y = margin + 3 * rowHeight.
        minTemp = lowTemp;
        tempStep = (highTemp - lowTemp) / (rowCount - 3);
        // When every valid reading is the same, all points sit on row 5.
        if (tempStep <= 0) {
            tempStep = 1;
        }

        // The paths are rebuilt from scratch on each pass, so points from an earlier size or
        // selection never carry over.
        highFuturePath = null;
        lowFuturePath = null;
        highPastPath = null;
        lowPastPath = null;
        // 计算所有高温低温位置
        for (int i = 0; i < items.size() && i < 6; i++) {

            // 低温位置
            float x = offsetX + columnWidth * i;
            items.get(i).lowX = x;
            if (items.get(i).lowTemp < 1000) {
                float y = margin + rowHeight * (rowCount - 2)
                        - (items.get(i).lowTemp - minTemp) / tempStep * rowHeight;
                items.get(i).lowY = y;
                // The first valid point of a path starts it with moveTo and later ones extend it
                // with lineTo, so a skipped reading is bridged by a straight segment between its
                // neighbours.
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
            x = offsetX + columnWidth * i;
            // highX is set for every column, valid or not, because onDraw positions each date from
            // it.
            items.get(i).highX = x;
            if (items.get(i).highTemp < 1000) {
                float y = margin + rowHeight * (rowCount - 2)
                        - (items.get(i).highTemp - minTemp) / tempStep * rowHeight;
                items.get(i).highY = y;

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

    /**
     * Keeps the list itself and writes pixel positions into its elements, which onDraw then reads
     * back.
     */
    public void setData(ArrayList<TemperaturePoint> items, int selectedIndex) {

        this.items = items;
        this.selectedIndex = selectedIndex;

        computeLayout();
        invalidate();
    }

    /**
     * When true, onDraw leaves out the date row.
     */
    public void setWidgetBoolean(boolean widgetMode) {
        this.widgetMode = widgetMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Recomputing here makes the chart follow the view's actual size even if setSize was never
        // called or was given other values.
        if (items.size() <= 0) {
            return;
        } else {
            int width = getWidth();
            int height = getHeight();
            if (this.viewWidth != width || this.viewHeight != height) {
                this.viewWidth = width;
                this.viewHeight = height;
                computeLayout();
            }
        }
        // 绘制线条
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.argb(0x44, 0xff, 0xff, 0xff));
        linePaint.setStrokeWidth(1);
        linePaint.setAntiAlias(false);

        linePaint.setAntiAlias(true);
        // The stroke width comes from UiUtils.dipToPx for 2.0. Paths are drawn low past, low
        // future, high past, high future, so where they cross the later one is on top.
        linePaint.setStrokeWidth(UiUtils.dipToPx(getContext(), 2.0F));
        if (lowPastPath != null) {
            linePaint.setColor(Color.WHITE);
            canvas.drawPath(lowPastPath, linePaint);
        }
        if (lowFuturePath != null) {
            linePaint.setColor(Color.rgb(0x00, 0xcc, 0xff));
            canvas.drawPath(lowFuturePath, linePaint);
        }
        if (highPastPath != null) {
            linePaint.setColor(Color.WHITE);
            canvas.drawPath(highPastPath, linePaint);
        }
        if (highFuturePath != null) {
            linePaint.setColor(Color.rgb(0xff, 0xcc, 0x00));
            canvas.drawPath(highFuturePath, linePaint);
        }

        // 绘制点
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setTextSize(textSize);
        // Points are drawn over the paths, again for at most six columns. Columns before
        // selectedIndex get the grey icon and the rest get the night or day icon.
        for (int i = 0; i < items.size() && i < 6; i++) {

            if (!widgetMode) {
                if (i == selectedIndex) {
                    linePaint.setColor(Color.WHITE);
                    // The date baseline sits on the bottom row, one margin above the view's
                    // bottom edge, and starts one textSize left of the column centre.
                    canvas.drawText(items.get(i).dateText, items.get(i).highX
                            - textSize, margin + rowHeight
                            * (rowCount - 1), linePaint);
                } else {
                    linePaint.setColor(Color.WHITE);
                    canvas.drawText(items.get(i).dateText, items.get(i).highX
                            - textSize, margin + rowHeight
                            * (rowCount - 1), linePaint);
                }
            }

            if (items.get(i).lowTemp < 1000) {
                if (i < selectedIndex) {
                    canvas.drawBitmap(greyIcon, items.get(i).lowX - iconHalfWidth,
                            items.get(i).lowY - iconHalfWidth, null);
                } else {
                    canvas.drawBitmap(nightIcon,
                            items.get(i).lowX - iconHalfWidth,
                            items.get(i).lowY - iconHalfWidth, null);
                }
                // Labels start textSize / 3 * 2 left of the point, computed in int: at textSize 36
                // that is 24 px, at 25 it is 16 px. Low labels sit labelOffset below the point and
                // high labels half that above it.
                if (i == selectedIndex) {
                    linePaint.setColor(Color.WHITE);
                    canvas.drawText(items.get(i).lowTemp + "°",
                            items.get(i).lowX - textSize / 3 * 2,
                            items.get(i).lowY + labelOffset, linePaint);

                } else {
                    linePaint.setColor(Color.WHITE);
                    canvas.drawText(items.get(i).lowTemp + "°",
                            items.get(i).lowX - textSize / 3 * 2,
                            items.get(i).lowY + labelOffset, linePaint);
                }
            }

            if (items.get(i).highTemp < 1000) {
                if (i < selectedIndex) {
                    canvas.drawBitmap(greyIcon, items.get(i).highX - iconHalfWidth,
                            items.get(i).highY - iconHalfWidth, null);
                } else {
                    canvas.drawBitmap(dayIcon,
                            items.get(i).highX - iconHalfWidth,
                            items.get(i).highY - iconHalfWidth, null);
                }
                if (i == selectedIndex) {
                    linePaint.setColor(Color.WHITE);
                    canvas.drawText(items.get(i).highTemp + "°", items.get(i).highX
                                    - textSize / 3 * 2, items.get(i).highY
                                    - labelOffset / 2, linePaint);
                } else {
                    linePaint.setColor(Color.WHITE);
                    canvas.drawText(items.get(i).highTemp + "°", items.get(i).highX
                                    - textSize / 3 * 2, items.get(i).highY
                                    - labelOffset / 2, linePaint);
                }

            }

        }
    }

}
