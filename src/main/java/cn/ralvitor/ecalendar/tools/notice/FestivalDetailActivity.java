/*
 * Shows the detail screen for one saved date entry: it loads the entry by the dataId extra, works
 * out the entry's next occurrence in both the gongli and nongli systems, and fills a zoomable
 * header and a content list with the countdown, dates, age, zodiac, relation, reminder and remark.
 * onCreate must set things up in a fixed order: intent extras, then strings and managers, then
 * views, then the entry load in setupGesture, then refreshViews. refreshViews rebuilds every
 * derived text from festivalItem, useGongli and the shared calendar and birthdayCalc fields. The
 * background threads that fetch the picked cover and the ad only post messages to uiHandler.
 * uiHandler makes all view changes and writes a chosen cover into the entry's data JSON and the
 * database. Edit, delete, pin and cover actions report back through finishWithResult and
 * RefreshManager.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ListDialog;
import cn.ralvitor.ecalendar.common.MenuPopup;
import cn.ralvitor.ecalendar.common.MyGestureView;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.settings.skin.SkinImageCache;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.astro.AstroActivity;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.notebook.MediaPathResolver;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.tools.notice.request.ShareUrlRequest;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.view.pulltozoomview.PullToZoomScrollViewEx;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.psea.sdk.PeacockManager;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FestivalDetailActivity extends EFragmentActivity
		implements View.OnClickListener, PullToZoomScrollViewEx.ScrollViewListener {
	/**
	 * Entry being shown. EventRecordUtils.loadEventById fills it in place, and every update method
	 * reads it, so it must be loaded before refreshViews runs.
	 */
	private FestivalItemBean festivalItem = new FestivalItemBean();
	private Activity activity;
	private NoticeDialog noticeDialog;
	private ShareDialog shareDialog;
	private RelativeLayout navLayout;
	private TextView titleView, astroView, reminderView;
	private TextView gongliNongliView, timeDetailView, ageView;
	private TextView remainNumView, timeUnitView, timeStatusView;
	private ETIconButtonTextView backButton, editButton, moreButton;
	private TextView dayOfMonthView;
	private CnNongLiManager nongliManager;
	private ViewGroup astroLayout;
	private String[] menuItems;
	private ImageView calendarSwitch, changeCoverView;
	private RelativeLayout contentRoot;
	private View newBadgeView;
	private TextView birthdayView, bornDaysView, remarkView, relationView;
	private TextView bornDaysTipView, birthTipView;
	private String deleteLabel, shareLabel, pinLabel, unpinLabel;
	private CalendarPreferences prefs;
	/**
	 * Category from the sub_catid extra, -1 when absent. The values 1003, 1004 and 1005 each pick
	 * different header art, rows and countdown wording below.
	 */
	private int subCatId;
	/**
	 * Row id from the dataId extra, -10 when missing. setupGesture loads only positive ids, and
	 * onActivityResult skips its reload when the value is -1 through -4.
	 */
	private int dataId;
	private View smsLayout, birthCardLayout;
	private boolean pinToggled;
	private LinearLayout coverLayout;
	private View coverGradient;
	/**
	 * Last ad item delivered by loadUgcAd. A header tap opens it only while hasCover is true.
	 */
	private AdDex24Bean adItem;
	private ListDialog coverMenu;
	/**
	 * Cover image path or URL, where empty means no cover. An empty value makes refreshViews
	 * request an ad and makes pickCover open the picker directly.
	 */
	private String coverUrl = "";
	private LoadingProgressDialog loadingDialog;
	private PeacockManager peacockManager;
	/**
	 * Taken from the isComeRemind extra. It changes the back button look and decides whether the
	 * back key reopens the main screen.
	 */
	private boolean fromRemind = false;
	/**
	 * True only while an ad banner is the header image; during that time a header tap opens the ad
	 * instead of the cover picker.
	 */
	private boolean hasCover = false;
	private ETNetworkImageView coverImageView;
	private ShareUrlRequest shareUrlRequest;
	/**
	 * Filled asynchronously by shareUrlRequest and null until then. While it is null, share and
	 * the birth card tap fall back to sid-based paths.
	 */
	private String shareUrl;
	private ViewGroup birthdayLayout, bornDaysLayout, relationLayout,
			remarkLayout;
	private ImageView genderView;

	private String alreadyPassText, andHaveText, dayUnit;
	/**
	 * lunarDateText holds the first date segment built by updateDateText, whichever system is
	 * shown. buildShareParts uses it for categories other than 1003 and 1004.
	 */
	private String lunarDateText = "", countText = "";
	/**
	 * Which system the dates are displayed in. It starts from the entry's isNormal flag, and the
	 * switch icon flips it without changing the stored entry.
	 */
	private boolean useGongli = true;
	/**
	 * Next occurrence as an instant. updateCalendarDates sets it and updateCountdown reads it, so
	 * the two must run in that order.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Next occurrence in the system other than the stored one, laid out like a RepeatCalc result
	 * with indexes 1 to 3 holding year, month and day. It stays at zeros while syear is 0.
	 */
	private int[] birthdayCalc = new int[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_festival_detail);
		// readIntent must come first: initData copies subCatId from it, and initViews reads
		// fromRemind and subCatId. refreshViews needs both the views and the entry that
		// setupGesture loads.
		readIntent();
		initData();
		initViews();
		setupGesture();
		initShareRequest();
		refreshViews(false);
		scheduleGestureDisable();
		// One second later the back button style is chosen again from the activity stack index.
		// initViews chose it with isMainActivityAlive instead, so the button can change once here.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (fromRemind && appManager.getTopActivityIndex() == 0) {
					Calendar c = Calendar.getInstance();
					int day = c.get(Calendar.DAY_OF_MONTH);
					dayOfMonthView.setVisibility(View.VISIBLE);
					dayOfMonthView.setText(UiUtils.formatTwoDigits(day));
					backButton.setButtonType(13);
				} else {
					dayOfMonthView.setVisibility(View.GONE);
					backButton.setButtonType(2);
				}
			}
		}, 1000L);
		// A share link is requested only for entries with a server sid. The callback stores the
		// link in shareUrl, and a failure leaves shareUrl null.
		if (!TextUtils.isEmpty(festivalItem.sid)) {
			shareUrlRequest.loadShareUrl(festivalItem.sid);
		}
	}

	/**
	 * Builds the request that fills shareUrl. It must exist before onCreate calls loadShareUrl.
	 */
	private void initShareRequest() {
		shareUrlRequest = new ShareUrlRequest(activity);
		shareUrlRequest
				.setCallback(new ShareUrlRequest.ShareUrlCallback() {
					@Override
					public void onSuccess(String url) {
						shareUrl = url;
					}

					@Override
					public void onFailure() {

					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the birth card tap registers with EventBus, so the unregister call is guarded.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Defaults are sub_catid -1, dataId -10, position -1 (sent back only with a delete result) and
	 * isComeRemind false.
	 */
	private void readIntent() {
		Intent i = getIntent();
		subCatId = i.getIntExtra("sub_catid", -1);
		dataId = i.getIntExtra("dataId", -10);
		position = i.getIntExtra("position", -1);
		fromRemind = getIntent().getBooleanExtra("isComeRemind", false);
	}

	private void initData() {
		deleteLabel = getString(R.string.btn_delete);
		shareLabel = getString(R.string.btn_share);
		unpinLabel = getString(R.string.festival_zhiding_cancle);
		pinLabel = getString(R.string.festival_zhiding);
		dayUnit = getResources().getString(R.string.day);
		alreadyPassText = getResources().getString(R.string.alreadypass);
		andHaveText = getResources().getString(R.string.andhave);
		festivalItem.setRemindTime(0L, 6);
		// Set before any row is loaded, so an entry that is never found still carries the intent's
		// category.
		festivalItem.subCatId = subCatId;
		prefs = CalendarPreferences.getInstance(this);
		nongliManager = new CnNongLiManager();
		peacockManager = PeacockManager.getInstance(getApplicationContext(),
				AppPaths.EXIT_PAGE_DIR);
	}

	private void initViews() {
		boolean statusTranslucentEnable = statusBarTranslucent;
		setThemeOnly((ViewGroup) findViewById(R.id.rl_root));
		contentRoot = (RelativeLayout) findViewById(R.id.rl_root2);
		setThemeAttr(contentRoot);
		// A listener that returns false consumes nothing, so touches pass on as if no listener
		// were set.
		contentRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		loadingDialog = new LoadingProgressDialog(activity);
		loadingDialog.setCancelable(true);
		findViewById(R.id.title).setVisibility(View.GONE);
		View contentAreaView = LayoutInflater.from(FestivalDetailActivity.this)
				.inflate(R.layout.activity_festival_detail_content, null);
		remainNumView = (TextView) contentAreaView
				.findViewById(R.id.tv_remain_num);
		timeStatusView = (TextView) contentAreaView
				.findViewById(R.id.tv_time_status);
		timeUnitView = (TextView) contentAreaView
				.findViewById(R.id.tv_time_unit);
		timeDetailView = (TextView) contentAreaView
				.findViewById(R.id.tv_time_detail);

		astroLayout = (ViewGroup) contentAreaView
				.findViewById(R.id.vg_xingzuo);
		astroLayout.setOnClickListener(this);
		astroView = (TextView) contentAreaView.findViewById(R.id.tv_xingzuo);

		reminderView = (TextView) contentAreaView
				.findViewById(R.id.tv_reminder);

		birthdayLayout = (ViewGroup) contentAreaView.findViewById(R.id.vg_birthday);
		birthTipView = (TextView) contentAreaView.findViewById(R.id.tv_birth_tip);
		birthdayView = (TextView) contentAreaView.findViewById(R.id.tv_birthday);

		bornDaysLayout = (ViewGroup) contentAreaView.findViewById(R.id.vg_born_days);
		bornDaysTipView = (TextView) contentAreaView.findViewById(R.id.tv_born_days_tip);
		bornDaysView = (TextView) contentAreaView.findViewById(R.id.tv_born_days);

		relationLayout = (ViewGroup) contentAreaView.findViewById(R.id.vg_relation);
		relationView = (TextView) contentAreaView.findViewById(R.id.tv_relation);

		remarkLayout = (ViewGroup) contentAreaView.findViewById(R.id.vg_remark);
		remarkView = (TextView) contentAreaView.findViewById(R.id.tv_remark);
		gongliNongliView = (TextView) contentAreaView.findViewById(R.id.tv_gongli_nongli);

		PullToZoomScrollViewEx scrollViewEx = (PullToZoomScrollViewEx) findViewById(R.id.sv_content);
		scrollViewEx.setScrollViewListener(this);

		smsLayout = findViewById(R.id.rl_sms);
		smsLayout.setOnClickListener(this);
		birthCardLayout = findViewById(R.id.rl_birth_card);
		birthCardLayout.setOnClickListener(this);
		newBadgeView = findViewById(R.id.view_new);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		dayOfMonthView = (TextView) findViewById(R.id.text_calendar);
		// Opened from a reminder with no main screen alive: the back button gets type 13 and
		// today's day of month is shown. In every other case it gets type 2 and the day text is
		// hidden.
		if (fromRemind && !appManager.isMainActivityAlive()) {
			Calendar c = Calendar.getInstance();
			int day = c.get(Calendar.DAY_OF_MONTH);
			dayOfMonthView.setVisibility(View.VISIBLE);
			dayOfMonthView.setText(UiUtils.formatTwoDigits(day));
			backButton.setButtonType(13);
		} else {
			dayOfMonthView.setVisibility(View.GONE);
			backButton.setButtonType(2);
		}
		editButton = (ETIconButtonTextView) findViewById(R.id.btn_edit);
		moreButton = (ETIconButtonTextView) findViewById(R.id.btn_more);
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		calendarSwitch = (ImageView) contentAreaView.findViewById(R.id.btn_lunar_switch);
		calendarSwitch.setOnClickListener(this);
		// Starting icon for the system switch. refreshViews swaps it to match useGongli.
		calendarSwitch.setImageBitmap(UiUtils.tintBitmap(
				UiUtils.drawableToBitmap(activity.getResources().getDrawable(R.drawable.gongli)),
				AppPaths.COLOR_ACCENT));

		navLayout = (RelativeLayout) findViewById(R.id.rl_nav);
		// With a translucent status bar, the nav bar height becomes the status bar height plus
		// 46dp. For example, a 72px status bar plus 138px (46dp at 3x density) gives 210px.
		if (statusTranslucentEnable) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					AppPaths.screenWidth, UiUtils.getStatusBarHeight(activity)
					+ UiUtils.dipToPx(activity, 46f));
			navLayout.setLayoutParams(lp);
		}

		if (getBackgoundImage() == 1) {
			setThemeOnly(navLayout);
		} else {
			navLayout.setBackgroundColor(AppPaths.COLOR_ACCENT);
		}
		// The nav background starts fully transparent over the header; onScrollChanged raises its
		// alpha as the page scrolls.
		navLayout.getBackground().setAlpha(0);

		View zoomHeaderView = LayoutInflater.from(FestivalDetailActivity.this)
				.inflate(R.layout.activity_festival_detials_header, null);
		titleView = (TextView) zoomHeaderView.findViewById(R.id.tv_festival_title);
		ageView = (TextView) zoomHeaderView.findViewById(R.id.tv_how_old);
		genderView = (ImageView) zoomHeaderView.findViewById(R.id.iv_gender);
		coverImageView = (ETNetworkImageView) zoomHeaderView
				.findViewById(R.id.iv_cover);
		coverLayout = (LinearLayout) zoomHeaderView.findViewById(R.id.ll_cover);
		coverLayout.setOnClickListener(this);
		coverGradient = zoomHeaderView.findViewById(R.id.jianbian_bg);
		changeCoverView = (ImageView) zoomHeaderView.findViewById(R.id.iv_change_cover);
		scrollViewEx.setZoomView(zoomHeaderView);
		scrollViewEx.setParallax(false);
		scrollViewEx.setScrollContentView(contentAreaView);
		// The header is two thirds of the screen width tall, so a 1080px-wide screen gives a 720px
		// header.
		scrollViewEx.setHeaderLayoutParams(new LinearLayout.LayoutParams(
				AppPaths.screenWidth, (int) (AppPaths.screenWidth / 3.0f * 2)));
		applyHeaderStyle(true);
	}

	/**
	 * Sets the placeholder header image by category: 1005 and 1004 have their own, and every other
	 * category gets the default image. When the theme key starts with bg_skin_ and the skin's
	 * avatar background file exists, that file is used instead. With isImage true, the nav texts
	 * also turn white and the countdown number takes the primary colour. The cover reset path
	 * passes false, so only the image changes.
	 */
	private void applyHeaderStyle(boolean isImage) {
		CalendarSettings sharedPreferences = CalendarSettings
				.getInstance(FestivalDetailActivity.this);
		final String themeName = sharedPreferences.getCityKey().toLowerCase();
		int placeImage = R.drawable.bg_details_birthday;
		if (this.subCatId == 1005) {
			placeImage = R.drawable.bg_details_countdown;
		} else if (this.subCatId == 1004) {
			placeImage = R.drawable.bg_details_anniversary;
		}

		if (themeName.startsWith("bg_skin_")) {
			String path = SkinImageCache.getSkinFilePath(activity,
					"skin_img_avatar_bg.jpg");
			if (!TextUtils.isEmpty(path)) {
				coverImageView.loadImageRefresh(path, placeImage);
			} else {
				coverImageView.setImageResource(placeImage);
			}
		} else {
			coverImageView.setImageResource(placeImage);
		}
		if (isImage) {
			backButton.setTextColor(getResources()
					.getColor(R.color.white));
			editButton.setTextColor(getResources()
					.getColor(R.color.white));
			moreButton.setTextColor(getResources()
					.getColor(R.color.white));
			dayOfMonthView.setTextColor(getResources()
					.getColor(R.color.white));
			remainNumView.setTextColor(AppPaths.COLOR_PRIMARY);
		}
	}

	/**
	 * Loads the entry; only positive dataId values are read. If the row was updated within the
	 * last 3 seconds, RefreshManager.notifyChange is called with its lineType. useGongli then
	 * starts in the stored system. Gesture scroll start removes message 0 from uiHandler, and
	 * scroll cancel posts it again.
	 */
	private void setupGesture() {
		if (dataId > 0) {
			EventRecordUtils.loadEventById(activity, festivalItem, dataId);
			if (System.currentTimeMillis() - festivalItem.updateTime < 3000L)
				RefreshManager.getInstance(activity).notifyChange(
						festivalItem.id, festivalItem.lineType,
						festivalItem.lineType, festivalItem.subCatId);
		}
		useGongli = festivalItem.isNormal == 1;
		setMyGestureViewChanged(new MyGestureView.GestureViewListener() {
			@Override
			public void onGestureEvent(MyGestureView.GestureEventType gestureType) {
				if (gestureType == MyGestureView.GestureEventType.VIEWSTARTSCROLL)
					uiHandler.removeMessages(0);
				else if (gestureType == MyGestureView.GestureEventType.VIEWSCROLLCANCEL)
					uiHandler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides a share progress indicator left showing when the screen goes to the background.
		if (shareDialog != null) {
			shareDialog.dismissProgress();
		}
	}

	/**
	 * Position supplied by the caller. finishWithResult returns it only with a delete result.
	 */
	private int position = -1;

	/**
	 * EventBus callback, active only after the birth card tap has registered it. For type 11 it
	 * retries ensureEventTitle. On success it opens the web page by sid and ends the subscription;
	 * on failure it shows a toast and stays subscribed. The loading dialog closes in both cases.
	 */
	@SuppressWarnings("unused")
	public void onEvent(ReminderItem event) {
		if (event.type == 11) {
			if (EventRecordUtils.ensureEventTitle(activity, festivalItem)) {
				Intent i = new Intent(activity, WebViewActivity.class);
				i.putExtra("sid", festivalItem.sid);
				activity.startActivity(i);
				EventBus.getDefault().unregister(this);
			} else {
				UiUtils.showToast((Context) activity, R.string.syn_fail);
			}
			loadingDialog.dismiss();
		}
	}

	/**
	 * updateCalendarDates must run first, because it fills next*, birthdayCalc and calendar, which
	 * the later updates read. updateCountdown and updateDateText also refresh the texts that
	 * sharing uses. Pass noCover true for redraws that should not reload the cover or request an
	 * ad, such as the calendar switch or an edit.
	 */
	private void refreshViews(boolean noCover) {
		updateCalendarDates();
		updateAgeText();
		updateDateText();
		updateBornDays();
		updateAstro();
		updateReminder();
		updateCountdown();
		updateRemark();
		updateLunarText();
		updateRelation();
		updateTitle();
		contentRoot.setVisibility(festivalItem.subCatId == 1003 ? View.VISIBLE
				: View.GONE);
		// The new badge shows only for 1003, and only while skinHelper still flags the bless card
		// as new. Tapping the card clears that flag.
		if (festivalItem.subCatId == 1003
				&& skinHelper.isBlessNew()) {
			newBadgeView.setVisibility(View.VISIBLE);
		} else {
			newBadgeView.setVisibility(View.GONE);
		}

		if (festivalItem.subCatId == 1003) {
			// birthdayCalc is filled only when syear > 0. Without a year the switch is hidden and
			// only the stored system is shown. The icon shows the system currently displayed.
			if (festivalItem.syear > 0) {
				calendarSwitch
						.setImageBitmap(UiUtils
								.tintBitmap(UiUtils
										.drawableToBitmap(activity
												.getResources()
												.getDrawable(
														useGongli ? R.drawable.gongli
																: R.drawable.nongli)),
										AppPaths.COLOR_ACCENT));
				calendarSwitch.setVisibility(View.VISIBLE);
			} else {
				calendarSwitch.setVisibility(View.GONE);
			}
		} else {
			calendarSwitch.setVisibility(View.GONE);
		}
		// When the entry has no cover, an ad may supply the header image instead.
		if (!noCover) {
			loadCover();
			if (TextUtils.isEmpty(coverUrl)) {
				loadUgcAd();
			}
		}
	}

	/**
	 * Reads the cover key from the entry's data JSON. A value starting with http is loaded as is;
	 * any other value must be an existing file. A local path that no longer exists still leaves
	 * coverUrl set, so refreshViews skips the ad request and the placeholder stays. Malformed JSON
	 * is logged and ignored.
	 */
	private void loadCover() {
		if (!TextUtils.isEmpty(festivalItem.data)) {
			try {
				JSONObject jason = new JSONObject(festivalItem.data);
				if (jason.has("cover")
						&& !TextUtils.isEmpty(jason.optString("cover"))) {
					coverUrl = jason.optString("cover");
					if ((coverUrl.startsWith("http")) || (!(coverUrl
							.startsWith("http")) && fileExists(coverUrl))) {
						changeCoverView.setVisibility(View.GONE);
						coverImageView.loadImage(coverUrl,
								R.color.trans);
						coverGradient.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any exception thrown while checking the path counts as a missing file.
	 */
	private boolean fileExists(String filePath) {
		try {
			File file = new File(filePath);
			return file.exists();
		} catch (Exception localException) {
		}
		return false;
	}

	/**
	 * Receives today in both systems: cy/cm/cd in gongli, and ny/nm/nd in nongli with its leap
	 * flag. With isNormal 1 the stored date is gongli, so RepeatCalc writes the next gongli
	 * occurrence into festivalItem.next*. When the year is known, the birth date converted to
	 * nongli also gives the next nongli occurrence in birthdayCalc. Otherwise the two roles swap,
	 * and calc[4] also updates leapMonth. Hour and minute are copied unchanged.
	 */
	private void computeBirthdayDates(int cy, int cm, int cd, int ny, int nm,
			int nd, boolean nIsLeap) {
		if (festivalItem.isNormal == 1) {
			int[] calc = RepeatCalc.calcRepeatDate(true, cy, cm, cd, false,
					festivalItem.syear, festivalItem.smonth,
					festivalItem.sdate, festivalItem.cycle,
					festivalItem.cycleWeek);
			festivalItem.lunarFlag = calc[0];
			festivalItem.nextYear = calc[1];
			festivalItem.nextMonth = calc[2];
			festivalItem.nextDate = calc[3];
			festivalItem.nextHour = festivalItem.shour;
			festivalItem.nextMinute = festivalItem.sminute;

			if (festivalItem.syear > 0) {
				long[] temp = nongliManager.calGongliToNongli(
						festivalItem.syear, festivalItem.smonth,
						festivalItem.sdate);
				int[] calcTmp = RepeatCalc.calcRepeatDate(false, ny, nm, nd,
						nIsLeap, (int) temp[0], (int) temp[1], (int) temp[2],
						festivalItem.cycle, festivalItem.cycleWeek);
				birthdayCalc[0] = calcTmp[0];
				birthdayCalc[1] = calcTmp[1];
				birthdayCalc[2] = calcTmp[2];
				birthdayCalc[3] = calcTmp[3];
			}
		} else {
			int[] calc = RepeatCalc.calcRepeatDate(false, ny, nm, nd, nIsLeap,
					festivalItem.syear, festivalItem.smonth,
					festivalItem.sdate, festivalItem.cycle,
					festivalItem.cycleWeek);
			festivalItem.lunarFlag = calc[0];
			festivalItem.nextYear = calc[1];
			festivalItem.nextMonth = calc[2];
			festivalItem.nextDate = calc[3];
			festivalItem.leapMonth = calc[4];
			festivalItem.nextHour = festivalItem.shour;
			festivalItem.nextMinute = festivalItem.sminute;

			// If RepeatCalc returns a next year of 0, this falls back to today's nongli year so
			// the later conversions get a real year.
			if (festivalItem.nextYear == 0) {
				festivalItem.nextYear = ny;
			}

			if (festivalItem.syear > 0) {
				long[] temp = nongliManager.nongliToGongli(
						festivalItem.syear, festivalItem.smonth,
						festivalItem.sdate, false);
				int[] calcTmp = RepeatCalc.calcRepeatDate(true, cy, cm, cd,
						false, (int) temp[0], (int) temp[1], (int) temp[2],
						festivalItem.cycle, festivalItem.cycleWeek);
				birthdayCalc[0] = calcTmp[0];
				birthdayCalc[1] = calcTmp[1];
				birthdayCalc[2] = calcTmp[2];
				birthdayCalc[3] = calcTmp[3];
			}
		}
	}

	/**
	 * Computes today's nongli date and fills both occurrence sets. It then sets calendar to the
	 * next occurrence in the displayed system, as a gongli instant. Stored and shown gongli use
	 * next*, and stored gongli shown as nongli converts birthdayCalc back. Stored nongli shown as
	 * gongli uses birthdayCalc directly, and stored and shown nongli converts next*.
	 */
	private void updateCalendarDates() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		// Calendar.MONTH is 0-based, while the nongli manager and RepeatCalc use 1-based months.
		// For example, May is 4 here and 5 after the increment.
		month++;
		int day = c.get(Calendar.DATE);
		long[] temp = nongliManager.calGongliToNongli(year, month, day);
		computeBirthdayDates(year, month, day, (int) temp[0], (int) temp[1],
				(int) temp[2], temp[6] == 1L);

		if (festivalItem.isNormal == 1) {
			if (useGongli) {
				// nextMonth - 1 converts back to Calendar's 0-based month; seconds are set to
				// zero.
				calendar.set(festivalItem.nextYear, festivalItem.nextMonth - 1,
						festivalItem.nextDate, festivalItem.nextHour, festivalItem.nextMinute, 0);
			} else {
				long[] l = nongliManager.nongliToGongli(birthdayCalc[1],
						birthdayCalc[2], birthdayCalc[3],
						festivalItem.leapMonth == 1);
				calendar.set((int) l[0], (int) l[1] - 1, (int) l[2],
						festivalItem.nextHour, festivalItem.nextMinute, 0);
			}
		} else {
			if (useGongli) {
				calendar.set(birthdayCalc[1], birthdayCalc[2] - 1,
						birthdayCalc[3], festivalItem.nextHour, festivalItem.nextMinute, 0);
			} else {
				long[] ls = nongliManager.nongliToGongli(festivalItem.nextYear,
						festivalItem.nextMonth, festivalItem.nextDate,
						festivalItem.leapMonth == 1);
				calendar.set((int) ls[0], (int) ls[1] - 1, (int) ls[2],
						festivalItem.nextHour, festivalItem.nextMinute, 0);
			}
		}
	}

	/**
	 * Age is the year of the next occurrence minus the birth year, both in the displayed system.
	 * When display and storage match, next* and syear are used directly: syear 1990 and nextYear
	 * 2025 give 35. Otherwise the birth date is converted and subtracted from birthdayCalc[1]. An
	 * age of 0 or less, or an unknown year, shows only the system label and birth text. 1004 shows
	 * a count only when cycle is 1, and other categories hide the view.
	 */
	private void updateAgeText() {
		String ageStr = "";
		if (subCatId == 1003) { // show age info
			if (festivalItem.syear > 0) {
				int age;
				// True when the displayed system is the stored one.
				if ((useGongli && festivalItem.isNormal == 1)
						|| (!useGongli && festivalItem.isNormal != 1)) {
					age = festivalItem.nextYear - festivalItem.syear;
				} else if (useGongli) {
					long[] ls = nongliManager.nongliToGongli(
							festivalItem.syear, festivalItem.smonth,
							festivalItem.sdate, festivalItem.leapMonth == 1);
					age = (int) (birthdayCalc[1] - ls[0]);
				} else {
					long[] ls = nongliManager.calGongliToNongli(
							festivalItem.syear, festivalItem.smonth,
							festivalItem.sdate);
					age = (int) (birthdayCalc[1] - ls[0]);
				}
				if (age > 0) {
					ageStr = age
							+ "周岁"
							+ (useGongli ? activity
									.getString(R.string.gongli) : activity
									.getString(R.string.nongli))
							+ activity.getString(R.string.birth);
				} else {
					ageStr = (useGongli ? activity.getString(R.string.gongli)
							: activity.getString(R.string.nongli))
							+ activity.getString(R.string.birth);
				}
			} else {
				ageStr = (useGongli ? activity.getString(R.string.gongli)
						: activity.getString(R.string.nongli))
						+ activity.getString(R.string.birth);
			}
		} else if (subCatId == 1004) {
			if (festivalItem.syear > 0) {
				if (festivalItem.cycle == 1) {
					int age;
					if ((useGongli && festivalItem.isNormal == 1)
							|| (!useGongli && festivalItem.isNormal != 1)) {
						age = festivalItem.nextYear - festivalItem.syear;
					} else if (useGongli) {
						long[] ls = nongliManager.nongliToGongli(
								festivalItem.syear,
								festivalItem.smonth,
								festivalItem.sdate,
								festivalItem.leapMonth == 1);
						age = (int) (birthdayCalc[1] - ls[0]);
					} else {
						long[] ls = nongliManager.calGongliToNongli(
								festivalItem.syear,
								festivalItem.smonth,
								festivalItem.sdate);
						age = (int) (birthdayCalc[1] - ls[0]);
					}
					ageStr = (age > 0 ? (age + "周年") : "")
							+ activity
							.getString(R.string.festival_jinianri);
				} else {
					ageStr = activity
							.getString(R.string.festival_jinianri);
				}
			} else {
				ageStr = activity.getString(R.string.festival_jinianri);
			}
		}

		if (TextUtils.isEmpty(ageStr)) {
			ageView.setVisibility(View.GONE);
		} else {
			ageView.setVisibility(View.VISIBLE);
			ageView.setText(ageStr);
		}
	}

	/**
	 * Builds segments for the date, weekday, converted date where needed and time. It joins them
	 * with a light grey HTML separator before Html.fromHtml. Nongli text uses the lunarMonth and
	 * lunarDate tables, indexed by the 1-based month or day minus 1. With an unknown year and a
	 * cross-system view, only the time segment remains.
	 */
	private void updateDateText() {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> list = new ArrayList<String>();
		if (festivalItem.isNormal == 1) {
			if (useGongli) {
				sb.append(festivalItem.nextYear
						+ getString(R.string.str_year));
				sb.append(UiUtils.formatTwoDigits(festivalItem.nextMonth)
						+ getString(R.string.str_month));
				sb.append(UiUtils.formatTwoDigits(festivalItem.nextDate)
						+ getString(R.string.str_day));
				lunarDateText = sb.toString();
				list.add(sb.toString());
				list.add(UiUtils.getWeekString(festivalItem.nextYear, festivalItem.nextMonth,
						festivalItem.nextDate, 0));
			} else {
				if (festivalItem.syear > 0) {
					sb.append(CnNongLiManager.lunarMonth[birthdayCalc[2] - 1]);
					sb.append(CnNongLiManager.lunarDate[birthdayCalc[3] - 1]);
					lunarDateText = sb.toString();
					list.add(sb.toString());
					long[] l = nongliManager.nongliToGongli(birthdayCalc[1],
							birthdayCalc[2], birthdayCalc[3],
							festivalItem.leapMonth == 1);
					list.add(((int) l[0]
							+ getString(R.string.str_year)
							+ UiUtils.formatTwoDigits((int) l[1])
							+ getString(R.string.str_month)
							+ UiUtils.formatTwoDigits((int) l[2]) + getString(R.string.str_day)));
					list.add(UiUtils.getWeekString((int) l[0], (int) l[1], (int) l[2],
							0));
				}
			}
		} else {
			if (useGongli) {
				if (festivalItem.syear > 0) {
					sb.append(birthdayCalc[1]
							+ getString(R.string.str_year));
					sb.append(UiUtils.formatTwoDigits(birthdayCalc[2])
							+ getString(R.string.str_month));
					sb.append(UiUtils.formatTwoDigits(birthdayCalc[3])
							+ getString(R.string.str_day));
					lunarDateText = sb.toString();
					list.add(sb.toString());
					list.add(UiUtils.getWeekString(birthdayCalc[1], birthdayCalc[2],
							birthdayCalc[3], 0));
				}
			} else {
				sb.append(CnNongLiManager.lunarMonth[festivalItem.nextMonth - 1]);
				sb.append(CnNongLiManager.lunarDate[festivalItem.nextDate - 1]);
				lunarDateText = sb.toString();
				list.add(sb.toString());
				long[] l = nongliManager.nongliToGongli(festivalItem.nextYear,
						festivalItem.nextMonth, festivalItem.nextDate,
						festivalItem.leapMonth == 1);
				list.add((int) l[0] + getString(R.string.str_year)
						+ UiUtils.formatTwoDigits((int) l[1])
						+ getString(R.string.str_month) + UiUtils.formatTwoDigits((int) l[2])
						+ getString(R.string.str_day));
				list.add(UiUtils.getWeekString((int) l[0], (int) l[1], (int) l[2],
						0));
			}
		}

		// The time segment comes from the stored hour and minute and is appended in every case.
		list.add(UiUtils.formatTime(festivalItem.shour, festivalItem.sminute));

		sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (i < list.size() - 1) {
				sb.append("<font color=\"#e7e7e7\"> | </font>");
			}
		}
		timeDetailView.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Counts whole days from the stored start date to now. The row is hidden for 1005, for 1004
	 * with cycle 0, when there is no year, and when the date is today or in the future. Categories
	 * other than 1003 and 1004 leave the row as it is.
	 */
	private void updateBornDays() {
		if (subCatId == 1005) {
			bornDaysLayout.setVisibility(View.GONE);
		} else if (subCatId == 1004 && festivalItem.cycle == 0) {
			bornDaysLayout.setVisibility(View.GONE);
		} else if (subCatId == 1003 || subCatId == 1004) {
			if (subCatId == 1003) {
				bornDaysTipView.setText(R.string.born_days);
			} else {
				bornDaysTipView.setText(R.string.anni_days);
			}
			if (festivalItem.syear > 0) {
				Calendar birthday = Calendar.getInstance();
				Calendar nowDate = Calendar.getInstance();
				if (festivalItem.isNormal == 1) {
					// Only the date fields are set, so both calendars keep the current time of day
					// and the difference is whole days. For example, a date ten days ago gives
					// 864000000 / 86400000 = 10.
					birthday.set(festivalItem.syear, festivalItem.smonth - 1, festivalItem.sdate);
				} else {
					// Stored nongli dates are converted using the leap flag from
					// birthdayFestivalBean, or as non-leap when that bean is absent.
					int isLeapMonth = festivalItem.birthdayFestivalBean != null ? festivalItem.birthdayFestivalBean.isLeapMonth : 0;
					long[] temp = nongliManager.nongliToGongli(festivalItem.syear, festivalItem.smonth,
									festivalItem.sdate, isLeapMonth == 1);
					birthday.set((int)temp[0], (int)temp[1]-1, (int)temp[2]);
				}
				long diff = nowDate.getTimeInMillis() - birthday.getTimeInMillis();
				if (diff < 0L) {
					bornDaysLayout.setVisibility(View.GONE);
				} else {
					int num = (int) (diff / 86400000L);
					if (num <= 0) {
						bornDaysLayout.setVisibility(View.GONE);
					} else {
						bornDaysLayout.setVisibility(View.VISIBLE);
						bornDaysView.setText(num + dayUnit);
					}
				}
			} else {
				bornDaysLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Uses the category name when the title is empty. For 1003 the gender icon is hidden when
	 * there is no role or sex is -1. Sex 0 picks the female icon and any other value the male one.
	 */
	private void updateTitle() {
		if (!TextUtils.isEmpty(festivalItem.title)) {
			titleView.setText(festivalItem.title);
		} else {
			titleView.setText(UiUtils.getSubCatName(activity,
					subCatId));
		}
		if (festivalItem.subCatId == 1003) {
			contentRoot.setVisibility(View.VISIBLE);
			if (festivalItem.birthdayFestivalBean == null
					|| festivalItem.birthdayFestivalBean.role == null
					|| festivalItem.birthdayFestivalBean.role.sex == -1) {
				genderView.setVisibility(View.GONE);
			} else {
				genderView.setVisibility(View.VISIBLE);
				genderView.setImageResource(festivalItem.birthdayFestivalBean.role.sex == 0 ?
								R.drawable.icon_sex_female : R.drawable.icon_sex_male);
			}
		}

	}

	private void updateRemark() {
		if (!TextUtils.isEmpty(festivalItem.note)) {
			remarkLayout.setVisibility(View.VISIBLE);
			remarkView.setText(festivalItem.note);
		} else {
			remarkLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The free-text relation_desc is used first. Otherwise role.relation is a 1-based index into
	 * bir_remind_relation_array, so 1 reads element 0. A value of 0, or one past the end of the
	 * array, hides the row.
	 */
	private void updateRelation() {
		if (subCatId == 1003 && festivalItem.birthdayFestivalBean != null
				&& festivalItem.birthdayFestivalBean.role != null) {
			relationLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(festivalItem.birthdayFestivalBean.role.relation_desc)) {
				relationView.setText(festivalItem.birthdayFestivalBean.role.relation_desc);
				relationLayout.setVisibility(View.VISIBLE);
			} else {
				String[] values = activity.getResources().getStringArray(R.array.bir_remind_relation_array);
				if (festivalItem.birthdayFestivalBean.role.relation - 1 >= 0
						&& festivalItem.birthdayFestivalBean.role.relation - 1 < values.length) {
					relationView.setText(values[festivalItem.birthdayFestivalBean.role.relation - 1]);
					relationLayout.setVisibility(View.VISIBLE);
				} else {
					relationLayout.setVisibility(View.GONE);
					relationView.setText("");
				}
			}
		} else {
			relationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The astro index comes from a gongli month and day, so stored nongli dates are converted
	 * first. That conversion needs a year, and without one the row is hidden.
	 */
	private void updateAstro() {
		if (subCatId == 1003) {
			String[] astroNames = getResources().getStringArray(R.array.astro_name);
			if (festivalItem.isNormal == 1) {
				astroView.setText(astroNames[UiUtils.getAstroIndex(festivalItem.smonth, festivalItem.sdate)]);
				astroLayout.setVisibility(View.VISIBLE);
			} else {
				if (festivalItem.syear > 0) {
					astroLayout.setVisibility(View.VISIBLE);
					int isLeapMonth = festivalItem.birthdayFestivalBean != null ? festivalItem.birthdayFestivalBean.isLeapMonth : 0;
					long[] temp = nongliManager.nongliToGongli(festivalItem.syear, festivalItem.smonth, festivalItem.sdate, isLeapMonth == 1);
					astroView.setText(astroNames[UiUtils.getAstroIndex((int) temp[1], (int) temp[2])]);
					astroLayout.setVisibility(View.VISIBLE);
				} else {
					astroLayout.setVisibility(View.GONE);
				}
			}
		} else {
			astroLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the birth date in its stored system via NotebookTextUtil.formatDate; isNormal decides
	 * the system, not the display switch. For 1003 with a known year, zodiac text from the gongli
	 * form of the date is appended after the separator.
	 */
	private void updateLunarText() {
		if (subCatId == 1003 || subCatId == 1004) {
			if (subCatId == 1003) {
				birthTipView.setText(R.string.birth);
			} else {
				birthTipView.setText(R.string.festival_jinianri);
			}
			gongliNongliView.setVisibility(View.VISIBLE);
			if (festivalItem.isNormal == 1) {
				gongliNongliView.setText(R.string.gongli);
			} else {
				gongliNongliView.setText(R.string.nongli);
			}
			birthdayView.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			int isLeapMonth = festivalItem.birthdayFestivalBean != null ? festivalItem.birthdayFestivalBean.isLeapMonth : 0;
			sb.append(NotebookTextUtil.formatDate(festivalItem.syear, festivalItem.smonth,
							festivalItem.sdate, festivalItem.isNormal == 1, true, isLeapMonth));
			if (subCatId == 1003 && festivalItem.syear > 0) {
				if (festivalItem.isNormal == 1) {
					sb.append("<font color=\"#bbbbbb\">  | </font>属"
							+ UiUtils.getZodiacText(
							festivalItem.syear,
							festivalItem.smonth,
							festivalItem.sdate, 1));
				} else {
					long[] l = nongliManager.nongliToGongli(
							festivalItem.syear, festivalItem.smonth,
							festivalItem.sdate, isLeapMonth == 1);
					sb.append("<font color=\"#bbbbbb\"> | </font>属"
							+ UiUtils.getZodiacText((int) l[0], (int) l[1],
							(int) l[2], 1));
				}
			}
			birthdayView.setText(Html.fromHtml(sb.toString()));
		} else {
			birthdayLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns [heading, body]. The heading puts 距离 before the title and adds a suffix unless the
	 * title already has it. For 1003 the check is whether the title contains 生日; for other
	 * categories, whether it ends with 日. For example, a 1003 title "Lily" gives "距离Lily的生日".
	 * Bodies use countText. Categories other than 1003 add a click hint plus the heading, and the
	 * last branch puts lunarDateText first.
	 */
	private String[] buildShareParts() {
		String[] shareParts = new String[2];
		if (festivalItem.subCatId == 1003) {
			if (festivalItem.title.contains("生日")) {
				shareParts[0] = "距离" + festivalItem.title;
			} else {
				shareParts[0] = "距离" + festivalItem.title
						+ "的生日";
			}
			shareParts[1] = countText;
		} else if (festivalItem.subCatId == 1004) {
			if (festivalItem.title.endsWith("日")) {
				shareParts[0] = "距离" + festivalItem.title;
			} else {
				shareParts[0] = "距离"
						+ festivalItem.title
						+ activity
								.getString(R.string.festival_jinianri);
			}
			shareParts[1] = countText
					+ "\n"
					+ activity.getString(R.string.click_2_see)
					+ shareParts[0];
		} else {
			if (festivalItem.title.endsWith("日")) {
				shareParts[0] = "距离" + festivalItem.title;
			} else {
				shareParts[0] = "距离"
						+ festivalItem.title
						+ activity.getString(R.string.catid_name6);
			}
			shareParts[1] = lunarDateText
					+ "，"
					+ countText
					+ "\n"
					+ activity.getString(R.string.click_2_see)
					+ shareParts[0];
		}
		return shareParts;
	}

	/**
	 * Only sets the result Intent; the caller decides whether to close. Unless the caller skips
	 * it, RefreshManager is notified with 7 for a delete and 6 otherwise. The edit path skips it.
	 */
	private void finishWithResult(boolean isDelete, boolean isSkipSyncFestival) {
		Intent i = new Intent();
		i.putExtra("alarmId", festivalItem.id);
		i.putExtra("isDelete", isDelete);
		setResult(RESULT_OK, i);
		if (isDelete)
			i.putExtra("position", position);
		if (!isSkipSyncFestival) {
			RefreshManager.getInstance(this).notifyChange(festivalItem.id,
					isDelete ? 7 : 6,
					festivalItem.lineType, festivalItem.subCatId);
		}
	}

	/**
	 * 1005 gets the countdown icon and every other category the birthday icon. The title is a
	 * fixed prefix plus both share parts and is also used as the description. Without a share URL,
	 * the dialog gets an empty link and the sid as its image path.
	 */
	private void share() {
		int iconResId = R.drawable.share_birthday;
		shareDialog = new ShareDialog(this);
		String[] shareParts = buildShareParts();
		if (festivalItem.subCatId == 1003) {
			iconResId = R.drawable.share_birthday;
		} else if (festivalItem.subCatId == 1004) {
			iconResId = R.drawable.share_birthday;
		} else if (festivalItem.subCatId == 1005) {
			iconResId = R.drawable.share_count_down;
		}
		String shareTitle = getString(R.string.records_detail_share_title)
				+ shareParts[0] + shareParts[1];
		if (TextUtils.isEmpty(shareUrl)) {
			shareDialog.shareWithType(shareTitle, getString(R.string.birthday_share_desc), iconResId, "");
			shareDialog.setImagePath(festivalItem.sid);
		} else {
			shareDialog.shareWithType(shareTitle, getString(R.string.birthday_share_desc), iconResId, shareUrl);
		}
		shareDialog.setShareDescription(shareTitle);
		shareDialog.setShareEventParams("share", -1, 22);
		shareDialog.show();
	}

	/**
	 * The dialog is built once and reused. On OK, an entry without a sid is deleted from the
	 * database. An entry with a sid is kept and flagged 7 with sync state 0. Then the delete
	 * result is set and the screen closes. The dialog shows only when it is not already showing
	 * and the activity is alive.
	 */
	private void confirmDelete() {
		if (noticeDialog == null) {
			noticeDialog = new NoticeDialog(activity);
			noticeDialog.setTitle(R.string.notice);
			noticeDialog.setPositiveButtonRes(R.string.btn_ok, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CalendarDatabase db = CalendarDatabase
							.getInstance(activity);
					if (TextUtils.isEmpty(festivalItem.sid)) {
						db.deleteById(festivalItem.id);
					} else {
						db.updateEventFlagSyncById(festivalItem.id, 7, 0);
					}
					finishWithResult(true, false);
					FestivalDetailActivity.this.close();
				}
			});
			noticeDialog.setNegativeButtonRes(R.string.btn_cancel, null);
		}
		noticeDialog.setMessageRes(R.string.festival_delete);
		if (!noticeDialog.isShowing() && isAlive) {
			noticeDialog.show();
		}
	}

	/**
	 * CalendarSettings holds a single pinned id through setIntervalIndex. Pinning this entry
	 * replaces any other pin, and 0 clears it. The result is set, but the screen stays open.
	 */
	private void togglePin() {
		pinToggled = !pinToggled;
		if (festivalItem.id == CalendarSettings.getInstance(activity)
				.getIntervalIndex()) {
			CalendarSettings.getInstance(activity).setIntervalIndex(0);
			UiUtils.showToast((Context) activity, R.string.settop_cancel);
		} else {
			CalendarSettings.getInstance(activity).setIntervalIndex(
					festivalItem.id);
			UiUtils.showToast((Context) activity, R.string.settop_success);
		}
		finishWithResult(false, false);
	}

	/**
	 * With no cover, DealImageActivity opens for a single picture under request 2000. With a
	 * cover, a list offers two choices. Update does the same as the no-cover case. Default clears
	 * coverUrl and posts message 2000 to reset the header and save that change.
	 */
	private void pickCover() {
		if (TextUtils.isEmpty(coverUrl)) {
			Intent intent = new Intent(activity, DealImageActivity.class);
			intent.putExtra("actionType", 2);
			intent.putExtra("only", true);
			startActivityForResult(intent, 2000);
		} else {
			if (coverMenu == null) {
				String[] items = {
						getResources().getString(R.string.notice_cover_update),
						getResources().getString(R.string.notice_cover_default) };
				coverMenu = new ListDialog(activity, items, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int position, long arg3) {
						coverMenu.dismiss();
						if (position == 0) {
							Intent intent = new Intent(
									FestivalDetailActivity.this,
									DealImageActivity.class);
							intent.putExtra("actionType", 2);
							intent.putExtra("only", true);
							startActivityForResult(intent, 2000);
						} else if (position == 1) {
							coverUrl = "";
							uiHandler.sendEmptyMessage(2000);
						}
					}
				});
			}
			coverMenu.show();
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == coverLayout) {
			if (hasCover && adItem != null) {
				new ETADLayout(activity).openAd(adItem);
			} else {
				pickCover();
			}
		} else if (arg0 == backButton) {
			// When appManager reports index 0, the main ECalendar screen starts before this one
			// closes, and the caller's fromClassNameKey is passed on.
			if (appManager.getTopActivityIndex() == 0) {
				Intent intent = new Intent(this, ECalendar.class);
				intent.putExtra(ECalendar.fromClassNameKey, getIntent()
						.getStringExtra(ECalendar.fromClassNameKey));
				startActivity(intent);
			}
			close();
		} else if (arg0 == moreButton) {
			// The labels are rebuilt on every open, so the third item reads unpin when this entry
			// is the pinned one.
			String togglePinLabel = pinLabel;
			if (festivalItem.id == CalendarSettings.getInstance(this)
					.getIntervalIndex()) {
				togglePinLabel = unpinLabel;
			}
			menuItems = new String[] { shareLabel, deleteLabel, togglePinLabel };
			new MenuPopup(this, menuItems, menuItemClickListener)
					.showAt(moreButton);
		} else if (arg0 == editButton) {
			// Editing returns through request 1; catid carries the row id.
			Intent intent = new Intent(this, AddFestivalActivity.class);
			intent.putExtra("catid", festivalItem.id);
			intent.putExtra("sub_catid",
					festivalItem.subCatId);
			startActivityForResult(intent, 1);
		} else if (arg0 == calendarSwitch) {
			// This is only a redraw: the stored entry is unchanged and the cover is not reloaded.
			useGongli = !useGongli;
			refreshViews(true);
		} else if (arg0 == birthCardLayout) {
			newBadgeView.setVisibility(View.INVISIBLE);
			skinHelper.setBlessNew(false);
			// Needs an account. With a share URL the web page opens directly. Otherwise it opens
			// by sid once ensureEventTitle succeeds. If that fails, notifyChange is sent, this
			// activity subscribes to EventBus, and a loading dialog waits for onEvent type 11.
			// Without an account the login screen opens.
			if (!TextUtils.isEmpty(SyncSettings.getInstance(activity)
					.getAccount())) {
				if (TextUtils.isEmpty(shareUrl)) {
					if (EventRecordUtils.ensureEventTitle(activity, festivalItem)) {
						Intent i = new Intent(activity, WebViewActivity.class);
						i.putExtra("sid",
								festivalItem.sid);
						activity.startActivity(i);
					} else {
						RefreshManager.getInstance(this).notifyChange(
								festivalItem.id, festivalItem.lineType,
								festivalItem.lineType, festivalItem.subCatId);
						if (!EventBus.getDefault().isRegistered(this)) {
							EventBus.getDefault().register(this);
						}
						loadingDialog.setTipText(activity
								.getString(R.string.please_sync2gather_bless));
						loadingDialog.show();
					}
				} else {
					Intent i = new Intent(activity, WebViewActivity.class);
					i.putExtra("webUrl", shareUrl);
					activity.startActivity(i);
				}
			} else {
				RegistAndLoginActivity.start2(activity, activity
						.getString(R.string.login2gather_bless));
			}
			PeacockEventLogger.logEvent("click", -412, 22, 0, "", "");
		} else if (arg0 == smsLayout) {
			// The SMS screen returns through request 3000, which reloads and redraws the entry.
			BirthdaySmsActivity.startForResult(activity, 3000, festivalItem.id);
			PeacockEventLogger.logEvent("click", -411, 22, 0, "", "");
		} else if (arg0 == astroLayout) {
			Intent intent = new Intent(activity, AstroActivity.class);
			// AstroActivity receives a gongli month and day. A stored nongli date without a year
			// sends neither.
			if (festivalItem.isNormal == 1) {
				intent.putExtra("month", festivalItem.smonth);
				intent.putExtra("date", festivalItem.sdate);
			} else {
				if (festivalItem.syear > 0) {
					int isLeapMonth = festivalItem.birthdayFestivalBean != null ? festivalItem.birthdayFestivalBean.isLeapMonth : 0;
					long[] temp = nongliManager.nongliToGongli(festivalItem.syear, festivalItem.smonth,
									festivalItem.sdate, isLeapMonth == 1);
					intent.putExtra("month", (int) temp[1]);
					intent.putExtra("date", (int) temp[2]);
				}
			}
			intent.putExtra("currentPerson", festivalItem.title);
			startActivity(intent);
			PeacockEventLogger.logEvent("click", -413, 22, 0, "", "");
		}
	}

	/**
	 * Items are matched by label text rather than position, so the order built in onClick can
	 * change freely. The bounds check keeps an out-of-range position from indexing menuItems.
	 */
	AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (position < menuItems.length) {
				if (menuItems[position].equals(shareLabel)) {
					share();
				} else if (menuItems[position].equals(deleteLabel)) {
					confirmDelete();
				} else if (menuItems[position].equals(unpinLabel)
						|| menuItems[position].equals(pinLabel)) {
					togglePin();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// After an edit, the row is reloaded by festivalItem.id, the display returns to
				// the stored system, and message 1 redraws without reloading the cover. The caller
				// is notified, with the sync notification skipped.
				if (dataId != -1
						&& dataId != -2
						&& dataId != -3
						&& dataId != -4) {
					EventRecordUtils.loadEventById(this, festivalItem, festivalItem.id);
					useGongli = festivalItem.isNormal == 1;
					uiHandler.sendEmptyMessage(1);
				}
				finishWithResult(false, true);
			} else if (requestCode == 2000) {
				// The picker returns parallel lists of picture paths and orientations.
				if (data != null) {
					ArrayList<String> paths = data
							.getStringArrayListExtra("pictures");
					ArrayList<Integer> orientations = data
							.getIntegerArrayListExtra("orientation");
					applyPickedImages(paths, orientations);
				}
			} else if (requestCode == 3000) {
				EventRecordUtils.loadEventById(activity, festivalItem, dataId);
				uiHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Only the first picture and orientation are used, and the work runs on a new thread. An http
	 * path is resolved through MediaPathResolver into ICON_DIR at size 320, keeping the original
	 * URL when no local path comes back. A local path is cached by BitmapUtils with its
	 * orientation. If coverUrl is then non-empty, message 2000 is posted so the main thread shows
	 * and saves it. If nothing usable is found, coverUrl keeps its previous value.
	 */
	private void applyPickedImages(final ArrayList<String> paths,
			final ArrayList<Integer> orientations) {
		if (paths != null && paths.size() > 0) {
			new Thread() {
				@Override
				public void run() {
					final BitmapUtils util = new BitmapUtils();
					int currOrientation = (orientations != null && orientations
							.size() > 0) ? orientations.get(0) : 0;
					String path = paths.get(0);
					if (!TextUtils.isEmpty(path)) {
						if (path.startsWith("http")) {
							String[] ps = MediaPathResolver.getInstance()
									.resolvePath(path, AppPaths.ICON_DIR, 320);
							uiHandler
									.sendEmptyMessage(2001);
							coverUrl = !TextUtils.isEmpty(ps[0]) ? ps[0]
									: path;
						} else {
							if (!TextUtils.isEmpty(util.cacheNotebookPicture(
									path, currOrientation, false))) {
								coverUrl = util.cacheNotebookPicture(path,
										currOrientation, false);
							}
						}
					}
					if (!TextUtils.isEmpty(coverUrl)) {
						uiHandler.sendEmptyMessage(2000);
					}
				}
			}.start();
		}
	}

	/**
	 * When today is the occurrence's calendar day, the today text shows with the compact style.
	 * Otherwise 12 hours are added before integer division, rounding to the nearest day: 2 days 13
	 * h ahead gives (61+12)/24 = 3, and 1 day 11 h gives 47/24 = 1. 1004 and 1005 count the days
	 * since a past date under the passed label. Other categories always show remaining days and
	 * clamp negatives to 0.
	 */
	@SuppressWarnings("deprecation")
	public void updateCountdown() {
		Calendar nownd = Calendar.getInstance();
		// Only the date fields are compared, so an occurrence earlier today still counts as today.
		if (nownd.get(Calendar.DATE) == calendar.get(Calendar.DATE)
				&& nownd.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
				&& nownd.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) { // 如果是当天
			timeStatusView.setText(R.string.jiuzai);
			String day = activity.getString(R.string.jin)
					+ activity.getString(R.string.tian);
			remainNumView.setText(day);
			timeUnitView.setVisibility(View.GONE);
			setCountdownStyle(true);
		} else {
			timeUnitView.setVisibility(View.VISIBLE);
			long millisDif = calendar.getTimeInMillis()
					- nownd.getTimeInMillis();
			long hour = 12;
			int days;
			if (festivalItem.subCatId == 1005
					|| festivalItem.subCatId == 1004) {
				if (millisDif < 0) {
					days = (int) ((nownd.getTimeInMillis() + hour * 60 * 60
							* 1000 - calendar.getTimeInMillis()) / (24 * 60 * 60 * 1000));
					countText = alreadyPassText;
					timeStatusView.setText(alreadyPassText);
				} else {
					days = (int) ((calendar.getTimeInMillis() + hour * 60 * 60
							* 1000 - nownd.getTimeInMillis()) / (24 * 60 * 60 * 1000));
					countText = andHaveText;
					timeStatusView.setText(andHaveText);
				}
			} else {
				countText = "";
				timeStatusView.setText(andHaveText);
				days = (int) ((calendar.getTimeInMillis() + hour * 60 * 60
						* 1000 - nownd.getTimeInMillis()) / (24 * 60 * 60 * 1000));
				if (days < 0) {
					days = 0;
				}
			}
			remainNumView.setText(UiUtils.formatTwoDigits(days));
			setCountdownStyle(false);
			// countText feeds buildShareParts, so share text is only correct after refreshViews
			// has run. It is appended with +=, so in this branch it depends on the resets above.
			countText += days + "天";
		}
	}

	/**
	 * Today uses a 40sp number, shows view_extra and adds a 3dp bottom margin; other days use a
	 * 65sp number. Both keep the 3dp left margin, and the params are set again so the change takes
	 * effect.
	 */
	private void setCountdownStyle(boolean isToday) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) remainNumView.getLayoutParams();
		if (isToday) {
			findViewById(R.id.view_extra).setVisibility(View.VISIBLE);
			remainNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
			lp.setMargins(UiUtils.dipToPx(activity, 3f), 0, 0, UiUtils.dipToPx(activity, 3f));
		} else {
			findViewById(R.id.view_extra).setVisibility(View.GONE);
			remainNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 65);
			lp.setMargins(UiUtils.dipToPx(activity, 3f), 0, 0, 0);
		}
		remainNumView.setLayoutParams(lp);
	}

	/**
	 * A noticeCount of 0 shows the no-reminder text. Otherwise a non-empty advances array is
	 * formatted, taken from birthdayFestivalBean for 1003 and from festivalBean for other
	 * categories. If there is none, the single advance value is used.
	 */
	public void updateReminder() {
		if (festivalItem.noticeCount == 0) {
			reminderView.setText(R.string.noNotice);
		} else {
			String notice = "";
			// 设置提醒
			if (subCatId == 1003) {
				if (festivalItem.birthdayFestivalBean != null
						&& festivalItem.birthdayFestivalBean.advances != null
						&& festivalItem.birthdayFestivalBean.advances.length > 0) {
					notice = NotebookTextUtil.getAdvanceText(festivalItem.birthdayFestivalBean.advances);
				} else {
					notice = NotebookTextUtil.getNoticeText(festivalItem.advance);
				}
			} else {
				if (festivalItem.festivalBean != null && festivalItem.festivalBean.advances != null
						&& festivalItem.festivalBean.advances.length > 0) {
					notice = NotebookTextUtil.getAdvanceText(festivalItem.festivalBean.advances);
				} else {
					notice = NotebookTextUtil.getNoticeText(festivalItem.advance);
				}
			}
			reminderView.setText(notice);
		}
	}

	/**
	 * Fetches on a new thread through PeacockManager for this category. The first parsed item goes
	 * to uiHandler as message 1000. Empty JSON or no items sends nothing, which leaves the header
	 * as it was.
	 */
	private void loadUgcAd() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = peacockManager
						.getUgcADFromNet(activity, 5, "", festivalItem.subCatId);
				ActionList actionList = null;
				if (!TextUtils.isEmpty(json)) {
					actionList = ActionList.parseList(json, prefs);
				}
				if (actionList != null && actionList.items.size() > 0) {
					AdDex24Bean bean = actionList.items.get(0);
					uiHandler.obtainMessage(1000, bean)
							.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Back is consumed here. Unlike the on-screen back button, entry from a reminder never starts
	 * the main screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!fromRemind) {
				if (appManager.getTopActivityIndex() == 0) {
					Intent intent = new Intent(this, ECalendar.class);
					startActivity(intent);
				}
			}
			close();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Created on the thread that constructs the activity, so messages from the worker threads are
	 * handled there. Message 1 redraws without the cover, 1000 applies an ad, and 2000 applies or
	 * clears coverUrl and saves it. Other codes reach the default and do nothing.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					refreshViews(true);
					break;
				case 1000:
					AdDex24Bean bean = ((AdDex24Bean) msg.obj);
					if (bean != null) {
						adItem = bean;
						// A bean without a banner shows the change-cover icon instead of an ad.
						// With a banner, the gradient follows the load result.
						if (TextUtils.isEmpty(adItem.banner)) {
							hasCover = false;
							coverGradient.setVisibility(View.GONE);
							changeCoverView.setVisibility(View.VISIBLE);
						} else {
							hasCover = true;
							coverImageView.loadImage(adItem.banner,
									R.drawable.blank,
									new ETNetImageView.OnImageLoadListener() {

										@Override
										public void onLoadSuccess(ETNetImageView view) {
											coverGradient.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoadFailed(ETNetImageView view, String failingUrl) {
											coverGradient.setVisibility(View.GONE);
										}

									});
							changeCoverView.setVisibility(View.GONE);
						}
					} else {
						hasCover = false;
						changeCoverView.setVisibility(View.VISIBLE);
						coverGradient.setVisibility(View.GONE);
					}
					break;
				case 2000:
					// An empty coverUrl means reset, so applyHeaderStyle(false) brings back the
					// placeholder image.
					if (!TextUtils.isEmpty(coverUrl)) {
						changeCoverView.setVisibility(View.GONE);
						coverImageView.loadImage(coverUrl, R.drawable.blank);
						coverGradient.setVisibility(View.VISIBLE);
					} else {
						applyHeaderStyle(false);
						coverGradient.setVisibility(View.GONE);
						changeCoverView.setVisibility(View.VISIBLE);
					}
					// Writes the cover into the entry's data JSON, creating the JSON when data is
					// empty. It sets lineType to 6 and isSyn to 0, calls updateEvent, then
					// notifies the caller and RefreshManager.
					try {
						JSONObject temp;
						if (TextUtils.isEmpty(festivalItem.data)) {
							temp = new JSONObject();
						} else {
							temp = new JSONObject(festivalItem.data);
						}
						temp.put("cover", coverUrl);
						CalendarDatabase db = CalendarDatabase
								.getInstance(activity);
						festivalItem.lineType = 6;
						festivalItem.isSyn = 0;
						festivalItem.data = temp.toString();
						db.updateEvent(festivalItem);
						finishWithResult(false, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * alpha = oldY / (cover height - nav height - 40dp), clamped to 1 and set to 0 at or below
	 * 0.15. For example, with a 720 cover, 210 nav and 40dp = 120, the range is 390. oldY 195
	 * gives 0.5, so alpha 127; oldY 50 gives 0.128, so 0.
	 */
	@Override
	public void onScrollChanged(int currentX, int currentY, int oldX, int oldY) {
		float alpha = (float) oldY
				/ (coverLayout.getHeight() - navLayout.getHeight() - UiUtils
				.dipToPx(activity, 40f));
		if (alpha > 1) {
			alpha = 1f;
		} else if (alpha <= .15f) {
			alpha = 0f;
		}
		navLayout.getBackground().setAlpha((int) (alpha * 255));
	}
}
