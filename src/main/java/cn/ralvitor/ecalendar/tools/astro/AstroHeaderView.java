/*
 * Builds and drives the header of a horoscope screen, showing one sign's ratings and texts for
 * five tabs: today, tomorrow, week, month and year. The constructor resolves the sign index, then
 * calls initViews, selectTab(0) and loadAds in that order; selectTab needs the views and loadAds
 * needs the ad container and manager created by initViews. Selecting a tab starts loadHoroscope on
 * a worker thread, which reads a per-tab cache row or fetches fresh data and replies through
 * handler, and handler passes only the latest reply to bindHoroscope. The sign dialog changes
 * astroIndex, persists it and reloads the current tab.
 */
package cn.ralvitor.ecalendar.tools.astro;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AstroBean;
import cn.ralvitor.ecalendar.event.SelectionState;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.weather.HoroscopeQuery;
import cn.psea.sdk.PeacockManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener, so every clickable view set up in initViews is handled by
 * onClick, switching on the view id.
 */
public class AstroHeaderView implements OnClickListener {
	private PeacockManager peacockManager;
	private LinearLayout adContainer;
	private ActionList adData;

	private Activity activity;
	private CalendarSettings settings;

	private View headerView;

	/**
	 * Both are yyyyMMdd strings computed once in the constructor and not refreshed afterwards;
	 * tomorrow's tab requests tomorrowDate, and the other four tabs request todayDate.
	 */
	private String todayDate = "", tomorrowDate = "";
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * astroIndex is -1 until the constructor resolves it, then indexes the four drawable arrays
	 * and astroNames, astroKeys and astroSigns, which must therefore keep the same 12-sign order.
	 * month and day are only filled on the paths that compute them from the calendar.
	 */
	private int astroIndex = -1, month, day;
	private String[] astroNames, astroKeys, astroSigns;

	/**
	 * Cache rows are keyed as this prefix plus "_" plus the tab, e.g. tab 3 gives
	 * "AstroHeaderView_3", so there is one row per tab rather than per sign; loadHoroscope checks
	 * the cached date and type before reusing a row.
	 */
	private final String cacheKeyPrefix = "AstroHeaderView";

	private AstroSwitchDialog astroDialog;
	private Dialog loadingDialog;
	private ShareDialog shareDialog;

	/**
	 * indicatorOffset is 20dp in pixels, tabWidth is the measured width of the today tab (0 until
	 * the first layout), and currentTab stays -1 until selectTab runs.
	 */
	private int indicatorOffset, currentTab = -1, tabWidth;
	/**
	 * Set when ApplicationManager reports a top-activity index above zero; onClick uses it to
	 * decide whether to launch ECalendar before finishing.
	 */
	private boolean isVip = false;

	private View lineOne, lineTwo;
	private ViewFlipper allStarFlipper, astroStarFlipper;
	private ImageView starBgImage, starImageOne, starImageTwo, astroImage;
	private RelativeLayout.LayoutParams selectLineParams;
	private RatingBar overallRating, loveRating, workRating, moneyRating;

	private TextView overallScoreText;
	private TextView loveFortuneText, luckyNumberText, careerFortuneText,
			wealthFortuneText, todayText, tomorrowText, weekText, monthText,
			yearText;
	private TextView healthText, compatibleSignText, luckyColorText,
			fortuneLevelText, websiteText;
	private LinearLayout fortuneLevelLayout, loveFortuneLayout,
			careerFortuneLayout, wealthFortuneLayout, websiteLayout;
	private ImageView selectLine;
	private LinearLayout indexLayout, monthDataLayout, yearDataLayout;

	private TextView luckyOrientationText;
	private TextView monthAdvText;
	private TextView monthDisText;
	private TextView luckyMonthText;
	private TextView yearLuckyColorText;

	/**
	 * Last result delivered by message 4; written only on the handler's thread, may be null after
	 * a failed load, and read by share() and the website click.
	 */
	private AstroBean horoscope;

	@SuppressLint("SimpleDateFormat")
	public AstroHeaderView(Activity activity, int astroIndex) {
		this.activity = activity;
		headerView = LayoutInflater.from(activity).inflate(
				R.layout.astro_view_list_header, null);
		Calendar c = Calendar.getInstance();
		isVip = ApplicationManager.getInstance().getTopActivityIndex() > 0;
		todayDate = dateFormat.format(c.getTime());
		// A clone is advanced so that c itself still holds today for the month and day reads
		// below.
		Calendar next = (Calendar) c.clone();
		next.add(Calendar.DAY_OF_MONTH, 1);
		tomorrowDate = dateFormat.format(next.getTime());
		astroNames = activity.getResources().getStringArray(R.array.astro_name);
		astroKeys = activity.getResources().getStringArray(R.array.astro_key);
		settings = CalendarSettings.getInstance(activity);
		// 传入了星座索引时直接使用
		if (astroIndex >= 0) {
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
			this.astroIndex = astroIndex;
		} else {
			String viewIndex = settings.getThirdPreset();
			if (!TextUtils.isEmpty(viewIndex)) {
				try {
					this.astroIndex = Integer.parseInt(viewIndex);
				} catch (Exception e) {
					setDateFromCalendar(c);
				}
			} else {
				setDateFromCalendar(c);
			}
		}
		astroSigns = activity.getResources().getStringArray(R.array.astro);
		initViews();
		selectTab(0);
		loadAds();
	}

	public View getView() {
		return headerView;
	}

	/**
	 * 根据月份日期设置星座索引
	 */
	private void setDateFromCalendar(Calendar c) {
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		astroIndex = UiUtils.getAstroIndex(month, day);
	}

	/**
	 * Looks up and caches every view field; it must run before selectTab or bindHoroscope, which
	 * use these fields without null checks, and it creates peacockManager for loadAds.
	 */
	public void initViews() {
		indicatorOffset = UiUtils.dipToPx(activity, 20.0F);
		peacockManager = PeacockManager.getInstance(activity,
				AppPaths.EXIT_PAGE_DIR);

		lineOne = headerView.findViewById(R.id.line_1);
		lineTwo = headerView.findViewById(R.id.line_2);
		// setLayerType exists only from API 11 on, so the call is guarded by the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			lineOne.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			lineTwo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		allStarFlipper = (ViewFlipper) headerView
				.findViewById(R.id.fipper_all_star);
		astroStarFlipper = (ViewFlipper) headerView
				.findViewById(R.id.fipper_astro_star);
		starBgImage = (ImageView) headerView.findViewById(R.id.img_astro_star_bg);
		starImageOne = (ImageView) headerView.findViewById(R.id.img_astro_star_1);
		starImageTwo = (ImageView) headerView.findViewById(R.id.img_astro_star_2);
		astroImage = (ImageView) headerView.findViewById(R.id.img_astro);

		overallRating = (RatingBar) headerView
				.findViewById(R.id.RatingBar_astro_zongheyunshi);
		loveRating = (RatingBar) headerView
				.findViewById(R.id.RatingBar_astro_aiqingyunshi);
		workRating = (RatingBar) headerView
				.findViewById(R.id.RatingBar_astro_gongzuozhuangkuang);
		moneyRating = (RatingBar) headerView
				.findViewById(R.id.RatingBar_astro_licaitouzi);
		selectLine = (ImageView) headerView.findViewById(R.id.img_select_line);
		selectLineParams = (RelativeLayout.LayoutParams) selectLine.getLayoutParams();

		todayText = (TextView) headerView.findViewById(R.id.tv_today);
		adContainer = (LinearLayout) headerView.findViewById(R.id.ll_ad_content);
		tomorrowText = (TextView) headerView.findViewById(R.id.tv_tomorrow);
		weekText = (TextView) headerView.findViewById(R.id.tv_week);
		monthText = (TextView) headerView.findViewById(R.id.tv_month);
		yearText = (TextView) headerView.findViewById(R.id.tv_year);
		
		// Before the first layout the tab width is 0, so the indicator is sized once a non-zero
		// width appears and the listener then removes itself. Example: a 200px tab with a 40px
		// offset gives a 160px indicator. selectTab(0) in the constructor runs before this, but
		// for position 0 the margin is offset/2 whatever the width.
		todayText.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (todayText.getWidth() != 0) {
							tabWidth = todayText.getWidth();
							selectLineParams.width = tabWidth - indicatorOffset;
							selectLine.setLayoutParams(selectLineParams);
							todayText.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					}
				});

		overallScoreText = (TextView) headerView
				.findViewById(R.id.tv_zongheyunshi_num);

		healthText = (TextView) headerView
				.findViewById(R.id.textView_astro_jiankangzhishu);

		luckyColorText = (TextView) headerView
				.findViewById(R.id.TextView_astro_xinyunyanse);
		luckyNumberText = (TextView) headerView
				.findViewById(R.id.TextView_astro_xingyunshuzi);
		compatibleSignText = (TextView) headerView
				.findViewById(R.id.TextView_astro_supeixingzuo);

		fortuneLevelText = (TextView) headerView
				.findViewById(R.id.textView_astro_yunshijiedu);
		loveFortuneText = (TextView) headerView
				.findViewById(R.id.TextView_astro_aiqingyun);
		careerFortuneText = (TextView) headerView.findViewById(R.id.TextView_astro_shiyeyun);
		wealthFortuneText = (TextView) headerView
				.findViewById(R.id.TextView_astro_caiyun);
		websiteText = (TextView) headerView
				.findViewById(R.id.TextView_astro_website);

		fortuneLevelLayout = (LinearLayout) headerView
				.findViewById(R.id.LinearLayout_astro_yunshijiedu);
		loveFortuneLayout = (LinearLayout) headerView
				.findViewById(R.id.LinearLayout_astro_aiqingyun);
		careerFortuneLayout = (LinearLayout) headerView
				.findViewById(R.id.LinearLayout_astro_shiyeyun);
		wealthFortuneLayout = (LinearLayout) headerView
				.findViewById(R.id.LinearLayout_astro_caiyun);
		websiteLayout = (LinearLayout) headerView
				.findViewById(R.id.LinearLayout_astro_website);

		// The detail rows start hidden; bindHoroscope shows only those whose text is non-empty.
		fortuneLevelLayout.setVisibility(View.GONE);
		loveFortuneLayout.setVisibility(View.GONE);
		careerFortuneLayout.setVisibility(View.GONE);
		wealthFortuneLayout.setVisibility(View.GONE);
		websiteLayout.setVisibility(View.GONE);

		websiteLayout.setOnClickListener(this);
		todayText.setOnClickListener(this);
		tomorrowText.setOnClickListener(this);
		weekText.setOnClickListener(this);
		monthText.setOnClickListener(this);
		yearText.setOnClickListener(this);
		astroImage.setOnClickListener(this);

		indexLayout = (LinearLayout) headerView.findViewById(R.id.layout_zhishu);
		monthDataLayout = (LinearLayout) headerView.findViewById(R.id.ll_4month_data);
		yearDataLayout = (LinearLayout) headerView.findViewById(R.id.ll_4year_data);
		
		luckyOrientationText = (TextView) headerView.findViewById(R.id.tv_lucky_oritation);
		monthAdvText = (TextView) headerView.findViewById(R.id.tv_month_adv);
		monthDisText = (TextView) headerView.findViewById(R.id.tv_month_dis);
		luckyMonthText = (TextView) headerView.findViewById(R.id.tv_lucky_month);
		yearLuckyColorText = (TextView) headerView.findViewById(R.id.tv_year_luckycolor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// When isVip is set the activity just finishes; otherwise ECalendar is started first, then
		// this activity finishes.
		case R.id.button1:
			if (isVip) {
				activity.finish();
			} else {
				Intent intent = new Intent(activity, ECalendar.class);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		case R.id.LinearLayout_astro_website:
			// Opens only when data has been bound and UiUtils.isUrlBlocked rejects nothing for
			// that URL.
			if (horoscope != null
					&& !UiUtils.isUrlBlocked(activity, horoscope.websiteUrl)) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("webTitle", horoscope.websiteTitle);
				intent.putExtra("webUrl", horoscope.websiteUrl);
				activity.startActivity(intent);
			}
			break;
		case R.id.tv_today:
			// Each tab logs tab_change and page_view with ids -1001 to -1005 and a position
			// "-1.2.n", where n is the tab index plus one.
			selectTab(0);
			PeacockEventLogger.logEvent("tab_change", -1001, 5, 0, "-1.2.1", "");
			PeacockEventLogger.logEvent("page_view", -1001, 5, 0, "-1.2.1", "");
			break;
		case R.id.tv_tomorrow:
			selectTab(1);
			PeacockEventLogger.logEvent("tab_change", -1002, 5, 0, "-1.2.2", "");
			PeacockEventLogger.logEvent("page_view", -1002, 5, 0, "-1.2.2", "");
			break;
		case R.id.tv_week:
			selectTab(2);
			PeacockEventLogger.logEvent("tab_change", -1003, 5, 0, "-1.2.3", "");
			PeacockEventLogger.logEvent("page_view", -1003, 5, 0, "-1.2.3", "");
			break;
		case R.id.tv_month:
			selectTab(3);
			PeacockEventLogger.logEvent("tab_change", -1004, 5, 0, "-1.2.4", "");
			PeacockEventLogger.logEvent("page_view", -1004, 5, 0, "-1.2.4", "");
			break;
		case R.id.tv_year:
			selectTab(4);
			PeacockEventLogger.logEvent("tab_change", -1005, 5, 0, "-1.2.5", "");
			PeacockEventLogger.logEvent("page_view", -1005, 5, 0, "-1.2.5", "");
			break;
		case R.id.img_astro:
			// A second dialog is not opened while one is showing. Each open builds a new dialog
			// preselected on the current sign, and the choice arrives through selectListener.
			if(astroDialog != null && astroDialog.isShowing()) return;
			astroDialog = new AstroSwitchDialog(activity, selectListener);
			astroDialog.selectPosition(astroIndex);
			astroDialog.show();
			PeacockEventLogger.logEvent("change", -1, 5, 0, "", "");
			break;
		default:
			break;
		}
	}

	/**
	 * period is set by selectTab just before each load and read by bindHoroscope to pick the
	 * layout. loadSeq is incremented per load, and message 4 carries the request's number in arg1.
	 */
	private String period = "";
	private int loadSeq = 0;

	/**
	 * A no-argument Handler binds to the looper of the constructing thread; that thread inflates
	 * views, so it is the UI thread, and both messages touch views here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any previous loading dialog is cancelled before a new one is shown, so overlapping
			// loads do not stack dialogs in the field.
			case 1: // 显示loading
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				loadingDialog = UiUtils.createLoadingDialog(activity,
						activity.getResources().getString(R.string.loading),
						true);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
				break;
			case 4:
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// The dialog is dismissed for every reply, but only a matching number is bound.
				// Example: tapping week then month quickly starts requests 2 and 3; the reply with
				// arg1 2 is dropped, and horoscope keeps its old value until reply 3 arrives.
				if (msg.arg1 == loadSeq) {
					horoscope = (AstroBean) msg.obj;
					// A null result shows the failure toast, and bindHoroscope(null) then changes
					// nothing, so the previous content stays on screen.
					if (horoscope == null) {
						UiUtils.showToast(activity, R.string.getDataFailed2);
					}
					bindHoroscope(horoscope);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 绑定数据
	 */
	public void bindHoroscope(AstroBean horoscope) {
		if (horoscope != null) {
			try {
				// All four image arrays are indexed by the same astroIndex.
				astroImage.setImageResource(astroIcons[astroIndex]);
				starBgImage.setImageResource(starLightIcons[astroIndex]);
				starImageOne.setImageResource(starIconsOne[astroIndex]);
				starImageTwo.setImageResource(starIconsTwo[astroIndex]);
				// 开始循环闪烁星星
				astroStarFlipper.startFlipping();
				allStarFlipper.startFlipping();
				
				// Scores are doubled before setProgress, so a score of 3 becomes progress 6; how
				// that maps to stars depends on each RatingBar's max and star count in the layout.
				overallRating.setProgress(horoscope.overall * 2);
                loveRating.setProgress(horoscope.love * 2);
                workRating.setProgress(horoscope.career * 2);
                moneyRating.setProgress(horoscope.wealth * 2);
				overallScoreText.setText(horoscope.overall + "");  //总运势分数
				healthText.setText(horoscope.health.trim());  //健康指数
				compatibleSignText.setText(horoscope.compatibility.trim());  //速配星座
				luckyColorText.setText(horoscope.luckyColor.trim());  //幸运颜色
				luckyNumberText.setText(horoscope.luckyNumber.trim());  //幸运数字
				fortuneLevelText.setText(horoscope.fortune.trim());  //运势解读
				loveFortuneText.setText(horoscope.loveFortune.trim());  //爱情运
				careerFortuneText.setText(horoscope.careerFortune.trim());  //事业运
				wealthFortuneText.setText(horoscope.wealthFortune.trim());  //财运
				websiteText.setText(activity.getString(R.string.come_from)
						+ horoscope.websiteTitle.trim()); //来源
				fortuneLevelLayout.setVisibility(horoscope.fortune.equals("") ? View.GONE
						: View.VISIBLE);
				loveFortuneLayout.setVisibility(horoscope.loveFortune.equals("") ? View.GONE
						: View.VISIBLE);
				careerFortuneLayout.setVisibility(horoscope.careerFortune.equals("") ? View.GONE
						: View.VISIBLE);
				wealthFortuneLayout.setVisibility(horoscope.wealthFortune.equals("") ? View.GONE
						: View.VISIBLE);
				
				// The website row appears only when a URL is present, matching the guard in
				// onClick.
				websiteLayout.setVisibility(horoscope.websiteUrl.equals("") ? View.GONE
                        : View.VISIBLE);
				// day and week share the index layout, while month and year each have their own
				// block; any other period leaves the three visibilities as they were.
				if (TextUtils.equals(period, "day") || TextUtils.equals(period, "week")) {
					indexLayout.setVisibility(View.VISIBLE);
					monthDataLayout.setVisibility(View.GONE);
					yearDataLayout.setVisibility(View.GONE);
				} else if (TextUtils.equals(period, "month")) {
					indexLayout.setVisibility(View.GONE);
					monthDataLayout.setVisibility(View.VISIBLE);
					yearDataLayout.setVisibility(View.GONE);
				} else if (TextUtils.equals(period, "year")) {
					indexLayout.setVisibility(View.GONE);
					monthDataLayout.setVisibility(View.GONE);
					yearDataLayout.setVisibility(View.VISIBLE);
				}
				// 月运、年运数据
				luckyOrientationText.setText(horoscope.luckyDirection.trim());
				monthAdvText.setText(horoscope.monthlyGood.trim());
				monthDisText.setText(horoscope.monthlyBad.trim());
				luckyMonthText.setText(horoscope.luckyMonth.trim());
				yearLuckyColorText.setText(horoscope.luckyColor.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These four arrays run in parallel: 12 entries each, in the same sign order, all indexed by
	 * astroIndex.
	 */
	private static final int[] astroIcons = { //
	R.drawable.ic_astro_baiyang, R.drawable.ic_astro_jinniu,
			R.drawable.ic_astro_shuangzi, R.drawable.ic_astro_juxie,
			R.drawable.ic_astro_shizi, R.drawable.ic_astro_chunv,
			R.drawable.ic_astro_tianping, R.drawable.ic_astro_tianxie,
			R.drawable.ic_astro_sheshou, R.drawable.ic_astro_mojie,
			R.drawable.ic_astro_shuiping, R.drawable.ic_astro_shuangyu //
	};

	private static final int[] starLightIcons = { //
	R.drawable.ic_astro_star_light_baiyang,
			R.drawable.ic_astro_star_light_jinniu,
			R.drawable.ic_astro_star_light_shuangzi,
			R.drawable.ic_astro_star_light_juxie,
			R.drawable.ic_astro_star_light_shizi,
			R.drawable.ic_astro_star_light_chunv,
			R.drawable.ic_astro_star_light_tianping,
			R.drawable.ic_astro_star_light_tianxie,
			R.drawable.ic_astro_star_light_sheshou,
			R.drawable.ic_astro_star_light_mojie,
			R.drawable.ic_astro_star_light_shuiping,
			R.drawable.ic_astro_star_light_shuangyu //
	};

	private static final int[] starIconsOne = { //
	R.drawable.ic_astro_star_baiyang_1, R.drawable.ic_astro_star_jinniu_1,
			R.drawable.ic_astro_star_shuangzi_1,
			R.drawable.ic_astro_star_juxie_1, R.drawable.ic_astro_star_shizi_1,
			R.drawable.ic_astro_star_chunv_1,
			R.drawable.ic_astro_star_tianping_1,
			R.drawable.ic_astro_star_tianxie_1,
			R.drawable.ic_astro_star_sheshou_1, R.drawable.ic_astro_star_mojie_1,
			R.drawable.ic_astro_star_shuiping_1,
			R.drawable.ic_astro_star_shuangyu_1 //
	};

	private static final int[] starIconsTwo = { //
	R.drawable.ic_astro_star_baiyang_2, R.drawable.ic_astro_star_jinniu_2,
			R.drawable.ic_astro_star_shuangzi_2,
			R.drawable.ic_astro_star_juxie_2, R.drawable.ic_astro_star_shizi_2,
			R.drawable.ic_astro_star_chunv_2,
			R.drawable.ic_astro_star_tianping_2,
			R.drawable.ic_astro_star_tianxie_2,
			R.drawable.ic_astro_star_sheshou_2, R.drawable.ic_astro_star_mojie_2,
			R.drawable.ic_astro_star_shuiping_2,
			R.drawable.ic_astro_star_shuangyu_2 //
	};

	/**
	 * 星座切换
	 */
	private AstroSwitchDialog.OnHeadSelectedListener selectListener = new AstroSwitchDialog.OnHeadSelectedListener() {
		// Acts only on a different sign. The choice is saved as a string preset, which the
		// constructor parses when no index is passed. The current tab is reloaded for the new
		// sign, and a SelectionState with selected set to true is posted on the default EventBus
		// for other subscribers.
		@Override
		public void onHeadSelected(int position) {
			if (astroIndex != position) {
				CalendarSettings settings = CalendarSettings
						.getInstance(activity);
				settings.setThirdPreset(position + "");
				astroIndex = position;
				selectTab(currentTab);
				SelectionState selectionState = new SelectionState();
				selectionState.selected = true;
				EventBus.getDefault().post(selectionState);
			}
		}
	};

	/**
	 * 分享
	 */
	public void share() {
		if (horoscope == null || TextUtils.isEmpty(horoscope.type)
				|| TextUtils.isEmpty(horoscope.fortune)) {
			UiUtils.showToast(activity, R.string.getDataFailed2);
			return;
		}
		if (shareDialog == null) {
			shareDialog = new ShareDialog(activity);
		}
		String title = "";
		if (astroIndex != -1) {
			title = String.format(
					activity.getString(R.string.xingzuo_by_zhwnl),
					astroSigns[astroIndex]);
		}
		int shareImgId = R.drawable.ic_astro_yunshi_img;
		if (horoscope != null) {
			shareDialog.shareWithType(title, buildShareTitle(horoscope), shareImgId,
					buildShareUrl(horoscope));
		} else {
			shareDialog.shareWithType(title, "", shareImgId, "");
		}
		shareDialog.setShareDescription(title);
		shareDialog.setShareFlag(true);
		// The sign key falls back to "aries" when the index is outside astroKeys; the key is
		// passed as the astro query parameter of the page path given to setShareTitle.
		String skey = "aries";
		if (astroIndex >= 0 && astroIndex < astroKeys.length) {
			skey = astroKeys[astroIndex];
		}
		shareDialog.setShareTitle("pages/horoscope/horoscope?astro=" + skey);
		shareDialog.setShareIndex(R.drawable.astro_share_wx_mini);
		shareDialog.show();
	}

	/**
	 * The link is a fixed base followed by the bean's type and ".html", so the type must be a
	 * path-safe key.
	 */
	private String buildShareUrl(AstroBean horoscope) {
		String shareUrl = "http://share.calendar.example/xingzuo/" + horoscope.type
				+ ".html";
		return shareUrl;
	}

	/**
	 * The localized sign name, a colon and the fortune text, e.g. name "N" and fortune "F" give
	 * "N:F".
	 */
	private String buildShareTitle(AstroBean horoscope) {
		return astroNames[astroIndex] + ":" + horoscope.fortune;
	}

	/**
	 * Ignores -1, the initial currentTab, so a dialog callback can never load before a tab exists.
	 * For positions 0 to 4 it highlights one tab and dims the rest, picks the date and period,
	 * moves the indicator and starts a load.
	 */
	private void selectTab(int position) {
		if(position != -1){
			currentTab = position;
			String date = "";
			switch (position) {
			case 0:
				todayText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD));
				tomorrowText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				weekText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				monthText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				yearText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				date = todayDate;
				period = "day";
				break;
			case 1:
				todayText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				tomorrowText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD));
				weekText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				monthText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				yearText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				date = tomorrowDate;
				period = "day";
				break;
			case 2:
				todayText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				tomorrowText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				weekText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD));
				monthText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				yearText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				date = todayDate;
				period = "week";
				break;
			case 3:
				todayText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				tomorrowText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				weekText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				monthText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD));
				yearText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				date = todayDate;
				period = "month";
				break;
			case 4:
				todayText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				tomorrowText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				weekText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				monthText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD_90));
				yearText.setTextColor(activity.getResources().getColor(
						R.color.color_FDD6AD));
				date = todayDate;
				period = "year";
				break;
			}
			// The indicator is tabWidth minus the offset wide, so adding half the offset centres
			// it under the tab. Example: tabWidth 200px, offset 40px and position 3 give a left
			// margin of 620px.
			selectLineParams.leftMargin = tabWidth * position + indicatorOffset / 2;
			selectLine.setLayoutParams(selectLineParams);
			// Uses the sign key at astroIndex, so a sign change must update astroIndex before this
			// call, as selectListener does.
			loadHoroscope(activity.getApplicationContext(), date,
					astroKeys[astroIndex], position, period);
		}
	}

	private void loadHoroscope(final Context context, final String date,
			final String type, final int tab, final String period) {
		// The work runs on a plain thread and talks back only through handler messages: 1 shows
		// the loading dialog and 4 dismisses it and binds. The result is passed in message 4 and
		// stored in the horoscope field on the main thread. Only the latest request is bound, so
		// overlapping threads from quick tab switches cannot show another tab's data.
		final int seq = ++loadSeq;
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(1);
				HoroscopeQuery query = new HoroscopeQuery();
				AstroBean bean = null;
				try {
					HistoryCacheManager mHistorManager = HistoryCacheManager
							.getInstance(context);
					Cursor cacheC = mHistorManager.queryHistory(cacheKeyPrefix
							+ "_" + tab);
					// Column 2 of the cache row holds the bean as JSON; a row that is present but
					// unparsable throws and leaves bean null for the reply.
					if (cacheC != null && cacheC.moveToFirst()) {
						bean = new AstroBean();
						bean.fromJson(cacheC.getString(2));
					}else{
						bean = null;
					}
					// The cursor is closed whether or not it had a row.
					if(cacheC != null){
						cacheC.close();
					}
					// A cached bean is reused only when its status is 1, its date equals the
					// requested date and its type matches case-insensitively. Example: after a
					// sign change the cached type differs, so the tab is fetched again; the week,
					// month and year tabs pass todayDate, so their rows are reused only on the
					// same day.
					if (bean == null || bean.status != 1
							|| !bean.date.equals(date)
							|| !bean.type.toLowerCase().equals(type.toLowerCase())) {
						// When the fetch or the save throws, the catch below swallows it. Message
						// 4 is still sent, so the loading dialog is always dismissed, and binding
						// then uses whatever was loaded; a null result shows a failure message.
						bean = query.fetch(context, date, type, period);
						mHistorManager.saveHistory(cacheKeyPrefix + "_" + tab,
								bean.toJson(), new Date().getTime());
						// 缓存今天数据
						if (tab == 0) {
							mHistorManager.saveHistory(bean.getCacheKey(),
									bean.toJson(), new Date().getTime());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(4, seq, 0, bean).sendToTarget();
			}
		}.start();
	}

    /**
     * Runs from the constructor after selectTab(0). It reads the common ad JSON for slot 52 and
     * key "horoscope_icon", then parses it against the app preferences; a failure is logged and
     * the container is left as inflated.
     */
    private void loadAds() {
        try {
            adData = ActionList.parseList(
                    peacockManager.getCommonADJSONData(activity, 52,
                            "horoscope_icon"),
                    CalendarPreferences.getInstance(activity));
            fillAdGrid();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 广告按每行两个排列，不足的位置用不可见的占位View补齐
    private void fillAdGrid() {
        try {
            if (adData != null && adData.items.size() > 0) {
                adContainer.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                int lineCount = adData.items.size() % 2 > 0
                        ? adData.items.size() / 2 + 1
                        : adData.items.size() / 2;
                LayoutParams rowP = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowP.setMargins(0, 0, 0, UiUtils.dipToPx(activity, 8.0F));
                LayoutParams itemP = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                itemP.setMargins(UiUtils.dipToPx(activity, 4.0F), 0, UiUtils.dipToPx(activity, 4.0F), 0);
                for (int i = 0; i < lineCount; i++) {
                    LinearLayout line = new LinearLayout(activity);
                    line.setLayoutParams(rowP);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    for (int j = 0; j < 2; j++) {
                        final int k = i * 2 + j;
                        itemP.weight = 1;
                        if (k < adData.items.size()) {
                            final AdDex24Bean item = adData.items.get(k);
                            final ETADLayout adLyt = new ETADLayout(activity);
                            adLyt.setLayoutParams(itemP);
                            adLyt.setAdParams(item.id, 5, 0);
                            // The position string is built from currentTab when the grid is
                            // filled, which is 0 on construction; e.g. the third ad gets
                            // "-1.2.1.2.3".
                            adLyt.setAdPosition("", "-1.2." + (currentTab + 1) + ".2." + (k + 1), "");
                            ETNetworkImageView imgv = new ETNetworkImageView(
                                    activity);
                            imgv.setLayoutParams(new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    UiUtils.dipToPx(activity, 65.0F)));
                            imgv.setScaleType(ScaleType.CENTER_CROP);
                            imgv.loadImage(item.iconUrl, -1);
                            adLyt.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opening is delegated to the cell's openAd with the bean
                                    // captured for this cell.
                                    adLyt.openAd(item);
                                }
                            });
                            adLyt.addView(imgv);
                            line.addView(adLyt);
                        } else {
                            View emptyView = new View(activity);
                            emptyView.setLayoutParams(itemP);
                            // INVISIBLE, unlike GONE, still takes its weighted share of the row.
                            emptyView.setVisibility(View.INVISIBLE);
                            line.addView(emptyView);
                        }
                    }
                    adContainer.addView(line);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building hides the whole container instead of leaving part of a
            // grid on screen.
            adContainer.setVisibility(View.GONE);
        }
    }
}
