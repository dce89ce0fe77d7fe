/*
 * Draws the detail variant of the high/low temperature line chart at a size chosen by the caller
 * rather than by the parent layout. setData stores the items, the selected index and an explicit
 * width and height, recomputes point positions and the four past/future paths, then requests a
 * layout and a redraw; onMeasure reports exactly that width and height. Every item gets its own
 * column, with no six-item cap. onDraw draws into a saved layer on a software layer, so past
 * points can be stamped as dots that replace the lines under them instead of blending. A reading
 * of 1000 or more is skipped.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.TemperaturePoint;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class TemperatureView4Detail extends View {
    private ArrayList<TemperaturePoint> items;

    private Paint linePaint, dotPaint;
    private int textSize = 16;

    private Path highPastPath, highFuturePath, lowPastPath, lowFuturePath;

    private int width = 0;
    private int height = 0;
    private float columnOffset = 0;
    private float margin = 5;

    private float columnWidth = 10;
    private float rowHeight = 20;

    private int columnCount = 6;
    private int rowCount = 7;

    float iconHalfWidth = 10;
    float labelOffset = 20f;
    private float dotRadius;
    private int selectedIndex = -1;

    private Bitmap dayIcon;
    private Bitmap nightIcon;
    private Bitmap greyIcon;
    
    private final float density;

    public TemperatureView4Detail(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setLayerType exists from API 11, where it switches the view to software rendering. The
        // dots' SRC transfer mode then writes into the offscreen layer that onDraw creates.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        items = new ArrayList<TemperaturePoint>();
        density = getResources().getDisplayMetrics().density;

        dayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p_day);
        nightIcon = BitmapFactory.decodeResource(getResources(), R.drawable.detail_p_night);
        greyIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p_grey);

        iconHalfWidth = dayIcon.getWidth() / 2;

        textSize = (int) (12f * density);

        labelOffset = 20f * density;
        // Points before selectedIndex are drawn as circles of 5 dp radius instead of icons.
        dotRadius = 5 * density;

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getResources().getColor(R.color.white_50));
        dotPaint.setDither(true);
        // SRC writes the dot's colour and alpha straight into the layer, replacing the path pixels
        // beneath instead of compositing over them.
        dotPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: the view is always the width and height last passed to
        // setData, and 0 × 0 before that.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                height, MeasureSpec.EXACTLY));
    }

    /**
     * Columns use int division, width / items.size(): 1000 px over 7 items gives 142 px columns
     * centred at 71, 213 …, leaving 6 px unused at the right. labelOffset is taken from the height
     * before the rows are divided, leaving room for the dates under the bottom row.
     */
    private void computeLayout() {
        if (items == null || items.size() == 0 || height == 0) {
            return;
        }

        // 列宽
        columnWidth = width / items.size();
        // 起始位置
        columnOffset = columnWidth / 2f;
        // 上下边距
        margin = 10 * density;
        // 行数
        rowCount = 7;
        // 计算每行实际的间隔
        rowHeight = (height - margin * 2 - labelOffset) / (rowCount - 1);

        // 获取最高最低温度
        float maxTemp = -100;
        // Starting the scan at -100 and 100 keeps the top of the range at least -100 and the
        // bottom at most 100. With no valid readings the negative step is reset below.
        float minTemp = 100;
        for (int i = 0; i < items.size(); i++) {
            TemperaturePoint item = items.get(i);
            if (item.highTemp < 1000) {
                if (item.highTemp > maxTemp) {
                    maxTemp = item.highTemp;
                }
                if (item.highTemp < minTemp) {
                    minTemp = item.highTemp;
                }
            }
            if (item.lowTemp < 1000) {
                if (item.lowTemp < minTemp) {
                    minTemp = item.lowTemp;
                }
                if (item.lowTemp > maxTemp) {
                    maxTemp = item.lowTemp;
                }
            }
        }

        // Four row steps span the range, putting the lowest reading on row 5 and the highest on
        // row 1. For readings 5 to 25 the step is 5 and 15° sits at y = margin + 3 * rowHeight.
        // The step stays local to this pass.
        float maxRow = rowCount - 3;
        float tempStep = (maxTemp - minTemp) / maxRow;
        // When every valid reading is the same, all points sit on row 5.
        if (tempStep <= 0) {
            tempStep = 1;
        }

        // Paths are rebuilt on each call. A point joins the future path when i >= selectedIndex
        // and the past path when i <= selectedIndex, so the selected point links both halves.
        highFuturePath = null;
        lowFuturePath = null;
        highPastPath = null;
        lowPastPath = null;
        for (int i = 0; i < items.size(); i++) {
            // 低温位置
            float x = columnOffset + columnWidth * i;
            items.get(i).lowX = x;
            if (items.get(i).lowTemp < 1000) {
                float y = margin + rowHeight * (rowCount - 2)
                        - (items.get(i).lowTemp - minTemp) / tempStep * rowHeight;
                items.get(i).lowY = y;

                // The first valid point uses moveTo and later ones use lineTo, so a skipped
                // reading is bridged by a straight segment.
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
            x = columnOffset + columnWidth * i;
            // highX is written for every item because each date's x comes from it, even when both
            // readings are skipped.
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
    }

    /**
     * The list is kept by reference and its elements receive pixel positions. computeLayout runs
     * before requestLayout, so positions depend only on the width and height passed here.
     */
    public void setData(ArrayList<TemperaturePoint> items, int selectedIndex, int width, int height) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.width = width;
        this.height = height;

        computeLayout();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.size() <= 0) {
            return;
        }
        // Everything is drawn into an offscreen layer the size of the chart, which restoreToCount
        // composites back at the end. The dots' SRC mode therefore replaces pixels only within
        // this layer.
        int savedLayer = canvas.saveLayer(0, 0, width, height, null,
                Canvas.ALL_SAVE_FLAG);
        // 绘制线条
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.argb(0x44, 0xff, 0xff, 0xff));
        linePaint.setStrokeWidth(1);
        linePaint.setAntiAlias(false);

        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(UiUtils.dipToPx(getContext(), 2.0F));
        // Past halves use the white_50 resource colour and future halves use fixed colours. Later
        // paths paint over earlier ones where they cross.
        if (lowPastPath != null) {
            linePaint.setColor(this.getResources().getColor(R.color.white_50));
            canvas.drawPath(lowPastPath, linePaint);
        }
        if (lowFuturePath != null) {
            linePaint.setColor(Color.parseColor("#fe9c32"));
            canvas.drawPath(lowFuturePath, linePaint);
        }
        if (highPastPath != null) {
            linePaint.setColor(this.getResources().getColor(R.color.white_50));
            canvas.drawPath(highPastPath, linePaint);
        }
        if (highFuturePath != null) {
            linePaint.setColor(Color.parseColor("#f9ca1b"));
            canvas.drawPath(highFuturePath, linePaint);
        }

        // 绘制点
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setTextSize(textSize);
        for (int i = 0; i < items.size(); i++) {
            if (i == selectedIndex) {
                linePaint.setColor(Color.WHITE);
                // The date baseline works out to height - margin + 8 px, since rowHeight * 6
                // equals height - 2 * margin - labelOffset. The text starts textSize left of the
                // column centre.
                canvas.drawText(items.get(i).dateText, items.get(i).highX
                                - textSize, margin + rowHeight
                                * (rowCount - 1) + labelOffset + 8, linePaint);
            } else {
                linePaint.setColor(Color.WHITE);
                canvas.drawText(items.get(i).dateText, items.get(i).highX
                                - textSize, margin + rowHeight
                                * (rowCount - 1) + labelOffset + 8, linePaint);
            }

            if (items.get(i).lowTemp < 1000) {
                // Points before selectedIndex become dots; the selected point and later ones get
                // the night or day icon centred on the point.
                if (i < selectedIndex) {
                    canvas.drawCircle(items.get(i).lowX, items.get(i).lowY, dotRadius, dotPaint);
                } else {
                    // The bitmap is decoded again only if the field is null at draw time.
                    if(nightIcon == null) {
                        nightIcon = BitmapFactory.decodeResource(getResources(), R.drawable.detail_p_night);
                    }
                    canvas.drawBitmap(nightIcon, items.get(i).lowX - iconHalfWidth,
                            items.get(i).lowY - iconHalfWidth, null);
                }

                // Past labels use white_50 and the others white. Each label starts textSize / 3 *
                // 2 left of the point in int arithmetic, with low labels labelOffset below the
                // point and high labels labelOffset / 2 above it.
                if (i < selectedIndex) {
                    linePaint.setColor(this.getResources().getColor(R.color.white_50));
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
                    canvas.drawCircle(items.get(i).highX, items.get(i).highY, dotRadius, dotPaint);
                } else {
                    if(dayIcon == null) {
                        dayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p_day);
                    }
                    canvas.drawBitmap(dayIcon, items.get(i).highX - iconHalfWidth,
                            items.get(i).highY - iconHalfWidth, null);
                }
                if (i < selectedIndex) {
                    linePaint.setColor(this.getResources().getColor(R.color.white_50));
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
        canvas.restoreToCount(savedLayer);
    }

}
