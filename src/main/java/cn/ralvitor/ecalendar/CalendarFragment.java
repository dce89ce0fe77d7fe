/*
 * Runs the calendar home screen: a vertical pager with the month grid on page 0 and, on page 1, a
 * card list with two flip week strips, plus a title bar, search bar, back-to-today button,
 * pull-to-refresh layer, guide overlays and a theme ad panel. Child views report date picks
 * through dateSelectListener, which stores selectedYear/Month/Date, rewrites the title and pushes
 * the date into the other views. refreshViews either reloads data or pushes the selected date,
 * depending on its type and the page on screen. The pendingMonthRefresh flag carries a data change
 * to the month grid until it is next updated. reportEnter and reportExit pair up across resume,
 * pause and hide changes: they register or drop the shake sensor, emit enter/exit events and check
 * for settings changed meanwhile. MessageHandler runs queued UI work posted by listeners, by
 * delayed calls and by the background ad fetch.
 */
package cn.ralvitor.ecalendar;

import com.analytics.agent.AnalyticsTracker;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.event.MenstrualCycleChangedEvent;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.event.UserItem;
import cn.ralvitor.ecalendar.event.HolidaysUpdatedEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LazyLoadFragment;
import cn.ralvitor.ecalendar.common.CalendarDataManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.FlipWeekView;
import cn.ralvitor.ecalendar.common.GuidePrefs;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.VerticalPagerView;
import cn.ralvitor.ecalendar.common.WeatherLoader;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshImageBg;
import cn.ralvitor.ecalendar.keeplive.KeepAliveManager;
import cn.ralvitor.ecalendar.manager.SkinManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.search.SearchBarView;
import cn.ralvitor.ecalendar.sign.SignManager;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.notebook.AddRecordActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddRichNoteActivity;
import cn.ralvitor.ecalendar.tools.share.ShareState;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;
import cn.psea.sdk.PeacockManager;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends LazyLoadFragment implements View.OnClickListener {

	private FragmentActivity activity;
	private View rootView;
	private RelativeLayout guideLayout;
	/**
	 * Built in initView; its loadWeather(1) is called by refreshEventList and by reportEnter when
	 * isGuideShown is set.
	 */
	private WeatherLoader eventAdapter; // 加载日历事项
	/**
	 * Set outside the shown code; reportEnter consumes it once, resetting it and calling
	 * eventAdapter.loadWeather(1).
	 */
	public static boolean isGuideShown = false;
	/**
	 * Cleared in onCreate; reportEnter consumes it once by calling monthView.onResume().
	 */
	public static boolean pendingSync = false;
	/**
	 * Loaded in initView from getPreviousVersion(); handleSwipe opens the week activity only when
	 * this is 1.
	 */
	public static int mainViewType = -1;
	/**
	 * Passed to appManager.notifyDateChanged by refreshViews types 0 and 3, which then clear it; a
	 * holidays update sets it to true.
	 */
	public static boolean isTodayMode = false;
	/**
	 * Set when a holidays update arrives before onCreate has run; reportEnter consumes it with
	 * refreshViews(0).
	 */
	public boolean pendingReload = false;
	private RelativeLayout backCalendarRoot;
	private RelativeLayout backCalendarLayout;
	private RelativeLayout descLayout;
	private RelativeLayout themeAdLayout;
	private ImageView refreshImage;
	private PullToRefreshImageBg pullRefreshLayout; // 下拉刷新
	private PeacockManager peacockManager;
	/**
	 * Hides searchContainer and turns off pull-to-refresh while the search UI is open, and
	 * restores both on clear.
	 */
	private SearchBarView.SearchBarCallback searchListener = new SearchBarView.SearchBarCallback() {
		@Override
		public void onClear() {
			searchContainer.setVisibility(View.VISIBLE);
			pullRefreshLayout.setIsCanPullToRefresh(true);
		}

		@Override
		public void onSearchOpened() {
			StatisticsHelper.trackHome(ApplicationManager.appContext, "search", "iconClick");
			searchContainer.setVisibility(View.INVISIBLE);
			pullRefreshLayout.setIsCanPullToRefresh(false);
		}

		@Override
		public void onAddClicked() {
			// isScrolling is true while the back-calendar bar is shown (see onViewReady and
			// onMonthChanged); add taps are dropped then and while the list scrolls.
			if (!dayView.isScrolling() && !isScrolling) {
				if (mainCallback != null) {
					mainCallback.onAddClick();
				}
				PeacockEventLogger.logEvent("click", -1102, 22, 0, "0", "");
			}
		}
	};
	private ImageView backTopButton;
	private TextView noUseText, useText;
	private SignManager signManager;
	private SearchBarView searchBar;
	private FlipWeekView weekFlipView, weekView; // 周翻页View

	private ETIconButtonTextView backTodayButton, arrowDownButton; // 回到今天
	private Animation todayAnimation;
	private CustomCircleView pointView;
	private VerticalPagerView pagerView;
	/**
	 * Today's date with a 1-based month, set only in initView, so it stays at the day the view was
	 * built.
	 */
	int todayYear, todayMonth, todayDate; // 数据
	/**
	 * The date the user is looking at, month 1-based; written by the picker, shake, back-today,
	 * widget extras and dateSelectListener.
	 */
	public int selectedYear, selectedMonth, selectedDate;
	private String yearLabel, weekLabel;
	private ProgressDialog loadingDialog; // 数据库创建中的提示框
	private boolean datePickerConfirmed = false;
	private CalendarSettings calendarSettings;
	private CalendarPreferences settingsManager;
	/**
	 * Set to true only by calendarListener when a month change arrives while page 1 shows;
	 * whichever next updates the month grid passes it as the force argument and clears it.
	 */
	private boolean pendingMonthRefresh = false;
	private boolean pendingDayRefresh = false;
	private RelativeLayout searchContainer;

	private TextView yearText, lunarText; // 顶部区域
	/**
	 * headerPrefix, ganzhiText and festivalText come from dateSelectListener and are joined by
	 * updateTitle into the lunar line.
	 */
	private String headerPrefix = "";
	private String ganzhiText = "";
	private String festivalText = "";
	/**
	 * Last seen getTimeMode() value; getWeekOfYear reads 0 as weeks starting on Sunday and any
	 * other value as Monday, and reportEnter rebuilds the week layouts when it changes.
	 */
	private int calendarType = 0;
	/**
	 * Last seen getLocationStatus() value; value 1 makes a month-page pick switch to page 1 first
	 * and moves the day-list refresh from onScrollStarted(0) to onPageSelected(1).
	 */
	private int weekStartMode = 0;
	private MonthViewController monthView = null;
	private MainDataListController dayView = null;
	private ImageView monthShadowView = null; // 月视图底部阴影
	/**
	 * Last seen isMcShowMonth(); a change seen in reportEnter refreshes the month grid.
	 */
	private boolean lastShowLunar = false;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * Guards registerListener so the shake listener is added at most once between unregister
	 * messages.
	 */
	private boolean sensorRegistered = false;
	/**
	 * Previous accelerometer sample and its time, used by shakeListener to turn the change between
	 * samples into a speed.
	 */
	private float lastAccelX, lastAccelY, lastAccelZ;
	private long lastSensorTime;
	TimeWheelDialog datePickerDialog;
	/**
	 * Account present at onCreate; reportEnter refreshes the day list when a non-empty account
	 * differs from it.
	 */
	private String lastSyncId = "";
	private SensorEventListener shakeListener;
	/**
	 * Set when the expand arrow started the page change, so the next onPageSelected skips the
	 * slide statistics and clears it.
	 */
	private boolean expandedByArrow = false;
	/**
	 * True while the fragment is hidden; onResume and onPause skip their reports then, because
	 * onHiddenChanged already sent the exit report.
	 */
	private boolean hiddenState = false;
	/**
	 * Widget extras default to -1; initView uses the three date extras only when bootInterface is
	 * not -1.
	 */
	private int bootInterface = -1; // 窗口跳转
	private int widgetYear = -1; // 接收widget传过来的日期
	private int widgetMonth = -1;
	private int widgetDate = -1;
	/**
	 * Last value passed to showGuide, including -1 when hidden; other handlers compare it to
	 * dismiss guide 1, 3 or 4.
	 */
	private int guideType = -1;
	/**
	 * Last orientation bucket from shakeListener; -1 until the first reading, which is only
	 * stored.
	 */
	private int lastViewState = -1;
	private boolean firstResume = true;
	/**
	 * Set in onCreate; a holidays update before then is deferred through pendingReload.
	 */
	private boolean created = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once in initView and reused; detaching it from any previous
		// parent first avoids "child already has a parent" when the fragment view is recreated.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView); // 移除当前fragment的rootView
			}
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		signManager = SignManager.getInstance(activity);
		// Clearing the share flag at creation means that only a share finished after this point
		// makes reportEnter call checkShareCredits.
		ShareState.shareSucceeded = false;
		created = true;
		firstResume = getArguments() == null || !getArguments().getBoolean("remade"); // a skin's remake replays no entry guide
		// The widget extras must be read before initView (run by super.onCreate), which uses
		// bootInterface and widgetYear/Month/Date to set the first selected date.
		readWidgetIntent();
		super.onCreate(savedInstanceState);
		KeepAliveManager.start();
		KeepAliveManager.enableAccountSync();
		// Registered here and removed in onDestroy, so month-change callbacks reach
		// calendarListener only during that span.
		appManager.addMonthListener(calendarListener);
		// Registered and unregistered through msgRegisterSensor and msgUnregisterSensor; it both
		// jumps back to today on a shake and tracks tilt for handleSwipe.
		shakeListener = new SensorEventListener() {
			/** 是否晃动屏幕 */
			@Override
			public void onSensorChanged(SensorEvent event) {
				// 晃动屏幕，自动跳回今天页面
				long curTime = System.currentTimeMillis();
				// 每80毫秒检测一次
				long diffTime = curTime - lastSensorTime;
				// Samples closer than 80 ms apart are dropped without updating the stored values,
				// so diffTime is always at least 80 and never zero.
				if (diffTime >= 80) {
					lastSensorTime = curTime;
					float x = event.values[0];
					float y = event.values[1];
					float z = event.values[2];

					float delta_x = x - lastAccelX;
					float delta_y = y - lastAccelY;
					float delta_z = z - lastAccelZ;

					lastAccelX = x;
					lastAccelY = y;
					lastAccelZ = z;

					// Speed is the change between samples divided by the elapsed milliseconds,
					// times 10000. A change of 20 over 80 ms gives 20 / 80 * 10000 = 2500 and
					// triggers; a change of 2 gives 250 and does not.
					double speed = Math.sqrt(delta_x * delta_x + delta_y * delta_y + delta_z * delta_z)
							/ diffTime * 10000;
					// The jump runs only when the selected date is not already today, so shaking
					// on today does nothing here.
					if (speed >= 2.5 * 1000 && (selectedDate != todayDate || selectedMonth != todayMonth || selectedYear != todayYear)) {
						// Returning here also skips the tilt check below for this sample.
						if (dayView.isScrolling()) {
							return;
						}
						selectedYear = todayYear;
						selectedMonth = todayMonth;
						selectedDate = todayDate;
						backTodayButton.setVisibility(View.INVISIBLE);
						pointView.setVisibility(View.INVISIBLE);
						pointView.clearAnimation();
						// switchScreen(true) heads to the month page, then refreshViews(4) pushes
						// today's date into the views.
						switchScreen(true);
						refreshViews(4);
					}
					// 重力切换横竖屏
					float r = (-event.values[0]) * (-event.values[0]) + (-event.values[1])
							* (-event.values[1]);
					if (4 * r < (-event.values[2]) * (-event.values[2])) {
						return;
					}
					// atan2 gives the in-plane angle in degrees (57.29578 degrees per radian),
					// then 90 minus it is wrapped into 0..359. For example x = -9.8 and y = 0 give
					// 0, then 90, so handleSwipe(3); x = 9.8 gives 180, then -90, wrapped to 270,
					// so handleSwipe(1).
					int tempOrientation = Math.round((float) Math.atan2(event.values[1],
							-event.values[0]) * 57.29578F);
					tempOrientation = 90 - tempOrientation;
					while (tempOrientation >= 360) {
						tempOrientation -= 360;
					}
					while (tempOrientation < 0) {
						tempOrientation += 360;
					}

					// Only angles within 10 degrees of 90, 270 or 0 pick a state; angles in
					// between, and exactly 0, leave lastViewState unchanged.
					if (tempOrientation > 80 && tempOrientation < 100) {
						handleSwipe(3);
					} else if (tempOrientation > 260 && tempOrientation < 280) {
						handleSwipe(1);
					} else if ((tempOrientation > 350 && tempOrientation < 360)
							|| (tempOrientation > 0 && tempOrientation < 10)) {
						handleSwipe(0);
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		peacockManager = PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR);
		pendingReload = false;
		pendingSync = false;
		lastSyncId = SyncSettings.getInstance(getActivity().getApplicationContext()).getAccount();
		// Must follow the peacockManager assignment, which loadAdData reads at once.
		loadAdData();
		getActivity().sendBroadcast(
						new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification"));
	}

	private void readWidgetIntent() {
		// The three date extras are not checked on their own; initView applies them only when this
		// one is present.
		bootInterface = activity.getIntent().getIntExtra("bootInterfaceFromWidget", -1);
		widgetYear = activity.getIntent().getIntExtra("yearFromWidget", -1);
		widgetMonth = activity.getIntent().getIntExtra("monthFromWidget", -1);
		widgetDate = activity.getIntent().getIntExtra("dateFromWidget", -1);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = this.getActivity();
	}

	@Override
	public void initView() {
		// Reads the settings that later reportEnter calls compare against: week-first-day mode,
		// location status and the month-label flag.
		calendarSettings = CalendarSettings.getInstance(activity);
		settingsManager = CalendarPreferences.getInstance(activity);
		// Stores a random index from 0 to 9 each time the view is built.
		settingsManager.setAlmanacFortuneCopyIndex(new Random().nextInt(10));
		yearLabel = getResources().getString(R.string.str_year);
		weekLabel = getResources().getString(R.string.str_week);
		weekStartMode = calendarSettings.getLocationStatus();
		calendarType = calendarSettings.getTimeMode();
		lastShowLunar = settingsManager.isMcShowMonth();
		// Calendar.MONTH is 0-based, so the +1 keeps every month field here in 1..12.
		Calendar c = Calendar.getInstance();
		todayYear = c.get(Calendar.YEAR);
		todayMonth = c.get(Calendar.MONTH) + 1;
		todayDate = c.get(Calendar.DAY_OF_MONTH);
		selectedYear = todayYear;
		selectedMonth = todayMonth;
		selectedDate = todayDate;

		eventAdapter = new WeatherLoader(getActivity(), appManager, null, 1);

		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ecalendar2, null);
		RelativeLayout rl1 = (RelativeLayout) rootView.findViewById(R.id.rl_1);
		// 沉浸式调整状态栏高度
		int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? UiUtils.getStatusBarHeight(getActivity()) : 0;
		RelativeLayout.LayoutParams rl1Params = (RelativeLayout.LayoutParams) rl1.getLayoutParams();
		rl1Params.topMargin = statusBarHeight;
		rl1Params.height = 0;

		pullRefreshLayout = (PullToRefreshImageBg) rootView.findViewById(R.id.relativeLayout_pullrefresh);
		pullRefreshLayout.setOnRefreshListener(refreshListener);

		RelativeLayout titleBar = (RelativeLayout) rootView.findViewById(R.id.LinearLayout02);
		titleBar.setOnClickListener(this);
		yearText = (TextView) rootView.findViewById(R.id.textView_year);
		arrowDownButton = (ETIconButtonTextView) rootView.findViewById(R.id.tv_arrow_down);

		Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), "etouch_cg.ttf");
		yearText.setTypeface(typeFace);
		searchContainer = (RelativeLayout) rootView.findViewById(R.id.linearLayout3);

		lunarText = (TextView) rootView.findViewById(R.id.textView_nongli);
		backTodayButton = (ETIconButtonTextView) rootView.findViewById(R.id.main_backToday_Button01);
		backTodayButton.setOnClickListener(this);
		pointView = (CustomCircleView) rootView.findViewById(R.id.ccv_point);
		searchBar = (SearchBarView) rootView.findViewById(R.id.search_bar_view);
		searchBar.init(getActivity(), 0);
		searchBar.setSearchBarCallBack(searchListener);

		pagerView = (VerticalPagerView) rootView.findViewById(R.id.verticalPagerView);
		pagerView.setOnPageChangeListener(pageChangeListener);
		// A widget launch replaces the selected date before the month grid is built from it.
		if (bootInterface != -1) { /* 从widget进来 */
			selectedYear = widgetYear;
			selectedMonth = widgetMonth;
			selectedDate = widgetDate;
		}
		// Built with the selected date, so it must come after the widget override above.
		monthView = new MonthViewController(activity, true, dateSelectListener, selectedYear, selectedMonth, selectedDate);
		// Each pager child gets a tag string ("month", "day", "monthShadow").
		monthView.getView().setTag("month");
		pagerView.addView(monthView.getView());
		pagerView.setMainMonthView(monthView);
		// weekView starts on today's date, not the selected one, and is passed to the day list
		// controller; weekFlipView, built below with true as its last argument, is the strip added
		// to the pager.
		weekView = new FlipWeekView(getActivity(), false, dateSelectListener, todayYear, todayMonth, todayDate, null, false);
		dayView = new MainDataListController(getActivity(), dateSelectListener, weekView);

		dayView.getView().setTag("day");
		pagerView.addView(dayView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pagerView.setMainDataListView(dayView);
		// Mode 0 matches the month page that the pager starts on.
		dayView.setMode(0, false);
		/* 月视图底部阴影 */
		monthShadowView = new ImageView(activity);
		monthShadowView.setTag("monthShadow");
		monthShadowView.setScaleType(ImageView.ScaleType.FIT_XY);
		monthShadowView.setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
		// An 8 dp strip in the pager; dateSelectListener shows it only while today is selected.
		pagerView.addView(monthShadowView,
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(activity, 8)));
		pullRefreshLayout.setVerticalPagerView(pagerView);

		weekFlipView = new FlipWeekView(getActivity(), false, dateSelectListener, todayYear, todayMonth,
				todayDate, null, true);
		pagerView.addView(weekFlipView.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		pagerView.setFlipWeekView(weekFlipView);
		mainViewType = calendarSettings.getPreviousVersion();

		guideLayout = (RelativeLayout) rootView.findViewById(R.id.rl_guide);

		backTopButton = (ImageView) rootView.findViewById(R.id.iv_backTop);
		backTopButton.setOnClickListener(this);

		themeAdLayout = (RelativeLayout) rootView.findViewById(R.id.rl_theme_ad);
		// Any touch on the ad panel starts its fade-out; returning false leaves the touch
		// unconsumed.
		themeAdLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideThemeAd();
				return false;
			}
		});

		descLayout = (RelativeLayout) rootView.findViewById(R.id.rl_desc);
		noUseText = (TextView) rootView.findViewById(R.id.text_no_use);
		useText = (TextView) rootView.findViewById(R.id.text_use);
		useText.setOnClickListener(this);
		noUseText.setOnClickListener(this);
		// Also called from reloadViews, so title restyling has one place.
		applyTextStyles();

		backCalendarRoot = (RelativeLayout) rootView.findViewById(R.id.rl_back_calendar_root);
		backCalendarRoot.setOnClickListener(this);

		backCalendarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back_calendar);
		backCalendarLayout.setOnClickListener(this);

		refreshImage = (ImageView) rootView.findViewById(R.id.image_refresh);
		refreshImage.setOnClickListener(this);
	}

	private void applyTextStyles() {
		UiUtils.applyTitleTheme(arrowDownButton, getContext());
		UiUtils.applyTitleTheme(yearText, getContext());
		UiUtils.applyTitleTheme(lunarText, getContext());
		UiUtils.applyTitleTheme(backTodayButton, getContext());
	}

	/**
	 * Types 1 to 4 show a guide; any other value, such as -1, hides the layout. Old guide views
	 * are removed first, so at most one image is shown.
	 */
	public void showGuide(int guideType) {
		if (guideLayout == null) {
			return;
		}
		this.guideType = guideType;
		// Type 2 adds no image, so it leaves the layout visible but empty; it only enables the
		// almanac hint when the selected date is today.
		guideLayout.removeAllViews();
		if (guideType > 0 && guideType <= 4) {
			guideLayout.setVisibility(View.VISIBLE);
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (guideType == 1) {
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.bottomMargin = UiUtils.dipToPx(activity, 60);
				imageView.setLayoutParams(params);
				imageView.setImageResource(R.drawable.iv_guide_1);
				guideLayout.addView(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping guide 1 hides it and moves the pager to page 1 unless it is
						// already there.
						showGuide(-1);
						if (pagerView.getCurScreen() != 1) {
							pagerView.switchToPage(1);
						}
					}
				});
				// Removing any queued hide first keeps exactly one pending hide, 5 seconds after
				// the latest show.
				handler.removeMessages(msgHideGuide);
				handler.sendEmptyMessageDelayed(msgHideGuide, 5000);
			} else if (guideType == 2) {
				if (selectedYear == todayYear && selectedMonth == todayMonth && selectedDate == todayDate) {
					GuidePrefs.obtain(activity).setCanShowAlmanacFortune(true);
					if (dayView != null) {
						dayView.notifyDataChanged();
					}
				}
			} else if (guideType == 3) {
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.topMargin = UiUtils.dipToPx(activity, 46);
				imageView.setLayoutParams(params);
				imageView.setImageResource(R.drawable.iv_guide_3);
				guideLayout.addView(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showGuide(-1);
						if (pullRefreshLayout != null) {
							// Tapping guide 3 hides it and snaps the pull-to-refresh layer to
							// screen 1 without animation.
							pullRefreshLayout.snapToScreen(1, false);
						}
					}
				});
				handler.removeMessages(msgHideGuide);
				handler.sendEmptyMessageDelayed(msgHideGuide, 5000);
			} else if (guideType == 4) {
				// Guide 4 has no timed hide; page selection, swipes, item selection or
				// calendarListener-free paths such as onSwipeRight dismiss it.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.bottomMargin = UiUtils.dipToPx(activity, 55);
				imageView.setLayoutParams(params);
				imageView.setImageResource(R.drawable.ani_up_arrow);
				AnimationDrawable aniDrawable = (AnimationDrawable) imageView.getDrawable();
				aniDrawable.start();
				guideLayout.addView(imageView);
			}
		} else {
			guideLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean shouldLoad() {
		return false;
	}

	@Override
	public void loadData() {
		// Type 0 reloads the visible page's data and notifies the date; pendingBackToday lets
		// clearPendingBackToday scroll the list to the top once later.
		refreshViews(0);
		pendingBackToday = true;
	}

	@Override
	public void handleEvent(ReminderItem event) {
		// Events with flag 1 are ignored, the same rule filterEvent applies.
		if (event.flag != 1) {
			this.loadData();
		}
	}

	@Override
	public boolean filterEvent(ReminderItem event) {
		// True unless flag is 1, or type is 0 with day 5001 or 5017. For example flag 0, type 0,
		// day 5001 gives false, while type 2 with any day gives true.
		boolean should = false;
		if (event.flag == 1) {
			should = false;
		} else {
			if (event.type == 0) {
				if (event.day != 5001 && event.day != 5017) {
					should = true;
				}
			} else {
				should = true;
			}
		}
		return should;
	}

	public boolean pendingBackToday = false;

	/**
	 * Consumes the flag set by loadData, scrolling the day list to the top once.
	 */
	public void clearPendingBackToday() {
		if (pendingBackToday) {
			pendingBackToday = false;
			if (dayView != null) {
				dayView.scrollToTop(0);
			}
		}
	}

	/**
	 * Returns true when it used the press, by leaving search or scrolling the list up over 600 ms;
	 * false lets the caller handle back when the list is at the top or missing.
	 */
	public boolean handleBackPressed() {
		if (searchBar != null && searchBar.getIsNeedQuitSearch()) {
			searchBar.exitSearch();
		} else if (dayView == null || dayView.isAtTop()) {
			return false;
		} else {
			dayView.scrollToTop(600);
		}
		return true;
	}

	public int getCurScreen() {
		return pagerView != null ? pagerView.getCurScreen() : -1;
	}

	/**
	 * Page 1 gives 2 and any other page gives 1; refreshViews reads 1 as the month page showing
	 * and 2 as the list page showing. It needs a non-null pagerView.
	 */
	private int getOppositeScreen() {
		return pagerView.getCurScreen() == 1 ? 2 : 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearLayout02: // 日期选择
			// The picker is ignored while the list scrolls, while the back-calendar bar is shown,
			// or while a picker is already open.
			if (dayView.isScrolling() || isScrolling || (datePickerDialog != null && datePickerDialog.isShowing())) {
				return;
			}
				// Reset so the cancel listener, which also runs after the buttons' cancel(),
				// reports "cancel" only when no button was pressed.
				datePickerConfirmed = false;
				datePickerDialog = new TimeWheelDialog(activity, true, selectedYear, selectedMonth,
						selectedDate, 0);
				datePickerDialog.setTitle(getString(R.string.select_date_title));
				datePickerDialog.setPositiveButton("\t" + getResources().getString(R.string.btn_ok) + "\t",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							datePickerConfirmed = true;
							if (datePickerDialog.isSolar) {
								selectedYear = datePickerDialog.year;
								selectedMonth = datePickerDialog.month;
								selectedDate = datePickerDialog.day;
								StatisticsHelper.trackHome(activity, "datepicker", "confirmGongliClick");
							} else {
								// A lunar pick is converted to a solar {year, month, day}; a
								// converted year that fails isValidYear shows a toast and keeps
								// the old selection.
								long[] gongli = new CnNongLiManager().nongliToGongli(datePickerDialog.year,
										datePickerDialog.month, datePickerDialog.day, (datePickerDialog.leapMonth == 1));
								if (!UiUtils.isValidYear((int) gongli[0])) {
									Toast.makeText(activity, R.string.year_area, Toast.LENGTH_SHORT).show();
									datePickerDialog.cancel();
									return;
								}
								selectedYear = (int) gongli[0];
								selectedMonth = (int) gongli[1];
								selectedDate = (int) gongli[2];
								StatisticsHelper.trackHome(activity, "datepicker", "confirmNongliClick");
							}
							// Type 2 only pushes the new date into the views, with no date
							// notification.
							refreshViews(2);
							datePickerDialog.cancel();
						}
					});
				datePickerDialog.setNegativeButton(getResources().getString(R.string.back2today),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							datePickerConfirmed = true;
							selectedYear = todayYear;
							selectedMonth = todayMonth;
							selectedDate = todayDate;
							refreshViews(4);
							datePickerDialog.cancel();
							StatisticsHelper.trackHome(activity, "datepicker", "todayClick");
						}
					});
				datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (!datePickerConfirmed) {
							StatisticsHelper.trackHome(activity, "datepicker", "cancel");
						}
					}
				});
				datePickerDialog.show();
				PeacockEventLogger.logEvent("click", -101, 99, 0, "", "");
			break;
		case R.id.main_backToday_Button01:
			if (dayView.isScrolling() || isScrolling) {
				return;
			}
			selectedYear = todayYear;
			selectedMonth = todayMonth;
			selectedDate = todayDate;
			backTodayButton.setVisibility(View.INVISIBLE);
			pointView.setVisibility(View.INVISIBLE);
			pointView.clearAnimation();
			// The page is read before switchScreen starts moving. When it was 1, the refresh runs
			// 320 ms later; on page 0 it runs at once.
			int curScreen = pagerView.getCurScreen();
			switchScreen(true);
			if (curScreen == 1) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshViews(4);
					}
				}, 320);
			} else {
				refreshViews(4);
			}
			StatisticsHelper.trackHome(activity, "calendar", "todayClick");
			JSONObject dateSelect = new JSONObject();
			try {
				dateSelect.put("date", "today");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (peacockManager != null) {
				peacockManager.onEvent(activity, "date-select", dateSelect);
			}
			break;
		case R.id.rl_back_calendar:
			if (dayView.isScrolling()) {
				return;
			}
			// Acts only while the back-calendar bar is shown: the list jumps to the top and the
			// pager returns to page 0.
			if (isScrolling) {
				dayView.scrollToTop(0);
				if (pagerView.getCurScreen() == 1) {
					pagerView.switchToPage(0);
				}
				PeacockEventLogger.logEvent("click", -301, 25, 0, "", "");
			}
			break;
		case R.id.image_refresh:
			// The refresh icon acts only while the bar is shown, with a network, and while the
			// list is neither scrolling nor loading; clearRefreshAnimation stops the spin.
			if (!isScrolling) {
				return;
			}
			if (!UiUtils.isNetworkAvailable(activity)) {
				UiUtils.showToast(activity, R.string.checknet);
				return;
			}
			if (dayView != null) {
				if (dayView.isScrolling() || dayView.isLoading()) {
					return;
				}
				dayView.fetchRemoteCards();
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_cycle_tab);
				refreshImage.startAnimation(anim);
			}
			PeacockEventLogger.logEvent("click", -302, 25, 0, "", "");
			break;
		case R.id.text_no_use:
			hideThemeAd();
			// Both buttons hide the ad panel; only this one also calls applySelectedSkin.
			SkinManager.getInstance(activity).applySelectedSkin();
			break;
		case R.id.text_use:
			hideThemeAd();
			break;
		case R.id.iv_backTop:
			if (dayView.isScrolling()) {
				return;
			}
			// Resets the list to mode 0 and its top before returning the pager to the month page.
			dayView.setMode(0, false);
			dayView.scrollToTop(0);
			if (pagerView.getCurScreen() == 1) {
				pagerView.switchToPage(0);
			}
			break;
		}
	}

	/**
	 * Types 0 and 1 reload data: type 0 refreshes only the page on screen and notifies the date;
	 * type 1 always refreshes the month grid, refreshes the list on page 1 and reloads both week
	 * strips. Types 2 to 4 push selectedYear/Month/Date into the views instead, and only type 3
	 * also notifies. Nothing runs before pagerView exists.
	 */
	public void refreshViews(int refreshType) {
		if (pagerView != null) {
			int curPage = pagerView.getCurScreen();
			int oppositePage = getOppositeScreen();
			switch (refreshType) {
			case 0:
			case 1:
				// On page 0 the month grid refreshes and its pending flag clears; on page 1 the
				// list refreshes and pendingMonthRefresh is kept for later.
				if (oppositePage == 1 || refreshType == 1) {
					if (monthView != null) {
						monthView.refresh();
						pendingMonthRefresh = false;
					}
				}
				if (oppositePage == 2) {
					if (dayView != null) {
						dayView.refresh(false);
					}
				}
				if (refreshType == 1) {
					if (weekFlipView != null) {
						weekFlipView.reload();
						weekView.reload();
					}
				}
				if (refreshType == 0) {
					appManager.notifyDateChanged(selectedYear, selectedMonth, selectedDate, isTodayMode, true);
					isTodayMode = false;
				}
				((MainActivity) activity).onCalendarRefreshed();
				break;
			case 2:
			case 3:
			case 4:
				// On page 1 the week strips and the list take the date; on page 0 the month grid
				// takes it, forced when pendingMonthRefresh is set, and the list takes it too.
				if (curPage == 1) {
					if (weekFlipView != null) {
						weekFlipView.setDateNoCallback(selectedYear, selectedMonth, selectedDate,
								pendingDayRefresh, false);
					}
					if (weekView != null) {
						weekView.setDateNoCallback(selectedYear, selectedMonth, selectedDate,
								pendingDayRefresh, false);
					}
					if (dayView != null) {
						dayView.setDateAndRefresh(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
					}
					pendingDayRefresh = false;
				} else {
					if (oppositePage == 1 && monthView != null) {
						monthView.updateDate(selectedYear, selectedMonth, selectedDate, pendingMonthRefresh);
						pendingMonthRefresh = false;
					}
					if (dayView != null) {
						dayView.setDateAndRefresh(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
					}
				}
				if (refreshType == 3) {
					appManager.notifyDateChanged(selectedYear, selectedMonth, selectedDate, isTodayMode, true);
					isTodayMode = false;
				}
				break;
			}
		}
	}

	public void onEvent(HolidaysUpdatedEvent event) {
		// Marks the next date notification from refreshViews as today mode.
		isTodayMode = true;
		if (created) {
			// The holidays changed: the month data cached before them is dropped (message 6).
			handler.sendEmptyMessage(6);
		} else {
			pendingReload = true;
		}
	}

	public void onEvent(UserItem event) {
		if (mainCallback != null) {
			mainCallback.onUserChanged();
		}
	}

	/**
	 * Reapplies styling to the month grid, both week strips, the list, the title texts and the
	 * search bar icons.
	 */
	public void reloadViews() {
		if (monthView != null) {
			monthView.applySkin();
		}
		if (weekFlipView != null) {
			weekFlipView.refreshPages();
		}
		if (weekView != null) {
			weekView.refreshPages();
		}
		if (dayView != null) {
			dayView.onViewResumed();
		}
		applyTextStyles();
		if (searchBar != null) {
			searchBar.applyIconFonts();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hiddenState) {
			reportEnter();
		}
	}

	/**
	 * Runs only when the task can be done. A positive "credits" inside "data" is toasted through
	 * the handler, and a "status" of 1000 records the task time; failures and bad JSON leave no
	 * state change.
	 */
	private void checkShareCredits() {
		if (signManager.canDoTask("ZHWNL_SHARE")) {
			signManager.submitTask("ZHWNL_SHARE", new SignManager.TaskCallback() {
				@Override
				public void onTaskResult(String data, boolean success) {
					if (success) {
						try {
							JSONObject json = new JSONObject(data);
							JSONObject inJson = json.optJSONObject("data");
							if (inJson != null) {
								int credits = inJson.optInt("credits");
								String title = inJson.optString("task_name");
								if (credits > 0) {
									// arg1 carries the credit count and obj the task name, as
									// msgShowCredits reads them.
									handler.obtainMessage(msgShowCredits, credits, credits, title).sendToTarget();
								}
							}
							int state = json.optInt("status");
							if (state == 1000) {
								signManager.recordTask("ZHWNL_SHARE", System.currentTimeMillis());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, "");
		}
	}

	@Override
	public void onPause() {
		if (!hiddenState) {
			reportExit();
		}
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding sends the exit report and showing the enter report; hiddenState stops onResume
		// and onPause from repeating them.
		super.onHiddenChanged(hidden);
		hiddenState = hidden;
		if (hiddenState) {
			reportExit();
		} else {
			reportEnter();
		}
	}

	private void reportExit() {
		// Sent as a message, so unregistering runs on the handler's thread after any queued
		// register.
		handler.sendEmptyMessage(msgUnregisterSensor);
		AnalyticsTracker.onPageEnd("main.calendarView.calendar");
		JSONObject json = new JSONObject();
		try {
			json.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
			json.put("action", "exit");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(),
				"act-access", json);
		if (dayView != null) {
			dayView.onPause();
		}
	}

	private void reportEnter() {
		// Only the first report after creation shows an entry guide: guide 1 when its flag is set,
		// which is then cleared, or otherwise the up-arrow guide after 1.5 seconds.
		if (firstResume) {
			firstResume = false;
			if (GuidePrefs.obtain(getActivity()).isCalendar2WeekGuideShown()) {
				showGuide(1);
				GuidePrefs.obtain(getActivity()).setCalendar2WeekGuideShown(false);
			} else {
				handler.sendEmptyMessageDelayed(msgShowUpArrow, 1500);
			}
		}
		// Each block below compares a setting or flag with the value kept from the last report and
		// updates only what changed.
		int tempType = calendarSettings.getTimeMode();
		if (tempType != calendarType) {
			if (monthView != null) {
				monthView.updateWeekFirstDay();
			}
			if (weekFlipView != null) {
				weekFlipView.updateWeekStart();
			}
			if (weekView != null) {
				weekView.updateWeekStart();
			}
			if (pagerView != null) {
				pagerView.refreshMonthData(selectedYear, selectedMonth);
			}
			// Week-first-day changes rebuild every week layout, reload the pager's month data and
			// reload all views with type 1.
			refreshViews(1);
			calendarType = tempType;
		}

		if (pendingReload) {
			pendingReload = false;
			refreshViews(0);
		}

		if (isGuideShown) {
			isGuideShown = false;
			eventAdapter.loadWeather(1);
		}

		int tempStart = calendarSettings.getLocationStatus();
		if (weekStartMode != tempStart) {
			weekStartMode = tempStart;
			if (pagerView != null) {
				pagerView.reloadSettings();
			}
			if (monthView != null) {
				monthView.onPause();
			}
		}

		boolean tempShowLunar = settingsManager.isMcShowMonth();
		if (lastShowLunar != tempShowLunar) {
			lastShowLunar = tempShowLunar;
			if (monthView != null) {
				monthView.refresh();
			}
		}

		if (pendingSync) {
			pendingSync = false;
			if (monthView != null) {
				monthView.onResume();
			}
		}
		handler.sendEmptyMessage(msgRegisterSensor);
		// An empty account does not replace lastSyncId, so signing out triggers no refresh here.
		if (!TextUtils.isEmpty(SyncSettings.getInstance(getActivity().getApplicationContext()).getAccount())
				&& !lastSyncId.equals(SyncSettings.getInstance(getActivity().getApplicationContext()).getAccount())) {
			lastSyncId = SyncSettings.getInstance(getActivity().getApplicationContext()).getAccount();
			if (dayView != null) {
				dayView.setDateAndRefresh(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
			}
		}

		if (ShareState.shareSucceeded) {
			ShareState.shareSucceeded = false;
			checkShareCredits();
		}
		AnalyticsTracker.onPageStart("main.calendarView.calendar");
		JSONObject json = new JSONObject();
		try {
			json.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
			json.put("action", "enter");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(),
				"act-access", json);
		refreshSearchBar();
		if (dayView != null) {
			dayView.onStart();
		}
	}

	@Override
	public void onDestroy() {
		// Clears AppPaths.enabled and releases the month grid and search bar along with the month
		// listener added in onCreate.
		if (AppPaths.enabled) {
			AppPaths.enabled = false;
		}
		if (monthView != null) {
			monthView.refreshViews();
		}
		appManager.removeMonthListener(calendarListener);
		// dayView is assumed created by initView. If onDestroy runs without it, this line throws.
		dayView.onDestroy();
		if (searchBar != null) {
			searchBar.unregister();
		}
		super.onDestroy();
	}

	/**
	 * Acts only on a change of orientation state after the first reading. For readings 0, 0, 1 the
	 * third one may open the week view; a further 1 is ignored. Only state 1 does anything, and
	 * only when mainViewType is 1 and the month page shows.
	 */
	private void handleSwipe(int newState) {
		if (lastViewState == -1) {
			lastViewState = newState;
			return;
		}
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (lastViewState == newState) {
			return;
		}
		lastViewState = newState;
		switch (lastViewState) {
		case 1:
			if (mainViewType == 1) {
				if (pagerView != null && pagerView.getCurScreen() == 0) {
					openWeekView(); // 周视图
				}
			}
			break;
		}
	}

	private void openWeekView() {
		Intent intent = new Intent(activity, WeekActivity.class);
		intent.putExtra("nowView_year", selectedYear);
		intent.putExtra("nowView_month", selectedMonth);
		intent.putExtra("nowView_date", selectedDate);
		// Started through the activity with request code 10001, so the result goes to the
		// activity.
		activity.startActivityForResult(intent, 10001);
	}

	@Override
	public void setActivityCallback(MainActivity.ActivityCallback callback) {
		mainCallback = callback;
	}

	/**
	 * Ignored while the pager animates. From page 0 with isToday false it expands to page 1;
	 * otherwise it returns to page 0 when the list is at the top or isToday is true. A scrolled
	 * list with isToday false only scrolls up over 600 ms, so a second call is needed to switch
	 * pages.
	 */
	public void switchScreen(boolean isToday) {
		if (pagerView == null || pagerView.isAnimating()) {
			return;
		}
		if (pagerView.getCurScreen() == 0 && !isToday) {
			pagerView.switchToPage(1);
		} else {
			if (dayView != null) {
				if (dayView.isAtTop() || isToday) {
					pagerView.switchToPage(0);
				} else {
					dayView.scrollToTop(600);
				}
			}
		}
	}

	/**
	 * Shows the back-to-today button with its pulse only for a date other than today, then updates
	 * the month grid only; the list and week strips are not touched here.
	 */
	public void setSelectedDate(int year, int month, int day) {
		selectedYear = year;
		selectedMonth = month;
		selectedDate = day;
		if (day == todayDate && month == todayMonth && selectedYear == todayYear) {
			pointView.setVisibility(View.INVISIBLE);
			pointView.clearAnimation();
				backTodayButton.setVisibility(View.INVISIBLE);
		} else {
			backTodayButton.setVisibility(View.VISIBLE);
			playTodayAnimation();
		}
		if (monthView != null) {
			monthView.updateDate(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
		}
		pendingDayRefresh = false;
	}

	/**
	 * setMinimalDaysInFirstWeek(1) makes the week holding January 1 week 1. With a Monday start
	 * and January 1 on a Sunday, January 1 is week 1 and January 2 starts week 2; late December
	 * days in that week also report 1. Returns 0 if Calendar throws.
	 */
	private int getWeekOfYear(int year, int month, int day) {
		int result = 0;
		try {
			Calendar c = Calendar.getInstance();
			int weekFirst = (calendarSettings.getTimeMode() == 0) ? Calendar.SUNDAY : Calendar.MONDAY;
			c.setFirstDayOfWeek(weekFirst);
			c.setMinimalDaysInFirstWeek(1); // 设置每周最少为1天
			c.set(year, month - 1, day);
			result = c.get(Calendar.WEEK_OF_YEAR);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Slides backCalendarRoot up by its layout height over 300 ms, then hides it and brings back
	 * the add button and full searchContainer alpha; message 10 from onMonthChanged calls it.
	 */
	private void hideSearchBar() {
		float startY = ((ViewGroup.MarginLayoutParams) backCalendarRoot.getLayoutParams()).height;
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -startY);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (searchBar != null) {
					searchBar.setAddVisible(View.VISIBLE);
				}
				backCalendarRoot.setVisibility(View.GONE);
				com.nineoldandroids.view.ViewHelper.setAlpha(searchContainer, 1.0F);
			}
		});

		backCalendarRoot.setVisibility(View.VISIBLE);
		backCalendarRoot.setAnimation(anim);
		backCalendarRoot.startAnimation(anim);
	}

	/**
	 * Slides backCalendarRoot down from its own height over 300 ms, hiding the add button and
	 * making searchContainer transparent at the start; message 11 from onViewReady calls it.
	 */
	private void showSearchBar() {
		float startY = ((ViewGroup.MarginLayoutParams) backCalendarRoot.getLayoutParams()).height;
		TranslateAnimation anim = new TranslateAnimation(0, 0, -startY, 0);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (searchBar != null) {
					searchBar.setAddVisible(View.INVISIBLE);
				}
				com.nineoldandroids.view.ViewHelper.setAlpha(searchContainer, 0.0F);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				backCalendarRoot.setVisibility(View.VISIBLE);
				PeacockEventLogger.logEvent("view", -301, 25, 0, "", "");
				PeacockEventLogger.logEvent("view", -302, 25, 0, "", "");
			}
		});

		backCalendarRoot.setVisibility(View.VISIBLE);
		backCalendarRoot.setAnimation(anim);
		backCalendarRoot.startAnimation(anim);
	}

	/**
	 * Both pages show the same date line; on page 0 the lunar line ends with the festival text,
	 * and on any other page with the week of the year and the week label in brackets.
	 */
	private void updateTitle() {
		if (pagerView.getCurScreen() == 0) {
			yearText.setText(selectedYear + "." + UiUtils.formatTwoDigits(selectedMonth) + "." + UiUtils.formatTwoDigits(selectedDate));
			lunarText.setText(headerPrefix
					+ UiUtils.getYearName(selectedYear, selectedMonth, selectedDate, 1)
					+ yearLabel + ganzhiText + festivalText);
		} else {
			yearText.setText(selectedYear + "." + UiUtils.formatTwoDigits(selectedMonth) + "." + UiUtils.formatTwoDigits(selectedDate));
			lunarText.setText(headerPrefix
					+ UiUtils.getYearName(selectedYear, selectedMonth, selectedDate, 1)
					+ yearLabel + ganzhiText + "[" + UiUtils.formatTwoDigits(getWeekOfYear(selectedYear, selectedMonth, selectedDate))
					+ weekLabel + "]");
		}
	}

	public void setAddButtonVisible(int visible) {
		if (searchBar != null) {
			searchBar.setAddVisible(visible);
		}
	}

	public void refreshEventList() {
		eventAdapter.loadWeather(1);
	}

	public void pullRefreshReset() {
		if (pullRefreshLayout != null) {
			pullRefreshLayout.snapToScreen(0, false);
		}
	}

	public void showPullRefresh() {
		if (pullRefreshLayout != null) {
			pullRefreshLayout.snapToScreen(0, true);
		}
	}

	public void hidePullRefresh() {
		if (pullRefreshLayout != null) {
			pullRefreshLayout.snapToScreen(1, true);
		}
	}

	public boolean isPullScrolling() {
		return pullRefreshLayout != null ? pullRefreshLayout.getIsScrolling() : false;
	}

	private void setAdBanner(AdDex24Bean adBean) {
		if (searchBar != null) {
			searchBar.setAdInfo(peacockManager, adBean);
		}
	}

	public void refreshSearchBar() {
		if (searchBar != null) {
			searchBar.updateAdLayoutPosition();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setContentAlpha(int alpha) {
		if (AppPaths.state >= 11) {
			if (pagerView != null) {
				pagerView.setAlpha((float) alpha / 255);
			}
			if (searchContainer != null) {
				searchContainer.setAlpha((float) alpha / 255);
			}
			if (searchBar != null) {
				searchBar.setAlpha((float) alpha / 255);
			}
		}
	}

	/**
	 * The animation is loaded once and reused; its end hides pointView again, so each call gives
	 * one pulse.
	 */
	private void playTodayAnimation() {
		if (todayAnimation == null) {
			todayAnimation = AnimationUtils.loadAnimation(activity, R.anim.today_scale_anim);
			todayAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					pointView.setVisibility(View.INVISIBLE);
				}
			});
		}
		pointView.setVisibility(View.VISIBLE);
		pointView.startAnimation(todayAnimation);
	}

	public void refreshMonthView() {
		if (monthView != null) {
			monthView.loadAd();
		}
	}

	/**
	 * Uses cached ad JSON at once; otherwise a background thread fetches it and posts it only when
	 * non-empty. Either way parsing happens in msgShowAd on the handler's thread, and if both are
	 * empty no banner is set.
	 */
	private void loadAdData() {
		String cachedJson = peacockManager.getCommonADJSONData(activity, 14, "");
		if (TextUtils.isEmpty(cachedJson)) {
			new Thread() {
				@Override
				public void run() {
					String jsonData = peacockManager.getCommonADJSONDataNet(activity, 14, "");
					if (!TextUtils.isEmpty(jsonData)) {
						handler.obtainMessage(msgShowAd, jsonData).sendToTarget();
					}
				}
			}.start();
		} else {
			handler.obtainMessage(msgShowAd, cachedJson).sendToTarget();
		}
	}

	public void onEventMainThread(MenstrualCycleChangedEvent event) {
		if (monthView != null) {
			// Passes true so the month grid redraws its marks even if the date is unchanged.
			monthView.updateDate(selectedYear, selectedMonth, selectedDate, true);
		}
	}

	/**
	 * Styles both buttons and the theme colour, then fades the panel in over 250 ms. It is made
	 * VISIBLE only when the fade ends, so hideThemeAd has no effect before then; 5 seconds later
	 * it hides itself.
	 */
	public void applyAdStyles() {
		UiUtils.setBorderBackground(noUseText, 1,
				getResources().getColor(R.color.color_999999),
				getResources().getColor(R.color.color_999999),
				getResources().getColor(R.color.white),
				getResources().getColor(R.color.color_f7f7f7),
				UiUtils.dipToPx(getActivity(), 4));
		UiUtils.setBorderBackground(useText, 1,
				AppPaths.COLOR_PRIMARY,
				AppPaths.COLOR_PRIMARY,
				AppPaths.COLOR_PRIMARY,
				AppPaths.COLOR_PRIMARY, UiUtils.dipToPx(getActivity(), 4));
		descLayout.setBackgroundColor(calendarSettings.getThemeColorOrDefault("11"));
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(250);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				themeAdLayout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideThemeAd();
					}
				}, 5000);
			}
		});
		themeAdLayout.clearAnimation();
		themeAdLayout.startAnimation(animation);
	}

	private void hideThemeAd() {
		// Only a VISIBLE panel fades out. It stays VISIBLE during the 250 ms fade, so a repeat
		// call restarts the fade.
		if (themeAdLayout.getVisibility() == View.VISIBLE) {
			AlphaAnimation animation = new AlphaAnimation(1, 0);
			animation.setDuration(250);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					themeAdLayout.setVisibility(View.GONE);
				}
			});
			themeAdLayout.clearAnimation();
			themeAdLayout.startAnimation(animation);
		}
	}

	public void clearRefreshAnimation() {
		try {
			refreshImage.clearAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void searchAndShow(final String keyword, final String channel) {
		if (dayView != null) {
			// A pending pull-to-refresh screen is closed first. From the month page the pager
			// moves to page 1 and the card scroll waits 400 ms; otherwise it scrolls at once.
			if (pullRefreshLayout != null && pullRefreshLayout.getCurScreen() == 1) {
				pullRefreshLayout.snapToScreen(0, false);
			}
			if (pagerView.getCurScreen() == 0) {
				pagerView.switchToPage(1);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dayView.scrollToCard(keyword, channel);
					}
				}, 400);
			} else {
				dayView.scrollToCard(keyword, channel);
			}
		}
	}

	/**
	 * IDs from 20001 up are kept apart from the small codes 12, 6, -2, -1, 8, 10, 11 and 13 that
	 * handleMessage also accepts.
	 */
	private final int msgRegisterSensor = 20001;
	private final int msgUnregisterSensor = 20002;
	private final int msgShowCredits = 20003;
	private final int msgShowAd = 20004;
	private final int msgHideGuide = 20005;
	private final int msgShowUpArrow = 20006;
	/**
	 * Created at field init, so it is bound to the looper of the thread that builds the fragment.
	 */
	MessageHandler handler = new MessageHandler();

	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message is dropped once the activity is gone or finishing, including delayed
			// guides and ad results.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 12:
				refreshViews(0);
				break;
			case 6:
				// Cached calendar data is dropped before the reload, so the views rebuild from
				// fresh data.
				CalendarDataManager.clearCache();
				refreshViews(0);
				break;
			case -2:
				// -2 opens a non-dismissable progress dialog and -1 closes it and reloads the
				// views with type 0.
				loadingDialog = new ProgressDialog(activity);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setMessage(getResources().getString(R.string.initLocalData));
				loadingDialog.show();
				break;
			case -1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				refreshViews(0);
				break;
			case 8:
				getActivity().sendBroadcast(
								new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideNotification"));
				break;
			case 10:
				hideSearchBar();
				break;
			case 11:
				showSearchBar();
				break;
			case 13:
				pagerView.switchToPage(1);
				break;
			case msgRegisterSensor:
				if (!sensorRegistered) {
					// The sensor manager and accelerometer are fetched lazily, because the
					// unregister branch clears both.
					if (sensorManager == null) {
						sensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
						accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					}
					sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
					sensorRegistered = true;
				}
				break;
			case msgUnregisterSensor:
				if (sensorRegistered && sensorManager != null) {
					sensorManager.unregisterListener(shakeListener);
				}
				sensorRegistered = false;
				sensorManager = null;
				accelerometer = null;
				break;
			case msgShowCredits:
				UiUtils.showToast(activity,
						((String) msg.obj) + getString(R.string.sign_task_complete) + msg.arg1
								+ getString(R.string.sign_coins));
				break;
			case msgShowAd:
				ActionList adList = ActionList.parseList((String) msg.obj,
						CalendarPreferences.getInstance(activity));
				// Only the first parsed item becomes the search bar ad; a null or empty list
				// leaves the bar unchanged.
				if (adList != null && adList.items.size() > 0) {
					AdDex24Bean adDex24Bean = adList.items.get(0);
					setAdBanner(adDex24Bean);
				}
				break;
			case msgHideGuide:
				showGuide(-1);
				break;
			case msgShowUpArrow:
				showGuide(4);
				break;
			}
		}
	}

	/**
	 * True from onViewReady until onMonthChanged, the span in which the back-calendar bar is
	 * shown; it blocks the picker, back-to-today and add, and enables the bar's back and refresh
	 * buttons.
	 */
	private boolean isScrolling = false;
	private MainActivity.ActivityCallback mainCallback = null;
	private int lastScreen = 0; // the pager starts on the month page (0)

	private VerticalPagerView.PageChangeListener pageChangeListener = new VerticalPagerView.PageChangeListener() {
		@Override
		public void onScrollStarted(int newPage) {
			monthView.setVisibleState(false);
			if (weekFlipView != null) {
				weekFlipView.setActive(false);
			}
			if (weekView != null) {
				weekView.setActive(false);
			}
			switch (newPage) {
			case 0:
				// For newPage 0 the list and week strips receive the selected date; the list skips
				// it when location status is 1, since onPageSelected(1) refreshes it then.
				if (calendarSettings.getLocationStatus() != 1) {
					dayView.setDateAndRefresh(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
				}
				if (weekFlipView != null) {
					weekFlipView.setDate(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
				}
				if (weekView != null) {
					weekView.setDate(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
				}
				pendingDayRefresh = false;
				break;
			case 1:
				// For newPage 1 the month grid receives the date, forced if calendarListener set
				// pendingMonthRefresh.
				monthView.updateDate(selectedYear, selectedMonth, selectedDate, pendingMonthRefresh);
				pendingMonthRefresh = false;
				break;
			}
		}

		@Override
		public void onPageSwitching(int newPage) {
		}

		@Override
		public void onPageSelected(int newPage) {
			switch (newPage) {
			case 0:
				monthView.setVisibleState(true);
				monthView.reportAdExposure();
				// A user slide back from page 1 records statistics, scrolls the list up, shows
				// guide 3 once and counts slides up to 3; an arrow-driven change only clears
				// expandedByArrow.
				if (expandedByArrow) {
					expandedByArrow = false;
				} else if (lastScreen != 0) {
					StatisticsHelper.trackHome(getActivity(), "calendar", "slide2Expand");
					if (dayView != null) {
						dayView.scrollToTop(200);
					}
					if (GuidePrefs.obtain(getActivity()).isCheckMainBgGuideShown()) {
						showGuide(3);
						GuidePrefs.obtain(getActivity()).setCheckMainBgGuideShown(false);
					}
					if (GuidePrefs.obtain(getActivity()).getTimeFromWeek2Month() < 3) {
						GuidePrefs.obtain(getActivity()).setTimeFromWeek2Month(
								GuidePrefs.obtain(getActivity()).getTimeFromWeek2Month() + 1);
					}
					UiUtils.log("zhangsan--->VerticalPagerView.POSITION_0");
				}
				lastScreen = 0;
				dayView.setMode(0, false);
				break;
			case 1:
				// Reaching page 1 dismisses guide 1 or 4; from page 0 otherwise it cancels a
				// queued up-arrow guide.
				if (guideType == 1 || guideType == 4) {
					showGuide(-1);
				} else if (lastScreen == 0) {
					if (handler.hasMessages(msgShowUpArrow)) {
						handler.removeMessages(msgShowUpArrow);
					}
				}
				if (GuidePrefs.obtain(activity).isFirstShowAlmanacFortune()) { // 新手指南--日历（周视图）-宜忌引导
					showGuide(2);
					if (handler.hasMessages(msgShowUpArrow)) {
						handler.removeMessages(msgShowUpArrow);
					}
				}
				if (calendarSettings.getLocationStatus() == 1) {
					dayView.setDateAndRefresh(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
				}
				weekFlipView.setActive(true);
				weekView.setActive(true);
				if (expandedByArrow) {
					expandedByArrow = false;
				} else {
					StatisticsHelper.trackHome(getActivity(), "calendar", "slide2Retract");
				}
				lastScreen = 1;
				dayView.setMode(1, false);
				break;
			}
			// Runs after the per-page setMode(x, false) with true as the second argument, then the
			// title is rebuilt for the new page.
			if (dayView != null) {
				dayView.setMode(newPage, true);
			}
			updateTitle();
		}
	};

	private RefreshListener refreshListener = new RefreshListener();

	/**
	 * Forwards every pull-to-refresh callback to mainCallback when set; a state change also
	 * dismisses guide 3.
	 */
	class RefreshListener implements PullToRefreshImageBg.OnRefreshListener {
		@Override
		public void onAlphaChanged(int alpha) {
			if (mainCallback != null) {
				mainCallback.onPullAlphaChanged(alpha);
			}
		}

		@Override
		public void onStateChanged(int currentState) {
			if (mainCallback != null) {
				mainCallback.onPullStateChanged(currentState);
			}
			if (guideType == 3) {
				showGuide(-1);
			}
		}

		@Override
		public void onSwipe(long curTime, float lastY, float curY) {
			if (mainCallback != null) {
				mainCallback.onPullSwipe(curTime, lastY, curY);
			}
		}

		@Override
		public void onRelease() {
		}

		@Override
		public void onRefresh() {
			if (mainCallback != null) {
				mainCallback.onPullRefresh();
			}
		}

		@Override
		public void onSwipeLeft() {
			if (mainCallback != null) {
				mainCallback.onPullSwipeLeft();
			}
		}

		@Override
		public void onSwipeRight() {
			if (mainCallback != null) {
				mainCallback.onPullSwipeRight();
			}
		}
	}

	private OnDateSelectListener dateSelectListener = new OnDateSelectListener() {
		@Override
		public void onDateSelected(int from, int to, int year, int month, int day,
								   String header, String ganzhi, String festival) {
			selectedYear = year;
			selectedMonth = month;
			selectedDate = day;
			headerPrefix = header;
			ganzhiText = ganzhi;
			festivalText = festival;
			updateTitle();
			if (selectedYear == todayYear && selectedMonth == todayMonth && selectedDate == todayDate) {
				// The button and pulse change only on a transition between today and another date,
				// so repeated picks do not restart the pulse.
				if (backTodayButton.getVisibility() != View.INVISIBLE) {
					pointView.setVisibility(View.INVISIBLE);
					pointView.clearAnimation();
					backTodayButton.setVisibility(View.INVISIBLE);
				}
			} else {
				if (to == 1) {
					scaleAndReportCalendarClick(month, day);
				}
				if (backTodayButton.getVisibility() != View.VISIBLE) {
					backTodayButton.setVisibility(View.VISIBLE);
					playTodayAnimation();
				}
			}
			// When neither code is 1, only from 2 updates the week strips, passing true as the
			// last argument when to is -1.
			if (from != 1 && to != 1) {
				if (from == 2) {
					if (weekFlipView != null) {
						weekFlipView.setDateNoCallback(selectedYear, selectedMonth, selectedDate,
								pendingDayRefresh, to == -1);
					}
					if (weekView != null) {
						weekView.setDateNoCallback(selectedYear, selectedMonth, selectedDate,
								pendingDayRefresh, to == -1);
					}
					pendingDayRefresh = false;
				}
			} else if (dayView != null) {
				pendingDayRefresh = false;
				// 周起始为周一且在月视图时，先切换到周视图
				if (to == 1 && weekStartMode == 1 && getCurScreen() == 0) {
					// With location status 1 on the month page, a pick with to 1 only queues
					// message 13 to move to page 1. The 0 ms delay runs it after this callback
					// returns, and the list then takes the date in onPageSelected.
					handler.sendEmptyMessageDelayed(13, 0);
				} else {
					dayView.setDateAndRefresh(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
					if (weekFlipView != null) {
						weekFlipView.setDate(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
					}
					if (weekView != null) {
						weekView.setDate(selectedYear, selectedMonth, selectedDate, pendingDayRefresh);
					}
				}
			}
			// The shadow strip is visible only while today is selected.
			if (monthShadowView != null) {
				if (selectedYear == todayYear && selectedMonth == todayMonth && selectedDate == todayDate) {
					if (monthShadowView.getVisibility() != View.VISIBLE) {
						monthShadowView.setVisibility(View.VISIBLE);
					}
				} else {
					if (monthShadowView.getVisibility() != View.INVISIBLE) {
						monthShadowView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		@Override
		public void onEventSelected(DayInfo info) {
			Intent intent;
			// Both times come from one Calendar, so they share its time of day and the comparison
			// is by date alone. Past days open AddRichNoteActivity; today and later open
			// AddRecordActivity with type 1.
			Calendar c = Calendar.getInstance();
			c.set(info.year, info.month - 1, info.day);
			long itemTime = c.getTimeInMillis();
			c.set(todayYear, todayMonth - 1, todayDate);
			long todayTime = c.getTimeInMillis();
			if (itemTime < todayTime) {
				intent = new Intent(getActivity(), AddRichNoteActivity.class);
			} else {
				intent = new Intent(getActivity(), AddRecordActivity.class);
				intent.putExtra("type", 1);
			}
			intent.putExtra("year", info.year);
			intent.putExtra("month", info.month);
			intent.putExtra("date", info.day);
			startActivity(intent);
		}

		@Override
		public void onViewReady() {
			// The checks on isScrolling make the show and hide messages fire only on changes,
			// never twice in a row.
			if (!isScrolling) {
				isScrolling = true;
				handler.sendEmptyMessage(11);
			}
		}

		@Override
		public void onMonthChanged() {
			if (isScrolling) {
				isScrolling = false;
				handler.sendEmptyMessage(10);
			}
			if (backTopButton != null && backTopButton.getVisibility() == View.VISIBLE) {
				backTopButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void onSwipeLeft() {
			if (mainCallback != null) {
				mainCallback.onCalendarSwipeLeft();
			}
		}

		@Override
		public void onSwipeRight() {
			if (mainCallback != null) {
				mainCallback.onCalendarSwipeRight();
			}
			if (guideType == 4) {
				showGuide(-1);
			}
		}

		@Override
		public void onRefresh() {
			// Marks the change as arrow-driven before switchScreen(false), so onPageSelected skips
			// the slide statistics.
			expandedByArrow = true;
			StatisticsHelper.trackHome(getActivity(), "calendar", "arrowClick2Expand");
			switchScreen(false);
		}

		@Override
		public void onItemSelected(int type) {
			JSONObject json = new JSONObject();
			try {
				json.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
				// Type 1 reports orient "3" and any other type "4". Type 1 also cancels a queued
				// up-arrow guide, or hides guide 4 if it is already shown.
				if (type == 1) {
					json.put("orient", "3");
				} else
					json.put("orient", "4");
				json.put("components", "calender");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(),
					"scr-swipe", json);
			if (type == 1) {
				if (handler.hasMessages(msgShowUpArrow)) {
					handler.removeMessages(msgShowUpArrow);
				} else if (guideType == 4) {
					showGuide(-1);
				}
			}
		}

		@Override
		public void onPageScrolled(int scrollY) {
			if (backTopButton != null) {
				// The back-to-top button shows once the list is scrolled more than 5 and hides at
				// 5 or less.
				if (scrollY > 5) {
					if (backTopButton.getVisibility() != View.VISIBLE) {
						backTopButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (backTopButton.getVisibility() != View.GONE) {
						backTopButton.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/* 埋点：点击日历 */
	private void scaleAndReportCalendarClick(int month, int day) {
		JSONObject date = new JSONObject();
		try {
			// Encodes the date as year*10000 + month*100 + day, so month 3 day 7 of year Y gives
			// Y*10000 + 307. The year comes from selectedYear, not from a parameter.
			date.put("date", "" + (selectedYear * 10000 + month * 100 + day));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (peacockManager != null) {
			peacockManager.onEvent(activity, "date-select", date);
		}
	}

	/**
	 * Needs a non-null pagerView. On page 0 it updates the month grid, list and week marks and
	 * clears both pending flags; on page 1 it updates the list and week marks and sets
	 * pendingMonthRefresh so the hidden grid is forced to refresh next time. Other pages change
	 * nothing.
	 */
	private ApplicationManager.MonthChangeListener calendarListener = new ApplicationManager.MonthChangeListener() {
		@Override
		public void onMonthChanged(boolean isRestore, int date, int month) {
			switch (pagerView.getCurScreen()) {
			case 0:
				if (monthView != null) {
					monthView.refreshSelection(date, month);
				}
				pendingMonthRefresh = false;
				if (dayView != null) {
					dayView.refreshIfChanged(isRestore, date, month);
				}
				pendingDayRefresh = false;
				if (weekFlipView != null) {
					weekFlipView.refreshMarks(date, month);
				}
				if (weekView != null) {
					weekView.refreshMarks(date, month);
				}
				break;
			case 1:
				if (dayView != null) {
					dayView.refreshIfChanged(isRestore, date, month);
				}
				if (weekFlipView != null) {
					weekFlipView.refreshMarks(date, month);
				}
				if (weekView != null) {
					weekView.refreshMarks(date, month);
				}
				pendingDayRefresh = false;
				pendingMonthRefresh = true;
				break;
			}
		}
	};
}
