/*
 * Renders one day of a Chinese almanac as a scrolling Android view and lets the user step between
 * days, pick a date, share it, or open detail screens. loadDate stores a Gregorian year, month and
 * day, then fills the title, the lunar and cyclical date, the twelve two-hour slots and the detail
 * sections from CnNongLiManager, HuangliDatabase and LunarInfoProvider. The constructor builds the
 * views and fills the ad areas once from PeacockManager data. Until loadDate runs, the current
 * date fields stay zero and zhuShenNames stays null. Each load or ad fill posts a delayed message
 * whose handler reports ad exposure.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AlmanacBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.GridViewInScrollView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own click listener for every tappable child and as the message target of a weak
 * handler, so both paths route back into this view's state.
 */
public class AlmanacDayView extends RelativeLayout
		implements
		  View.OnClickListener,
		  HandlerUtils.MessageListener {
	private Activity		    activity;
	private CnNongLiManager	    nongLiManager;
	/**
	 * Shared provider for the text-based almanac values (clash, five elements, directions and so
	 * on), looked up by cyclical indices.
	 */
	private LunarInfoProvider	almanacData;
	/**
	 * Holds the record for the loaded day; updateDetailInfo replaces it and then overwrites
	 * several of its fields with provider values.
	 */
	private AlmanacBean		    almanacInfo;

	/**
	 * Twelve views, one per two-hour slot, in the same order as oldShiJiNames and the list
	 * returned by calDayTimeCyclical.
	 */
	private View[]		          hourLayouts;
	private String[]	          oldShiJiNames;
	/**
	 * Date currently shown, with a 1-based month, unlike java.util.Calendar's 0-based month.
	 */
	private int			          currentYear;
	private int			          currentMonth;
	private int			          currentDate;
	/**
	 * Today's date, read once in initViews and used to hide the jump-to-today button and to
	 * highlight the current slot.
	 */
	private int			          todayYear;
	private int			          todayMonth;
	private int			          todayDate;
	/**
	 * Lunar month and day text kept only so getShareContent can add it to the shared text.
	 */
	private String		          lunarDateText	= "";

	private ETBannerView	      appsBanner;
	private ObservableScrollView	  scrollView;
	private TextView    		  titleGtimeText;
	private ETIconButtonTextView  jinButton;
	private ImageView	          nextDateButton, preDateButton;

	private LinearLayout	      timeJixiongLayout, jiriSearchLayout;
	private ETAlmanacTextView	  dateText;
	private TextView	          yearText, weekText, monthText, dayText, yiText,
			jiText, fuDirectionText, caiDirectionText, shengDirectionText,
			xiDirectionText, taiShenText, chongShaText, xingXiuText, jiShenText,
			wuXingText, xiongShenText, zhiShenText, shieShenText, pengZuText;
	/**
	 * Result of splitting the day's directionOfGod string on '&'; also passed to the compass
	 * screen.
	 */
	private String[] zhuShenNames;
	/**
	 * sectionLayouts and sectionColors are parallel: index i of sectionColors is the event value
	 * logged when sectionLayouts[i] is tapped.
	 */
	private LinearLayout[] sectionLayouts = new LinearLayout[9];
	private int[] sectionColors = new int[9];
	private LinearLayout	      compassLayout, threeAdsLayout, fanyiLayout;
	private GridViewInScrollView  gvBottomAd;
	private ETADLayout			ad_ll;
	private ShareDialog	          shareHelper;
	private TimeWheelDialog	      wheelDialog;
	private PeacockManager     peacock_mgr;
	
	private ActionList	      adData;

	private LinearLayout	      appsIndicator;
	private LinearLayout	      fourAdsLayout;
	private ImageView			ivAlmanacLine,ivGvAdLine;

	/**
	 * What-code of the delayed message that triggers updateLayoutSizes; loadDate and getAdFromNet
	 * both replace any pending one.
	 */
	private final int REFRESH_MESSAGE_WHAT	= 106;
	/**
	 * Weak handler calling back into handlerMessage, so a queued message does not keep this view
	 * alive.
	 */
	private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

	public AlmanacDayView(Activity c) {
		super(c);
		activity = c;

		// Views are built before ads are fetched because getAdFromNet writes into the banner, ad
		// grids and divider views that initViews looks up.
		almanacData = LunarInfoProvider.getInstance();

		initViews();

		getAdFromNet();
	}

	/**
	 * Looks up every child of the inflated layout, wires click listeners and sets up the banner
	 * callbacks; it loads no day data itself.
	 */
	private void initViews() {
		Calendar c = Calendar.getInstance();
		todayYear = c.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added to match the 1-based currentMonth used
		// everywhere else.
		todayMonth = c.get(Calendar.MONTH) + 1;
		todayDate = c.get(Calendar.DAY_OF_MONTH);
		
		
		oldShiJiNames = activity.getResources().getStringArray(cn.ralvitor.calendar.play.R.array.str_old_shiji_array);

		nongLiManager = new CnNongLiManager();
		peacock_mgr =  PeacockManager.getInstance(activity, AppPaths.EXIT_PAGE_DIR);
		View topView = LayoutInflater.from(activity).inflate(cn.ralvitor.calendar.play.R.layout.view_almanac, this);

		scrollView = (ObservableScrollView) topView.findViewById(cn.ralvitor.calendar.play.R.id.scrollView);

		titleGtimeText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.title_gtime);
		titleGtimeText.setOnClickListener(this);
		jinButton = (ETIconButtonTextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.btn_jin);
		jinButton.setOnClickListener(this);
		nextDateButton = (ImageView) topView.findViewById(cn.ralvitor.calendar.play.R.id.img_next_date);
		preDateButton = (ImageView) topView.findViewById(cn.ralvitor.calendar.play.R.id.img_pre_date);
		dateText = (ETAlmanacTextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tv_date);
		dateText.setOnClickListener(this);
		yearText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tv_year);
		weekText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tv_week);
		monthText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tv_month);
		dayText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tv_day);
		LinearLayout contentLayout = (LinearLayout) topView.findViewById(cn.ralvitor.calendar.play.R.id.rl_almanac_info);
		contentLayout.setOnClickListener(this);
		gvBottomAd = (GridViewInScrollView) topView.findViewById(cn.ralvitor.calendar.play.R.id.gv_bottom_ad);
		yiText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_yi);
		jiText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_ji);
		compassLayout = (LinearLayout) topView.findViewById(cn.ralvitor.calendar.play.R.id.layout_compass);
		fuDirectionText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tv_dirct_fu);
		caiDirectionText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tv_dirct_cai);
		shengDirectionText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tv_dirct_sheng);
		xiDirectionText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tv_dirct_xi);
		taiShenText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_taishen);
		chongShaText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_chongsha);
		xingXiuText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_xingxiu);
		jiShenText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_jishen);
		wuXingText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_wuxing);
		xiongShenText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_xiongshen);
		zhiShenText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_zhishen);
		shieShenText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_shieshen);
		pengZuText = (TextView) topView.findViewById(cn.ralvitor.calendar.play.R.id.tx_pengzu);
		// These lookups go through this view rather than topView; the layout is inflated into this
		// view, so both search the same tree. Indices are fixed by position, not by layout order,
		// and each section's index plus one becomes the jumpToItem extra in onClick.
		sectionLayouts[2] = (LinearLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_wuxing);
		sectionColors[2] = -11208;
		sectionLayouts[0] = (LinearLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_chongsha);
		sectionColors[0] = -11205;
		sectionLayouts[1] = (LinearLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_zhishen);
		sectionColors[1] = -11210;
		sectionLayouts[7] = (LinearLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_shieshen);
		sectionColors[7] = -11212;
		sectionLayouts[6] = (LinearLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_pengzu);
		sectionColors[6] = -11211;
		sectionLayouts[8] = (LinearLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_xingxiu);
		sectionColors[8] = -11206;
		sectionLayouts[5] = (LinearLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_taishen);
		sectionColors[5] = -11204;
		sectionLayouts[3] = (LinearLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_jishen);
		sectionColors[3] = -11207;
		sectionLayouts[4] = (LinearLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_xiongshen);
		sectionColors[4] = -11209;
		// All nine slots must be filled above, otherwise this loop would fail on a null entry.
		for (int i = 0; i < sectionLayouts.length; i++) {
			sectionLayouts[i].setOnClickListener(this);
		}
		
		ivAlmanacLine = (ImageView) topView.findViewById(cn.ralvitor.calendar.play.R.id.iv_almanac_line);
		ivGvAdLine = (ImageView) topView.findViewById(cn.ralvitor.calendar.play.R.id.iv_gv_ad_line);
		appsBanner = (ETBannerView) topView.findViewById(cn.ralvitor.calendar.play.R.id.apps_banner);
		fourAdsLayout = (LinearLayout) topView.findViewById(cn.ralvitor.calendar.play.R.id.ll_almacac_four_ads);
		threeAdsLayout = (LinearLayout) topView.findViewById(cn.ralvitor.calendar.play.R.id.ll_almacac_three_ads);
		ad_ll = (ETADLayout) topView.findViewById(cn.ralvitor.calendar.play.R.id.banner_ea_ad);
		appsIndicator = (LinearLayout) topView.findViewById(cn.ralvitor.calendar.play.R.id.apps_indicator);

		timeJixiongLayout = (LinearLayout) topView.findViewById(cn.ralvitor.calendar.play.R.id.ll_time_jixiong);
		jiriSearchLayout = (LinearLayout) topView.findViewById(cn.ralvitor.calendar.play.R.id.ll_jiri_search);
		timeJixiongLayout.setOnClickListener(this);
		jiriSearchLayout.setOnClickListener(this);
		hourLayouts = new View[12];
		hourLayouts[0] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout0);
		hourLayouts[1] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout1);
		hourLayouts[2] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout2);
		hourLayouts[3] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout3);
		hourLayouts[4] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout4);
		hourLayouts[5] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout5);
		hourLayouts[6] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout6);
		hourLayouts[7] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout7);
		hourLayouts[8] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout8);
		hourLayouts[9] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout9);
		hourLayouts[10] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout10);
		hourLayouts[11] = topView.findViewById(cn.ralvitor.calendar.play.R.id.layout11);
		fanyiLayout = (LinearLayout) topView.findViewById(cn.ralvitor.calendar.play.R.id.ll_almanac_fanyi);
		fanyiLayout.setOnClickListener(this);
		nextDateButton.setOnClickListener(this);
		preDateButton.setOnClickListener(this);

		compassLayout.setOnClickListener(this);
		scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged2(View view, int i, int i1, int i2, int i3) {
			}

			@Override
			public void onScrollStateChanged(boolean visible, int scrollHeight) {
				// Re-checks ad exposure whenever scrolling changes state, since scrolling moves
				// the ad areas in and out of the visible band.
				updateLayoutSizes();
			}
		});

		appsBanner.setIndicatorListener(new ETBannerView.BannerIndicatorListener() {
			@Override
			public void onPageSelected(int position) {
				// Only acts for a page inside the current ad list. The dots are recoloured so just
				// the selected one uses the highlighted drawable; if a dot is missing, as with a
				// single ad where no dots were added, it returns before updateBannerAd.
				if(adData != null && position < adData.items.size()){
					for(int i = 0 ; i < adData.items.size(); i++){
						ImageView point = (ImageView) appsIndicator.getChildAt(i);

						if(point == null){
							return;
						}
						if (i == position) {
							point.setImageResource(cn.ralvitor.calendar.play.R.drawable.banner_point_g_sel);
						} else {
							point.setImageResource(cn.ralvitor.calendar.play.R.drawable.banner_point_g_bg);
						}
					}
					updateBannerAd();
				}
			}

			@Override
			public void onItemClick(int index) {
				// Opens the ad behind the tapped banner page, guarded against an index past the
				// end of the list.
				if(adData != null && index < adData.items.size()){
					ad_ll.openAd(adData.items.get(index));
				}
			}

		});

	}

	/**
	 * Entry point for showing a day. The order matters only in that each step reads the current
	 * fields set here; the final step drops any pending refresh and posts a new one 300 ms later,
	 * so several rapid date changes end in a single exposure check.
	 */
	public void loadDate(int iYear, int iMonth, int iDate) {
		currentYear = iYear;
		currentMonth = iMonth;
		currentDate = iDate;
		updateTitleDate();
		updateLunarInfo();
		updateOldTimeLayouts();
		updateDetailInfo();
		scrollToTop();
		if (handler.hasMessages(REFRESH_MESSAGE_WHAT)) {
			handler.removeMessages(REFRESH_MESSAGE_WHAT);
		}
		handler.sendEmptyMessageDelayed(REFRESH_MESSAGE_WHAT, 300);
	}

	/**
	 * Zero-pads month and day to two digits: month 3 gives "03", day 12 stays "12". The
	 * jump-to-today button is hidden only when all three parts equal today.
	 */
	private void updateTitleDate() {
		String tMon;
		String tDate;
		if ((currentMonth) < 10) {
			tMon = "0" + (currentMonth);
		} else {
			tMon = "" + (currentMonth);
		}
		if (currentDate < 10) {
			tDate = "0" + currentDate;
		} else {
			tDate = "" + currentDate;
		}
		titleGtimeText.setText(currentYear + "年" + tMon + "月" + tDate + "日");
		if (todayYear == currentYear && todayMonth == currentMonth && todayDate == currentDate) {
			jinButton.setVisibility(View.GONE);
		} else {
			jinButton.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Fills the twelve slots from calDayTimeCyclical; element [1] of each entry decides the label,
	 * 1 meaning 吉 and anything else 凶. With fewer than 12 entries the whole section is hidden
	 * instead.
	 */
	private void updateOldTimeLayouts() {
		ArrayList<int[]> hourDatas = nongLiManager.calDayTimeCyclical(currentYear, currentMonth, currentDate);
		if (hourDatas.size() < 12) {
			timeJixiongLayout.setVisibility(View.GONE);
			return;
		} else {
			timeJixiongLayout.setVisibility(View.VISIBLE);
			// Slot index for the current clock hour; used only when the shown day is today, where
			// that one slot gets the highlight colour and the rest the grey one.
			int index = getCurrentOldTimeIndex();
			for (int i = 0; i < 12; i++) {

				View innerView = hourLayouts[i];
				TextView t0 = (TextView) innerView.findViewById(cn.ralvitor.calendar.play.R.id.tv_top);
				TextView t1 = (TextView) innerView.findViewById(cn.ralvitor.calendar.play.R.id.tv_bottom);
				View line =  (View) innerView.findViewById(cn.ralvitor.calendar.play.R.id.line);	
				
				// Every slot is recoloured on each load, so a highlight left from viewing today is
				// cleared when another day is shown.
				if (currentYear == todayYear && currentMonth == todayMonth && currentDate == todayDate) {
					if (index == i) {
						t0.setTextColor(activity.getResources().getColor(cn.ralvitor.calendar.play.R.color.color_e1903d));
						t1.setTextColor(activity.getResources().getColor(cn.ralvitor.calendar.play.R.color.color_e1903d));
						line.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.calendar.play.R.color.color_e1903d));
					} else {
						t0.setTextColor(activity.getResources().getColor(cn.ralvitor.calendar.play.R.color.color_999999));
						t1.setTextColor(activity.getResources().getColor(cn.ralvitor.calendar.play.R.color.color_999999));
						line.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.calendar.play.R.color.color_999999));
					}
				} else {
					t0.setTextColor(activity.getResources().getColor(cn.ralvitor.calendar.play.R.color.color_999999));
					t1.setTextColor(activity.getResources().getColor(cn.ralvitor.calendar.play.R.color.color_999999));
					line.setBackgroundColor(activity.getResources().getColor(cn.ralvitor.calendar.play.R.color.color_999999));
				}

				t0.setText(oldShiJiNames[i]);
				String status = hourDatas.get(i)[1] == 1 ? "吉" : "凶";				
				t1.setText(status);
				
			}
		
			
		}
	}

	/**
	 * Reads four ad lists from PeacockManager under fixed keys and shows or hides each ad area.
	 * Any shown area sets isShowAd, which decides the divider line, and a refresh is posted at the
	 * end so exposure is checked once the areas are laid out.
	 */
	private void getAdFromNet() {		
		boolean isShowAd = false;
		
		// 获取appsbanner数据
		adData = ActionList.parseList(peacock_mgr.getCommonADJSONData(activity,31, "almanac_banner"), CalendarPreferences.getInstance(activity));
		
		// A parsed list with no items hides the banner container the same way as a missing list.
		if (adData != null) {
			String[] datas = null;
			int size = adData.items.size();
			if (size > 0) {
				datas = new String[size];
				for (int i=0; i < adData.items.size(); i++) {
					datas[i] = adData.items.get(i).banner;
				}
			} else {
				ad_ll.setVisibility(GONE);
				isShowAd = false;
			}

			if (datas != null) {
				isShowAd = true;
				ad_ll.setVisibility(VISIBLE);
				appsBanner.setADContent(datas);
				appsBanner.setScrollParents(scrollView, null);
				appsBanner.setADLongTime(5000);

				// Banner width is the screen width minus 32dp, with height in a 686:260 ratio. For
				// a 1080px screen where 32dp is 64px, width is 1016 and height is 1016 * 260 / 686
				// = 385 after integer division.
				int width = AppPaths.screenWidth - UiUtils.dipToPx(activity, 32);
				int height = width * 260 / 686;

				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(width, height);
				appsBanner.setLayoutParams(ll);

				// Dots are rebuilt from scratch and only added for two or more ads, each 8dp
				// square with a 4dp left gap; the first starts selected to match the banner's
				// first page.
				appsIndicator.removeAllViews();
				if (size > 1) {
					LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(UiUtils.dipToPx(activity, 8),
							UiUtils.dipToPx(activity, 8));
					vl.leftMargin = UiUtils.dipToPx(activity, 4);

					for (int i = 0; i < size; i++) {
						ImageView point = new ImageView(activity);
						if (i == 0) {
							point.setImageResource(cn.ralvitor.calendar.play.R.drawable.banner_point_g_sel);
						} else {
							point.setImageResource(cn.ralvitor.calendar.play.R.drawable.banner_point_g_bg);
						}
						point.setLayoutParams(vl);
						appsIndicator.addView(point);
					}
				}
			}
		} else {
			ad_ll.setVisibility(GONE);
			isShowAd = false;
		}
		
		
		// 设置four ads					
		fourAdsLayout.removeAllViews();		
		final ActionList indexList = ActionList.parseList(peacock_mgr.getCommonADJSONData(activity,31, "almanac_icon_list"), CalendarPreferences.getInstance(activity));
		// This area is shown only when the list has exactly four items; any other count hides it.
		if(indexList != null && indexList.items != null && indexList.items.size() == 4){
			isShowAd = true;
			AlmanacFourPicView fourAdsView = new AlmanacFourPicView(activity);					
			fourAdsView.bind(indexList);
			fourAdsLayout.addView(fourAdsView.getRootView());
			fourAdsLayout.setVisibility(View.VISIBLE);
		}else{
			fourAdsLayout.setVisibility(View.GONE);
		}
		
				
		// 设置底部三个ads		
		threeAdsLayout.removeAllViews();		
		final ActionList indexList2 = ActionList.parseList(peacock_mgr.getCommonADJSONData(activity,31, "almanac_icon_list3"), CalendarPreferences.getInstance(activity));
		// Likewise shown only for exactly three items.
		if(indexList2 != null && indexList2.items != null && indexList2.items.size() == 3){
			isShowAd = true;
			AlmanacThreePicView threeAdsView = new AlmanacThreePicView(activity);
			threeAdsView.bind(indexList2);
			threeAdsLayout.addView(threeAdsView.getRootView());
			threeAdsLayout.setVisibility(View.VISIBLE);
		}else{
			threeAdsLayout.setVisibility(View.GONE);
		}
		
		
		int icon_id = cn.ralvitor.calendar.play.R.drawable.ic_alman_zeri;
		ArrayList<AlmanacAdItem> list = new ArrayList<AlmanacAdItem>();
		AlmanacAdapter mAdapter = new AlmanacAdapter(activity, 1);
		// 获取底部数据list
		ActionList actionList2 = ActionList.parseList(peacock_mgr.getCommonADJSONData(activity,31, "almanac_icon"), CalendarPreferences.getInstance(activity));
		
		// Every item of the bottom list becomes a grid cell with its title and icon URL, plus a
		// fixed fallback drawable id; an empty or missing list hides the grid and its divider.
		if (actionList2 != null) {
			for(int i=0; i< actionList2.items.size(); i++){
				AdDex24Bean b = actionList2.items.get(i);
				list.add(new AlmanacAdItem(b.title, b.iconUrl, b, icon_id));
			}
		}

		if (list.size() > 0) {
			isShowAd = true;
			mAdapter.setItems(list);
			gvBottomAd.setVisibility(View.VISIBLE);
			ivGvAdLine.setVisibility(View.VISIBLE);
			gvBottomAd.setAdapter(mAdapter);
		} else {
			ivGvAdLine.setVisibility(View.GONE);
			gvBottomAd.setVisibility(View.GONE);
		}
					
		if(isShowAd){
			ivAlmanacLine.setVisibility(View.VISIBLE);
		}else{
			ivAlmanacLine.setVisibility(View.GONE);
		}
		
		if (handler.hasMessages(REFRESH_MESSAGE_WHAT)) {
			handler.removeMessages(REFRESH_MESSAGE_WHAT);
		}
		handler.sendEmptyMessageDelayed(REFRESH_MESSAGE_WHAT, 300);		
	}

	/**
	 * Converts the Gregorian date through calGongliToNongli. Indices used: [0] for the zodiac
	 * animal, [1] and [2] as the 1-based lunar month and day, [3], [4] and [5] as cyclical year,
	 * month and day, and [6] equal to 1 to add a leading mark. The month and day index fixed
	 * tables after subtracting 1, so they must be at least 1.
	 */
	private void updateLunarInfo() {
		Calendar ca = Calendar.getInstance();
	    ca.set(currentYear, currentMonth - 1, currentDate);
	    String weekdayZhou = getWeekdayName(currentYear, currentMonth, currentDate);
		weekText.setText(weekdayZhou);
		long[] time = nongLiManager.calGongliToNongli(currentYear, currentMonth, currentDate);
		String animals = nongLiManager.AnimalsYear((int) time[0]);
		String yearPart = nongLiManager.cyclicalm((int) time[3]) + animals + "年";

		lunarDateText = CnNongLiManager.lunarMonth[(int) time[1] - 1] + CnNongLiManager.lunarDate[(int) time[2] - 1];
		String rankMark = time[6] == 1 ? "\ue699" : "";
		String datePart = rankMark;
		datePart += AlmanacIcons.glyphPairs[(int) time[1] - 1] +
				AlmanacIcons.glyphCombos[(int) time[2] - 1];
		
		yearText.setText(yearPart);
		monthText.setText(nongLiManager.cyclicalm((int) time[4]) + "月");
		dayText.setText(nongLiManager.cyclicalm((int) time[5]) + "日");

		dateText.setText(datePart);

	}

	/**
	 * Looks the day up by its cyclical month and day indices (timel[4], timel[5]), fills
	 * almanacInfo from the database and the provider, then formats each section. A blank yi or ji,
	 * after trimming, shows the zanwu string instead.
	 */
	public void updateDetailInfo() {
		long[] timel = nongLiManager.calGongliToNongli(currentYear, currentMonth, currentDate);
		HuangliDatabase data = HuangliDatabase.getInstance(activity);
		almanacInfo = data.getHuangliInfo((int) timel[4], (int) timel[5],activity);
		yiText.setText(!TextUtils.isEmpty(almanacInfo.yi.trim()) ? almanacInfo.yi : activity.getString(cn.ralvitor.calendar.play.R.string.zanwu));
		jiText.setText(!TextUtils.isEmpty(almanacInfo.ji.trim()) ? almanacInfo.ji : activity.getString(cn.ralvitor.calendar.play.R.string.zanwu));

		String san = almanacData.getClash((int) timel[5]);
		almanacInfo.clash = san;

		// Only the first space-separated word of the five-elements text is kept, and newlines are
		// removed from the Peng Zu text before it is split below.
		almanacInfo.fiveElements = almanacData.getFiveElements((int) timel[4], (int) timel[5]).split(" ")[0];
		almanacInfo.pengzuBaiji = almanacData.getPengZuBaiJi((int) timel[5]).replace("\n", "");
		almanacInfo.dailyAuspicious = almanacData.getDailyAuspicious((int) timel[5]);
		almanacInfo.starLuck = almanacData.getStarLuck((int) timel[5]);
		almanacInfo.directionOfGod = almanacData.getDirectionOfGod((int) timel[5]);

		almanacInfo.solarTerm = almanacData.getSolarTerm((int) timel[4], (int) timel[5]);
		almanacInfo.extra = almanacData.getExtra((int) timel[4], (int) timel[5]);

		// The two strings from getJiXiongInfo are stored in festival and lunarFestival and shown
		// in the ji shen and xiong shen rows.
		String[] jxg = data.getJiXiongInfo((int) timel[4], (int) timel[5]);
		almanacInfo.festival = jxg[0];
		almanacInfo.lunarFestival = jxg[1];

		wuXingText.setText(almanacInfo.fiveElements);
		chongShaText.setText(almanacInfo.clash);
		zhiShenText.setText(almanacInfo.solarTerm);
		shieShenText.setText(almanacInfo.extra);
		xingXiuText.setText(almanacInfo.starLuck);
		pengZuInfo = almanacInfo.pengzuBaiji;
		// The first two space-separated parts go on two lines; with fewer than two parts the text
		// view keeps whatever it showed before.
		String[] m = pengZuInfo.split(" ");
		if(m.length >= 2){
			pengZuText.setText(m[0]+"\n"+m[1]);
		}
		// 吉神宜趋
		String[] jishen = almanacInfo.festival.split(" ");
		// More than two words are wrapped after the second word, and at most four are shown: "A B
		// C D E" becomes "A B" over "C D", and "A B C" becomes "A B" over "C". Two or fewer words
		// are shown unchanged.
		if (jishen.length > 2) {
			if (jishen.length >= 4) {
				jiShenText.setText(jishen[0] + " " + jishen[1] + "\n" + jishen[2] + " " + jishen[3]);
			} else {
				jiShenText.setText(jishen[0] + " " + jishen[1] + "\n" + jishen[2]);
			}
		} else {
			jiShenText.setText(almanacInfo.festival);
		}
		// 凶神宜忌
		String[] xiongshen = almanacInfo.lunarFestival.split(" ");
		if (xiongshen.length > 2) {
			if (xiongshen.length >= 4) {
				xiongShenText.setText(xiongshen[0] + " " + xiongshen[1] + "\n" + xiongshen[2] + " " + xiongshen[3]);
			} else {
				xiongShenText.setText(xiongshen[0] + " " + xiongshen[1] + "\n" + xiongshen[2]);
			}
		} else {
			xiongShenText.setText(almanacInfo.lunarFestival);
		}

		// Text of four or more characters is broken after its fourth character; an empty value
		// leaves the previous text in place.
		if (!TextUtils.isEmpty(almanacInfo.dailyAuspicious)) {
			if (almanacInfo.dailyAuspicious.length() >= 4) {
				taiShenText.setText(almanacInfo.dailyAuspicious.substring(0, 4)+"\n"+almanacInfo.dailyAuspicious.substring(4, almanacInfo.dailyAuspicious.length()));
			} else {
				taiShenText.setText(almanacInfo.dailyAuspicious);
			}
		}
		zhuShenNames = almanacInfo.directionOfGod.split("&");
		// Each chosen entry is split on the dash and its second part shown. Entries 0, 2, 6 and 1
		// feed the cai, fu, sheng and xi texts. If any entry has no dash the index access throws,
		// and the fallback shows all four entries whole; entries past the end come back as empty
		// strings.
		try {
			caiDirectionText.setText((getZhuShenName(0)).split("—")[1]);
			fuDirectionText.setText(getZhuShenName(2).split("—")[1]);
			shengDirectionText.setText((getZhuShenName(6)).split("—")[1]);
			xiDirectionText.setText((getZhuShenName(1)).split("—")[1]);
		}catch(Exception e){
			e.printStackTrace();			
			caiDirectionText.setText(getZhuShenName(0));
			fuDirectionText.setText(getZhuShenName(2));
			shengDirectionText.setText(getZhuShenName(6));
			xiDirectionText.setText(getZhuShenName(1));
		}

	}

	@Override
	public void onClick(View v) {
		// The nine section layouts are checked before the switch because they share no case there;
		// each opens the detail screen scrolled to item i + 1 and logs its own event value.
		for (int i = 0; i < sectionLayouts.length; i++) {
			if (v == sectionLayouts[i]) {
				Intent it = new Intent(activity, AlmanacModernChineseActivity.class);				
				it.putExtra("year", currentYear);
				it.putExtra("month", currentMonth);
				it.putExtra("date", currentDate);
				it.putExtra("jumpToItem", i + 1);
				activity.startActivity(it);
				PeacockEventLogger.logEvent("click", sectionColors[i], 4, 0, "", "");
				return;
			}
		}
		switch (v.getId()) {
			case cn.ralvitor.calendar.play.R.id.tv_date:
			case cn.ralvitor.calendar.play.R.id.title_gtime:
				PeacockEventLogger.logEvent("click", -101, 4, 0, "", "");
				// A second tap while the picker is open does nothing, so only one picker exists at
				// a time.
				if(wheelDialog != null && wheelDialog.isShowing()){
					break;
				}
				wheelDialog = new TimeWheelDialog(activity, true, currentYear, currentMonth, currentDate, 0);
				wheelDialog.setPositiveButton(getResources().getString(cn.ralvitor.calendar.play.R.string.btn_ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						wheelDialog.cancel();
						// A Gregorian pick is used as is; a lunar pick is converted with
						// nongliToGongli, passing whether the leap month was chosen, and the
						// result's first three elements become the new date.
						if (wheelDialog.isSolar) {
							currentYear = wheelDialog.year;
							currentMonth = wheelDialog.month;
							currentDate = wheelDialog.day;
						} else {
							CnNongLiManager cnl = new CnNongLiManager();
							long[] date = cnl.nongliToGongli(wheelDialog.year, wheelDialog.month, wheelDialog.day,
									wheelDialog.leapMonth == 1);
							currentYear = (int) date[0];
							currentMonth = (int) date[1];
							currentDate = (int) date[2];
						}
						loadDate(currentYear, currentMonth, currentDate);

					}
				});
				// Jumps back to today the same way as the jump-to-today button and hides that
				// button explicitly as well.
				wheelDialog.setNeutralButton(getResources().getString(cn.ralvitor.calendar.play.R.string.back2today), new OnClickListener() {
					@Override
					public void onClick(View v) {
						wheelDialog.cancel();
						PeacockEventLogger.logEvent("click", -102, 4, 0, "", "");
						currentYear = todayYear;
						currentMonth = todayMonth;
						currentDate = todayDate;
						loadDate(currentYear, currentMonth, currentDate);
						jinButton.setVisibility(View.GONE);
					}
				});
			
				wheelDialog.show();
				break;
			case cn.ralvitor.calendar.play.R.id.btn_jin:
				currentYear = todayYear;
				currentMonth = todayMonth;
				currentDate = todayDate;
				jinButton.setVisibility(View.GONE);
				// The fields and button are updated at once; loadDate itself runs on the UI thread
				// through runOnUiThread, once the posted runnable is processed.
				new Thread(new Runnable() {
					@Override
					public void run() {						
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadDate(currentYear, currentMonth, currentDate);
							}
						});
					}
				}).start();	
				PeacockEventLogger.logEvent("click", -1203, 4, 0, "", "");
				break;
			case cn.ralvitor.calendar.play.R.id.img_pre_date:
				goToPreDate(currentYear, currentMonth, currentDate);
				PeacockEventLogger.logEvent("click", -111, 4, 0, "", "");
				break;
			case cn.ralvitor.calendar.play.R.id.img_next_date:
				goToNextDate(currentYear, currentMonth, currentDate);
				PeacockEventLogger.logEvent("click", -112, 4, 0, "", "");
				break;
			case cn.ralvitor.calendar.play.R.id.rl_almanac_info:	
				PeacockEventLogger.logEvent("click", -11201, 4, 0, "", "");
				Intent intent = new Intent(activity, AlmanacModernChineseActivity.class);
				intent.putExtra("year", currentYear);
				intent.putExtra("month", currentMonth);
				intent.putExtra("date", currentDate);
				activity.startActivity(intent);
				break;
			case cn.ralvitor.calendar.play.R.id.ll_jiri_search:
				PeacockEventLogger.logEvent("click", -11202, 4, 0, "", "");
				activity.startActivity(new Intent(activity, QueryYiJiActivity.class));
				break;
			case cn.ralvitor.calendar.play.R.id.layout_compass:
				PeacockEventLogger.logEvent("click", -11203, 4, 0, "", "");
				Intent compass = new Intent(activity, CompassActivity.class);
				// The compass screen receives the split direction strings from the last
				// updateDetailInfo along with the date.
				compass.putExtra("zhushen", zhuShenNames);
				compass.putExtra("year", currentYear);
				compass.putExtra("month", currentMonth);
				compass.putExtra("date", currentDate);
				activity.startActivity(compass);
				break;
			case cn.ralvitor.calendar.play.R.id.ll_time_jixiong:
				PeacockEventLogger.logEvent("click", -11213, 4, 0, "", "");
				Intent time_jixiong = new Intent(activity, TimeJiXiongActivity.class);
				time_jixiong.putExtra("year", currentYear);
				time_jixiong.putExtra("month", currentMonth);
				time_jixiong.putExtra("date", currentDate);
				activity.startActivity(time_jixiong);
				break;
			case cn.ralvitor.calendar.play.R.id.ll_almanac_fanyi:
				PeacockEventLogger.logEvent("click", -11214, 4, 0, "", "");
				Intent it = new Intent(activity, AlmanacModernChineseActivity.class);				
				it.putExtra("year", currentYear);
				it.putExtra("month", currentMonth);
				it.putExtra("date", currentDate);				
				activity.startActivity(it);
				break;
		}
	}

	/**
	 * Returns an empty string for an index past the end. zhuShenNames is null until
	 * updateDetailInfo has run, so calling this earlier throws.
	 */
	public String getZhuShenName(int i) {
		return (i < zhuShenNames.length ? zhuShenNames[i] : "");
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to positions 0 to 6 of the
	 * zhouY string array; a year of 0 gives an empty string.
	 */
	private String getWeekdayName(int year, int month, int date){
		Calendar ca = Calendar.getInstance();
		String weekdayZhou = "";

		if (year == 0) {
			
		} else {

			// Month is converted to Calendar's 0-based form; the time is set to 10:00.
			ca.set(year, month - 1, date, 10, 0);
			int week = ca.get(Calendar.DAY_OF_WEEK);
			
			String[] weekType = ApplicationManager.appContext.getResources().getStringArray(
					cn.ralvitor.calendar.play.R.array.zhouY);

			if (week == 1) {
				weekdayZhou = weekType[0];
			} else {
				if (week == 2) {
					weekdayZhou = weekType[1];
				} else {
					if (week == 3) {
						weekdayZhou = weekType[2];
					} else {
						if (week == 4) {
							weekdayZhou = weekType[3];
						} else {
							if (week == 5) {
								weekdayZhou = weekType[4];
							} else {
								if (week == 6) {
									weekdayZhou = weekType[5];
								} else {
									if (week == 7) {
										weekdayZhou = weekType[6];
									}
								}
							}
						}
					}
				}
			}
		}
		return weekdayZhou;
	}

	@Override
	public void handlerMessage(Message msg) {
		// Only the refresh code is handled; any other message is ignored.
		if (msg.what == REFRESH_MESSAGE_WHAT) {
			updateLayoutSizes();
		}
	}

	/**
	 * Peng Zu text of the loaded day, copied from almanacInfo in updateDetailInfo.
	 */
	private String pengZuInfo = "";

	/**
	 * Creates a new share dialog each call with the text from getShareContent. The web link
	 * carries the date as year plus two-digit month and day; the mini-program page path carries
	 * the plain, unpadded values.
	 */
	public void share() {
		shareHelper = new ShareDialog(activity);
		shareHelper.setShareEventParams("share", -103, 4);
		String desc = activity.getString(cn.ralvitor.calendar.play.R.string.Life_HuangLi_share_desc);
		shareHelper.shareWithType(getShareContent(), desc, cn.ralvitor.calendar.play.R.drawable.share_almanac, "http://share.calendar.example/wnl/index.html?d="+currentYear+UiUtils.formatTwoDigits(currentMonth)+UiUtils.formatTwoDigits(currentDate));
		shareHelper.setShareDescription(getShareContent());
		//微信小程序
		shareHelper.setShareFlag(true);
		String title = "pages/huangli/huangli?year="+currentYear+"&month="+currentMonth+"&date="+currentDate;
		shareHelper.setShareTitle(title);
		shareHelper.setShareIndex(cn.ralvitor.calendar.play.R.drawable.almanac_share_wx_mini);
		shareHelper.show();
	}

	/**
	 * Builds the shared text from the fields and text views filled by loadDate: the Gregorian date
	 * and lunar text, the cyclical year, month and day, the yi and ji lines, and a closing
	 * signature. It is only meaningful after a day has been loaded.
	 */
	private String getShareContent() {
		StringBuffer sb = new StringBuffer();

		sb.append(currentYear + "年" + currentMonth + "月" + currentDate + "日").append(" ").append(lunarDateText)
				.append("\n");
		sb.append(yearText.getText()).append(monthText.getText()).append(dayText.getText());
		sb.append("\n" + activity.getString(cn.ralvitor.calendar.play.R.string.about0) + "：").append(yiText.getText());
		sb.append("\n" + activity.getString(cn.ralvitor.calendar.play.R.string.about1) + "：").append(jiText.getText());
		sb.append("\n").append("\n@示例日历");
		return sb.toString();
	}

	/**
	 * Only acts if share has created a dialog at least once.
	 */
	public void releaseShare() {
		if (shareHelper != null) {
			shareHelper.dismissProgress();
		}
	}

	/**
	 * Reports exposure for the four-ad area and the bottom grid against a band from below the
	 * status bar plus 48dp down to the screen height, then does the same for the current banner
	 * ad.
	 */
	private void updateLayoutSizes() {
		int height1 = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity,48);
		int height2 = AppPaths.screenHeight;
		ExposureUtils.reportExposure(fourAdsLayout,height1,height2);
		ExposureUtils.reportExposure(gvBottomAd,height1,height2);
		updateBannerAd();
	}
	
	private void updateBannerAd() {
		try {
			if(adData != null){
				int height1 = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity,48);
				int height2 = AppPaths.screenHeight;
				int position = appsBanner.getmCurrentScreen();
				AdDex24Bean adObj = adData.items.get(position);
				ad_ll.setAdParams(adObj.id,4,adObj.isAnchor);
				ad_ll.setTongjiInfo("",   1, 0);
				ad_ll.setAdPosition("", "-1.2.2."+(position+1), "");
				ad_ll.checkAndTrackView(height1, height2);
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Maps the clock hour to one of twelve two-hour slots starting at 1:00: hours 1 and 2 give 1,
	 * 3 and 4 give 2, and 21 and 22 give 11. Hours 23 and 0 reach the final else and give 0.
	 */
	private int getCurrentOldTimeIndex() {
		int time = 0;
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (hour >= 23 && hour < 1) {
			time = 0;
		} else if (hour >= 1 && hour < 3) {
			time = 1;
		} else if (hour >= 3 && hour < 5) {
			time = 2;
		} else if (hour >= 5 && hour < 7) {
			time = 3;
		} else if (hour >= 7 && hour < 9) {
			time = 4;
		} else if (hour >= 9 && hour < 11) {
			time = 5;
		} else if (hour >= 11 && hour < 13) {
			time = 6;
		} else if (hour >= 13 && hour < 15) {
			time = 7;
		} else if (hour >= 15 && hour < 17) {
			time = 8;
		} else if (hour >= 17 && hour < 19) {
			time = 9;
		} else if (hour >= 19 && hour < 21) {
			time = 10;
		} else if (hour >= 21 && hour < 23) {
			time = 11;
		} else {
			time = 0;
		}
		return time;
	}

	/**
	 * Called on every load so each newly shown day starts at the top of the page.
	 */
	private void scrollToTop() {
		scrollView.scrollTo(0, 0);
	}

	// 昨天
	private void goToPreDate(int iyear, int imonth, int iday) {
		// Calendar rolls the day back across month and year ends. A result in the year before
		// MIN_YEAR has its year swapped to MAX_YEAR while month and day stay as computed, so
		// stepping back from 1 January of MIN_YEAR lands on 31 December of MAX_YEAR.
		Calendar c = Calendar.getInstance();
		c.set(iyear, imonth - 1, iday);
		c.add(Calendar.DAY_OF_MONTH, -1);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DAY_OF_MONTH);
		if (year == UiUtils.MIN_YEAR - 1) {
			year = UiUtils.MAX_YEAR;
		}

		loadDate(year, month, date);
	}

	/**
	 * The mirror of goToPreDate: stepping past 31 December of MAX_YEAR gives 1 January of MAX_YEAR
	 * + 1, whose year is replaced by MIN_YEAR.
	 */
	private void goToNextDate(int iyear, int imonth, int iday) {
		Calendar c = Calendar.getInstance();
		c.set(iyear, imonth - 1, iday);
		c.add(Calendar.DAY_OF_MONTH, 1);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DAY_OF_MONTH);
		if (year == UiUtils.MAX_YEAR + 1) {
			year = UiUtils.MIN_YEAR;
		}

		loadDate(year, month, date);
	}
}
