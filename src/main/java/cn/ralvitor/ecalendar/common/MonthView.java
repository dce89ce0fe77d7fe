/*
 * Draws a calendar month as a grid of seven-column rows straight onto the canvas; the only child
 * view is an optional ad tile laid over one day cell. setData or refresh pass the DayInfo cells to
 * prepareItems, which builds a parallel list of DayItem records holding each cell's lunar-line
 * text, measured widths and up to four event lines. dispatchDraw then sizes the cells from the
 * view bounds and calls drawRow for each row, which paints today's circle or the selection, the
 * day number, the lunar line, holiday and cycle marks and the event content. Touches go through a
 * GestureDetector that maps a point to a 1-based row and column and reports the cell to the click
 * listeners. Text sizes, flags and colors come from CalendarSettings, and scaled icons are cached
 * by resource id until recycleBitmaps drops them.
 */
package cn.ralvitor.ecalendar.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETNetImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own gesture listener; only single taps and long presses do any work, while down,
 * fling and scroll just return true.
 */
public class MonthView extends RelativeLayout implements GestureDetector.OnGestureListener {
    private final Context context;

    /**
     * Shared by every instance and loaded from the asset font only while it is still null, so only
     * the first instance to run init reads the file.
     */
    private static Typeface typeface;

    /**
     * Stored as the tag of the ad tile; updateAdView compares that tag with this value to tell
     * whether the tile currently belongs to this month view.
     */
    private int position;

    /**
     * Indexes passed here are 1-based cell positions, (row - 1) * 7 + column, so dayList entry
     * index - 1 is the cell; onEmptyClick gets the same formula even when it points past the list
     * or at a blank cell.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);

        void onEmptyClick(int index);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int index);
    }

    /**
     * Callbacks from the ad tile: onAdShown reports whether its icon loaded, onRefresh follows a
     * failed load or the end of the icon animation, and onAdAttached receives the newly inflated
     * tile once it has been added here.
     */
    public interface MonthAdListener {
        void onAdShown(boolean visible);

        void onRefresh();

        void onAdAttached(View view);
    }

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private GestureDetector gestureDetector;

    private Vibrator vibrator;

    /**
     * lunarPaint is also used by drawContent for event bars and their text, and markPaint by
     * prepareItems to measure widths, so their color, size and style change between uses; each
     * caller sets what it needs before drawing or measuring.
     */
    private Paint dayPaint, lunarPaint, highlightPaint, markPaint, todayPaint, menstrualPaint;
    /**
     * Cells in row-major order, seven per row; entries with day <= 0 are blanks that are neither
     * drawn nor clickable. The list is held by reference exactly as the caller passed it.
     */
    private ArrayList<DayInfo> dayList = new ArrayList<DayInfo>();

    /**
     * Recomputed at the start of every dispatchDraw from layoutMode, showDetails and the row
     * count, then read by drawRow for vertical placement inside a cell.
     */
    int cellTopOffset, contentOffset;

    /**
     * 1 stretches the rows over the full view height with larger text and room for a pick icon; 0
     * uses a fixed 282 dp grid height. Changed only through setDefaultValues.
     */
    private int layoutMode = 0;
    /**
     * When true, cells show event lines as text; when false, drawContent shows a dot in layout 0
     * or an event count in layout 1. Starts from settings.isNightMode() and is updated by
     * updateShowDetails.
     */
    private boolean showDetails = false;

    private int dayTextSize, currentDayTextSize;
    private int largeDayTextSize;
    private int lunarTextSize, currentLunarTextSize;
    private int largeLunarTextSize;
    private int markTextSize;
    private int gap;
    private int festivalTextSize;

    private int dayTextColor = Color.argb(255, 0x22, 0x22, 0x22);
    private int lunarTextColor = Color.argb(255, 0x22, 0x22, 0x22);
    /**
     * Applied to weekday numbers outside the displayed month and to their neutral lunar text; its
     * alpha of 38 makes those cells faint.
     */
    private int weekendTextColor = Color.argb(38, 0x22, 0x22, 0x22);
    private int redTextColor = Color.argb(255, 235, 60, 60);
    private int redBackgroundColor = Color.argb(38, 235, 60, 60);
    /**
     * Replaced on every dispatchDraw by a 38-alpha copy of AppPaths.COLOR_PRIMARY, so the initial
     * value matters only before the first draw.
     */
    private int blueBackgroundColor = Color.argb(38, 59, 158, 208);
    /**
     * These four content colors are copied into each DayItem by prepareItems, so a change to them
     * shows only after the items are rebuilt.
     */
    private int taskTextColor = getResources().getColor(R.color.myday_task_text);
    private int todoTextColor = getResources().getColor(R.color.myday_todo_text);
    private int noteTextColor = getResources().getColor(R.color.myday_note_text);
    private int festivalTextColor = getResources().getColor(R.color.myday_festival_text);
    /**
     * Text color of event lines in drawContent, made translucent outside the displayed month.
     */
    private int shadowColor = Color.argb(0x66, 0x00, 0x00, 0x00);

    /**
     * viewHeight still holds the previous frame's height when dispatchDraw starts, which is what
     * the sizeChanged check compares against.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;
    private float horizontalPadding = 0;

    /**
     * Both stay 0 until the first draw with cells; the tap and long-press handlers ignore touches
     * while either is 0.
     */
    private float cellWidth = 0;
    private float cellHeight = 0;

    /**
     * Selection is a 1-based row and column, with 0 meaning no selected cell; dispatchDraw
     * converts it to a 0-based index, so row 2 column 3 becomes index 9.
     */
    private int selectedColumn = 0;
    private int selectedRow = 0;
    /**
     * selectedYear and selectedMonth describe the displayed month and come from dayList entry 10
     * in setData; selectedDay is the day of month that prepareItems and setDate look up within
     * that month.
     */
    private int selectedYear, selectedMonth, selectedDay;

    /**
     * Month is 1-based like DayInfo.month; the fields hold -1 until getToday runs in init.
     */
    private int todayYear = -1;
    private int todayMonth = -1;
    private int todayDay = -1;

    /**
     * Sizes for loadScaledBitmap types 0 to 3 in that order: 0 iconSize, 1 lunarIconSize, 2
     * mediumIconSize, 3 smallIconSize.
     */
    private int iconSize = 0;
    private int lunarIconSize = 0;
    private int smallIconSize = 0;
    private int mediumIconSize = 0;

    /**
     * Keyed by resource id alone, so the size first requested for an id is what every later
     * request for that id receives until recycleBitmaps clears the map.
     */
    private HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
    private NoteTimeComparator noteComparator = new NoteTimeComparator();
    /**
     * Filled once from R.array.important_festivals on the first prepareItems call; titles in it
     * take top priority for the lunar line.
     */
    private ArrayList<String> importantFestivals = new ArrayList<String>();
    private CalendarPreferences adPreferences;

    /**
     * Cleared at the start of each dispatchDraw and set by drawRow when it reaches the ad's day,
     * so updateAdView, which runs after the rows, knows whether that day is on screen in this
     * frame.
     */
    private boolean hasAdInMonth = false;

    /**
     * Top-left corner of the ad day's cell as computed by drawRow; layoutAdView positions the tile
     * from these.
     */
    private float adX, adY;
    /**
     * True for a frame whose height differs from the previous nonzero height; updateAdView then
     * re-lays out the tile to the new cell size.
     */
    private boolean sizeChanged = false;

    private MonthAdListener adGoneListener;
    /**
     * Can be injected through setAdView and moved between month views; its Integer tag records the
     * owning position.
     */
    private View adView;
    /**
     * Once true, drawRow paints the ad's day like any other cell and updateAdView keeps the tile
     * hidden.
     */
    private boolean adGone = false;
    private AdDex24Bean adBean;

    /**
     * The theme state last applied by updateTheme, so colors are swapped only when that state
     * flips.
     */
    private boolean springFestivalTheme = false;

    /**
     * Parallel to dayList with one item per cell, blanks included; replaced as a whole by
     * prepareItems, and drawRow stops a row early if this list is shorter than dayList.
     */
    private ArrayList<DayItem> dayItems = new ArrayList<DayItem>();

    private CalendarSettings settings;

    /**
     * 与{@link #layoutMode}配置对应{@link CalendarSettings#getLocationStatus()}
     */
    private void setDefaultValues(int locationStatus) {
        // Status 1 selects layout 1 with the large text sizes; any other status gives layout 0
        // with the normal sizes. The size fields must already be set, as init does before calling
        // this.
        if (locationStatus == 1) {
            layoutMode = 1;

            currentDayTextSize = largeDayTextSize;
            currentLunarTextSize = largeLunarTextSize;
        } else {
            layoutMode = 0;

            currentDayTextSize = dayTextSize;
            currentLunarTextSize = lunarTextSize;
        }
    }


    /**
     * position is kept for the ad tile ownership checks; all other setup happens in init.
     */
    public MonthView(Context context, int position) {
        super(context);
        this.context = context;
        this.position = position;

        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        int version = Build.VERSION.SDK_INT;
        if (version >= 11 && version < 17) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // These preferences hold the ad display records written after a successful icon load and
        // the cycle-mark switch read by drawRow.
        adPreferences = CalendarPreferences.getInstance(context);
        gestureDetector = new GestureDetector(context, this);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

        // This padding is left on each side of the grid; cellWidth, cell x positions and the tap
        // mapping all account for it.
        horizontalPadding = UiUtils.dipToPx(context, 2);

        dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayPaint.setAntiAlias(true);
        dayPaint.setFilterBitmap(true);
        dayPaint.setTextAlign(Paint.Align.LEFT);

        // Loaded only when no earlier instance has set the shared field.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getResources().getAssets(), "avenir_medium.ttf");
        }
        dayPaint.setTypeface(typeface);

        lunarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lunarPaint.setAntiAlias(true);
        lunarPaint.setFilterBitmap(true);
        lunarPaint.setTextAlign(Paint.Align.LEFT);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.argb(25, 0x00, 0x00, 0x00));
        highlightPaint.setFilterBitmap(true);

        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setAntiAlias(true);
        markPaint.setFilterBitmap(true);
        markPaint.setColor(Color.WHITE);
        markPaint.setTextAlign(Paint.Align.LEFT);
        markPaint.setTextSize(UiUtils.dipToPx(context, 10));

        todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        todayPaint.setAntiAlias(true);
        todayPaint.setColor(AppPaths.COLOR_ACCENT);

        menstrualPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        menstrualPaint.setAntiAlias(true);
        menstrualPaint.setColor(Color.rgb(243, 207, 240));

        // gap is the base spacing unit; most vertical and horizontal offsets in the drawing code
        // are multiples or fractions of it.
        gap = UiUtils.dipToPx(context, 2);

        getToday();

        // These sizes must exist before setDefaultValues at the end of init copies the large or
        // normal pair into the current sizes.
        largeDayTextSize = UiUtils.dipToPx(context, 24);

        dayTextSize = UiUtils.dipToPx(context, 22);
        currentDayTextSize = dayTextSize;

        lunarTextSize = UiUtils.dipToPx(context, 10);
        largeLunarTextSize = UiUtils.dipToPx(context, 11);
        currentLunarTextSize = lunarTextSize;

        markTextSize = UiUtils.dipToPx(context, 7);

        iconSize = UiUtils.dipToPx(context, 14);
        lunarIconSize = UiUtils.dipToPx(context, 11);
        mediumIconSize = UiUtils.dipToPx(context, 11);
        smallIconSize = UiUtils.dipToPx(context, 10);

        festivalTextSize = UiUtils.dipToPx(context, 10);

        settings = CalendarSettings.getInstance(context);

        // Runs after every size is set, since it copies them into currentDayTextSize and
        // currentLunarTextSize.
        setDefaultValues(settings.getLocationStatus());
        showDetails = settings.isNightMode();

        // springFestivalTheme starts false, so colors change here only when the saved theme is one
        // of the spring festival names; passing false means nothing is rebuilt or redrawn during
        // construction.
        updateTheme(false);
    }

    /**
     * Reads today's date from the device clock; refreshMonth calls it again so a view kept past
     * midnight picks up the new day.
     */
    public void getToday() {
        Calendar cal = Calendar.getInstance();
        todayYear = cal.get(Calendar.YEAR);
        todayMonth = cal.get(Calendar.MONTH) + 1;
        todayDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Re-reads the location status and rebuilds every DayItem, because text widths were measured
     * with the old sizes; cached bitmaps are dropped and postInvalidate queues a redraw on the UI
     * thread.
     */
    public void reloadSettings() {
        setDefaultValues(settings.getLocationStatus());
        try {
            prepareItems(dayList, selectedDay);
        } catch (Exception e) {
            e.printStackTrace();
        }

        recycleBitmaps();
        postInvalidate();
    }

    public void updateShowDetails() {
        // Details are shown only when night mode is on and at least one of flags 94, 95 or 96 is
        // set.
        boolean detailsVisible = settings.isNightMode();
        boolean anyContentEnabled = settings.isFlag(94) || settings.isFlag(95) || settings.isFlag(96);
        if (!anyContentEnabled) {
            detailsVisible = false;
        }

        // The non-short-circuit OR refreshes whenever the old or the new value is true: false to
        // false skips the work, while true to false, false to true and true to true all rebuild
        // the items and redraw.
        if (showDetails | detailsVisible) {
            showDetails = detailsVisible;
            refresh();
        }

    }

    /**
     * Drops the cached icons so the next draw decodes and scales them again.
     */
    public void refreshIcons() {
        recycleBitmaps();
        postInvalidate();
    }

    public void setMyMonthAdViewGoneListener(MonthAdListener adListener) {
        adGoneListener = adListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Reapplies the accent color for today's circle, then picks spring festival colors from a
     * case-insensitive theme name check. When the theme state flips and relayout is set, refresh
     * rebuilds the items so event lines pick up the new colors; without a flip, relayout only
     * redraws.
     */
    public void updateTheme(boolean relayout) {
        todayPaint.setColor(AppPaths.COLOR_ACCENT);

        boolean isSpringTheme = false;
        String theme = settings.getThemeName().toLowerCase();
        if (theme.equals("bg_spring_festival_2017") || theme.equals("bg_spring_festival_2017_single")) {
            isSpringTheme = true;
        }

        if (isSpringTheme != springFestivalTheme) {
            springFestivalTheme = isSpringTheme;

            if (springFestivalTheme) {
                redTextColor = Color.argb(0xff, 0xe5, 0x9d, 0x40);
                redBackgroundColor = Color.argb(0x26, 0xe5, 0x9d, 0x40);

                taskTextColor = Color.argb(0x33, 0xe1, 0x4d, 0x31);
                todoTextColor = Color.argb(0x33, 0xe1, 0x4d, 0x31);
                noteTextColor = Color.argb(0x33, 0xe1, 0x4d, 0x31);
                festivalTextColor = Color.argb(0xff, 0xff, 0xf6, 0xcc);
            } else {
                redTextColor = Color.argb(255, 235, 60, 60);
                redBackgroundColor = Color.argb(38, 235, 60, 60);

                taskTextColor = getResources().getColor(R.color.myday_task_text);
                todoTextColor = getResources().getColor(R.color.myday_todo_text);
                noteTextColor = getResources().getColor(R.color.myday_note_text);
                festivalTextColor = getResources().getColor(R.color.myday_festival_text);
            }

            if (relayout) {
                refresh();
            }
        } else if (relayout) {
            postInvalidate();
        }
    }

    /**
     * All cell drawing happens here before super.dispatchDraw, so the ad tile, as a child view, is
     * drawn on top of the grid.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        hasAdInMonth = false;

        // The first frame, with viewHeight still 0, never counts as a size change.
        if (viewHeight != 0 && viewHeight != getHeight()) {
            sizeChanged = true;
        } else {
            sizeChanged = false;
        }

        viewWidth = getWidth();
        viewHeight = getHeight();

        blueBackgroundColor = translucentColor(AppPaths.COLOR_PRIMARY);

        // Rows are the cell count divided by 7, rounded up: 35 cells give 5 rows and 36 give 6.
        // With no cells nothing is drawn, children included.
        int rowNum = dayList.size() / 7 + (dayList.size() % 7 == 0 ? 0 : 1);
        if (rowNum > 0) {
            if (layoutMode == 1) {
                // Layout 1 spreads the rows over the whole height less three gaps; layout 0
                // divides a fixed 282 dp by the rows with integer division, so 846 px over 6 rows
                // gives 141 px per row.
                cellHeight = (viewHeight - gap * 3) / rowNum;
            } else {
                cellHeight = UiUtils.dipToPx(context, 282) / rowNum;
            }


            // Seven equal columns share the width left after the padding on both sides.
            cellWidth = (viewWidth - horizontalPadding * 2) / 7;

            // Converts the 1-based selection to a 0-based cell index, staying -1 when nothing is
            // selected.
            int selectedIndex = -1;
            if (selectedRow > 0 && selectedColumn > 0) {
                selectedIndex = (selectedRow - 1) * 7 + (selectedColumn - 1);
            }

            // Layout 1 without details gets one extra gap at the top of each cell.
            if (showDetails || layoutMode != 1) {
                cellTopOffset = gap * 2;
            } else {
                cellTopOffset = gap * 3;
            }

            if (layoutMode == 1) {
                contentOffset = gap * 2;
                festivalTextSize = UiUtils.dipToPx(context, 10);
            } else {
                // Six-row months in layout 0 use 8 dp event text and half-gap line spacing to fit;
                // prepareItems applies the same size rule so its measured widths match what is
                // drawn.
                if (rowNum >= 6) {
                    contentOffset = gap / 2;
                    festivalTextSize = UiUtils.dipToPx(context, 8);
                } else {
                    festivalTextSize = UiUtils.dipToPx(context, 10);
                    contentOffset = gap;
                }
            }

            for (int row = 0; row < rowNum; row++) {
                drawRow(row, canvas, selectedIndex);
            }

            //绘制广告图标；
            updateAdView();

            // Placing, showing or hiding the ad tile is done just before this call, after drawRow
            // has set hasAdInMonth, adX and adY for this frame.
            super.dispatchDraw(canvas);
        }


    }

    /**
     * Shows the tile only if this frame found the ad's day, an ad bean is set and the ad has not
     * been dismissed. The first time, it inflates the tile, sizes its icon, starts the icon load
     * and attaches it; later calls move an existing tile here when its tag names another position.
     * Otherwise the tile is hidden, but only when this view owns it.
     */
    private void updateAdView() {
        if (hasAdInMonth && null != adBean && !adGone) {
            if (adView == null) {
                adView = LayoutInflater.from(context).inflate(R.layout.my_month_view_ad, null);
                layoutAdView();

                // The ad layout stays invisible until its icon has loaded, so a failed load never
                // shows an empty tile.
                final ETADLayout adLayout = (ETADLayout) adView.findViewById(R.id.et_ad_local_0);
                adLayout.setVisibility(View.INVISIBLE);
                adLayout.setAdParams(adBean.id, 99, adBean.isAnchor);

                // Bean key "dsp" sends the click to its lifeInfo and records the click; any other
                // key opens the ad through the layout.
                adLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.equals(adBean.key, "dsp")) {
                            if (null != adBean.lifeInfo) {
                                adBean.lifeInfo.handleClick(adLayout);
                                adLayout.trackClick();
                            }
                        } else {
                            adLayout.openAd(adBean);
                        }
                    }
                });
                final ETNetworkImageView iconView = (ETNetworkImageView) adView.findViewById(R.id.iv_icon);
                LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();

                float size;
                // The icon is a square fitting the smaller cell side less 12 dp; a 120 by 100 px
                // cell with 12 dp at 36 px gives a 64 px icon.
                if (cellWidth > cellHeight) {
                    size = cellHeight - UiUtils.dipToPx(context, 12);
                } else {
                    size = cellWidth - UiUtils.dipToPx(context, 12);
                }

                layoutParams.width = (int) size;
                layoutParams.height = (int) size;
                layoutParams.topMargin = layoutMode == 0 ? UiUtils.dipToPx(context, 0) : UiUtils.dipToPx(context, 7);
                iconView.setLayoutParams(layoutParams);

                // "dsp" ads take the image from lifeInfo and keep an empty URL when that is null;
                // other ads use iconUrl.
                String adIconUrl = "";
                if (TextUtils.equals(adBean.key, "dsp")) {
                    if (null != adBean.lifeInfo) {
                        adIconUrl = adBean.lifeInfo.getImageUrl();
                    }
                } else {
                    adIconUrl = adBean.iconUrl;
                }

                iconView.loadImage(adIconUrl, R.drawable.blank, new ETNetImageView.OnImageLoadListener() {
                    @Override
                    public void onLoadSuccess(ETNetImageView view) {
                        // On success the tile becomes visible, the listener hears true, and the
                        // icon animation starts after adBean.delayTime milliseconds on the shared
                        // main handler; any exception from posting is swallowed.
                        adLayout.setVisibility(View.VISIBLE);

                        if (adGoneListener != null) {
                            adGoneListener.onAdShown(true);
                        }
                        try {
                            ApplicationManager.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startAdAnimation(iconView);
                                }
                            }, adBean.delayTime);
                        } catch (Exception e) {
                        }
                        // Records which ad was shown and appends the current time in milliseconds
                        // to a comma-separated list, starting the list when it is empty.
                        adPreferences.setLastShowTodayAdSuccessId(adBean.id);

                        String redRemindTimeList = adPreferences.getShowTodayAdSuccessTimeList();

                        redRemindTimeList = TextUtils.isEmpty(redRemindTimeList) ? System.currentTimeMillis() + ""
                                : redRemindTimeList + "," + System.currentTimeMillis();
                        adPreferences.setShowTodayAdSuccessTimeList(redRemindTimeList);
                    }

                    @Override
                    public void onLoadFailed(ETNetImageView view, String exception) {
                        // A failed load keeps the tile hidden, reports false and asks the listener
                        // to refresh before this view redraws.
                        adLayout.setVisibility(View.INVISIBLE);
                        if (adGoneListener != null) {
                            adGoneListener.onAdShown(false);
                            adGoneListener.onRefresh();
                        }
                        postInvalidate();
                    }
                });

                // The tag marks this view as the owner; the ownership checks below and in later
                // frames compare it with position.
                adView.setTag(this.position);
                addView(adView);
                if (adGoneListener != null) {
                    adGoneListener.onAdAttached(adView);
                }

            } else {
                // A tile owned by another position is detached from its current parent, re-sized
                // for this view's cell and added here.
                if (((Integer) adView.getTag()) != position) {
                    if (adView.getParent() != null) {
                        ((ViewGroup) (adView.getParent())).removeView(adView);
                    }

                    layoutAdView();
                    adView.setTag(position);
                    addView(adView);
                }
            }

            adView.setVisibility(View.VISIBLE);

        } else {
            // A tile owned by another view is left alone, so hiding here does not blank the ad
            // shown there.
            if (adView != null && ((Integer) adView.getTag()) == position) {
                adView.setVisibility(View.INVISIBLE);
            }
        }
        // After a height change the tile is re-laid out to the new cell size and position.
        if (sizeChanged && adView != null && ((Integer) adView.getTag()) == position) {
            layoutAdView();
        }
    }

    /**
     * Sizes the tile to one cell, one pixel wider than the truncated cell width and taller by one
     * gap in layout 1 or 2 px in layout 0. It is placed at adX and adY shifted down by two gaps in
     * layout 0 or one gap in layout 1.
     */
    private void layoutAdView() {

        int width = (int) cellWidth + 1;
        int height = (int) cellHeight;

        int layoutTopOffset = layoutMode != 0 ? gap : 2;
        LayoutParams params = new LayoutParams(width, height + layoutTopOffset);

        params.leftMargin = (int) adX;

        int topOffset = 0;
        if (layoutMode == 0) {
            topOffset = gap * 2;
        } else {
            topOffset = gap;
        }

        params.topMargin = (int) adY + topOffset;
        adView.setLayoutParams(params);
    }

    /**
     * When the animation ends the whole tile is hidden, the listener is asked to refresh and the
     * view redraws; adGone is left unchanged here, so setHasGone decides whether later frames show
     * the tile.
     */
    private void startAdAnimation(View v) {
        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.today_ad_view_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (adView != null) {
                    adView.setVisibility(View.INVISIBLE);
                }

                if (adGoneListener != null) {
                    adGoneListener.onRefresh();
                }

                postInvalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (v != null) {
            v.startAnimation(anim);
        }
    }

    /**
     * When true, the ad's day is drawn as a normal cell and the tile stays hidden on later frames.
     */
    public void setHasGone(boolean HasGone) {
        adGone = HasGone;
    }

    /**
     * A null argument is ignored, keeping any current tile.
     */
    public void setAdView(View view) {
        if (view != null) {
            adView = view;
        }
    }

    /**
     * True only when a tile exists and is itself visible; the inner ad layout's visibility is not
     * checked.
     */
    public boolean getIsShowingAd() {
        return adView != null && adView.getVisibility() == View.VISIBLE;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Every event is fed to the detector and reported as handled, which keeps the down event so
     * the later tap or long press reaches this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The row top is 1.5 gaps plus one cell height per earlier row. Each cell takes its date from
     * dayList and its prepared text from dayItems; an exception stops only the rest of this row,
     * since the catch wraps the column loop.
     */
    private void drawRow(int row, Canvas canvas, int selectedIndex) {
        float top = gap * 1.5f + cellHeight * row;

        int maxCellNum = dayList.size();

        dayPaint.setTextSize(currentDayTextSize);

        try {

            for (int col = 0; col < 7; col++) {
                int cellIndex = row * 7 + col;

                // dayItems can be shorter than dayList when the items were not rebuilt, so both
                // sizes bound the loop.
                if (cellIndex >= maxCellNum || cellIndex >= dayItems.size()) {
                    break;
                }

                float left = col * cellWidth + horizontalPadding;
                DayInfo dayInfo = dayList.get(cellIndex);
                DayItem dayItem = dayItems.get(cellIndex);

                // Blank cells draw nothing at all.
                if (dayInfo.day <= 0) continue;

                // The ad's day is looked for only when the displayed month is today's month; its
                // date comes from adBean.redRemindTime in milliseconds. Unless the ad is
                // dismissed, that cell is skipped so the tile covers it.
                if (adBean != null && selectedYear == todayYear && selectedMonth == todayMonth) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(adBean.redRemindTime);

                    if (dayInfo.year == cal.get(Calendar.YEAR) && dayInfo.month == cal.get(Calendar.MONTH) + 1 && dayInfo.day == cal.get(Calendar.DATE)) {
                        hasAdInMonth = true;
                        adX = left;
                        adY = top;
                        if (!adGone) {
                            continue;
                        }
                    }
                }

                boolean isToday = false;
                if (todayYear == dayInfo.year && todayMonth == dayInfo.month && todayDay == dayInfo.day) {
                    isToday = true;
                    // The circle's diameter spans the top offset twice plus both text lines, with
                    // two more gaps in layout 1, and integer division halves it. Offset 12, day
                    // text 66 and lunar text 30 give 120, radius 60, centred horizontally and
                    // starting 1.5 gaps below the row top.
                    int d = cellTopOffset * 2 + currentDayTextSize + currentLunarTextSize;
                    int diameter = d + ((layoutMode == 1) ? gap * 2 : 0);
                    float radius = diameter / 2;
                    canvas.drawCircle(left + cellWidth / 2, top + radius + gap * 1.5f, radius, todayPaint);
                } else if (cellIndex == selectedIndex) {
                    int d = cellTopOffset * 2 + currentDayTextSize + currentLunarTextSize;
                    int diameter = d + ((layoutMode == 1) ? gap * 2 : 0);
                    float radius = diameter / 2;
                    canvas.drawCircle(left + cellWidth / 2, top + radius + gap * 1.5f, radius, highlightPaint);
                }

                lunarPaint.setTextSize(currentLunarTextSize);

                // Cells from neighbouring months use translucent colors; weekDay 0 or 6 gets the
                // primary tint and other days the neutral one, while textMode 0, 1 or 2 picks
                // neutral, primary or red for the lunar line. Today is always white on its circle.
                if (dayInfo.month != selectedMonth) {
                    if (isToday) {
                        dayPaint.setColor(getResources().getColor(R.color.white));
                        lunarPaint.setColor(getResources().getColor(R.color.white));
                    } else {
                        if (dayInfo.weekDay == 0 || dayInfo.weekDay == 6) {
                            dayPaint.setColor(blueBackgroundColor);
                        } else {
                            dayPaint.setColor(weekendTextColor);
                        }
                        if (dayItem.textMode == 0) {
                            lunarPaint.setColor(weekendTextColor);
                        } else if (dayItem.textMode == 1) {
                            lunarPaint.setColor(blueBackgroundColor);
                        } else if (dayItem.textMode == 2) {
                            lunarPaint.setColor(redBackgroundColor);
                        }
                    }
                } else {

                    // In the displayed month the same choices use full-strength colors.
                    if (isToday) {
                        dayPaint.setColor(getResources().getColor(R.color.white));
                        lunarPaint.setColor(getResources().getColor(R.color.white));
                    } else {
                        if (dayInfo.weekDay == 0 || dayInfo.weekDay == 6) {
                            dayPaint.setColor(AppPaths.COLOR_PRIMARY);
                        } else {
                            dayPaint.setColor(dayTextColor);
                        }
                        if (dayItem.textMode == 0) {
                            lunarPaint.setColor(lunarTextColor);
                        } else if (dayItem.textMode == 1) {
                            lunarPaint.setColor(AppPaths.COLOR_PRIMARY);
                        } else if (dayItem.textMode == 2) {
                            lunarPaint.setColor(redTextColor);
                        }
                    }
                }

                // The day number is centred with the width measured in prepareItems; its baseline
                // sits the day text size plus cellTopOffset below the row top.
                canvas.drawText(String.valueOf(dayInfo.day), left + (cellWidth - dayItem.solarTextWidth) / 2, top + currentDayTextSize + cellTopOffset, dayPaint);
                // This is the x offset of the day number's right edge inside the cell, used to
                // place holiday and cycle marks beside the number; a 100 px cell and a 40 px
                // number give 70.
                int textSize = (int) ((cellWidth + dayItem.solarTextWidth) / 2);
                // The lunar line's baseline sits one lunar text size plus contentOffset below the
                // day number's baseline.
                canvas.drawText(dayItem.lunarText, left + (cellWidth - dayItem.lunarTextWidth) / 2, top + currentDayTextSize + cellTopOffset + (currentLunarTextSize + contentOffset), lunarPaint);

                //绘制节假日图标，上下班，放假，补班。
                if (dayInfo.selectedIndex == 0 || dayInfo.selectedIndex == 1) {
                    // DayInfo.selectedIndex 0 draws the holiday mark and 1 the work-day mark;
                    // other values draw none. Passing isToday keeps today's marks in color even
                    // when today lies outside the displayed month.
                    drawHolidayMark(canvas, left, top, dayInfo.selectedIndex, cellTopOffset, textSize, dayInfo.month == selectedMonth, isToday);
                }

                //绘制经期相关标记
                if (adPreferences.isMcShowMonth() && dayInfo.mcType != 0) {
                    // Cycle marks need the month-view preference on and a nonzero mcType.
                    drawCycleMark(canvas, left, top, dayInfo.mcType, cellTopOffset, textSize, dayInfo.month == selectedMonth, isToday);
                }

                // This local shadows the field and starts at the lunar baseline; in layout 1 the
                // pick icon pushes it further down before the content is drawn below.
                float contentOffset = top + currentDayTextSize + cellTopOffset + (currentLunarTextSize + this.contentOffset);
                // In layout 1 any pickIndex other than -1 is drawn as a drawable resource at icon
                // size; the offset moves one gap down, then by the icon height less two gaps when
                // the bitmap exists.
                if (layoutMode == 1 && dayInfo.pickIndex != -1) {
                    contentOffset += gap;
                    Bitmap bitmap = loadScaledBitmap(dayInfo.pickIndex, 0);

                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, left + (cellWidth - iconSize) / 2, contentOffset, null);
                        contentOffset += iconSize - gap * 2;
                    }
                }

                if (dayItem.contentCount > 0) {
                    // Content starts two gaps below the running offset, and cellTopOffset is
                    // passed as drawContent's bottomOffset.
                    drawContent(canvas, left, top, dayItem, (int) (contentOffset + gap * 2), cellTopOffset, isToday, dayInfo.month == selectedMonth);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks sit right of the day number at x plus rightOffset. Gray icons are chosen only when the
     * cell is outside the displayed month and is not today, since drawRow passes isToday as
     * isCurMonth. Type 2 uses the small icon size, type 3 the medium size and type 1 a pink dot of
     * radius 1.5 gaps that turns translucent in the gray case; other types draw nothing.
     */
    private void drawCycleMark(Canvas canvas, float x, float y, int cycleType, int topOffset, int rightOffset, boolean isSelectedDayInMonth, boolean isCurMonth) {
        if (cycleType == 2) {//经期
            Bitmap bitmap = loadScaledBitmap((!isSelectedDayInMonth && !isCurMonth ? R.drawable.img_home_menses_gray : R.drawable.img_home_menses), 3);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, rightOffset + x + gap, topOffset + y + lunarIconSize + gap / 2, null);
            }
        } else if (cycleType == 3) {//排卵期
            Bitmap bitmap = loadScaledBitmap((!isSelectedDayInMonth && !isCurMonth ? R.drawable.img_home_ovulation_gray : R.drawable.img_home_ovulation), 2);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, rightOffset + x + gap * 2, topOffset + y + lunarIconSize + gap / 4, null);
            }
        } else if (cycleType == 1) {
            if (!isSelectedDayInMonth && !isCurMonth)
                menstrualPaint.setColor(Color.argb(80, 243, 207, 240));
            else
                menstrualPaint.setColor(Color.rgb(243, 207, 240));
            canvas.drawCircle(rightOffset + x + gap * 3.5f, topOffset + y + lunarIconSize + gap * 3.5f, gap * 1.5f, menstrualPaint);
        }
    }

    /**
     * Both marks use the lunar icon size and sit one gap right of the day number at the cell's top
     * offset, with gray variants chosen on the same out-of-month, not-today rule as the cycle
     * marks. Gray and colored icons have their own resource ids, so they are cached separately.
     */
    private void drawHolidayMark(Canvas canvas, float x, float y, int dayType, int topOffset, int rightOffset, boolean isSelectedDayInMonth, boolean isCurMonth) {
        if (dayType == 0) {
            Bitmap bitmap = loadScaledBitmap((!isSelectedDayInMonth && !isCurMonth ? R.drawable.date_jia_gray : R.drawable.date_holiday), 1);

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x + gap + rightOffset, y + topOffset, null);
            }
        } else if (dayType == 1) {
            Bitmap bitmap = loadScaledBitmap((!isSelectedDayInMonth && !isCurMonth ? R.drawable.date_ban_gray : R.drawable.date_work), 1);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x + gap + rightOffset, y + topOffset, null);
            }
        }
    }

    /**
     * Returns early when no slots were allocated, which happens when every event was removed in
     * prepareItems. With details on, it draws as many event lines as fit below beginY; otherwise
     * it draws one summary marker for the cell.
     */
    private void drawContent(Canvas canvas, float x, float y, DayItem dayItem, int beginY,
                             int bottomOffset, boolean isToday, boolean isSelectedDayInMonth) {
        if (dayItem.mediaCount <= 0) {
            return;
        }

        if (showDetails) {
            int bottom = (int) (y + cellHeight);

            // Each line is one event text size plus one gap tall.
            int height = festivalTextSize + gap;
            // Lines that fit between beginY and the cell bottom, with two extra gaps of slack in
            // layout 0; at least one, and at most two in layout 0. Bottom 180, beginY 150, gap 4
            // and line height 20 give (30 + 8) / 20 = 1 line.
            int num = (bottom - beginY + (layoutMode == 0 ? gap * 2 : 0)) / height;
            if (num < 1) {
                num = 1;
            } else {
                if (layoutMode == 0) {
                    num = Math.min(num, 2);
                }
            }

            // Never more lines than allocated slots.
            num = Math.min(dayItem.mediaCount, num);

            // 今天的内容从第一条未结束的开始显示
            int limit = 0;
            // For today in layout 0 with more slots than lines, the window starts at the first of
            // the first count slots that is all-day or starts later than now, times written as
            // hour * 100 + minute. If none qualifies, limit reaches count and is stepped back to
            // count - 1, the last window. Four slots and two lines give count 3; starts 900, 1000
            // and 1400 at 1100 give limit 2 and draw slots 2 and 3.
            if (isToday && layoutMode == 0 && dayItem.mediaCount > num) {
                int count = dayItem.mediaCount - num + 1;

                boolean hasUnFinishedItem = false;


                Calendar calendar = Calendar.getInstance();
                int now = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

                for (limit = 0; limit < count; limit++) {
                    if (dayItem.contentFlags[limit] || dayItem.contentTimes[limit] > now) {
                        hasUnFinishedItem = true;
                        break;
                    }
                }

                if (!hasUnFinishedItem) {
                    limit--;
                }

                // num becomes the end index, so the loop covers slots from limit up to num
                // exclusive.
                num = num + limit;
            } else {
                limit = 0;
            }

            for (int i = limit; i < num; i++) {
                // Slots left without text by the filters in prepareItems are skipped without
                // advancing beginY.
                if (TextUtils.isEmpty(dayItem.contentTexts[i])) continue;

                int left = (int) x;
                // Each line is a rounded bar inset one gap from both cell sides, filled with the
                // event's color, translucent outside the displayed month, and labelled in the
                // shadow color.
                RectF rect = new RectF();
                rect.left = left + gap;
                rect.top = beginY;
                rect.right = left + cellWidth - gap;
                rect.bottom = rect.top + height;


                if (isSelectedDayInMonth) {
                    lunarPaint.setColor(dayItem.contentColors[i]);
                } else {
                    lunarPaint.setColor(translucentColor(dayItem.contentColors[i]));
                }

                lunarPaint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rect, gap / 2, gap / 2, lunarPaint);

                if (isSelectedDayInMonth) {
                    lunarPaint.setColor(shadowColor);
                } else {
                    lunarPaint.setColor(translucentColor(shadowColor));
                }

                lunarPaint.setTextSize(festivalTextSize);

                try {
                    // The text is centred with the width measured in prepareItems and sits just
                    // above the bar's bottom; a drawing error is ignored for that line only.
                    canvas.drawText(dayItem.contentTexts[i], left + (cellWidth - dayItem.contentWidths[i]) / 2,
                            beginY + festivalTextSize - gap / 5, lunarPaint);
                } catch (Exception e) {
                }

                // One extra pixel separates consecutive bars.
                beginY += height + 1;
            }
        } else {
            // Without details, layout 0 draws a light gray dot of radius gap at y plus
            // bottomOffset, while layout 1 draws the event count inside a thin ring centred on the
            // cell.
            if (layoutMode == 0) {
                markPaint.setColor(Color.rgb(0xd3, 0xd3, 0xd3));
                canvas.drawCircle(x + cellWidth / 2, y + bottomOffset, gap, markPaint);
            } else {
                String countText = String.valueOf(dayItem.contentCount);

                markPaint.setTextSize(markTextSize);

                int textSize = measureText(markPaint, countText);
                float textX = x + (cellWidth - textSize) / 2;
                float sizeY = y + bottomOffset;
                markPaint.setColor(Color.argb(0x32, 0, 0, 0));
                markPaint.setAntiAlias(true);
                markPaint.setStrokeWidth(1);
                markPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle((int) (cellWidth / 2 + x), (int) (sizeY - markTextSize / 2) + UiUtils.dipToPx(context, 1.4f),
                        markTextSize / 2 + UiUtils.dipToPx(context, 2), markPaint);
                markPaint.setAntiAlias(true);
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(Color.argb(0x49, 0, 0, 0));
                canvas.drawText(countText, textX, sizeY, markPaint);
            }
        }
    }

    /**
     * Keeps the RGB channels and sets alpha to 38, about 15 percent, so opaque red becomes
     * argb(38, 255, 0, 0).
     */
    private int translucentColor(int color) {
        return Color.argb(38, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Sums the per-character widths at the paint's current size; the compound addition truncates
     * the running total to int at each step, so three characters of 10.6 px give 30 rather than
     * 31.8.
     */
    private int measureText(Paint paint, String text) {
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);
        int width = 0;
        for (int i = 0, size = widths.length; i < size; i++) {
            width += widths[i];
        }

        return width;
    }

    /**
     * Clears the selection, stores the caller's list and day, takes the displayed year and month
     * from entry 10 and rebuilds the items, which also sets the selection when the day lies in
     * that month. A non-empty list therefore needs at least 11 entries. Errors from prepareItems
     * are printed and the previous items stay.
     */
    public void setData(ArrayList<DayInfo> list, int day) {
        selectedColumn = 0;
        selectedRow = 0;

        selectedDay = day;

        dayList = list;

        if (list.size() > 0) {
            DayInfo info = list.get(10);
            selectedYear = info.year;
            selectedMonth = info.month;
        }

        try {
            prepareItems(list, day);
        } catch (Exception e) {
            e.printStackTrace();
        }

        invalidate();
    }

    /**
     * Rebuilds only when the changed month is the displayed one or the month of the first or last
     * cell, because prepareItems also fills cells from neighbouring months. With seven or fewer
     * cells only the displayed month is checked.
     */
    public void refreshMonth(int year, int month) {
        getToday();

        int size = dayList.size();
        if (size > 7) {
            DayInfo sInfo = dayList.get(0);
            DayInfo eInfo = dayList.get(size - 1);

            int sYear = sInfo.year;
            int sMonth = sInfo.month;

            int eYear = eInfo.year;
            int eMonth = eInfo.month;

            if ((selectedMonth == month && selectedYear == year)
                    || (sMonth == month && sYear == year)
                    || (eMonth == month && eYear == year)) {
                refresh();
            }
        } else {
            if (selectedMonth == month && selectedYear == year) {
                refresh();
            }
        }
    }

    /**
     * Clears the selection so prepareItems can find it again from selectedDay, then invalidates
     * through the view's handler; when getHandler returns null, as for a detached view, no redraw
     * is queued.
     */
    public void refresh() {
        selectedColumn = 0;
        selectedRow = 0;

        try {
            prepareItems(dayList, selectedDay);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    /**
     * Looks for the first cell with this day in the displayed month and stores its 1-based row and
     * column, so index 9 gives row 2, column 3. A day found only in neighbouring months, or an
     * empty list, clears the selection. Redraws only when the selection moved.
     */
    public void setDate(int day) {
        int row = 0, col = 0;
        selectedDay = day;

        if (dayList != null && dayList.size() > 0) {
            for (int i = 0; i < dayList.size(); i++) {
                DayInfo curDayInfo = dayList.get(i);
                if (curDayInfo.day > 0 && curDayInfo.day == day) {
                    if (curDayInfo.month == selectedMonth) {
                        row = i / 7 + 1;
                        col = i - (row - 1) * 7 + 1;
                        break;
                    } else {
                        row = 0;
                        col = 0;
                    }
                } else {
                    row = 0;
                    col = 0;
                }
            }
        } else {
            row = 0;
            col = 0;
        }

        if (row != selectedRow || col != selectedColumn) {
            selectedRow = row;
            selectedColumn = col;

            invalidate();
        }
    }

    /**
     * Returns the live list held by this view, not a copy.
     */
    public ArrayList<DayInfo> getData() {
        return dayList;
    }

    /**
     * 执行绘制前，先创建，对象，设置数据；
     */
    public void prepareItems(ArrayList<DayInfo> list, int selectedDay) {
        if (importantFestivals.size() == 0) {
            String[] festivals = context.getResources().getStringArray(R.array.important_festivals);
            for (String festival : festivals) {
                importantFestivals.add(festival);
            }
        }

        // Flag 94 gates events with subCatId 1000 or 8001, flag 95 gates lineType 1 and subCatId
        // 8002, and flag 96 gates lineType 2 apart from subCatId 998 and 999.
        boolean hasBirthDay = settings.isFlag(95);
        boolean showSpecialEvents = settings.isFlag(94);
        boolean showFestivals = settings.isFlag(96);

        // Items go into a new list that replaces dayItems only after every cell is done; a null or
        // empty list, or an exception, leaves the previous items in place.
        ArrayList<DayItem> list2 = new ArrayList<DayItem>();

        if (list != null && list.size() > 0) {

            // Follows the size rule in dispatchDraw so that widths measured below agree with the
            // size used for drawing.
            if (layoutMode == 1) {
                festivalTextSize = UiUtils.dipToPx(context, 10);
            } else {
                int rowCount = list.size() / 7 + (list.size() % 7 == 0 ? 0 : 1);
                if (rowCount >= 6) {
                    festivalTextSize = UiUtils.dipToPx(context, 8);
                } else {
                    festivalTextSize = UiUtils.dipToPx(context, 10);
                }
            }

            int sz = list.size();

            ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();

            for (int i = 0; i < sz; i++) {

                //每个格子对应一个绘制item，空白格子为空item；
                DayItem dayItem = new DayItem();

                // Blank cells still get an empty item so dayItems stays index-aligned with the
                // list.
                DayInfo dayInfo = list.get(i);
                if (dayInfo.day <= 0) {
                    list2.add(dayItem);
                    continue;
                }

                if (dayInfo.day == selectedDay && dayInfo.month == selectedMonth) {
                    //点击日期，位置说明；(必须是单前月数，且是存在的日期)
                    selectedRow = i / 7 + 1;
                    // The selection is found only within the displayed month, so selectedMonth
                    // must already be set, as setData does first. Index 16 gives row 3, column 3.
                    selectedColumn = i - (selectedRow - 1) * 7 + 1;
                }

                // Without a preferred item the defaults stay: no title, category 999 and id -1.
                // With one, missing keys give 0 for the numbers and an empty title through optInt
                // and optString.
                JSONObject obj = dayInfo.findPreferredItem(false);

                String alter = null;
                int cateId = 999;
                int id = -1;

                if (obj != null) {
                    try {
                        cateId = obj.optInt("sub_catid");
                        alter = obj.optString("title");
                        id = obj.optInt("id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Priority for the lunar line: important festival, then term name, then category
                // 998 or 999 title, then the first day of a nine or fu period, then any other
                // title, then holiday day name, then the plain lunar name.
                if (importantFestivals.contains(alter)) {
                    // festivalId remembers which event now sits on the lunar line so it is removed
                    // from the event lines below.
                    dayItem.festivalId = id;
                    dayItem.lunarText = alter;
                    dayItem.textMode = 1;
                } else if (!TextUtils.isEmpty(dayInfo.solarTerm)) {
                    int jieId = 0;
                    // Compares the day with the date of the month's first term index, (month - 1)
                    // * 2; a match uses that index and any other term day the next one, each
                    // subtracted from JieqiNoticeHelper.offset. For March the indexes are 4 and 5.
                    int code = new CnNongLiManager().getJieqi(dayInfo.year, (dayInfo.month - 1) * 2);
                    if (dayInfo.day == code) {
                        jieId = JieqiNoticeHelper.offset - (dayInfo.month - 1) * 2;
                    } else {
                        jieId = JieqiNoticeHelper.offset - ((dayInfo.month - 1) * 2 + 1);
                    }

                    dayItem.festivalId = jieId;
                    dayItem.lunarText = dayInfo.solarTerm;
                    dayItem.textMode = 2;
                } else if ((cateId == 998 || cateId == 999) && !TextUtils.isEmpty(alter)) {
                    dayItem.festivalId = id;
                    dayItem.lunarText = alter;
                    dayItem.textMode = 1;
                } else if (!TextUtils.isEmpty(dayInfo.shuJiuName)) {
                    dayItem.lunarText = dayInfo.shuJiuName;
                    dayItem.textMode = 2;
                } else if (!TextUtils.isEmpty(alter) && (cateId != 998 && cateId != 999)) {
                    dayItem.festivalId = id;
                    dayItem.lunarText = alter;
                    dayItem.textMode = 1;
                } else if (dayInfo.selectedIndex == 1) {
                    dayItem.lunarText = dayInfo.ganzhiDay;
                    dayItem.textMode = 2;
                } else {
                    dayItem.lunarText = dayInfo.lunarDayText;
                    dayItem.textMode = 0;
                }

                // At most four characters are kept for the lunar line.
                if (dayItem.lunarText.length() > 4) {
                    dayItem.lunarText = dayItem.lunarText.substring(0, 4);
                }

                // Widths are measured here with the current text sizes, which is why a size change
                // needs prepareItems to run again.
                markPaint.setTextSize(currentLunarTextSize);
                dayItem.lunarTextWidth = measureText(markPaint, dayItem.lunarText);

                dayItem.solarText = String.valueOf(dayInfo.day);
                markPaint.setTextSize(currentDayTextSize);
                dayItem.solarTextWidth = measureText(markPaint, dayItem.solarText);

                // The scratch list is reused for every cell; events with lineType 4 or subCatId
                // 998 never reach the content lines.
                eventList.clear();
                for (CalendarEvent e : dayInfo.events) {
                    if (e.lineType != 4 && e.subCatId != 998) {
                        eventList.add(e);
                    }
                }
                if (eventList != null && eventList.size() > 0) {
                    StringBuilder sb = new StringBuilder();

                    int size = eventList.size();

                    //删除event中详细的节日；
                    for (int j = 0; j < size; j++) {
                        // Events with subCatId 5001, or with the id already shown on the lunar
                        // line, are removed; stepping j and size back keeps the element that
                        // slides into position j from being skipped.
                        if (eventList.get(j) != null && (eventList.get(j).subCatId == 5001 || eventList.get(j).id == dayItem.festivalId)) {
                            eventList.remove(j);
                            j--;
                            size--;
                        }
                    }

                    // Sorting by start time happens only when details will be drawn.
                    if (size > 1 && showDetails) {
                        Collections.sort(eventList, noteComparator);
                    }

                    // At most four slots are allocated while contentCount keeps the full count, so
                    // six events give four slots and a count of six.
                    int maxCount = Math.min(size, 4);
                    dayItem.allocate(maxCount);
                    dayItem.contentCount = eventList.size();
                    if (showDetails) {
                        //计算最终展示的 Item 文字信息；
                        float maxWidth = cellWidth > 0 ? cellWidth : AppPaths.screenWidth / 7;
                        // Before the first layout cellWidth is 0, so one seventh of the screen
                        // width is used instead; four gaps are kept as margin.
                        maxWidth -= gap * 4;

                        int startIndex = 0;

                        // For today with more than four events, the slots start at the first event
                        // that is all-day or starts after now. The search covers only the first
                        // contentCount - 3 events and falls back to contentCount - 4, so the four
                        // slots stay inside the list. Six events starting 800, 900, 1300 and
                        // later, at 1000, give startIndex 2 and show events 2 to 5.
                        if (dayItem.contentCount > 4 && dayInfo.day == todayDay && dayInfo.month == todayMonth && dayInfo.year == todayYear) {
                            int countLimit = dayItem.contentCount - 3;
                            boolean found = false;


                            Calendar calendar = Calendar.getInstance();
                            int now = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

                            for (startIndex = 0; startIndex < countLimit; startIndex++) {
                                CalendarEvent e = eventList.get(startIndex);
                                if (e.isAllDay || e.shour * 100 + e.sminute > now) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                startIndex--;
                            }
                        }

                        // j is the slot and startIndex walks the events in step, so an event
                        // rejected by the flags leaves its slot without text.
                        for (int j = 0; j < dayItem.mediaCount; j++) {
                            sb.setLength(0);
                            CalendarEvent event2 = eventList.get(startIndex);

                            if (event2 != null && ((event2.subCatId != 1000 && event2.subCatId != 8001) || showSpecialEvents) &&
                                    (event2.lineType != 2 || event2.subCatId == 998 || event2.subCatId == 999 || showFestivals)
                                    && ((event2.lineType != 1 && event2.subCatId != 8002) || hasBirthDay)) {
                                // For record events the color comes from the record's calendar
                                // data when its int value is negative, meaning the top alpha bit
                                // is set; masking with 0x22FFFFFF keeps RGB and limits alpha to
                                // the 0x22 bits, so an opaque color gets alpha 0x22. A failed cast
                                // or missing data falls back to the task color in the finally
                                // block.
                                if (event2.lineType == 8 && event2.isRecord) {

                                    cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean recordItem = null;

                                    try {
                                        recordItem = (cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean) event2;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (recordItem != null && recordItem.sysCalendarDataBean != null && recordItem.sysCalendarDataBean.colorIntValue < 0) {
                                            dayItem.contentColors[j] = recordItem.sysCalendarDataBean.colorIntValue & 0x22FFFFFF;
                                        } else {
                                            dayItem.contentColors[j] = taskTextColor;
                                        }
                                    }

                                    sb.append(event2.title);
                                } else if (event2.lineType == 4) {
                                    dayItem.contentColors[j] = todoTextColor;
                                    sb.append(event2.title);
                                } else {
                                    // Other events take their text from getEventTexts and their
                                    // color from lineType: 2 uses the festival color, 1 or
                                    // lineType 8 with subCatId 8002 the note color, anything else
                                    // the task color.
                                    String[] info = getEventTexts(context, event2);

                                    if (2 == event2.lineType) {
                                        dayItem.contentColors[j] = festivalTextColor;
                                    } else if (1 == event2.lineType || (8 == event2.lineType && 8002 == event2.subCatId)) {
                                        dayItem.contentColors[j] = noteTextColor;
                                    } else {
                                        dayItem.contentColors[j] = taskTextColor;
                                    }

                                    sb.append(info[0]);
                                }

                                String text = sb.toString();
                                // The text is capped at 15 characters, then trimmed further by
                                // width.
                                if (text.length() > 15) {
                                    sb.delete(15, text.length());
                                    text = sb.toString();
                                }
                                dayItem.contentTexts[j] = text;

                                // Widths accumulate per character until the total exceeds
                                // maxWidth; the text is cut before that character and its width
                                // taken back out. maxWidth 40 with characters of 12 px keeps three
                                // characters and a width of 36.
                                float[] widths = new float[text.length()];
                                markPaint.setTextSize(festivalTextSize);
                                markPaint.getTextWidths(text, widths);
                                int width = 0;
                                for (int k = 0; k < widths.length; k++) {
                                    width += widths[k];

                                    if (width > maxWidth) {
                                        dayItem.contentTexts[j] = text.substring(0, k);
                                        width -= widths[k];
                                        break;
                                    }
                                }
                                dayItem.contentWidths[j] = width;
                                // The all-day flag and the hour * 100 + minute start let
                                // drawContent pick today's visible lines.
                                dayItem.contentFlags[j] = event2.isAllDay;
                                dayItem.contentTimes[j] = event2.shour * 100 + event2.sminute;
                            }

                            startIndex++;
                        }
                    }
                }
                list2.add(dayItem);
            }
            eventList.clear();

            dayItems.clear();
            dayItems.addAll(list2);
        }
    }

    /**
     * Parses event.data as JSON for a color string and media counts: a non-empty image field and
     * each medias entry of type 1, the default, count as images, type 2 as voice. Lines of type 1
     * or 8 show the title, else the note, else a fallback string chosen by the media found. Other
     * events prefer the title for lineType 2 and the note otherwise, falling back to the other
     * field. JSON errors are printed and the counts so far kept.
     */
    private String[] getEventTexts(Context context, CalendarEvent event) {
        String textColor = "";
        int imageCount = 0, voiceCount = 0;

        if (!TextUtils.isEmpty(event.data)) {
            try {
                JSONObject obj = new JSONObject(event.data);
                textColor = obj.optString("color", "");

                String image = obj.optString("image", "");
                if (!TextUtils.isEmpty(image)) {
                    imageCount++;
                }

                JSONArray array = obj.optJSONArray("medias");
                int size = array != null ? array.length() : 0;

                for (int i = 0; i < size; i++) {
                    int type = array.getJSONObject(i).optInt("type", 1);
                    switch (type) {
                        case 1:
                            imageCount++;
                            break;
                        case 2:
                            voiceCount++;
                            break;

                        default:
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String text = "";

        if (event.lineType == 1 || event.lineType == 8) {
            String s = event.title.trim();
            String content = event.note.trim();

            if (!TextUtils.isEmpty(s)) {
                content = s;
            }

            if (TextUtils.isEmpty(content)) {
                // Images only gives picNote, voice only gives voiceNote, and both or neither give
                // notitleNote.
                if (voiceCount <= 0 && imageCount > 0) {
                    content = context.getString(R.string.picNote);
                } else if (voiceCount > 0 && imageCount <= 0) {
                    content = context.getString(R.string.voiceNote);
                } else {
                    content = context.getString(R.string.notitleNote);
                }
            }
            text += content;
        } else {
            String content;
            String s;
            if (event.lineType == 2) {
                content = event.title.trim();

                if (TextUtils.isEmpty(event.note)) {
                    s = "";
                } else {
                    s = event.note.trim();
                }
            } else {
                content = event.note.trim();

                if (event.title == null) {
                    s = "";
                } else {
                    s = event.title.trim();
                }
            }

            if (!TextUtils.isEmpty(content)) {
                s = content;
            }
            text += s;
        }

        return new String[]{text, textColor};
    }

    /**
     * Per-cell drawing data built by prepareItems; blank cells keep the defaults. textMode 0, 1 or
     * 2 selects neutral, primary or red lunar text, and the content arrays are parallel, indexed
     * by slot.
     */
    private class DayItem {
        public String lunarText = "";
        public String solarText = "";
        public int textMode = 0;
        public int lunarTextWidth = 0;
        public int solarTextWidth = 0;
        public int festivalId = -1;

        /**
         * The number of allocated slots, at most four; contentCount is the number of events left
         * after filtering, which can be larger.
         */
        public int mediaCount = 0;

        public int contentCount = 0;

        public String[] contentTexts;
        public int[] contentWidths;
        public int[] contentColors;
        public int[] contentTimes;
        public boolean[] contentFlags;

        /**
         * Sets mediaCount and replaces all five arrays with new ones of that length, so every slot
         * starts with null text, zero width, zero color, zero time and false.
         */
        public void allocate(int maxCount) {
            mediaCount = maxCount;
            contentTexts = new String[maxCount];
            contentWidths = new int[maxCount];
            contentColors = new int[maxCount];
            contentTimes = new int[maxCount];
            contentFlags = new boolean[maxCount];
        }

    }

    /**
     * Orders by start time as hour * 100 + minute, so 9:05 is 905 and comes before 10:00 at 1000;
     * all-day events are compared by their stored hour and minute like any other.
     */
    class NoteTimeComparator implements Comparator<CalendarEvent> {
        @Override
        public int compare(CalendarEvent action1, CalendarEvent action2) {
            int key1 = action1.shour * 100 + action1.sminute;
            int key2 = action2.shour * 100 + action2.sminute;
            return key1 > key2 ? 1 : (key1 < key2 ? -1 : 0);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Uses the same cell mapping as onSingleTapUp but leaves the highlighted cell unchanged; on a
     * non-blank cell it vibrates for 100 ms, sets selectedDay and reports the 1-based index. With
     * padding 6 and cells of 100 by 80, a press at (260, 170) gives column 3, row 3, index 17 and
     * list entry 16.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        if (cellWidth != 0 && cellHeight != 0) {
            // Columns and rows are 1-based. The column counts from the left padding and stops at 7,
            // so a press at the right edge stays in the last column; the row rounds up, so y = 0
            // gives row 0, which is ignored.
            int column = Math.min((int) ((x - horizontalPadding) / cellWidth) + 1, 7);
            int row = y / (int) cellHeight + (y % (int) cellHeight > 0 ? 1 : 0);
            if (column > 0 && row > 0) {
                int index = (row - 1) * 7 + column;
                // An index past the list or a blank cell triggers nothing.
                if (index <= dayList.size() && dayList.get(index - 1).day > 0) {
                    vibrator.vibrate(100);
                    selectedDay = dayList.get(index - 1).day;
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(index);
                    }
                }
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
     * Stores the tapped cell as the new selection. A non-blank cell redraws and reports
     * onItemClick with the 1-based index, while a blank or out-of-range cell clears the selection
     * and reports onEmptyClick. A tap at y = 0 gives row 0, so no listener is called and no cell
     * is highlighted on the next draw.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        if (cellWidth != 0 && cellHeight != 0) {
            // A point left of the padding truncates toward zero and still lands in column 1, for
            // example x 3 with padding 6.
            selectedColumn = Math.min((int) ((x - horizontalPadding) / cellWidth) + 1, 7);
            selectedRow = y / (int) cellHeight + (y % (int) cellHeight > 0 ? 1 : 0);
            if (selectedColumn > 0 && selectedRow > 0) {
                int index = (selectedRow - 1) * 7 + selectedColumn;
                if (index <= dayList.size() && dayList.get(index - 1).day > 0) {
                    invalidate();

                    selectedDay = dayList.get(index - 1).day;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                } else {
                    selectedColumn = 0;
                    selectedRow = 0;

                    if (itemClickListener != null) {
                        itemClickListener.onEmptyClick(index);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the cached bitmap for this resource id, or decodes and scales it to the size for
     * type 0 to 3 and caches that. Any other type returns the full-size decode uncached. The
     * full-size decode is recycled once a distinct scaled copy exists; on OutOfMemoryError it is
     * returned as is, possibly null, and not cached.
     */
    public Bitmap loadScaledBitmap(int resId, int type) {
        Bitmap b = bitmapCache.get(resId);
        if (b == null) {
            Bitmap bmp = null;
            try {
                bmp = BitmapFactory.decodeResource(getResources(), resId);
                Bitmap scaled = null;
                if (type == 0) {
                    scaled = Bitmap.createScaledBitmap(bmp, iconSize, iconSize, true);
                } else if (type == 1) {
                    scaled = Bitmap.createScaledBitmap(bmp, lunarIconSize, lunarIconSize, true);
                } else if (type == 2) {
                    scaled = Bitmap.createScaledBitmap(bmp, mediumIconSize, mediumIconSize, true);
                } else if (type == 3) {
                    scaled = Bitmap.createScaledBitmap(bmp, smallIconSize, smallIconSize, true);
                }

                if (scaled != null) {
                    b = scaled;
                    bitmapCache.put(resId, scaled);
                    if (bmp != scaled) {
                        bmp.recycle();
                    }
                } else {
                    b = bmp;
                }
            } catch (OutOfMemoryError e) {
                // 缩放失败时退回原图
                b = bmp;
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Recycles every cached bitmap and empties the map; bitmaps handed out earlier must not be
     * drawn again, so callers follow with postInvalidate to reload them.
     */
    public void recycleBitmaps() {
        for (Map.Entry<Integer, Bitmap> entry : bitmapCache.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapCache.clear();
    }

    public AdDex24Bean getAdDex24Bean() {
        return adBean;
    }

    /**
     * A null bean is ignored; otherwise the redraw lets drawRow look for the ad's day.
     */
    public void setAdDex24Bean(AdDex24Bean adDex24Bean) {
        if (null != adDex24Bean) {
            adBean = adDex24Bean;
            invalidate();
        }
    }
}
