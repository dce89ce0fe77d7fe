/*
 * Shows one calendar record as a detail page: a local note or task read from CalendarDatabase, or
 * an event from the system calendar. onCreate reads the intent extras and binds views. loadRecord
 * then fills the shared recordBean, either from a database cursor or from
 * SharedData.systemCalendarHelper plus asynchronous CalendarLoader callbacks. Rendering runs
 * fillDataFromRecord on the handler, which picks a layout by lineType and subCatId and attaches
 * the detached contentView to one of two scroll views. A self-posting one-second message redraws
 * the countdown toward remindCalendar, and edits, moves and deletions return through
 * onActivityResult.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MenuPopup;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.common.SharedData;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.Peoples;
import cn.ralvitor.ecalendar.refactoring.bean.data.ReferItem;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
import cn.ralvitor.ecalendar.tools.life.LifeContentHelper;
import cn.ralvitor.ecalendar.tools.life.TopicAndUrlTextView;
import cn.ralvitor.ecalendar.tools.life.WebLinkSpan;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;
import cn.ralvitor.ecalendar.tools.task.util.CalendarEventHelper;
import cn.ralvitor.ecalendar.tools.task.util.CalendarLoader;
import cn.ralvitor.ecalendar.tools.task.util.CalendarQueryCallback;
import cn.ralvitor.ecalendar.tools.task.util.ReminderManager;
import cn.ralvitor.ecalendar.view.pulltozoomview.PullToZoomScrollViewEx;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, long-click and scroll listener: onClick tells views apart by identity
 * against the fields bound in initViews and setupHeaderAndContent, and the zoom scroll view
 * reports offsets to onScrollChanged.
 */
public class RecordsDetialsActivity extends EFragmentActivity
		implements View.OnClickListener, View.OnLongClickListener, PullToZoomScrollViewEx.ScrollViewListener {
	private Context context;
	/**
	 * The single mutable record shared by rendering, countdown, sharing and deletion.
	 * loadRecordFromCursor, initLocalRecord and the system-calendar callback overwrite its fields
	 * in place rather than replacing the object, so every helper reads the latest values.
	 */
	private RecordState recordBean = new RecordState();
	/**
	 * Record id from the launch intent; the default -1 makes loadRecord close the page for local
	 * records.
	 */
	private int noteId;
	/**
	 * Mirrors the remind icon's state so a tap on the icon can toggle it; setupRemindState resets
	 * it on each render.
	 */
	private boolean remindOn = false;
	/**
	 * Read from the intent, not from the loaded record, so isNeedUserInputPsw can answer before
	 * any database read.
	 */
	private int subCatId;
	private int lineType;
	/**
	 * True when opened from a reminder; it decides the date badge on the back button and whether
	 * the back key starts the main screen.
	 */
	private boolean isComeRemind = false;
	private CalendarDatabase recordDb;
	// 记事数据
	private ArrayList<String> imagePaths = new ArrayList<>();
	// 倒计时部分
	private Calendar remindCalendar = Calendar.getInstance();
	/**
	 * Converts today's date to lunar for the countdown and lunar next dates back to solar;
	 * setTimeViews creates and uses lunarManager separately.
	 */
	private CnNongLiManager nongLiManager;
	/**
	 * Package-visible handler that serialises all re-renders and the countdown tick on the main
	 * thread.
	 */
	Handler handler;
	/**
	 * Texts last written to the countdown views. updateCountdown compares against them and skips
	 * view writes when neither figure changed; starting empty makes the first tick always write.
	 */
	private String lastDayText = "";
	private String lastHourText = "";
	/**
	 * Remaining-or-passed label chosen on each tick from the sign of the time difference.
	 */
	private String statusText = "";
	/**
	 * Left figure and unit hold the larger unit of the countdown and the right pair the next
	 * smaller one.
	 */
	private String dayText = "00";
	private String dayUnitText = "";
	private String hourText = "00";
	private String hourUnitText = "";
	/**
	 * Unit and status strings cached once in initData because the countdown formats every second.
	 */
	private String unitDay;
	private String unitHour;
	private String unitMinute;
	private String unitSecond;
	private String textPassed;
	private String textRemaining;
	/**
	 * Absolute distance to remindCalendar split into whole days, then the hours, minutes and
	 * seconds of the remainder; recomputed on each tick.
	 */
	private int diffDays;
	private int diffHours;
	private int diffMinutes;
	private int diffSeconds;
	// ----------------- 日历本部分 ---------------------
	private boolean isSysCalendar = false;
	/**
	 * Created only in initTaskCalendar, so it stays null for local records and on the pre-API-14
	 * system path; MSG_SYNC_SYS and system-event deletion use it.
	 */
	private CalendarLoader taskLoader;// 原生日历
	/**
	 * The system event being shown, filled from SharedData.systemCalendarHelper; its eventId and
	 * startMillis drive the queries and the edit intent.
	 */
	private SystemCalendarEvent sysEvent;
	// ----------------- controls ---------------------
	private RelativeLayout rootLayout;
	// 滚动部分
	private ObservableScrollView scrollView;
	/**
	 * Used instead of scrollView when the record has a refer picture, hosting the cover as a
	 * zoomable header.
	 */
	private PullToZoomScrollViewEx zoomScrollView;

	// -----------------顶部部分---------------------
	private RelativeLayout navBar;
	/**
	 * Dispatch in onClick depends on comparing against these exact instances.
	 */
	private ETIconButtonTextView backButton;
	private ETIconButtonTextView moreButton;
	/**
	 * Date badge shown over the back button only when the page came from a reminder and is the
	 * root activity.
	 */
	private TextView calendarBadge;
	// -----------------主要内容部分---------------------
	private View headerView;
	/**
	 * Header image created only when a refer picture URL exists; onClick compares against it and
	 * onScrollChanged reads its height.
	 */
	private ETNetworkImageView coverView;
	/**
	 * Inflated once without a parent and re-attached on every render by setupHeaderAndContent to
	 * whichever scroll view is in use.
	 */
	private View contentView;
	// 公共
	private ImageView dividerView;
	// 编辑按钮
	private ETIconButtonTextView editButton;
	// 顶部显示部分和固定不常变动的控件
	private TextView addressDetailView;
	private TextView addressNameView;
	private RelativeLayout addressLayout;
	private TextView replyView;
	private TextView noticeTypeView;
	private ImageView remindIcon;
	private LinearLayout timeRecordsLayout;// 旧版时间视图
	private TextView timeRecordsView1;
	private TextView timeRecordsView2;
	private LinearLayout startEndLayout;// 起始结束布局
	private TextView startTimeView1;
	private TextView startTimeView2;
	private TextView endTimeView1;
	private TextView endTimeView2;
	private TextView inviteNumView;// 邀请数量
	/**
	 * Invitees with decoded photos, rebuilt by setupPeoples; buildShareText reads the names from
	 * here.
	 */
	private ArrayList<Peoples> peoples = new ArrayList<>();
	private LinearLayout peoplesShowLayout;
	private LinearLayout peopleListLayout;// 邀请人列表
	private LinearLayout countdownLayout;// 倒计时布局
	private TextView leftContentView;// 左天
	private TextView leftTitleView;
	private TextView rightContentView;
	private TextView rightTitleView;// 右时
	private TextView haiyouView;
	private LinearLayout messageLayout;// 消息提醒
	// 航班信息
	private RelativeLayout flightLayout;
	private TextView startLocationView;// 开始地
	private TextView startFlightTimeView;
	private TextView startAirportView;// 机场
	private TextView flightDateView;// 航班时间
	private TextView endLocationView;// 目的地
	private TextView endFlightTimeView;
	private TextView endAirportView;// 机场
	private TextView punctualityView;// 准点情况
	private TextView planeNameView;// 飞机名称
	private TextView flightNumView;// 飞机编号
	private TextView createTimeView;// 创建时间
	private LinearLayout pictureLayout;
	private LinearLayout textCopyLayout;// 复制文本布局
	private TextView titleView;

	/**
	 * Main description text; long press on textCopyLayout copies its text and link clicks are
	 * tracked through its custom listener.
	 */
	private TopicAndUrlTextView detailsTitleView;

	// 旧版本的数据显示
	private NoteOldDataView oldRecordView;
	/**
	 * Host for NoteOldDataView; visible only for old-format records, hidden by every other layout.
	 */
	private LinearLayout oldDataLayout;

	// 结束时间转农历
	private CnNongLiManager lunarManager;

	/**
	 * Fetched lazily on the first long press.
	 */
	private Vibrator vibrator;

	// 语音部分
	private RecordVoicePlayView voicePlayView;
	/**
	 * Area that holds a RecordVoicePlayView for the record's voice clip; hidden when there is none
	 * or it cannot be played.
	 */
	private RelativeLayout voiceLayout;
	private RelativeLayout recordAreaLayout;
	/**
	 * Container of the fragment player used by old-format records; shown while audioPlayFragment
	 * is attached.
	 */
	private LinearLayout voiceContainer;

	/**
	 * Fetched lazily on the first old-format voice playback.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Non-null while the old-format voice player is attached; showVoiceFragment creates it and
	 * clears it when the path is rejected or playback stops.
	 */
	private AudioPlayFragment audioPlayFragment = null;

	// --------------数据相关-----------------
	private String audioPath = "";
	/**
	 * Path and name of the last type-2 media item found by setupPictures; both are reset before
	 * each scan.
	 */
	private String audioName = "";

	/**
	 * Read in initData; with a translucent status bar it is added to the nav bar's height.
	 */
	private int statusBarHeight = 0;

	/**
	 * Parsed from the "refer" object of recordBean.data by setupHeaderAndContent. referPicUrl
	 * chooses the zoom layout, referUrl and referName are used on a cover tap.
	 */
	private String referName = "";
	private String referUrl = "";
	private String referPostId = "";
	private String referPicUrl = "";

	/**
	 * Source name appended to every statistics event sent from this page; set in loadRecord and
	 * again when a system event arrives.
	 */
	private String trackTag = "";

	// -----------------分享部分-------------------------
	private MenuPopup menuPopup;
	/**
	 * Built together with the popup. Its length, 3 for system events and 4 otherwise, is what
	 * itemClickListener uses to map indexes 2 and 3.
	 */
	private String[] menuItems;
	/**
	 * Created on the first share and reconfigured on every later call.
	 */
	private ShareDialog shareDialog;

	// 微信分享
	private LinearLayout weixinShareLayout;
	private LinearLayout weiboLayout;// 微博
	private LinearLayout qqShareLayout;// qq空间分享

	/**
	 * Message codes handled by the handler built in the constructor.
	 */
	private final int MSG_REFRESH = 2000;
	private final int MSG_UPDATE_AFTER_EDIT = 2001;
	private final int MSG_SYNC_SYS = 2002;
	private final int MSG_SET_MIN_HEIGHT = 2003;
	private final int MSG_COUNTDOWN = 2004;

	/**
	 * Request codes for the edit, rich-edit, system-edit and group screens; onActivityResult
	 * branches on them.
	 */
	private final int REQUEST_GROUP = 1003;
	private final int REQUEST_RICH_EDIT = 1001;
	private final int REQUEST_EDIT = 1000;
	private final int REQUEST_SYS_EDIT = 1002;

	public RecordsDetialsActivity() {
		// Handler() binds to the looper of the constructing thread, and activities are constructed
		// on the main thread, so each case below may touch views.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
					case MSG_REFRESH:
						fillDataFromRecord();
						break;
					case MSG_UPDATE_AFTER_EDIT:
						// Rereads the row by id before rendering because the edit screen wrote its
						// changes to the database; MSG_REFRESH only re-renders what recordBean
						// already holds.
						loadRecordFromCursor(recordBean.id);
						fillDataFromRecord();
						break;
					case MSG_SYNC_SYS:
						// Re-queries the system event after an external edit; the result returns
						// through taskCallback, which posts MSG_REFRESH.
						taskLoader.queryEvent(taskCallback, sysEvent.eventId, sysEvent.startMillis);
						break;
					case MSG_SET_MIN_HEIGHT:
						// The minimum height in pixels arrives boxed in obj as an Integer.
						Integer value = (Integer) message.obj;
						detailsTitleView.setMinHeight(value);
						break;
					// Self-rescheduling one-second tick for the countdown. Once started it keeps
					// posting itself until updateCountdownTarget restarts it or the screen is
					// destroyed.
					case MSG_COUNTDOWN:
						updateCountdown();// 倒数
						sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
						break;
					default:
						break;
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Stored before initData because CalendarDatabase.getInstance and the later helpers take
		// this context.
		context = this;

		// Must run before initViews, which reads statusBarHeight and isComeRemind, and loadRecord
		// needs the views that initViews binds.
		initData();

		setContentView(R.layout.activity_records_detials);

		initViews();

		loadRecord();

		scheduleGestureDisable();
		//添加角标
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isComeRemind && appManager.getTopActivityIndex() == 0) {
					int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					calendarBadge.setVisibility(View.VISIBLE);
					calendarBadge.setText(UiUtils.formatTwoDigits(day));
					backButton.setButtonType(13);
				} else {
					calendarBadge.setVisibility(View.GONE);
					backButton.setButtonType(2);
				}
			}
		},1000);

	}

	/**
	 * Reads the launch extras. sub_catid and line_type fall back to the fields' current value 0
	 * and noteId to -1; unit and status strings are cached for the countdown.
	 */
	private void initData() {

		statusBarHeight = UiUtils.getStatusBarHeight(getApplicationContext());
		isSysCalendar = getIntent().getBooleanExtra("isSysCalendar", false);
		subCatId = getIntent().getIntExtra("sub_catid", subCatId);
		lineType = getIntent().getIntExtra("line_type", lineType);
		isComeRemind = getIntent().getBooleanExtra("isComeRemind", false);

		noteId = getIntent().getIntExtra("noteId", -1);

		recordDb = CalendarDatabase.getInstance(context);
		nongLiManager = new CnNongLiManager();

		unitDay = getResources().getString(R.string.day);
		unitHour = getResources().getString(R.string.hour);
		unitMinute = getResources().getString(R.string.min);
		unitSecond = getResources().getString(R.string.sec);
		textPassed = getResources().getString(R.string.alreadypass);
		textRemaining = getResources().getString(R.string.andhave);
	}

	/**
	 * Binds views from the activity layout and from the separately inflated contentView. Ids
	 * inside contentView must be looked up on contentView because it is not attached to the window
	 * yet.
	 */
	private void initViews() {

		boolean isStatusBarExist = statusBarTranslucent;
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		setThemeOnly(rootLayout);
		RelativeLayout root2 = (RelativeLayout) findViewById(R.id.rl_root_2);
		setThemeAttr(root2);

		scrollView = (ObservableScrollView) findViewById(R.id.sl_detials);
		zoomScrollView = (PullToZoomScrollViewEx) findViewById(R.id.zoomsl_detials);

		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		calendarBadge = (TextView) findViewById(R.id.text_calendar);
		// 来自提醒时显示日期角标
		if (isComeRemind && appManager.getTopActivityIndex() == 0) {
			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			calendarBadge.setVisibility(View.VISIBLE);
			calendarBadge.setText(UiUtils.formatTwoDigits(day));
			backButton.setButtonType(13);
		} else {
			calendarBadge.setVisibility(View.GONE);
			backButton.setButtonType(2);
		}
		backButton.setOnClickListener(this);
		moreButton = (ETIconButtonTextView) findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);

		// Inflated with a null parent; setupHeaderAndContent later decides which scroll view hosts
		// it.
		contentView = LayoutInflater.from(this).inflate(R.layout.activity_records_detials_content, null);
		// ----------时间部分---------------------------
		// 时间记录 旧版本
		timeRecordsLayout = (LinearLayout) contentView.findViewById(R.id.ll_time_records);
		timeRecordsView1 = (TextView) contentView.findViewById(R.id.text_time_records_1);
		timeRecordsView2 = (TextView) contentView.findViewById(R.id.text_time_records_2);
		// 开始结束
		startEndLayout = (LinearLayout) contentView.findViewById(R.id.ll_start_end);
		startTimeView1 = (TextView) contentView.findViewById(R.id.text_start_time_1);
		startTimeView2 = (TextView) contentView.findViewById(R.id.text_start_time_2);
		endTimeView1 = (TextView) contentView.findViewById(R.id.text_end_time_1);
		endTimeView2 = (TextView) contentView.findViewById(R.id.text_end_time_2);
		// 标题
		titleView = (TextView) contentView.findViewById(R.id.text_title);

		peopleListLayout = (LinearLayout) contentView.findViewById(R.id.ll_people_list);
		detailsTitleView = (TopicAndUrlTextView) contentView.findViewById(R.id.text_detials_title);
		// Only reports link taps to statistics; opening the link is left to the text view.
		detailsTitleView.setCustomClickListener(new WebLinkSpan.LinkClickListener() {
			@Override
			public void onLinkClicked() {
				StatisticsHelper.trackEventWithSuffix(getApplicationContext(), "detail", trackTag, "LinkClick");
			}
		});
		pictureLayout = (LinearLayout) contentView.findViewById(R.id.ll_detials_picture);
		haiyouView = (TextView) contentView.findViewById(R.id.tv_haiyou);
		leftContentView = (TextView) contentView.findViewById(R.id.tv_leftContent);
		leftTitleView = (TextView) contentView.findViewById(R.id.tv_leftTitle);
		rightContentView = (TextView) contentView.findViewById(R.id.tv_rightContent);
		rightTitleView = (TextView) contentView.findViewById(R.id.tv_rightTitle);

		weixinShareLayout = (LinearLayout) contentView.findViewById(R.id.ll_weixin_share);
		weixinShareLayout.setOnClickListener(this);
		weiboLayout = (LinearLayout) contentView.findViewById(R.id.ll_weibo_share);
		weiboLayout.setOnClickListener(this);
		qqShareLayout = (LinearLayout) contentView.findViewById(R.id.ll_qq_share);
		qqShareLayout.setOnClickListener(this);

		editButton = (ETIconButtonTextView) findViewById(R.id.btn_edit);
		editButton.setOnClickListener(this);
		oldDataLayout = (LinearLayout) findViewById(R.id.ll_records_olddata);
		// 地点
		addressLayout = (RelativeLayout) contentView.findViewById(R.id.ll_address);
		addressLayout.setOnClickListener(this);
		addressDetailView = (TextView) contentView.findViewById(R.id.text_address_detials);
		addressNameView = (TextView) contentView.findViewById(R.id.text_address_name);
		// 回复时间
		replyView = (TextView) contentView.findViewById(R.id.text_reply);
		// 倒计时布局
		countdownLayout = (LinearLayout) contentView.findViewById(R.id.ll_time_daoji);

		// 提醒类型 图标
		noticeTypeView = (TextView) contentView.findViewById(R.id.text_notice_type);
		peoplesShowLayout = (LinearLayout) contentView.findViewById(R.id.ll_people_show);
		messageLayout = (LinearLayout) contentView.findViewById(R.id.ll_detials_message);
		// 航班信息
		flightLayout = (RelativeLayout) contentView.findViewById(R.id.rl_detials_flight);
		startLocationView = (TextView) contentView.findViewById(R.id.tv_start_location);
		startFlightTimeView = (TextView) contentView.findViewById(R.id.tv_start_time);
		startAirportView = (TextView) contentView.findViewById(R.id.tv_start_jichang);
		flightDateView = (TextView) contentView.findViewById(R.id.tv_date);
		endLocationView = (TextView) contentView.findViewById(R.id.tv_end_location);
		endFlightTimeView = (TextView) contentView.findViewById(R.id.tv_end_time);
		endAirportView = (TextView) contentView.findViewById(R.id.tv_end_jichang);
		punctualityView = (TextView) contentView.findViewById(R.id.tv_zhundian);
		planeNameView = (TextView) contentView.findViewById(R.id.tv_plane_name);
		flightNumView = (TextView) contentView.findViewById(R.id.tv_flight);

		createTimeView = (TextView) contentView.findViewById(R.id.text_creat_time);

		remindIcon = (ImageView) contentView.findViewById(R.id.imageView_remind);
		remindIcon.setOnClickListener(this);
		// 文本复制布局
		textCopyLayout = (LinearLayout) contentView.findViewById(R.id.ll_text_copy);
		textCopyLayout.setOnLongClickListener(this);

		// 语音布局
		voiceLayout = (RelativeLayout) contentView.findViewById(R.id.ll_details_voice);

		// 邀请人数
		inviteNumView = (TextView) contentView.findViewById(R.id.tv_invite_friend_num);

		dividerView = (ImageView) contentView.findViewById(R.id.iv_fengexian_detials_picture);

		// 录音布局
		recordAreaLayout = (RelativeLayout) findViewById(R.id.rl_record_area);
		voiceContainer = (LinearLayout) findViewById(R.id.ll_record_old);

		navBar = (RelativeLayout)findViewById(R.id.rl_navbar);

		// With a translucent status bar the nav bar becomes status-bar height plus 46dp tall and a
		// blank spacer inside the content is shown; otherwise the spacer is removed from the
		// layout.
		if (isStatusBarExist) {
			RelativeLayout.LayoutParams bookParams = new RelativeLayout.LayoutParams(AppPaths.screenWidth, statusBarHeight + UiUtils.dipToPx(context, 46));
			navBar.setLayoutParams(bookParams);
			contentView.findViewById(R.id.tv_blankArea4adjustlayout).setVisibility(View.VISIBLE);
		} else {
			contentView.findViewById(R.id.tv_blankArea4adjustlayout).setVisibility(View.GONE); }

		// Background comes from the theme when getBackgoundImage returns 1, else from the accent
		// color. Its alpha starts at 0, so the bar is transparent until onScrollChanged raises it.
		if (getBackgoundImage() == 1) {
			setThemeOnly(navBar);
		} else {
			navBar.setBackgroundColor(AppPaths.COLOR_ACCENT);
		}
		if (navBar.getBackground() != null) {
			navBar.getBackground().setAlpha(0);
		}
		UiUtils.applyTitleTheme(backButton,this);
		UiUtils.applyTitleTheme(editButton,this);
		UiUtils.applyTitleTheme(moreButton,this);
		UiUtils.applyTitleTheme(calendarBadge,this);
	}

	/**
	 * Local records load synchronously and post MSG_REFRESH; a missing id closes the page. System
	 * events either start asynchronous queries or build from the shared snapshot, so trackTag may
	 * first be computed from an unfilled bean and is recomputed in onEventResult.
	 */
	private void loadRecord() {
		if (!isSysCalendar) {
			if (noteId != -1) {
				loadRecordFromCursor(noteId);
				handler.sendEmptyMessage(MSG_REFRESH);
			} else {
				close();
			}
		} else {
			// System events have no local ring state to toggle, so the remind icon is hidden.
			remindIcon.setVisibility(View.GONE);
			sysEvent = new SystemCalendarEvent();
			// The public calendar provider API, CalendarContract, exists from API 14; older
			// devices build the record from SharedData.systemCalendarHelper instead.
			if (Build.VERSION.SDK_INT >= 14) {
				initTaskCalendar();
			} else {
				initLocalRecord();
			}
		}

		trackTag = StatisticsHelper.getSourceName(recordBean.subCatId, recordBean.data);
		StatisticsHelper.trackEventWithSuffix(getApplicationContext(), "detail", trackTag, "View");
	}

	/**
	 * 填充数据
	 */
	@TargetApi(5)
	private void fillDataFromRecord() {
		if (recordBean.lineType != 1 && (recordBean.subCatId != 8002 || recordBean.lineType == 8 || recordBean.lineType == 3)) {
			if (recordBean.lineType != 8 && recordBean.lineType != 3
					&& (recordBean.lineType != 5 || recordBean.subCatId == 5019 || recordBean.subCatId == 5017)) {
				if (recordBean.lineType == 5) {
					if (recordBean.subCatId == 5019) {
						showFlightRecord();
					} else {
						showEverydayRecord();
					}
				}
			} else {
				setupNormalView();
			}
		} else {
			showOldRecord();
		}
	}

	/**
	 * 旧版本记事
	 */
	private void showOldRecord() {
		// Old-format records are drawn by NoteOldDataView inside oldDataLayout, so both scroll
		// views are hidden.
		scrollView.setVisibility(View.GONE);
		zoomScrollView.setVisibility(View.GONE);
		// Image paths are still collected from type-1 media because share picks its picture from
		// imagePaths.
		if (recordBean.recordBean != null && recordBean.recordBean.medias != null) {
			int length = recordBean.recordBean.medias.size();
			imagePaths.clear();
			for (int index = 0; index < length; ++index) {
				if (recordBean.recordBean.medias.get(index).type == 1) {
					imagePaths.add(recordBean.recordBean.medias.get(index).path);
				}
			}
		}

		oldDataLayout.setVisibility(View.VISIBLE);
		// Cleared first so a repeated refresh does not stack a second old-data view.
		oldDataLayout.removeAllViews();
		oldRecordView = new NoteOldDataView(RecordsDetialsActivity.this, recordBean.id);
		// Voice clips in the old view play through the fragment player rather than
		// RecordVoicePlayView.
		oldRecordView.setOnRecordClickListener(new NoteOldDataView.RecordListener() {
			@Override
			public void playRecord(String path) {
				showVoiceFragment(path);
			}
		});
		oldDataLayout.setBackgroundColor(Color.TRANSPARENT);
		oldDataLayout.addView(oldRecordView.getOldView());
	}

	/**
	 * 记事、任务显示布局
	 */
	private void setupNormalView() {

		// Attaches contentView first so that the views filled below are in the visible hierarchy.
		setupHeaderAndContent();

		oldDataLayout.setVisibility(View.GONE);
		textCopyLayout.setVisibility(View.VISIBLE);

		// For subCatId 8002 without reminding, the description gets a 100dp minimum height while
		// the message area is hidden; with reminding the minimum drops to 0 and the area is shown.
		if (recordBean.subCatId == 8002) {
			if (recordBean.isRing == 0) {
				handler.obtainMessage(MSG_SET_MIN_HEIGHT, UiUtils.dipToPx(context, 100)).sendToTarget();
				messageLayout.setVisibility(View.GONE);
			} else {
				handler.obtainMessage(MSG_SET_MIN_HEIGHT, 0).sendToTarget();
				messageLayout.setVisibility(View.VISIBLE);
			}
		} else {
			messageLayout.setVisibility(View.VISIBLE);
		}
		flightLayout.setVisibility(View.GONE);

		setupRemindState();

		setupContentText();
		// recordBean.recordBean holds the parsed extra data: place, end date, media and people.
		// Without it those sections are hidden and setTimeViews(0, false) shows only the start
		// date and time.
		if (recordBean.recordBean != null) {
			setupPlaceView();
			// 设置提醒时间
			replyView.setText(NotebookTextUtil.formatDateWithOffset(recordBean.cycle, recordBean.cycleWeek, recordBean.recordBean.stop_date, recordBean.isNormal));
			// 设置开始结束时间
			setTimeViews(recordBean.recordBean.end_date, recordBean.recordBean.is_allday == 1);
			// 记事数据
			setupPictures();
			// 设置提醒人
			setupPeoples();
		} else {
			addressLayout.setVisibility(View.GONE);
			peoplesShowLayout.setVisibility(View.GONE);
			pictureLayout.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			// 设置提醒时间
			replyView.setText(UiUtils.getCycleText(recordBean));
			setTimeViews(0, false);
		}
	}

	/**
	 * 显示航班信息
	 */
	private void showFlightRecord() {

		// Flight records are read-only here: the edit button and the text, place, picture and
		// people sections are hidden.
		setupHeaderAndContent();
		// 隐藏旧数据布局
		oldDataLayout.setVisibility(View.GONE);
		textCopyLayout.setVisibility(View.GONE);

		messageLayout.setVisibility(View.VISIBLE);
		flightLayout.setVisibility(View.VISIBLE);
		// 隐藏无用布局

		peoplesShowLayout.setVisibility(View.GONE);
		pictureLayout.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);
		addressLayout.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);

		setupRemindState();

		// 设置提醒时间
		replyView.setText(UiUtils.getCycleText(recordBean));
		// 设置开始结束时间
		setTimeViews(0, false);

		// Departure and arrival are epoch milliseconds read in the device time zone;
		// Calendar.MONTH is zero-based, hence the + 1.
		if (recordBean.flightBean != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(recordBean.flightBean.from.time);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int date = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			flightDateView.setText(NotebookTextUtil.formatDate(year, month, date, true, false));
			flightNumView.setText(recordBean.flightBean.fight);
			planeNameView.setText(recordBean.flightBean.name);

			startLocationView.setText(recordBean.flightBean.from.city);
			startAirportView.setText(recordBean.flightBean.from.airport);
			// The arrival date is not shown, only its hour and minute taken from the same reused
			// Calendar.
			startFlightTimeView.setText(UiUtils.formatTime(hour, minute));

			calendar.setTimeInMillis(recordBean.flightBean.dst.time);
			int hour2 = calendar.get(Calendar.HOUR_OF_DAY);
			int miniute2 = calendar.get(Calendar.MINUTE);

			endLocationView.setText(recordBean.flightBean.dst.city);
			endAirportView.setText(recordBean.flightBean.dst.airport);
			endFlightTimeView.setText(UiUtils.formatTime(hour2, miniute2));
			punctualityView.setText(recordBean.flightBean.status);
		} else {
			// Without flight data the panel made visible above is hidden again.
			flightLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示每日的天气
	 */
	private void showEverydayRecord() {
		// Daily records show one description text and a list of daily times instead of a start/end
		// range; editing and the other sections are hidden.
		setupHeaderAndContent();
		oldDataLayout.setVisibility(View.GONE);
		textCopyLayout.setVisibility(View.VISIBLE);

		messageLayout.setVisibility(View.VISIBLE);
		timeRecordsLayout.setVisibility(View.VISIBLE);
		// 隐藏不需要的

		startEndLayout.setVisibility(View.GONE);
		peoplesShowLayout.setVisibility(View.GONE);
		flightLayout.setVisibility(View.GONE);
		addressLayout.setVisibility(View.GONE);
		peoplesShowLayout.setVisibility(View.GONE);
		pictureLayout.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);

		setupRemindState();

		titleView.setVisibility(View.GONE);

		// 详细描述
		if (!TextUtils.isEmpty(recordBean.title)) {
			ArrayList<CharSequence> relTitleList = new ArrayList<>();
			ArrayList<CharSequence> tuTitleList = LifeContentHelper.buildTopicSpans(ApplicationManager.appContext, recordBean.title, null, "", "", true);
			if (tuTitleList != null && tuTitleList.size() > 0) {
				for (CharSequence temp : tuTitleList) {
					relTitleList.addAll(LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, temp.toString(), ""));
				}
			} else {
				relTitleList.addAll(LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, recordBean.title, ""));
			}
			detailsTitleView.setText(relTitleList);
		} else {
			ArrayList<CharSequence> relTitleList = new ArrayList<>();
			ArrayList<CharSequence> tuTitleList = LifeContentHelper.buildTopicSpans(ApplicationManager.appContext, recordBean.note, null, "", "", true);
			if (tuTitleList != null && tuTitleList.size() > 0) {
				for (CharSequence temp : tuTitleList) {
					relTitleList.addAll(LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, temp.toString(), ""));
				}
			} else {
				relTitleList.addAll(LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, recordBean.note, ""));
			}
			detailsTitleView.setText(relTitleList);
		}

		createTimeView.setVisibility(View.GONE);

		// times is a comma-separated list of minutes after midnight. 480 gives formatTime(8, 0)
		// and 1260 gives formatTime(21, 0); every entry is followed by a comma, and the final
		// substring drops the last one.
		if (recordBean.moreTimesBean != null) {
			String[] array = recordBean.moreTimesBean.times.split(",");
			StringBuilder builder = new StringBuilder();
			builder.append(getString(R.string.every_day));
			builder.append(" ");
			for (String temp : array) {
				int minuts = Integer.parseInt(temp);
				String timeStr = UiUtils.formatTime(minuts / 60, minuts % 60);
				builder.append(timeStr);
				builder.append(",");
			}
			timeRecordsView1.setVisibility(View.VISIBLE);
			timeRecordsView2.setVisibility(View.GONE);
			timeRecordsView1.setText(builder.substring(0, builder.length() - 1));
		}
		// The reply line shows a fixed daily label instead of a cycle description.
		replyView.setText(getResources().getString(R.string.recordsDetials_everyday));
	}

	/**
	 * 记事开启与否设置
	 */
	private void setupRemindState() {
		// isRing 0 turns the countdown and reminder text off. Any other value counts as on and
		// calls updateCountdownTarget, which restarts the tick.
		if (recordBean.isRing == 0) {
			remindOn = false;
			countdownLayout.setVisibility(View.GONE);
			remindIcon.setImageResource(R.drawable.btn_ic_remind_off);
			noticeTypeView.setText(getResources().getString(R.string.noNotice));
		} else {
			remindOn = true;
			countdownLayout.setVisibility(View.VISIBLE);
			remindIcon.setImageResource(R.drawable.btn_ic_remind_on);
			noticeTypeView.setText(NotebookTextUtil.getReminderText(recordBean));
			updateCountdownTarget();
		}
	}

	/**
	 * 设置记事内容
	 */
	private void setupContentText() {
		// 描述布局
		if (recordBean.lineType == 8) {
			// For subCatId 8002 the title gets its own view and the note goes below it in gray2.
			// Without a title the note alone is shown in gray1; an empty note hides the
			// description.
			if (recordBean.subCatId == 8002) {
				if (!TextUtils.isEmpty(recordBean.title)) {
					titleView.setVisibility(View.VISIBLE);

					detailsTitleView.setTextColor(this.getResources().getColor(R.color.gray2));
					titleView.setText(recordBean.title);
					if (!TextUtils.isEmpty(recordBean.note)) {
						detailsTitleView.setVisibility(View.VISIBLE);
						ArrayList<CharSequence> relTitleList = new ArrayList<>();
						ArrayList<CharSequence> tuTitleList = LifeContentHelper
								.buildTopicSpans(ApplicationManager.appContext, recordBean.note, null, "", "", true);
						if (tuTitleList != null && tuTitleList.size() > 0) {
							for (CharSequence temp : tuTitleList) {
								relTitleList
										.addAll(LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, temp.toString(), ""));
							}
						} else {
							relTitleList.addAll(LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, recordBean.note, ""));
						}
						detailsTitleView.setText(relTitleList);
					} else {
						detailsTitleView.setVisibility(View.GONE);
					}

				} else {
					titleView.setVisibility(View.GONE);

					detailsTitleView.setTextColor(this.getResources().getColor(R.color.gray1));
					if (!TextUtils.isEmpty(recordBean.note)) {
						detailsTitleView.setVisibility(View.VISIBLE);
						ArrayList<CharSequence> relTitleList = new ArrayList<>();
						ArrayList<CharSequence> tuTitleList = LifeContentHelper
								.buildTopicSpans(ApplicationManager.appContext, recordBean.note, null, "", "", true);
						if (tuTitleList != null && tuTitleList.size() > 0) {
							for (CharSequence temp : tuTitleList) {
								relTitleList
										.addAll(LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, temp.toString(), ""));
							}
						} else {
							relTitleList.addAll(LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, recordBean.note, ""));
						}
						detailsTitleView.setText(relTitleList);
					} else {
						detailsTitleView.setVisibility(View.GONE);
					}
				}
			} else {
				// Other lineType 8 records show a single text, the title if non-empty, else the
				// note.
				titleView.setVisibility(View.GONE);
				if (TextUtils.isEmpty(recordBean.note) && TextUtils.isEmpty(recordBean.title)) {
					detailsTitleView.setVisibility(View.GONE);
				} else {
					detailsTitleView.setVisibility(View.VISIBLE);
					String displayText = recordBean.title;
					if (TextUtils.isEmpty(displayText)) {
						displayText = recordBean.note;
					}
					// Link sources are tried in order: a refer URL from the parsed data, then a
					// "url" key in otherData, then topic and URL detection on the text.
					// loadSucessful stays true only when the refer URL was used.
					try {
						boolean loadSucessful = true;
						if (recordBean.recordBean != null && recordBean.recordBean.refer != null) {
							ReferItem data = recordBean.recordBean.refer;
							if (!TextUtils.isEmpty(data.url)) {
								detailsTitleView
										.setText(LifeContentHelper.getInstance().linkifyUrlsWithLabel(context, displayText, data.url, data.postid, "查看详情"));
							} else {
								detailsTitleView.setText(LifeContentHelper.getInstance().linkifyUrls(context, displayText, ""));
								loadSucessful = false;
							}
						} else {
							loadSucessful = false;
						}
						if (!loadSucessful) {
							if (!TextUtils.isEmpty(recordBean.otherData)) {
								JSONObject object = new JSONObject(recordBean.otherData);
								// JSONObject.getString throws JSONException when "url" is missing,
								// which the catch below turns into a plainly linkified
								// displayText. This branch passes recordBean.note, not
								// displayText.
								if (object != null && !TextUtils.isEmpty(object.getString("url"))) {
									detailsTitleView.setText(
											LifeContentHelper.getInstance().linkifyUrlsWithDefaultLabel(context, recordBean.note, object.getString("url"), "查看详情"));
								} else {
									detailsTitleView.setText(LifeContentHelper.getInstance().linkifyUrls(context, displayText, ""));
								}
							} else {
								ArrayList<CharSequence> relTitleList = new ArrayList<>();
								ArrayList<CharSequence> tuTitleList = LifeContentHelper
										.buildTopicSpans(ApplicationManager.appContext, displayText, null, "", "", true);
								if (tuTitleList != null && tuTitleList.size() > 0) {
									for (CharSequence temp : tuTitleList) {
										// Pieces that are already SpannableString are kept as
										// built; plain pieces still get URL detection.
										if (temp instanceof SpannableString) {
											relTitleList.add(temp);
										} else {
											relTitleList.addAll(
													LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, temp.toString(), ""));
										}
									}
								} else {
									relTitleList.addAll(
											LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, displayText, ""));
								}
								detailsTitleView.setText(relTitleList);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						detailsTitleView.setText(LifeContentHelper.getInstance().linkifyUrls(context, displayText, ""));
					}
				}
			}
		} else {
			// lineType values other than 8 get URL detection only, with no topic spans; the title
			// wins over the note.
			titleView.setVisibility(View.GONE);
			if (TextUtils.isEmpty(recordBean.title) && TextUtils.isEmpty(recordBean.note)) {
				detailsTitleView.setVisibility(View.GONE);
			} else {
				detailsTitleView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(recordBean.title)) {
					detailsTitleView.setText(LifeContentHelper.getInstance().linkifyUrls(context, recordBean.title, ""));
				} else {
					detailsTitleView.setText(LifeContentHelper.getInstance().linkifyUrls(context, recordBean.note, ""));
				}
			}
		}
	}

	/**
	 * 设置地址
	 */
	private void setupPlaceView() {
		// With a name, the name is the headline and the address, if any, goes on the second line.
		// With only an address, the address takes the name slot and the detail line is hidden;
		// with neither, the whole row is hidden.
		if (TextUtils.isEmpty(recordBean.recordBean.place.address) && TextUtils.isEmpty(recordBean.recordBean.place.name)) {
			addressLayout.setVisibility(View.GONE);
		} else {
			addressLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(recordBean.recordBean.place.name)) {
				addressNameView.setText(recordBean.recordBean.place.name);
				if (!TextUtils.isEmpty(recordBean.recordBean.place.address)) {
					addressDetailView.setVisibility(View.VISIBLE);
					addressDetailView.setText(recordBean.recordBean.place.address);
				} else {
					addressDetailView.setVisibility(View.GONE);
				}
			} else {
				addressNameView.setText(recordBean.recordBean.place.address);
				addressDetailView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置开始结束时间
	 * 
	 * @param endTime
	 *            结束时间
	 * @param isAllDay
	 *            true表示全天
	 */
	private void setTimeViews(long endTime, boolean isAllDay) {
		// endTime > 0 selects the start/end layout; 0, as passed for records without extra data,
		// selects the single-time layout.
		if (endTime > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(endTime);
			// 记事才设置创建时间
			if (recordBean.subCatId == 8002) {
				// The start comes from the stored s* fields, already in the record's calendar
				// system. The end is converted from epoch milliseconds, and for lunar records
				// (isNormal != 1) it passes through calGongliToNongli, whose first three elements
				// are used as year, month and day.
				boolean isSolar = recordBean.isNormal == 1;
				String startCreateTime = NotebookTextUtil.formatDate(recordBean.syear, recordBean.smonth, recordBean.sdate, isSolar, false) + " "
						+ UiUtils.formatTwoDigits(recordBean.shour) + ":" + UiUtils.formatTwoDigits(recordBean.sminute);
				String endCreateTime;
				if (isSolar) {

					int syear = calendar.get(Calendar.YEAR);
					int smonth = calendar.get(Calendar.MONTH) + 1;
					int sdate = calendar.get(Calendar.DAY_OF_MONTH);
					int shour = calendar.get(Calendar.HOUR_OF_DAY);
					int sminute = calendar.get(Calendar.MINUTE);

					endCreateTime = NotebookTextUtil.formatDate(syear, smonth, sdate, isSolar, false) + " " + UiUtils.formatTwoDigits(shour) + ":"
							+ UiUtils.formatTwoDigits(sminute);
				} else {
					// 转换农历
					if (lunarManager == null) {
						lunarManager = new CnNongLiManager();
					}

					int syear = calendar.get(Calendar.YEAR);
					int smonth = calendar.get(Calendar.MONTH) + 1;
					int sdate = calendar.get(Calendar.DAY_OF_MONTH);
					int shour = calendar.get(Calendar.HOUR_OF_DAY);
					int sminute = calendar.get(Calendar.MINUTE);

					long[] nongli = lunarManager.calGongliToNongli(syear, smonth, sdate);
					endCreateTime = NotebookTextUtil.formatDate((int) nongli[0], (int) nongli[1], (int) nongli[2], isSolar, false) + " "
							+ UiUtils.formatTwoDigits(shour) + ":" + UiUtils.formatTwoDigits(sminute);

				}
				createTimeView.setVisibility(View.VISIBLE);
				// Produces "start--end", each side a date followed by zero-padded hh:mm.
				createTimeView.setText(startCreateTime + "--" + endCreateTime);
			} else {
				createTimeView.setVisibility(View.GONE);
			}

			timeRecordsLayout.setVisibility(View.GONE);
			startEndLayout.setVisibility(View.VISIBLE);
			// The start line pairs the stored date with its weekday, computed in the same calendar
			// system as the date.
			String createTime = NotebookTextUtil.formatDate(recordBean.syear, recordBean.smonth, recordBean.sdate, recordBean.isNormal == 1, false) + " "
					+ NotebookTextUtil.getWeekdayName(recordBean.syear, recordBean.smonth, recordBean.sdate, recordBean.isNormal == 1);
			startTimeView1.setText(createTime);

			if (recordBean.isNormal == 1) {
				int syear = calendar.get(Calendar.YEAR);
				int smonth = calendar.get(Calendar.MONTH) + 1;
				int sdate = calendar.get(Calendar.DAY_OF_MONTH);
				String endTimeString = NotebookTextUtil.formatDate(syear, smonth, sdate, recordBean.isNormal == 1, false) + " "
						+ NotebookTextUtil.getWeekdayName(syear, smonth, sdate, recordBean.isNormal == 1);
				endTimeView1.setText(endTimeString);
			} else {
				// Created lazily and reused across renders.
				if (lunarManager == null) {
					lunarManager = new CnNongLiManager();
				}

				int syear = calendar.get(Calendar.YEAR);
				int smonth = calendar.get(Calendar.MONTH) + 1;
				int sdate = calendar.get(Calendar.DAY_OF_MONTH);
				long[] nongli = lunarManager.calGongliToNongli(syear, smonth, sdate);
				String endTimeString = NotebookTextUtil.formatDate((int) nongli[0], (int) nongli[1], (int) nongli[2], recordBean.isNormal == 1, false) + " "
						+ NotebookTextUtil.getWeekdayName((int) nongli[0], (int) nongli[1], (int) nongli[2], recordBean.isNormal == 1);
				endTimeView1.setText(endTimeString);
			}
			// All-day ranges hide both clock times. Otherwise the start time comes from shour and
			// sminute, the end time from the converted Calendar.
			if (isAllDay) {
				// 开始天
				startTimeView2.setVisibility(View.GONE);
				// 结束天
				endTimeView2.setVisibility(View.GONE);
			} else {
				startTimeView2.setVisibility(View.VISIBLE);
				endTimeView2.setVisibility(View.VISIBLE);
				// 开始
				String startString = UiUtils.formatTwoDigits(recordBean.shour) + ":" + UiUtils.formatTwoDigits(recordBean.sminute);
				startTimeView2.setText(startString);
				String endString = UiUtils.formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + UiUtils.formatTwoDigits(calendar.get(Calendar.MINUTE));
				endTimeView2.setText(endString);
			}
		} else {
			// Without an end time, only 8002 records show the start date and time in
			// createTimeView.
			if (recordBean.subCatId == 8002) {

				boolean isSolar = recordBean.isNormal == 1;
				String sTime = NotebookTextUtil.formatDate(recordBean.syear, recordBean.smonth, recordBean.sdate, isSolar, false) + " "
						+ UiUtils.formatTwoDigits(recordBean.shour) + ":" + UiUtils.formatTwoDigits(recordBean.sminute);

				createTimeView.setVisibility(View.VISIBLE);
				createTimeView.setText(sTime);
			} else {
				createTimeView.setVisibility(View.GONE);
			}
			// 单个时间
			timeRecordsLayout.setVisibility(View.VISIBLE);
			startEndLayout.setVisibility(View.GONE);

			String createTime = NotebookTextUtil.formatDate(recordBean.syear, recordBean.smonth, recordBean.sdate, recordBean.isNormal == 1, false) + " "
					+ NotebookTextUtil.getWeekdayName(recordBean.syear, recordBean.smonth, recordBean.sdate, recordBean.isNormal == 1);
			timeRecordsView1.setText(createTime);
			// All-day records show only the date line; otherwise a second line carries the start
			// time.
			if (isAllDay) {
				timeRecordsView2.setVisibility(View.GONE);
			} else {
				String createTime2 = UiUtils.formatTime(recordBean.shour, recordBean.sminute);
				timeRecordsView2.setVisibility(View.VISIBLE);
				timeRecordsView2.setText(createTime2);
			}
		}
	}

	/**
	 * 记事图片&&录音
	 */
	private void setupPictures() {
		if (recordBean.recordBean.medias != null) {
			int length = recordBean.recordBean.medias.size();
			// Type-1 items are images and type 2 is the voice clip; with several type-2 items the
			// last one wins. Clearing first keeps a re-render after editing from duplicating
			// pictures or keeping an old clip.
			imagePaths.clear();
			audioPath = "";
			audioName = "";
			for (int index = 0; index < length; ++index) {
				if (recordBean.recordBean.medias.get(index).type == 1) {
					imagePaths.add(recordBean.recordBean.medias.get(index).path);
				} else if (recordBean.recordBean.medias.get(index).type == 2) {
					audioPath = recordBean.recordBean.medias.get(index).path;
					audioName = recordBean.recordBean.medias.get(index).name;
				}
			}
			if (imagePaths.size() > 0) {
				dividerView.setVisibility(View.VISIBLE);
				pictureLayout.setVisibility(View.VISIBLE);
				// Emptied before addImageGrid rebuilds the rows for the same reason.
				pictureLayout.removeAllViews();
				addImageGrid();
			} else {
				pictureLayout.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			}
			// 显示语音
			if (!TextUtils.isEmpty(audioPath)) {
				// Leaves voiceLayout hidden itself when the path is empty or cannot be played.
				playVoice(audioPath);
			} else {
				voiceLayout.setVisibility(View.GONE);
			}
		} else {
			// voiceLayout is not touched on this path, so it keeps its previous visibility.
			pictureLayout.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds peoples from the parsed data. Each icon value is parsed as a contacts row id and
	 * that contact's photo is decoded; a non-numeric icon throws NumberFormatException, which,
	 * like a photo that does not decode, falls back to the person_default drawable.
	 */
	private void setupPeoples() {
		if (recordBean.recordBean.peoples != null) {
			if (recordBean.recordBean.peoples.size() > 0) {
				// The invite label is formatted with the invitee count.
				inviteNumView.setText(getString(R.string.yi_yaoqing, recordBean.recordBean.peoples.size()));
				peoplesShowLayout.setVisibility(View.VISIBLE);
				int length = recordBean.recordBean.peoples.size();
				peoples.clear();
				for (int index = 0; index < length; ++index) {
					Peoples people = new Peoples();
					people.phone = recordBean.recordBean.peoples.get(index).phone;
					people.icon = recordBean.recordBean.peoples.get(index).icon;
					people.name = recordBean.recordBean.peoples.get(index).name;
					people.type = 2;
					InputStream inputstream = null;
					Bitmap bitmap = null;
					try {
						Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(people.icon));
						inputstream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
						bitmap = BitmapFactory.decodeStream(inputstream);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						bitmap = null;
					} finally {
						// Closed in finally whether or not decoding succeeded; a close failure is
						// only logged.
						if (inputstream != null) {
							try {
								inputstream.close();
							} catch (IOException ioexception) {
								ioexception.printStackTrace();
							}
						}
					}
					if (bitmap != null) {
						people.bitmap = bitmap;
					} else {
						people.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.person_default);
					}

					peoples.add(people);
				}

				if (peoples.size() > 0) {
					peopleListLayout.removeAllViews();
					PeoplesView peoplesView = new PeoplesView(RecordsDetialsActivity.this);
					peopleListLayout.addView(peoplesView.getRecordsPeoplesView());
					peoplesView.setPeoples(5, peoples, 10);
				} else {
					peoplesShowLayout.setVisibility(View.GONE);
				}
			} else {
				peoplesShowLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps columns by position, so the order must match queryActiveEventById's projection; column
	 * 10 is not read. A null or empty cursor means the record is gone: a deleted-note toast is
	 * shown and the page closes. The cursor is closed on both paths.
	 */
	private void loadRecordFromCursor(int recordid) {
		Cursor cursor = recordDb.queryActiveEventById(recordid);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			if (cursor.moveToFirst()) {
				recordBean.id = cursor.getInt(0);
				recordBean.sid = cursor.getString(1);
				recordBean.flag = cursor.getInt(2);
				recordBean.isSyn = cursor.getInt(3);
				recordBean.tx = cursor.getLong(4);
				recordBean.lineType = cursor.getInt(5);
				recordBean.title = cursor.getString(6);
				recordBean.note = cursor.getString(7);
				recordBean.catId = cursor.getInt(8);
				recordBean.isRing = cursor.getInt(9);
				recordBean.isNormal = cursor.getInt(11);
				recordBean.syear = cursor.getInt(12);
				recordBean.smonth = cursor.getInt(13);
				recordBean.sdate = cursor.getInt(14);
				recordBean.shour = cursor.getInt(15);
				recordBean.sminute = cursor.getInt(16);
				recordBean.nyear = cursor.getInt(17);
				recordBean.nmonth = cursor.getInt(18);
				recordBean.ndate = cursor.getInt(19);
				recordBean.nhour = cursor.getInt(20);
				recordBean.nminute = cursor.getInt(21);
				recordBean.advance = cursor.getInt(22);
				recordBean.cycle = cursor.getInt(23);
				recordBean.cycleWeek = cursor.getInt(24);
				recordBean.data = cursor.getString(25);
				recordBean.otherData = cursor.getString(26);
				recordBean.remindTime = cursor.getLong(27);
				recordBean.subCatId = cursor.getInt(28);
				recordBean.formatVersionCode = cursor.getInt(29);
				recordBean.updateTime = cursor.getLong(30);

				// onRingChanged gets the raw data string once every column is copied. rawTitle
				// keeps the title as read, before formatNoteText runs, and onClick tests it for
				// the full-format marker.
				recordBean.onRingChanged(recordBean.data);

				recordBean.rawTitle = recordBean.title;

				recordBean.formatNoteText();
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// 记事已删除
			UiUtils.showToast(this, getResources().getString(R.string.note_deleted));
			close();
		}
	}

	/**
	 * Finds the next occurrence starting from today in both solar and lunar terms and points
	 * remindCalendar at it. removeMessages before sending keeps a single MSG_COUNTDOWN chain
	 * running even when this is called again from a refresh or the remind toggle.
	 */
	private void updateCountdownTarget() {
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDate = calendar.get(Calendar.DAY_OF_MONTH);

		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);

		// 计算年月日时分
		long[] nongli = nongLiManager.calGongliToNongli(currentYear, currentMonth, currentDate);
		// Element 6 of the lunar array compared with 1 is passed as the leap-month flag.
		calcRemindTime(currentYear, currentMonth, currentDate, (int) nongli[0], (int) nongli[1], (int) nongli[2], nongli[6] == 1);

		// 当天时间已过则从次日起算
		if (recordBean.cycle != 0 && recordBean.cycle != 6 && recordBean.dayDiff == 0
				&& (recordBean.shour < currentHour || (recordBean.shour == currentHour && recordBean.sminute <= currentMinute))) {
			// Example: a repeating record at 08:00 whose next date is today (dayDiff 0), checked
			// at 09:30; since 8 < 9 the search restarts from tomorrow. The same happens at exactly
			// 08:00 because of <=. cycle 0 and 6 never take this shift.
			int[] tomorrow = UiUtils.getTomorrow();
			long[] tomorrowNongli = nongLiManager.calGongliToNongli(tomorrow[0], tomorrow[1], tomorrow[2]);
			calcRemindTime(tomorrow[0], tomorrow[1], tomorrow[2], (int) tomorrowNongli[0], (int) tomorrowNongli[1], (int) tomorrowNongli[2],
					tomorrowNongli[6] == 1);
		}
		// Lunar next dates go back through nongliToGongli before being set; Calendar months are
		// zero-based, hence the - 1, and seconds are set to 0.
		if (recordBean.isNormal == 1) {// 公历
			remindCalendar.set(recordBean.nextYear, recordBean.nextMonth - 1, recordBean.nextDay, recordBean.nextHour, recordBean.nextMinute, 0);
		} else {
			long[] gongli = nongLiManager.nongliToGongli(recordBean.nextYear, recordBean.nextMonth, recordBean.nextDay, false);
			remindCalendar.set((int) gongli[0], (int) gongli[1] - 1, (int) gongli[2], recordBean.nextHour, recordBean.nextMinute, 0);
		}
		handler.removeMessages(MSG_COUNTDOWN);
		handler.sendEmptyMessage(MSG_COUNTDOWN);
	}

	/**
	 * 计算提醒时间
	 */
	private void calcRemindTime(int currentGzYear, int currentGzMoth, int currentGzDay, int currentNzYear, int currentNzMonth, int currentNzDay,
			boolean currentNzLeap) {
		// Uses the result as element 0 = day difference and elements 1 to 3 = next year, month and
		// day. The solar branch passes today's solar date, the lunar branch today's lunar date and
		// leap flag. Hour and minute always come from the stored start time, and a lunar nextYear
		// of 0 becomes the current lunar year.
		int[] result;
		if (recordBean.isNormal == 1) {
			result = RepeatCalc.calcRepeatDate(true, currentGzYear, currentGzMoth, currentGzDay, false, recordBean.syear, recordBean.smonth, recordBean.sdate,
					recordBean.cycle, recordBean.cycleWeek);
			recordBean.dayDiff = result[0];
			recordBean.nextYear = result[1];
			recordBean.nextMonth = result[2];
			recordBean.nextDay = result[3];
			recordBean.nextHour = recordBean.shour;
			recordBean.nextMinute = recordBean.sminute;
		} else {
			result = RepeatCalc.calcRepeatDate(false, currentNzYear, currentNzMonth, currentNzDay, currentNzLeap, recordBean.syear, recordBean.smonth, recordBean.sdate,
					recordBean.cycle, recordBean.cycleWeek);
			recordBean.dayDiff = result[0];
			recordBean.nextYear = result[1];
			recordBean.nextMonth = result[2];
			recordBean.nextDay = result[3];
			recordBean.nextHour = recordBean.shour;
			recordBean.nextMinute = recordBean.sminute;
			if (recordBean.nextYear == 0) {
				recordBean.nextYear = currentNzYear;
			}
		}
	}

	// 记事倒数
	// ---------------------------start--------------------------------

	public void updateCountdown() {
		// 每一秒刷新一次
		Calendar nowTime = Calendar.getInstance();

		// Starts as the remaining label and flips to the passed label when the target is behind
		// now; the rest works on the absolute difference.
		statusText = textRemaining;
		long diffMillis = remindCalendar.getTimeInMillis() - nowTime.getTimeInMillis();

		if (diffMillis < 0) {
			diffMillis = -diffMillis;
			statusText = textPassed;
		}

		// Example: 90,061,000 ms gives 1 day (÷ 86,400,000), remainder 3,661,000 gives 1 hour,
		// remainder 61,000 gives 1 minute and 1 second. The remainder after whole days is below
		// 86,400,000, so the int casts cannot overflow.
		diffDays = (int) ((diffMillis / 24 / 60 / 60 / 1000));
		diffHours = (int) ((diffMillis % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
		int temp1 = (int) (diffMillis % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000);
		diffMinutes = temp1 / (60 * 1000);
		int temp2 = (temp1 % (60 * 1000)) / 1000;
		diffSeconds = temp2;

		// Shows the two largest units: days and hours when at least one day is left, else hours
		// and minutes, else minutes and seconds. Beyond 1000 days the right pair is hidden and
		// only the day figure remains.
		if (diffDays > 0) {

			dayText = UiUtils.formatTwoDigits(diffDays);
			dayUnitText = unitDay;

			hourText = UiUtils.formatTwoDigits(diffHours);
			hourUnitText = unitHour;
			if (diffDays > 1000) {
				rightContentView.setVisibility(View.GONE);
				rightTitleView.setVisibility(View.GONE);
			} else {
				rightContentView.setVisibility(View.VISIBLE);
				rightTitleView.setVisibility(View.VISIBLE);
			}

		} else if (diffHours > 0) {
			dayText = UiUtils.formatTwoDigits(diffHours);
			dayUnitText = unitHour;

			hourText = UiUtils.formatTwoDigits(diffMinutes);
			hourUnitText = unitMinute;

		} else {
			dayText = UiUtils.formatTwoDigits(diffMinutes);
			dayUnitText = unitMinute;

			hourText = UiUtils.formatTwoDigits(diffSeconds);
			hourUnitText = unitSecond;

		}

		// 如果没有变化则不刷视图
		if (!(lastDayText.equals(dayText) && lastHourText.equals(hourText))) {
			// The status label is refreshed only together with the figures, so a change from
			// remaining to passed appears once either figure changes.
			haiyouView.setText(statusText);

			leftContentView.setText(dayText);
			leftTitleView.setText(dayUnitText);

			rightContentView.setText(hourText);
			rightTitleView.setText(hourUnitText);

			lastDayText = dayText;
			lastHourText = hourText;
		}
	}

	// --------------------------end------------------------------------
	private void createShortcut() {
		// Uses the launcher's INSTALL_SHORTCUT broadcast. The embedded intent carries the same
		// extras initData reads, so tapping the shortcut reopens this record; isComeRemind is not
		// included and defaults to false there.
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getRecordTitle());

		Intent intent = new Intent(getApplicationContext(), RecordsDetialsActivity.class);
		intent.setAction(Intent.ACTION_MAIN);

		intent.putExtra("noteId", recordBean.id);
		intent.putExtra("isSysCalendar", isSysCalendar);
		intent.putExtra("sub_catid", recordBean.subCatId);
		intent.putExtra("line_type", recordBean.lineType);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.app_ic_notebook);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		getApplicationContext().sendBroadcast(shortcutIntent);
		UiUtils.showToast(getApplicationContext(), getString(R.string.create_short_success));
	}

	/**
	 * Falls back to the no_title string. lineType 8 uses the title for subCatId 8002 and the note
	 * for other subCatIds; lineType 1 asks the old-data view, which exists only after
	 * showOldRecord ran; other types use the title.
	 */
	private String getRecordTitle() {
		String title = context.getResources().getString(R.string.no_title);

		if (recordBean.lineType == 8) {

			if (recordBean.subCatId == 8002) {

				if (!TextUtils.isEmpty(recordBean.title)) {
					title = recordBean.title;
				}
			} else {
				if (!TextUtils.isEmpty(recordBean.note)) {
					title = recordBean.note;
				}
			}
		} else if (recordBean.lineType == 1) {
			if (oldRecordView != null && !TextUtils.isEmpty(oldRecordView.getNewTitle())) {
				title = oldRecordView.getNewTitle();
			}
		} else {
			// 如果标题不为空
			if (!TextUtils.isEmpty(recordBean.title)) {
				title = recordBean.title;
			}
		}

		return title;
	}

	private void showDeleteDialog() {
		// Deletion happens only on the positive button; the negative button has no listener and
		// just dismisses.
		NoticeDialog dialog = new NoticeDialog(context);
		dialog.setTitle(R.string.notice);
		dialog.setMessageText(getResources().getString(R.string.isDel));
		dialog.setPositiveButton(getString(R.string.delete), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 清除本条记事
				deleteNote(recordBean);
				StatisticsHelper.trackEventWithSuffix(getApplicationContext(), "detail", trackTag, "DeleteClick");
				close();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
		dialog.show();
	}

	/**
	 * Records with no sid are deleted from the table outright; records with an sid stay and are
	 * marked with flag 7 and isSyn 0. Both paths notify RefreshManager with 7 as the change flag
	 * so other screens update.
	 */
	public void deleteNote(RecordItemBean calendarRecord) {
		if (TextUtils.isEmpty(calendarRecord.sid)) {
			recordDb.deleteEvent(calendarRecord.id);
		} else {
			calendarRecord.flag = 7;
			calendarRecord.isSyn = 0;
			recordDb.updateEventFlagSync(calendarRecord.id, calendarRecord.flag, calendarRecord.isSyn, true);
		}
		RefreshManager.getInstance(getApplicationContext()).notifyChange(calendarRecord.id, 7, calendarRecord.lineType,
				calendarRecord.subCatId);
	}

	/**
	 * Writes the new category, notifies with change flag 7 and, for old-format records, refreshes
	 * the group name the old view shows.
	 */
	public void moveToGroup(int moveToCatID) {
		recordDb.updateEventCategory(recordBean.id, moveToCatID);
		RefreshManager.getInstance(getApplicationContext()).notifyChange(recordBean.id, 7, recordBean.lineType,
				recordBean.subCatId);
		if (oldRecordView != null) {
			oldRecordView.refreshGroupName();
		}
	}

	@Override
	public void onClick(View view) {

		// handleUrl gets the first chance; only when it returns false does the refer URL open in
		// WebViewActivity with referName as the title.
		if (view == coverView) {
			if (!TextUtils.isEmpty(referUrl) && !UiUtils.handleUrl(getApplicationContext(), referUrl)) {
				// 打开第三方地址H5
				Intent intent0 = new Intent(this, WebViewActivity.class);
				intent0.putExtra("webUrl", referUrl);
				intent0.putExtra("webTitle", referName);
				startActivity(intent0);
			}
		} else if (view == backButton) {

			// When this page is the root (top index 0), the main screen is started first,
			// forwarding the caller's fromClassNameKey extra; unlike the back key, this ignores
			// isComeRemind.
			if (appManager.getTopActivityIndex() == 0) {
				Intent intent = new Intent(this, ECalendar.class);
				intent.putExtra(ECalendar.fromClassNameKey, getIntent().getStringExtra(ECalendar.fromClassNameKey));
				startActivity(intent);
			}
			close();
		} else if (view == moreButton) {
			// Built on the first tap and reused; system events get no move-to-group entry.
			if (menuPopup == null) {
				if (isSysCalendar) {
					menuItems = new String[] { getString(R.string.btn_share), getString(R.string.btn_delete), getString(R.string.note_send) };
				} else {
					menuItems = new String[] { getString(R.string.btn_share), getString(R.string.btn_delete), getString(R.string.move_group),
							getString(R.string.note_send) };
				}
				menuPopup = new MenuPopup(this, menuItems, itemClickListener);
			}
			menuPopup.showAt(moreButton);
		} else if (view == editButton) {
			// System events open AddRecordActivity by eventId and startMillis. Other non-old
			// records open it by beanId with type 0 for subCatId 8002 and 1 otherwise; old-format
			// records go to the rich note editor.
			if (isSysCalendar) {
				Intent intent = new Intent(this, AddRecordActivity.class);
				intent.putExtra("isSysCalendar", isSysCalendar);
				intent.putExtra("startMillis", sysEvent.startMillis);
				intent.putExtra("type", 1);
				intent.putExtra("eventId", sysEvent.eventId);
				startActivityForResult(intent, REQUEST_SYS_EDIT);
			} else if (recordBean.lineType != 1) {
				Intent intent = new Intent(this, AddRecordActivity.class);
				intent.putExtra("beanId", recordBean.id);
				if (recordBean.subCatId == 8002) {
					intent.putExtra("type", 0);
				} else {
					intent.putExtra("type", 1);
				}
				startActivityForResult(intent, REQUEST_EDIT);
			} else if (recordBean.rawTitle.contains("jallalor-format='full'")) {
				UiUtils.showToast(this, R.string.notice_cannotedit);
			} else {
				Intent intent = new Intent(this, AddRichNoteActivity.class);
				intent.putExtra("noteId", recordBean.id);
				startActivityForResult(intent, REQUEST_RICH_EDIT);
			}
		} else if (view == weixinShareLayout) {
			// The three inline share layouts share straight to a fixed channel code (1, 3 or 5)
			// without showing the chooser dialog.
			share(1);
		} else if (view == weiboLayout) {
			share(3);
		} else if (view == qqShareLayout) {
			share(5);
		} else if (view == remindIcon) {
			// Either direction marks the record with flag 6 and isSyn 0; the database ring value
			// becomes 0 when turning off and 2 when turning on, and the countdown target is
			// recomputed only when turning on.
			recordBean.flag = 6;
			recordBean.isSyn = 0;
			if (remindOn) {
				remindOn = false;
				countdownLayout.setVisibility(View.GONE);
				remindIcon.setImageResource(R.drawable.btn_ic_remind_off);
				noticeTypeView.setText(getResources().getString(R.string.noNotice));
				recordDb.updateEventFlagSyncRing(recordBean.id, recordBean.flag, recordBean.isSyn, 0);
				StatisticsHelper.trackEventWithSuffix(getApplicationContext(), "detail", trackTag, "AlertOff");
			} else {
				remindOn = true;
				countdownLayout.setVisibility(View.VISIBLE);
				remindIcon.setImageResource(R.drawable.btn_ic_remind_on);
				noticeTypeView.setText(NotebookTextUtil.getReminderText(recordBean));
				updateCountdownTarget();
				recordDb.updateEventFlagSyncRing(recordBean.id, recordBean.flag, recordBean.isSyn, 2);
				StatisticsHelper.trackEventWithSuffix(getApplicationContext(), "detail", trackTag, "AlertOn");
			}

			// 设置记事为脏，通知刷新
			RefreshManager.getInstance(this).notifyChange(recordBean.id, recordBean.flag, recordBean.lineType, recordBean.subCatId);
		} else if (view == addressLayout && !TextUtils.isEmpty(recordBean.data)) {
			try {
				JSONObject placeObj = new JSONObject(recordBean.data).optJSONObject("place");
				if (placeObj != null) {
					String y = placeObj.optString("y");
					String x = placeObj.optString("x");
					String name = placeObj.optString("name");
					if (!TextUtils.isEmpty(y) && !TextUtils.isEmpty(x)) {
						Uri uri = Uri.parse("geo:" + x + "," + y + "?q=" + name);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} else if (!TextUtils.isEmpty(name)) {
						Uri uri = Uri.parse("geo:0,0?q=" + name);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Vibrates 100 ms, then copies the trimmed description text, using the android.text
		// ClipboardManager below API 11 and ClipData from API 11. Returns true only when the copy
		// succeeded; on an exception it returns false.
		if (v == textCopyLayout) {
			if (vibrator == null) {
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
			vibrator.vibrate(100);
			try {
				if (Build.VERSION.SDK_INT < 11) {
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(detailsTitleView.getText().toString().trim());
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText(null, detailsTitleView.getText().toString().trim());
					clipboard.setPrimaryClip(clipData);
				}
				UiUtils.showToast(context, R.string.hasCopy2Clipborad);
				return true;
			} catch (Exception e) {

			}
		}

		return false;
	}

	/**
	 * Title line: for lineType 8 the note is preferred, for other types the title, cut to 20
	 * characters plus "..." when longer, so a 25-character note becomes its first 20 characters
	 * and "...". Then a time line, an address line (name then address) and the invitee names.
	 */
	public String buildShareText() {
		StringBuffer content = new StringBuffer();
		String title;
		if (recordBean.lineType == 8) {
			if (TextUtils.isEmpty(recordBean.note)) {
				// 取前20个字当做标题
				if (recordBean.title.length() > 20) {
					title = recordBean.title.substring(0, 20) + "...";
				} else {
					title = recordBean.title;
				}
			} else {
				if (recordBean.note.length() > 20) {
					title = recordBean.note.substring(0, 20) + "...";
				} else {
					title = recordBean.note;
				}
			}
		} else {
			if (TextUtils.isEmpty(recordBean.title)) {
				if (recordBean.note.length() > 20) {
					title = recordBean.note.substring(0, 20) + "...";
				} else {
					title = recordBean.note;
				}
			} else {
				if (recordBean.title.length() > 20) {
					title = recordBean.title.substring(0, 20) + "...";
				} else {
					title = recordBean.title;
				}
			}
		}
		if (!TextUtils.isEmpty(title)) {
			content.append(title).append("\n");
		}

		// 显示时间
		String tempString;
		String time = NotebookTextUtil.formatDate(recordBean.syear, recordBean.smonth, recordBean.sdate, recordBean.isNormal == 1, false);
		String weekDay = NotebookTextUtil.getWeekdayName(recordBean.syear, recordBean.smonth, recordBean.sdate, recordBean.isNormal == 1);
		tempString = time + weekDay;
		if (!TextUtils.isEmpty(tempString)) {
			content.append("时间：").append(tempString).append("\n");
		}
		tempString = "";
		// 地址
		if (recordBean.recordBean != null && (!TextUtils.isEmpty(recordBean.recordBean.place.address) || !TextUtils.isEmpty(recordBean.recordBean.place.name))) {
			tempString = recordBean.recordBean.place.name + recordBean.recordBean.place.address;
		}
		if (!TextUtils.isEmpty(tempString)) {
			content.append(getResources().getString(R.string.address)).append("：").append(tempString);
			content.append("\n");
		}
		// 邀请名字
		int length = peoples.size();
		if (length > 0) {
			content.append(getResources().getString(R.string.invite)).append("：");
			for (int index = 0; index < length; ++index) {
				// Each name is followed by a full-width comma; deleteCharAt removes the last one,
				// and trim drops the trailing newline of earlier lines when there are no invitees.
				content.append(peoples.get(index).name).append("，");
			}
			content.deleteCharAt(content.length() - 1);
		}

		return content.toString().trim();
	}

	/**
	 * Index 0 opens the share chooser and 1 deletes. With 3 items (system events) index 2 creates
	 * a shortcut; with 4 items index 2 opens the group picker and 3 creates a shortcut.
	 * ShortcutClick is logged for both indexes.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			if (index < menuItems.length) {
				switch (index) {
					case 0:
						share(-1);
						break;
					case 1:// 删除
						if (isSysCalendar) {
							// System events are deleted through CalendarLoader, and finishRunnable
							// closes the page once that finishes; local records go through the
							// confirmation dialog instead.
							taskLoader.deleteSystemEvent(sysEvent, finishRunnable);
							RefreshManager.getInstance(getApplicationContext()).notifyChange(recordBean.id, recordBean.flag, recordBean.lineType,
									recordBean.subCatId);
						} else {
							showDeleteDialog();
						}
						break;
					case 2:
					case 3:
						if(menuItems.length == 3){
							createShortcut();
						}else if(index == 2){
							Intent intent = new Intent(RecordsDetialsActivity.this, NoteBookGroupActivity.class);
							intent.putExtra("isAdd", true);
							startActivityForResult(intent, REQUEST_GROUP);
						}else{
							createShortcut();
						}
						StatisticsHelper.trackEventWithSuffix(getApplicationContext(), "detail", trackTag, "ShortcutClick");
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Run after a system-event deletion: tells every listener that data changed, returns RESULT_OK
	 * to the caller and closes.
	 */
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			RefreshManager.getInstance(RecordsDetialsActivity.this).notifyAllChanged();
			setResult(RESULT_OK);
			close();
		}
	};

	/**
	 * Lays images out four per row, rows = ceil(size / 4). Each cell is (screenWidth - 56dp) / 4
	 * square with 4dp margins; with width 1080 and density 3 that is (1080 - 168) / 4 = 228 px
	 * with 12 px margins. Six images give two rows.
	 */
	private void addImageGrid() {
		if (imagePaths != null && imagePaths.size() > 0) {
			int size = imagePaths.size();
			int row = size / 4 + (size % 4 == 0 ? 0 : 1);
			int itemWidth = (AppPaths.screenWidth - UiUtils.dipToPx(this, 56)) / 4;
			int padding = UiUtils.dipToPx(this, 4);
			LinearLayout.LayoutParams imagePrarams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
			imagePrarams.setMargins(padding, padding, padding, padding);
			for (int i = 0; i < row; i++) {
				LinearLayout layout = new LinearLayout(this);
				layout.setGravity(Gravity.CENTER);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				for (int j = 0; j < 4; j++) {
					int index = i * 4 + j;
					if (index < size) {
						ETNetworkImageView imageView = new ETNetworkImageView(this);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						layout.addView(imageView, imagePrarams);
						imageView.loadImage(imagePaths.get(index), -1);
						// The tag carries the index that imageClickListener opens the viewer at.
						imageView.setTag(index);
						imageView.setOnClickListener(imageClickListener);
					} else {// 空白布局
						// Pads the partial last row on the right by the width of its missing cells
						// so the centered row stays aligned with full rows. Six images: the second
						// row stops at j = 2 and gets (4 - 2) × (24 + 228) = 504 px of padding.
						layout.setPadding(0, 0, (4 - j) * (padding * 2 + itemWidth), 0);
						break;
					}
				}
				pictureLayout.addView(layout);
			}
		}
	}

	/**
	 * Passes the whole path list plus the tapped index so the viewer can page through every image
	 * starting at that one; a missing or non-numeric tag is caught and logged.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int position = Integer.valueOf(v.getTag().toString());
				if (imagePaths != null) {
					int size = imagePaths.size();
					String[] paths = new String[size];
					for (int i = 0; i < size; i++) {
						paths[i] = imagePaths.get(i);
					}

					if (position != -1) {
						Intent intent = new Intent(RecordsDetialsActivity.this, ImageViewer.class);
						intent.putExtra("pic_paths", paths);
						intent.putExtra("position", position);
						startActivity(intent);

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_EDIT) {
				handler.sendEmptyMessage(MSG_UPDATE_AFTER_EDIT);
			}else if(requestCode == REQUEST_RICH_EDIT){
				// The rich editor can delete the note itself and report isDelete; otherwise the
				// page re-renders from recordBean without rereading the database.
				boolean isDelete = false;
				if(data != null){
					isDelete = data.getBooleanExtra("isDelete", false);
				}

				if(isDelete){//删除后
					UiUtils.showToast(this, getResources().getString(R.string.note_deleted));
					close();
				}else{
					handler.sendEmptyMessage(MSG_REFRESH);
				}
			}else if (requestCode == REQUEST_SYS_EDIT) {
				handler.sendEmptyMessage(MSG_SYNC_SYS);
			}else if(requestCode == REQUEST_GROUP){
				// catid falls back to -1 when the picker leaves it out.
				int groud = data.getIntExtra("catid", -1);
				moveToGroup(groud);
			}
		}

	}

	/**
	 * type -1 opens the chooser dialog; any other value binds the channels and shares straight to
	 * that channel code. With no images the icon from getShareIcon is used, otherwise the first
	 * image is turned into a share image URL.
	 */
	private void share(int type) {
		if(shareDialog == null){
			shareDialog = new ShareDialog(this);
		}
		if(imagePaths.size()<=0){
			shareDialog.shareWithType(getShareTitle(),
					getShareDesc((CalendarEvent) recordBean), getShareIcon(), "");
		}else{
			shareDialog.shareText(getShareTitle(),
					getShareDesc((CalendarEvent) recordBean),
					UiUtils.getShareImageUrl(context, imagePaths.get(0), "", true),
					"");
		}
		shareDialog.setShareDescription(getShareTitle());
		shareDialog.setShareType(recordBean.id);
		shareDialog.setImagePath(recordBean.sid);
		shareDialog.markStatsSecondary();
		if(type == -1){
			shareDialog.setDetailId(trackTag);
			shareDialog.show();
		}else{
			shareDialog.bindShareChannels();
			ShareDialog.shareState.shareTo(type);
		}
	}

	/**
	 * For subCatId 8002 and for lineType 1, buildTitle(false) runs first and the result is
	 * whatever it leaves in recordBean.title. Other records get the share prefix, the start date
	 * with weekday, a space and the title or note; lineType 8 above 8001 gets the prefix alone.
	 */
	private String getShareTitle(){
		String shareTitle = getString(R.string.records_detail_share_title);
		String createTime = NotebookTextUtil.formatDate(recordBean.syear,
				recordBean.smonth, recordBean.sdate, recordBean.isNormal == 1, false)
				+ NotebookTextUtil.getWeekdayName(recordBean.syear,
						recordBean.smonth, recordBean.sdate, recordBean.isNormal == 1);
		String result;
		if (recordBean.lineType == 8) {
			if (recordBean.subCatId == 8002) {// 单独处理
				recordBean.buildTitle(false);// 重新构建一遍
				result = recordBean.title;
			} else {
				if (recordBean.subCatId <= 8001) {
					result = shareTitle + createTime + " "
							+ (TextUtils.isEmpty(recordBean.title) ? recordBean.note : recordBean.title);
				} else {
					result = shareTitle;
				}
			}
		} else if (recordBean.lineType == 1) {// 旧数据单独处理
			recordBean.buildTitle(false);// 重新构建一遍
			result = recordBean.title;
		} else {
			result = shareTitle + createTime + " "
					+ (TextUtils.isEmpty(recordBean.title) ? recordBean.note : recordBean.title);
		}

		return result;
	}

	/**
	 * The note description is used for lineType 1 and for lineType 8 with subCatId 8002; every
	 * other record uses the UGC description.
	 */
	private String getShareDesc(CalendarEvent calendarRecord){
		String shareDesc;
		if(calendarRecord.lineType == 1){
			shareDesc = context.getString(R.string.note_share_desc);
		}else if(calendarRecord.lineType == 8) {
			if (calendarRecord.subCatId == 8002) {
				shareDesc = context.getString(R.string.note_share_desc);
			} else {
				shareDesc = context.getString(R.string.share_ugc_desc);
			}
		}else{
			shareDesc = context.getString(R.string.share_ugc_desc);
		}

		return shareDesc;
	}

	/**
	 * share_note for lineType 1 and for subCatId 8002 under lineType 8; share_calendar for other
	 * types and for lineType 8 up to 8001; 0 for other lineType 8 records above 8001.
	 */
	private int getShareIcon(){
		int shareIcon = R.drawable.share_note;
		if(recordBean.lineType == 8){
			if(recordBean.subCatId != 8002){
				if(recordBean.subCatId <= 8001){
					shareIcon = R.drawable.share_calendar;
				}else{
					shareIcon = 0;
				}
			}
		}else if(recordBean.lineType != 1){
			shareIcon = R.drawable.share_calendar;
		}

		return shareIcon;
	}

	@Override
	public boolean isNeedUserInputPsw() {
		// Uses the intent values, so the password prompt is decided before the record is loaded;
		// true for lineType 1 or subCatId 8002.
		return (this.lineType == 1 || this.subCatId == 8002);
	}

	/**
	 * Copies identifying fields from SharedData.systemCalendarHelper into sysEvent, leaving
	 * defaults when it is null, then starts the calendar and event queries; their results arrive
	 * later in taskCallback.
	 */
	private void initTaskCalendar() {
		taskLoader = new CalendarLoader(RecordsDetialsActivity.this);
		if (SharedData.systemCalendarHelper != null) {
			sysEvent.startMillis = SharedData.systemCalendarHelper.startMillis;
			sysEvent.eventId = SharedData.systemCalendarHelper.eventId;
			sysEvent.endMillis = SharedData.systemCalendarHelper.endMillis;
			sysEvent.location = SharedData.systemCalendarHelper.location;
			sysEvent.calendarId = SharedData.systemCalendarHelper.calendarId;
			sysEvent.ownerAccount = SharedData.systemCalendarHelper.ownerAccount;

		}
		// 初始化Task
		taskLoader.queryCalendar(this.taskCallback, sysEvent.calendarId);
		taskLoader.queryEvent(this.taskCallback, sysEvent.eventId, sysEvent.startMillis);
	}

	/**
	 * Builds a stand-alone record from the snapshot: id from eventId, lineType 3, so
	 * fillDataFromRecord picks the normal view, subCatId 1000 and reminding on. Solar start fields
	 * come from startMillis and the n* fields copy the s* fields; without a snapshot the page
	 * closes.
	 */
	private void initLocalRecord() {
		Calendar c = Calendar.getInstance();

		if (SharedData.systemCalendarHelper != null) {
			sysEvent = SharedData.systemCalendarHelper;
			recordBean.id = (int) sysEvent.eventId;
			recordBean.sid = "";
			recordBean.flag = 5;
			recordBean.isSyn = 1;
			recordBean.tx = 0;
			recordBean.lineType = 3;
			recordBean.title = String.valueOf(sysEvent.title);
			recordBean.note = TextUtils.isEmpty(sysEvent.description) ? "" : sysEvent.description;
			recordBean.subCatId = 1000;
			recordBean.isRing = 1;
			recordBean.ring = "";
			recordBean.isNormal = 1;

			c.setTimeInMillis(sysEvent.startMillis);
			recordBean.syear = c.get(Calendar.YEAR);
			recordBean.smonth = c.get(Calendar.MONTH) + 1;
			recordBean.sdate = c.get(Calendar.DAY_OF_MONTH);
			recordBean.shour = c.get(Calendar.HOUR_OF_DAY);
			recordBean.sminute = c.get(Calendar.MINUTE);
			recordBean.remindTime = c.getTimeInMillis();

			recordBean.nyear = recordBean.syear;
			recordBean.nmonth = recordBean.smonth;
			recordBean.ndate = recordBean.sdate;
			recordBean.nhour = recordBean.shour;
			recordBean.nminute = recordBean.sminute;

			// 结束时间处理
			if (sysEvent.allDay) {
				// All-day events end at the start plus the day-count difference: startDay 100 and
				// endDay 102 put the end two days after the start. A zero or negative difference
				// leaves the end equal to the start; timed events use endMillis as is.
				int duration = sysEvent.endDay - sysEvent.startDay;
				if (duration > 0) {
					// 加天
					c.add(Calendar.DATE, duration);
				}
			} else {
				c.clear();
				c.setTimeInMillis(sysEvent.endMillis);
			}

			DataRecordBean data = new DataRecordBean();
			data.end_date = c.getTimeInMillis();
			recordBean.advance = 0;
			recordBean.cycleWeek = 0;
			recordBean.recordBean = data;

			recordBean.otherData = "";// 任务没有详情
			// Fills the repeat fields from the event's recurrence rule text, then data is rebuilt
			// from the bean with getRecordDataStr.
			NotebookTextUtil.parseRecurrenceRule(sysEvent.rrule, recordBean);
			recordBean.data = recordBean.getRecordDataStr();
			handler.sendEmptyMessage(MSG_REFRESH);
		} else {
			close();
		}
	}

	/**
	 * Receives CalendarLoader results; only event, modify-permission and reminder results are
	 * acted on, and re-renders go through MSG_REFRESH.
	 */
	private CalendarQueryCallback taskCallback = new CalendarQueryCallback() {

		@Override
		public void onQueryResult(Cursor cusor) {

		}

		@Override
		public void onEventResult(Cursor cusor, Uri result, long id, long id2, boolean flag) {

			// flag false means the event could not be loaded, so the page closes. Otherwise the
			// cursor fills recordBean and trackTag is recomputed now that subCatId and data are
			// known; a refresh is posted only when fillRecordFromCursor returns non-empty text.
			if (flag) {
				// 读系统日历
				String data = CalendarEventHelper.fillRecordFromCursor(RecordsDetialsActivity.this, recordBean, cusor, id, id2);
				trackTag = StatisticsHelper.getSourceName(recordBean.subCatId, recordBean.data);

				if (!TextUtils.isEmpty(data)) {
					handler.sendEmptyMessage(MSG_REFRESH);
				}

			} else {
				// 没有事件
				close();
			}
		}

		@Override
		public void onExtraQueryResult(Cursor cusor) {

		}

		@Override
		public void onCanModifyResult(Cursor cusor, boolean flag) {
			// The edit button shows only when the calendar allows modifying this event.
			if (flag) {
				editButton.setVisibility(View.VISIBLE);
			} else {
				editButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void onRemindersResult(ArrayList<ReminderManager.ReminderItem> list) {
			// Only the first reminder counts; its minutes become advance in seconds, e.g. 15
			// minutes gives 900. No reminders turns ringing off with zero advance.
			if (list != null && list.size() > 0) {
				recordBean.advance = (list.get(0).getMinutes()) * 60;
			} else {
				recordBean.isRing = 0;
				recordBean.advance = 0;
			}
			handler.sendEmptyMessage(MSG_REFRESH);
		}

		@Override
		public void onBatchResult(int result, Object cookie, ContentProviderResult[] results) {
		}

	};

	// ====================语音部分=======================

	private void playVoice(String path) {

		if (path.startsWith("file://")) {
			int index = path.indexOf("/sdcard");
			if (index != -1) {
				path = path.substring(index);
			} else {
				index = path.indexOf(Environment.getExternalStorageDirectory().getPath());
				if (index != -1) {
					path = path.substring(index);
				}
			}
		}

		// Builds a new player view on each call. A path that playVoice rejects hides the area;
		// onLoadSuccess calls back here with the fetched file path.
		voicePlayView = new RecordVoicePlayView(context);
		voicePlayView.setData(false);
		voicePlayView.setRecordVoicePlayListener(voiceListener);
		if (TextUtils.isEmpty(path)) {
			voiceLayout.setVisibility(View.GONE);
			voiceLayout.removeAllViews();
		} else if (voicePlayView.playVoice(path, audioName)) {
			voiceLayout.setVisibility(View.VISIBLE);
			voiceLayout.removeAllViews();
			voiceLayout.addView(voicePlayView.getRoot());
		} else {
			voiceLayout.setVisibility(View.GONE);
			voiceLayout.removeAllViews();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown chain, which otherwise keeps reposting itself, and any voice clip
		// still playing.
		super.onDestroy();
		handler.removeMessages(MSG_COUNTDOWN);

		if (voicePlayView != null && voicePlayView.isPlaying) {
			voicePlayView.stopPlayback();
		}
	}

	@Override
	public int getAsGestureViewScale() {
		// Returns 8 once an old-format view exists, else 1.
		if (oldRecordView == null) {
			return 1;
		}
		return 8;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the on-screen back button, the back key starts the main screen only when the page
		// was not opened from a reminder and is the root; the event is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 不是从提醒进入且当前为根页面时，先打开主界面
			if (!isComeRemind && (appManager.getTopActivityIndex() == 0)) {
				startActivity(new Intent(this, ECalendar.class));
			}
			close();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		// Lets the old-format view release its resources before the page closes.
		if (oldRecordView != null) {
			oldRecordView.prepareDestroy();
		}
	}

	@Override
	public void onScrollChanged(int x, int y, int oldX, int offsetY) {
		// Fades the nav bar in over the cover height minus the bar height. Cover 720 and bar 200
		// with offset 260 gives 0.5, alpha 127; values up to 0.12 stay fully transparent and
		// values above 1 are capped.
		float alpha = ((float) offsetY) / (coverView.getHeight() - navBar.getHeight());
		if (alpha > 1.0f) {
			alpha = 1.0f;
		} else if (alpha <= 0.12f) {
			alpha = 0.0f;
		}
		if (navBar.getBackground() != null) {
			navBar.getBackground().setAlpha((int) (alpha * 255));
		}
	}

	private void setupHeaderAndContent() {
		// Refer fields are overwritten only when the data has a "refer" object; malformed JSON is
		// logged and the previous values stay.
		if (!TextUtils.isEmpty(recordBean.data)) {
			try {
				JSONObject obj = new JSONObject(recordBean.data);
				JSONObject referObj = obj.optJSONObject("refer");
				if (referObj != null) {
					referName = referObj.optString("name");
					referUrl = referObj.optString("url");
					referPostId = referObj.optString("postid");
					referPicUrl = referObj.optString("picurl");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A view can have only one parent, so contentView is detached from the previous render's
		// scroll view before it is added again.
		if (contentView != null && contentView.getParent() != null) {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			parent.removeView(contentView);
		}
		// A refer picture gives a pull-to-zoom header whose height is 2/3 of the screen width,
		// e.g. 720 px for width 1080, and only this layout reports scroll offsets. Without one,
		// the plain scroll view holds the content and the text area gets a larger 128dp minimum.
		if (!TextUtils.isEmpty(referPicUrl)) {
			scrollView.setVisibility(View.GONE);
			zoomScrollView.setVisibility(View.VISIBLE);

			textCopyLayout.setMinimumHeight(UiUtils.dipToPx(context, 60));
			headerView = LayoutInflater.from(this).inflate(R.layout.activity_records_detials_header, null);
			coverView = (ETNetworkImageView) headerView.findViewById(R.id.iv_cover);
			coverView.loadImage(referPicUrl, R.drawable.city_weather_bg);
			coverView.setOnClickListener(this);
			coverView.setMinimumHeight(AppPaths.screenWidth * 2 / 3);
			zoomScrollView.setZoomView(headerView);
			zoomScrollView.setScrollContentView(contentView);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppPaths.screenWidth, (int) (2.0f * (AppPaths.screenWidth / 3.0f)));
			zoomScrollView.setHeaderLayoutParams(layoutParams);
			zoomScrollView.setScrollViewListener(this);
			zoomScrollView.setParallax(false);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			zoomScrollView.setVisibility(View.GONE);
			scrollView.addView(contentView);
			textCopyLayout.setMinimumHeight(UiUtils.dipToPx(getApplicationContext(), 128));
		}
	}

	/**
	 * Reacts to voice clip loading; a failed download only shows a toast.
	 */
	RecordVoicePlayView.RecordVoicePlayListener voiceListener = new RecordVoicePlayView.RecordVoicePlayListener() {
		@Override
		public void onLoadFailed() {
			UiUtils.showToast(context, getResources().getString(R.string.downloading_record));

		}

		@Override
		public void onLoadSuccess(String audioPath) {

			// Replays with the fetched path only while isAlive is true.
			if (isAlive) {
				playVoice(audioPath);
			}
		}

		@Override
		public void onDeleteClicked() {

		}

	};

	// ========================语音播放Fragment部分==========
	private void showVoiceFragment(String path) {
		// The fragment is created and added into ll_record_old only once; later calls reuse it
		// with a new path. An accepted path darkens the root background and starts playback 100 ms
		// later; onFileReady re-enters here with the fetched file.
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}

		if (audioPlayFragment == null) {
			audioPlayFragment = new AudioPlayFragment();

			audioPlayFragment.setListener(new AudioPlayFragment.PlayListener() {
				@Override
				public void onPlayStopped() {
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.commitAllowingStateLoss();
					ft.remove(audioPlayFragment);
					// Dropping the reference lets the next playback create a fresh fragment; the
					// container is hidden and the theme background restored.
					audioPlayFragment = null;
					voiceContainer.setVisibility(View.GONE);
					setThemeOnly(rootLayout);
				}

				@Override
				public void onPlayError() {
					UiUtils.showToast(context, R.string.downloading_record);
				}

				@Override
				public void onFileReady(String audioPath) {
					if (isAlive) {
						showVoiceFragment(audioPath);
					}
				}
			});
			voiceContainer.setVisibility(View.VISIBLE);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.ll_record_old, audioPlayFragment);
			ft.commitAllowingStateLoss();

		}
		if (audioPlayFragment.setAudioPath(path)) {
			rootLayout.setBackgroundColor(getResources().getColor(R.color.color_4d4d4d));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (audioPlayFragment != null) {
						audioPlayFragment.togglePlay();
					}
				}
			}, 100);
		} else {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.commitAllowingStateLoss();
			ft.remove(audioPlayFragment);
			audioPlayFragment = null;
		}
	}

	/**
	 * Extends the record with its computed next occurrence: calcRemindTime fills these fields and
	 * updateCountdownTarget reads them, dayDiff included, to set remindCalendar.
	 */
	private class RecordState extends RecordItemBean {
		public int dayDiff = 0;
		public int nextYear = 0;
		public int nextMonth = 0;
		public int nextDay = 0;
		public int nextHour = 0;
		public int nextMinute = 0;
	}

}
