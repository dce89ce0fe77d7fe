/*
 * Draws a seven-day trend chart: five level labels down the left, weekday labels along the bottom,
 * and a smooth curve through one point per day whose height follows a score from 1 to 5. Each
 * onDraw recomputes the row and column sizes from the current view size, places the points,
 * derives Bézier control points for every segment, then paints the labels, guide lines, today
 * badge, curve and icons. setScores keeps the old scores in previousScores and runs progress from
 * 0 to 1 through a weak-handler loop. computePoints uses that progress to slide each point from
 * its old height to its new one.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

/**
 * 运势趋势图
 *
 */
public class AlmanacYunShiTrendView extends View implements HandlerUtils.MessageListener {

    // 当天标记图片
    private Bitmap iconLine;
    /**
     * Distance the today marker bitmap is shifted up and left of its point when drawn.
     */
    private int iconOffset;

    // 散点
    private Bitmap iconPoint;
    private int pointOffset;

    // 评分背景图
    private Bitmap scoreBackground;

    // 文本画笔
    private Paint textPaint;
    // 区域画笔
    private Paint linePaint;
    // 曲线画笔
    private Paint curvePaint;

    // 文本宽
    private int textWidth;
    // 文本高
    private int textHeight;
    // 纵坐标文本与趋势图间距
    private int textPadding;
    // 周标记距底部留高
    private int bottomPadding;
    // 行高度
    private int rowHeight;
    // 列宽度
    private int columnWidth;

    // score点信息
    private CurvePoint curvePoints[];
    /**
     * One entry per gap between adjacent points (six for seven days), holding the two Bézier
     * control points of that segment.
     */
    private CurveControl curvePionitControls[];

    /**
     * In milliseconds; handlerMessage steps 50 ms at a time, so a score change animates in ten
     * steps.
     */
    private final int animDuration = 500;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private final int animMessage = 100;
    private LinearInterpolator interpolator;
    private int elapsed;
    private float progress;

    //曲线坐标分级
    private String[] levelLabels = new String[]{"极佳", "不错", "还行", "平平", "不佳"};
    //星期标签
    private String[] weekLabels = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    //图表类型
    private int chartType = 0;

    private Context context;
    Path curvePath = new Path();
    // 评分信息
    private Integer[] scores = new Integer[]{0, 0, 0, 0, 0, 0, 0};

    // 前一次评分信息
    private Integer[] previousScores;

    public AlmanacYunShiTrendView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public AlmanacYunShiTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Types 0 and 1 pick their own palettes, and any other value falls to the third.
     * applySelectedTextColor checks 0, 1 and 2 separately, so a type such as 3 pairs the third
     * curve style with gray today text. The badge is tinted from the current scoreBackground
     * rather than decoded afresh, and nothing here invalidates, so the change shows on the next
     * draw.
     */
    public void setType(int type) {
        chartType = type;
        if (type == 0) {
            curvePaint.setColor(getResources().getColor(R.color.color_ffe5e5));
            iconLine = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_heart_line);
            iconPoint = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_point_red);
            scoreBackground = UiUtils.tintBitmap(scoreBackground, context.getResources().getColor(R.color.color_e04d31));
        } else if (type == 1) {
            curvePaint.setColor(getResources().getColor(R.color.color_e5f0ff));
            iconLine = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_star_line);
            iconPoint = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_point_blue);
            scoreBackground = UiUtils.tintBitmap(scoreBackground, context.getResources().getColor(R.color.color_5590ff));
        } else {
            curvePaint.setColor(getResources().getColor(R.color.color_fcf1d5));
            iconLine = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_money_line);
            iconPoint = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_point_yellow);
            scoreBackground = UiUtils.tintBitmap(scoreBackground, context.getResources().getColor(R.color.color_e7a765));
        }
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setTextSize(UiUtils.dipToPx(getContext(), 11));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        // The width of the first level label sets the width of the label column, which every x
        // position is offset by.
        textWidth = UiUtils.measureTextWidth(textPaint, "极佳");
        textHeight = (int) textPaint.getTextSize();
        textPadding = UiUtils.dipToPx(getContext(), 4);
        bottomPadding = UiUtils.dipToPx(getContext(), 2);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(getResources().getColor(R.color.color_eeeeee));
        linePaint.setStrokeWidth(UiUtils.dipToPx(getContext(), 1));

        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(UiUtils.dipToPx(getContext(), 3));

        pointOffset = UiUtils.dipToPx(getContext(), 3);
        iconOffset = UiUtils.dipToPx(getContext(), 9);

        interpolator = new LinearInterpolator();

        scoreBackground = BitmapFactory.decodeResource(getResources(), R.drawable.icon_yunshi_trend_score_bg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Six rows: the top one holds the today score badge, and rows 1 to 5 hold the level
        // labels. The weekday text, padding and bottom padding are subtracted first; with 198 px
        // left, rowHeight is 33.
        rowHeight = (getHeight() - textHeight - textPadding - bottomPadding) / (levelLabels.length + 1);
        // Seven equal columns fill the width left after the label column and its padding.
        columnWidth = (getWidth() - textWidth - textPadding) / weekLabels.length;
        computePoints();
        drawChart(canvas);
        drawCurvesAndIcons(canvas);
    }

    private void drawChart(Canvas canvas) {
        textPaint.setColor(getResources().getColor(R.color.color_8f8f8f));
        for (int i = 0; i < levelLabels.length; i++) {
            // Label i sits on row i+1, with its baseline half the text height below the row's
            // middle, so the first label lines up with score 5 and the last with score 1.
            canvas.drawText(levelLabels[i], 0, textHeight / 2 + rowHeight / 2 + (i + 1) * rowHeight, textPaint);
        }

        // 绘制背景线
        if (previousScores != null && previousScores.length != 0) {
            // This uses the same interpolation as computePoints: the guide line at the selected
            // day's level starts at its old height and moves by the score difference in rows times
            // progress.
            int moveToOffsetY = (-scores[selectedIndex] + previousScores[selectedIndex]) * rowHeight;
            canvas.drawLine(textWidth / 2 + textPadding + columnWidth / 2, (6 - previousScores[selectedIndex]) * rowHeight + rowHeight / 2 + moveToOffsetY * progress, getWidth() - columnWidth / 2 + textWidth / 2, (6 - previousScores[selectedIndex]) * rowHeight + rowHeight / 2 + moveToOffsetY * progress, linePaint);
        } else {
            canvas.drawLine(textWidth / 2 + textPadding + columnWidth / 2, (6 - scores[selectedIndex]) * rowHeight + rowHeight / 2, getWidth() - columnWidth / 2 + textWidth / 2, (6 - scores[selectedIndex]) * rowHeight + rowHeight / 2, linePaint);
        }

        //绘制时间
        for (int i = 0; i < weekLabels.length; i++) {
            if (selectedIndex == i) {
                textPaint.setTextSize(UiUtils.dipToPx(getContext(), 11));
                applySelectedTextColor();
                textPaint.setFakeBoldText(true);
                // Paint keeps its default left alignment, so the text starts at this x rather than
                // centering on it.
                canvas.drawText("今天", textWidth / 2 + textPadding + columnWidth * i + columnWidth / 2, getHeight() - bottomPadding, textPaint);
                textPaint.setFakeBoldText(false);
                // The badge is skipped for a score of 0, which is also the value until setScores
                // supplies a positive one.
                if(todayScore > 0){
                    canvas.drawBitmap(scoreBackground, textWidth + textPadding + selectedIndex * columnWidth + columnWidth / 2 - scoreBackground.getWidth() / 2, 0, null);
                    textPaint.setColor(getResources().getColor(R.color.white));
                    textPaint.setTextSize(UiUtils.dipToPx(getContext(), 14));
                    // Centering uses the width of a two-digit sample, so scores with another digit
                    // count sit slightly off center.
                    int scoreTextWidth = UiUtils.measureTextWidth(textPaint, "99分");
                    canvas.drawText(todayScore + "分", textWidth + textPadding + selectedIndex * columnWidth + columnWidth / 2 - scoreTextWidth / 2, rowHeight * 3 / 4, textPaint);
                    textPaint.setTextSize(UiUtils.dipToPx(getContext(), 11));
                }
            } else {
                textPaint.setColor(getResources().getColor(R.color.color_8f8f8f));
                textPaint.setTextSize(UiUtils.dipToPx(getContext(), 11));
                canvas.drawText(weekLabels[i], textWidth / 2 + textPadding + columnWidth * i + columnWidth / 2, getHeight() - bottomPadding, textPaint);
            }
        }

        //绘制选中日竖线
        canvas.drawLine(textWidth + textPadding + selectedIndex * columnWidth + columnWidth / 2, rowHeight + UiUtils.dipToPx(context, 7), textWidth + textPadding + selectedIndex * columnWidth + columnWidth / 2, getHeight() - textHeight - textPadding - bottomPadding, linePaint);
    }

    /**
     * The today label color follows chartType; any type other than 0, 1 or 2 gets the gray used by
     * the other weekdays.
     */
    private void applySelectedTextColor() {
        if (chartType == 0) {
            textPaint.setColor(getResources().getColor(R.color.color_e04d31));
        } else if (chartType == 1) {
            textPaint.setColor(getResources().getColor(R.color.color_5590ff));
        } else if (chartType == 2) {
            textPaint.setColor(getResources().getColor(R.color.color_e7a765));
        } else {
            textPaint.setColor(getResources().getColor(R.color.color_8f8f8f));
        }
    }

    /**
     * Each segment is drawn as its own path from point i to point i+1, and point i's icon is drawn
     * right after segment i, so every icon lies on top of both segments that meet at it. The
     * selected day gets the larger marker. Either bitmap is skipped while setType has not loaded
     * it.
     */
    private void drawCurvesAndIcons(Canvas canvas) {
        for (int i = 0; i < curvePoints.length; i++) {
            CurvePoint curPoint = curvePoints[i];
            if (i < curvePoints.length - 1) {

                CurvePoint nextPoint = curvePoints[i + 1];
                curvePath.reset();

                curvePath.moveTo(curPoint.posX, curPoint.posY);
                curvePath.cubicTo(curvePionitControls[i].start.posX, curvePionitControls[i].start.posY,
                        curvePionitControls[i].end.posX, curvePionitControls[i].end.posY,
                        nextPoint.posX, nextPoint.posY);
                canvas.drawPath(curvePath, curvePaint);
            }
            if (i == selectedIndex) {
                if (iconLine != null) {
                    canvas.drawBitmap(iconLine, curPoint.posX - iconOffset, curPoint.posY - iconOffset, null);
                }
            } else {
                if (iconPoint != null) {
                    canvas.drawBitmap(iconPoint, curPoint.posX - pointOffset, curPoint.posY - pointOffset, null);
                }
            }
        }
    }

    /**
     * The arrays are allocated once from scores.length, so the point count stays at seven.
     * Existing CurvePoint objects are reused, and only their coordinates change.
     */
    private void computePoints() {
        if (curvePoints == null) {
            curvePoints = new CurvePoint[scores.length];
        }
        if (curvePionitControls == null) {
            curvePionitControls = new CurveControl[scores.length - 1];
        }
        for (int i = 0; i < curvePoints.length; i++) {
            CurvePoint curvePoint;
            if (curvePoints[i] == null) {
                curvePoint = new CurvePoint();
            } else {
                curvePoint = curvePoints[i];
            }
            // X is recomputed on every pass, so width changes move points with the columns.
            curvePoint.posX = textWidth + textPadding + columnWidth * i + columnWidth / 2;
            // While previousScores exists, y starts at the old score's row and moves by the row
            // difference times progress. With old 2, new 4 and rowHeight 20, y is 90 at progress 0
            // and 50 at progress 1, which matches the else formula for score 4.
            if (previousScores != null && previousScores.length != 0) {
                int moveToOffsetY = (-scores[i] + previousScores[i]) * rowHeight;
                float moveToOriY = (6 - previousScores[i]) * rowHeight + rowHeight / 2;
                curvePoint.posY = (int) (moveToOriY + moveToOffsetY * progress);
            } else {
                curvePoint.posY = (6 - scores[i]) * rowHeight + rowHeight / 2;
            }
            curvePoints[i] = curvePoint;
        }

        for (int i = 0; i < curvePionitControls.length; i++) {
            // Segment i needs points i-1 to i+2. At the ends, the missing neighbor is replaced by
            // a virtual point one column outside the chart at the view's vertical middle, so at
            // least three points are required.
            if (i == 0) {
                curvePionitControls[i] = buildCurve(curvePoints[0].posX - columnWidth, getHeight() / 2, curvePoints[i].posX, curvePoints[i].posY, curvePoints[i + 1].posX, curvePoints[i + 1].posY, curvePoints[i + 2].posX, curvePoints[i + 2].posY);
            } else if (i == curvePionitControls.length - 1) {
                curvePionitControls[i] = buildCurve(curvePoints[i - 1].posX, curvePoints[i - 1].posY, curvePoints[i].posX, curvePoints[i].posY, curvePoints[i + 1].posX, curvePoints[i + 1].posY, curvePoints[i + 1].posX + columnWidth, getHeight() / 2);
            } else {
                curvePionitControls[i] = buildCurve(curvePoints[i - 1].posX, curvePoints[i - 1].posY, curvePoints[i].posX, curvePoints[i].posY, curvePoints[i + 1].posX, curvePoints[i + 1].posY, curvePoints[i + 2].posX, curvePoints[i + 2].posY);
            }
        }
    }

    /**
     * 计算 p1 到 p2 之间三次贝塞尔曲线的两个控制点
     */
    private CurveControl buildCurve(int p0x, int p0y, int p1x, int p1y, int p2x, int p2y, int pnx, int pny) {
        // Takes the midpoints c1, c2 and c3 of segments p0-p1, p1-p2 and p2-pn. It finds m1 on
        // c1-c2 and m2 on c2-c3 at the ratio of the adjacent segment lengths. After the terms
        // cancel, the controls are p1 + 0.6·(c2 - m1) and p2 + 0.6·(c2 - m2). For four points 10
        // apart on a flat line at y 50 starting at x 0, this gives controls (13, 50) and (17, 50).
        CurveControl curveControl = new CurveControl();
        float xc1 = (p0x + p1x) / 2.0f;
        float yc1 = (p0y + p1y) / 2.0f;

        float xc2 = (p1x + p2x) / 2.0f;
        float yc2 = (p1y + p2y) / 2.0f;

        float xc3 = (p2x + pnx) / 2.0f;
        float yc3 = (p2y + pny) / 2.0f;

        float len1 = (float) Math.sqrt((p1x - p0x) * (p1x - p0x) + (p1y - p0y) * (p1y - p0y));
        float len2 = (float) Math.sqrt((p2x - p1x) * (p2x - p1x) + (p2y - p1y) * (p2y - p1y));
        float len3 = (float) Math.sqrt((pnx - p2x) * (pnx - p2x) + (pny - p2y) * (pny - p2y));

        float k1 = len1 / (len1 + len2);
        float k2 = len2 / (len2 + len3);

        float xm1 = xc1 + (xc2 - xc1) * k1;
        float ym1 = yc1 + (yc2 - yc1) * k1;

        float xm2 = xc2 + (xc3 - xc2) * k2;
        float ym2 = yc2 + (yc3 - yc2) * k2;

        // Sets how far each control point reaches toward the middle midpoint; with 0 the controls
        // would equal p1 and p2, giving straight segments.
        float smooth_value = 0.6f;

        curveControl.start.posX = (int) (xm1 + (xc2 - xm1) * smooth_value + p1x - xm1);
        curveControl.start.posY = (int) (ym1 + (yc2 - ym1) * smooth_value + p1y - ym1);

        curveControl.end.posX = (int) (xm2 + (xc2 - xm2) * smooth_value + p2x - xm2);
        curveControl.end.posY = (int) (ym2 + (yc2 - ym2) * smooth_value + p2y - ym2);

        return curveControl;
    }

    /**
     * Null or empty input changes nothing, not even todayScore, and a negative todayScore keeps
     * the previous one. A list of up to seven values overwrites only that many leading days. A
     * longer list is ignored but still starts an animation, which does not move because old and
     * new scores match.
     */
    public void setScores(ArrayList<Integer> score, int todayScore) {
        if (score == null || score.size() == 0) {
            return;
        }
        if (todayScore >= 0) {
            this.todayScore = todayScore;
        }
        // The snapshot is taken before the copy, so computePoints and drawChart can animate from
        // these values.
        previousScores = scores.clone();
        if (score.size() <= scores.length) {
            for (int i = 0; i < score.size(); i++) {
                scores[i] = score.get(i);
            }
        }
        // Clamping covers all seven entries, so the initial zeros become 1 on the first call.
        clampScores();
        if (previousScores != null) {
            // Restarting from elapsed 0 after clearing pending messages keeps one timer loop even
            // when scores arrive mid-animation.
            elapsed = 0;
            handler.removeMessages(animMessage);
            handler.sendEmptyMessage(animMessage);
        } else {
            postInvalidate();
        }
    }

    private void clampScores() {
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] < 1) {
                scores[i] = 1;
            }
            if (scores[i] > 5) {
                scores[i] = 5;
            }
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case animMessage:
                // With the linear interpolator, progress is elapsed / 500: 0.1 after the first
                // step and 1.0 after the tenth, when the loop stops resending.
                if (elapsed < animDuration) {
                    elapsed += 50;
                    progress = interpolator.getInterpolation(elapsed * 1.0f / animDuration);
                    invalidate();
                    handler.sendEmptyMessageDelayed(animMessage, 50);
                }
                break;
        }
    }

    private int todayScore = 0;
    private int selectedIndex = 0;
    /**
     * The index must be from 0 to 6, since it indexes scores and previousScores directly. Nothing
     * is invalidated here, so the next draw shows the change.
     */
    public void setSelectItem(int index) {
        selectedIndex = index;
    }

    private class CurvePoint {
        int posX, posY;
    }

    private class CurveControl {
        CurvePoint start = new CurvePoint();
        CurvePoint end = new CurvePoint();
    }

}
