package cn.ralvitor.ecalendar.tools.locked;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.calendar.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码视图：在 3x3 的点阵上画出一条连线，抬手后把经过的点交给 PatternListener。
 * Styleable attrs (LockPatternView): aspect (square / lock_width / lock_height), line colour,
 * and the drawables for the dot states; a state without a drawable is painted as a plain circle.
 */
public class LockPatternView extends View {

    /** One dot of the 3x3 grid; instances are shared, so == compares cells. */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];
        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** How the current pattern is drawn: while drawing/correct, or marked wrong. */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int ASPECT_SQUARE = 0;
    private static final int ASPECT_LOCK_WIDTH = 1;
    private static final int ASPECT_LOCK_HEIGHT = 2;

    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final boolean[][] drawLookup = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();

    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inProgress = false;
    private boolean tactileFeedbackEnabled = true;
    private float touchX = -1, touchY = -1;
    private float squareWidth, squareHeight;

    private int aspect = ASPECT_SQUARE;
    private int lineColor = Color.WHITE;
    private Drawable btnNormal, btnTouched, circleNormal, circleGreen, circleRed;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
            aspect = a.getInt(R.styleable.LockPatternView_aspect, ASPECT_SQUARE);
            lineColor = a.getColor(R.styleable.LockPatternView_line, lineColor);
            btnNormal = a.getDrawable(R.styleable.LockPatternView_btnNormal);
            btnTouched = a.getDrawable(R.styleable.LockPatternView_btnTouched);
            circleNormal = a.getDrawable(R.styleable.LockPatternView_circleNormal);
            circleGreen = a.getDrawable(R.styleable.LockPatternView_circleGreen);
            circleRed = a.getDrawable(R.styleable.LockPatternView_circleRed);
            a.recycle();
        }
        setClickable(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /** Shows the given pattern (for example a saved one) without user input. */
    public void setPattern(DisplayMode mode, List<Cell> cells) {
        resetPattern();
        for (Cell c : cells) {
            pattern.add(c);
            drawLookup[c.row][c.column] = true;
        }
        setDisplayMode(mode);
    }

    public void clearPattern() {
        resetPattern();
        invalidate();
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    private void resetPattern() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                drawLookup[i][j] = false;
            }
        }
        displayMode = DisplayMode.Correct;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveMeasured(widthMeasureSpec, getSuggestedMinimumWidth());
        int h = resolveMeasured(heightMeasureSpec, getSuggestedMinimumHeight());
        switch (aspect) {
            case ASPECT_SQUARE:
                w = h = Math.min(w, h);
                break;
            case ASPECT_LOCK_WIDTH:
                h = Math.min(w, h);
                break;
            case ASPECT_LOCK_HEIGHT:
                w = Math.min(w, h);
                break;
        }
        setMeasuredDimension(w, h);
    }

    private int resolveMeasured(int measureSpec, int desired) {
        int size = MeasureSpec.getSize(measureSpec);
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED ? Math.max(size, desired) : size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * squareHeight + squareHeight / 2f;
    }

    /** The cell whose dot (inner 70% of its square) holds the point, or null. */
    private Cell cellAt(float x, float y) {
        float hitW = squareWidth * 0.7f, hitH = squareHeight * 0.7f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (Math.abs(x - centerX(c)) < hitW / 2 && Math.abs(y - centerY(r)) < hitH / 2) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    /** Adds the hit cell, and first the cell lying exactly between it and the last one. */
    private boolean detectAndAdd(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || drawLookup[cell.row][cell.column]) {
            return false;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row, dc = cell.column - last.column;
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
                Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                if (!drawLookup[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return true;
    }

    private void addCell(Cell cell) {
        drawLookup[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                if (detectAndAdd(x, y)) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                }
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (detectAndAdd(x, y) && !inProgress) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                }
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                resetPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                invalidate();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(squareWidth, squareHeight) * 0.3f;
        int stateColor = displayMode == DisplayMode.Wrong ? Color.RED : lineColor;
        if (!pattern.isEmpty()) {
            linePaint.setColor(stateColor);
            linePaint.setAlpha(160);
            linePaint.setStrokeWidth(radius * 0.3f);
            linePath.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell c = pattern.get(i);
                if (i == 0) {
                    linePath.moveTo(centerX(c.column), centerY(c.row));
                } else {
                    linePath.lineTo(centerX(c.column), centerY(c.row));
                }
            }
            if (inProgress) {
                linePath.lineTo(touchX, touchY);
            }
            canvas.drawPath(linePath, linePaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean on = drawLookup[r][c];
                float cx = centerX(c), cy = centerY(r);
                Drawable outer = !on ? circleNormal : (displayMode == DisplayMode.Wrong ? circleRed : circleGreen);
                Drawable inner = on ? btnTouched : btnNormal;
                if (outer != null || inner != null) {
                    drawCentered(canvas, outer, cx, cy, radius);
                    drawCentered(canvas, inner, cx, cy, radius);
                } else {
                    dotPaint.setStyle(Paint.Style.STROKE);
                    dotPaint.setStrokeWidth(radius * 0.08f);
                    dotPaint.setColor(on ? stateColor : Color.LTGRAY);
                    canvas.drawCircle(cx, cy, radius, dotPaint);
                    if (on) {
                        dotPaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(cx, cy, radius * 0.35f, dotPaint);
                    }
                }
            }
        }
    }

    private void drawCentered(Canvas canvas, Drawable d, float cx, float cy, float radius) {
        if (d != null) {
            d.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
            d.draw(canvas);
        }
    }
}
