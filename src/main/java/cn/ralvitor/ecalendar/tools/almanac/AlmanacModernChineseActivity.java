/*
 * Shows one day's almanac as a vertical list of ten sections, with a side tab strip that follows
 * the scroll position. loadData turns the date from the intent, or today, into lunar indices. It
 * then fills the index-aligned items and tabNames lists from the almanac database and the lunar
 * provider. initViews builds the tab strip and one item view per entry, then a handler message
 * polls until those views have screen positions and records each section's scroll offset.
 * Scrolling then moves the selected tab and tab taps scroll to a section, while touches slide the
 * strip in and a delayed message slides it out.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.view.ETScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 现代化的古代黄历页面
 */
public class AlmanacModernChineseActivity extends EFragmentActivity implements View.OnClickListener {
	/**
	 * Used as the Context for views, the database and UI helpers; it is set in onCreate before any
	 * other use.
	 */
	private Activity activity;

	/**
	 * Gregorian date with a 1-based month; a -1 from a missing extra is replaced by today's date
	 * in loadData.
	 */
	private int year, month, day;
	/** 是否要跳转到哪个选项 */
	private int jumpToItem;

	private ETScrollView scrollView;
	private LinearLayout contentLayout;
	private LinearLayout rightNavLayout;
	private ShareDialog shareDialog;
	private TranslateAnimation outAnimation;
	private TranslateAnimation inAnimation;
	/**
	 * Tracks whether the tab strip counts as shown, so showHeader and hideHeader start their
	 * animation only when this state changes.
	 */
	private boolean headerShown = false;
	/**
	 * The last tab index sent to the tab strip; it starts at 0, the first section, so scrolling
	 * within the first section sends nothing.
	 */
	private int selectedIndex = 0;
	/** 记录每个条目到顶部的距离 */
	private int[] itemOffsets;
	private AlmanacSideTabs almanacView;
	private LunarInfoProvider lunarInfoProvider;
	/** 条目数据 */
	private ArrayList<AlmanacItemData> items = new ArrayList<>();
	/** Tab 标志栏 */
	private ArrayList<String> tabNames = new ArrayList<>();

	/**
	 * On finger up it waits 200 ms, then schedules a hide 2300 ms later, so the strip hides about
	 * 2.5 s after the touch ends. Any move shows the strip and drops a queued hide. Returning
	 * false leaves the event to the scroll view, so scrolling still works.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessageDelayed(MSG_HIDE_HEADER, 2300);
						}
					}, 200);
					break;
				case MotionEvent.ACTION_MOVE:
					handler.sendEmptyMessage(MSG_SHOW_HEADER);
					break;
			}
			return false;
		}
	};

	/**
	 * Message codes for the handler below; they only need to differ from each other.
	 */
	private final int MSG_SELECT_TAB = 1000;
	private final int MSG_SHOW_HEADER = 1001;
	private final int MSG_HIDE_HEADER = 1002;
	private final int MSG_LAYOUT_DONE = 1003;
	/**
	 * Created on the thread that builds the activity, so every view change below runs on that
	 * thread's looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SELECT_TAB:
					// msg.obj is the boxed Integer posted by updateSelectedIndex.
					int index = (int) msg.obj;
					almanacView.selectItem(index);
					break;
				case MSG_SHOW_HEADER:
					// Cancels a queued hide so the strip stays up while the finger keeps moving.
					removeMessages(MSG_HIDE_HEADER);
					showHeader();
					break;
				case MSG_HIDE_HEADER:
					hideHeader();
					break;
				case MSG_LAYOUT_DONE:
					// An offset is the child's screen Y minus the status bar and the 46 dp
					// toolbar, which is the scroll Y that should bring that child to the top.
					// Example: a 72 px status bar plus a 138 px toolbar gives 210, so a child at
					// screen Y 900 gets offset 690.
					int itemCount = items.size();
					int statusHeight = UiUtils.getStatusBarHeight(activity);
					int toolbarHeight = UiUtils.dipToPx(activity, 46);
					//加上状态栏的高度
					int scrollPaddingTop = statusHeight + toolbarHeight;
					//记录每个条目到顶部的距离
					itemOffsets = new int[itemCount];
					int[] position = new int[2];
					// Only the first itemCount children are measured; these are the item views
					// from addItemViews, in the same order as items.
					for (int i = 0; i < itemCount; ++i) {
						contentLayout.getChildAt(i).getLocationOnScreen(position);

						//布局还没有完成, 稍后再做此事
						if (position[1] == 0) {
							// A Y of 0 means the view is not placed yet. The whole pass restarts
							// in 50 ms and nothing below runs, so the spacer and the jump happen
							// only after one complete pass.
							sendEmptyMessageDelayed(MSG_LAYOUT_DONE, 50);
							return;
						} else {
							//得到当前条目的Y轴坐标, 计算后得到的是其到顶部的距离
							itemOffsets[i] = position[1] - scrollPaddingTop;
						}
					}

					final DisplayMetrics dm = getResources().getDisplayMetrics();
					//最后一个条目的高度
					int lastItemHeight = contentLayout.getChildAt(itemCount - 1).getHeight();
					//最后一个条目高度太短, 需要手动添加一个空白的占位View, 高度为"屏幕高度 - scrollPaddingTop - 最后条目的高度"
					if (lastItemHeight < (dm.heightPixels - scrollPaddingTop)) {
						TextView emptyView = new TextView(activity);
						emptyView.setHeight(dm.heightPixels - scrollPaddingTop - lastItemHeight);
						contentLayout.addView(emptyView);
					}

					// 0 is skipped because the list already starts at the first section, and -1
					// (no extra) or out-of-range values are ignored. The extra 50 ms delay lets
					// the spacer be laid out before the scroll.
					if (jumpToItem > 0 && jumpToItem < itemOffsets.length) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0, itemOffsets[jumpToItem]);
							}
						}, 50);
					}

					break;
			}
		}
	};

	/**
	 * A tab tap restarts the 2.5 s hide timer so the strip stays visible after the tap, then
	 * scrolls to that section.
	 */
	private AlmanacSideTabs.OnIndexSelectListener listener = new AlmanacSideTabs.OnIndexSelectListener() {
		@Override
		public void onIndexSelected(int index) {
			handler.removeMessages(MSG_HIDE_HEADER);
			handler.sendEmptyMessageDelayed(MSG_HIDE_HEADER, 2500);
			scrollToIndex(index);
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_almanac_modern_chinese);
		activity = this;
		lunarInfoProvider = LunarInfoProvider.getInstance();

		year = getIntent().getIntExtra("year", -1);
		month = getIntent().getIntExtra("month", -1);
		day = getIntent().getIntExtra("date", -1);
		//设置要跳转到哪个选项
		jumpToItem = getIntent().getIntExtra("jumpToItem", -1);

		initViews();
	}

	/**
	 * Order matters: loadData must fill tabNames before the tab strip receives them, and must fill
	 * items before addItemViews reads them.
	 */
	private void initViews() {
		setTheme((LinearLayout) findViewById(R.id.ll_root));
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.iv_share).setOnClickListener(this);

		scrollView = (ETScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(touchListener);
		scrollView.setScrollViewListener(new ETScrollView.ScrollListener() {
			@Override
			public void onScrollChanged4(int dx, int dy, int oldx, int oldy) {
				// dy is the new vertical scroll position.
				updateSelectedIndex(dy);
			}
		});
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		rightNavLayout = (LinearLayout) findViewById(R.id.ll_right_nav);

		loadData();

		almanacView = new AlmanacSideTabs(activity);
		almanacView.setOnIndexSelectListener(listener);
		almanacView.setItems(tabNames);
		rightNavLayout.addView(almanacView.getContainer());

		addItemViews();

		UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.button_back), this);
		UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.iv_share), this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
	}

	/**
	 * Picks the last section whose offset is at or above the scroll position, using fixed
	 * comparisons against offsets 1 to 9. It therefore needs at least ten offsets, which is what
	 * loadData produces. Example: offsets 0, 500, 1200… with dy 800 give index 1. It does nothing
	 * until the layout pass sets itemOffsets, and it posts MSG_SELECT_TAB only when the index
	 * changes.
	 */
	private void updateSelectedIndex(int dy) {
		int index = 0;
		if (itemOffsets != null) {
			if (dy < itemOffsets[1]) index = 0;
			else if (dy < itemOffsets[2]) index = 1;
			else if (dy < itemOffsets[3]) index = 2;
			else if (dy < itemOffsets[4]) index = 3;
			else if (dy < itemOffsets[5]) index = 4;
			else if (dy < itemOffsets[6]) index = 5;
			else if (dy < itemOffsets[7]) index = 6;
			else if (dy < itemOffsets[8]) index = 7;
			else if (dy < itemOffsets[9]) index = 8;
			else index = 9;

			if (index != selectedIndex) {
				selectedIndex = index;
				handler.obtainMessage(MSG_SELECT_TAB, selectedIndex).sendToTarget();
			}
		}
	}

	/**
	 * Views are added in list order, which keeps child i, items[i] and itemOffsets[i] referring to
	 * the same section.
	 */
	private void addItemViews() {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			AlmanacItemView itemView = new AlmanacItemView(activity);
			itemView.bind(items.get(i));

			contentLayout.addView(itemView.getView());
		}

		//下方添加定时器, 确保布局实例化完成
		handler.sendEmptyMessageDelayed(MSG_LAYOUT_DONE, 50);
	}

	/**
	 * Builds ten sections in a fixed order, each adding one entry to items and one short label to
	 * tabNames, so both lists stay index-aligned with the tab strip. In most subitems each name is
	 * paired with one explanation, looked up in the database by that same name.
	 */
	private void loadData() {
		// If any one of the three extras is missing, the whole date becomes today; Calendar months
		// are 0-based, hence the +1.
		if (year == -1 || month == -1 || day == -1) {
			Calendar ca = Calendar.getInstance();
			year = ca.get(Calendar.YEAR);
			month = ca.get(Calendar.MONTH) + 1;
			day = ca.get(Calendar.DAY_OF_MONTH);
		}

		CnNongLiManager manager = new CnNongLiManager();
		// Indices 4 and 5 of the result are the month and day keys for every lookup below;
		// buildShareText renders them through cyclicalm as the month and day names.
		long[] nongliDate = manager.calGongliToNongli(year, month, day);

		HuangliDatabase huangliDb = HuangliDatabase.getInstance(activity);
		// huangli[0] and huangli[1] are space-separated lists that feed the type 1 and type 2
		// subitems.
		String[] huangli = huangliDb.getHuangliDetail((int) nongliDate[4], (int) nongliDate[5]);

		{
			//宜
			AlmanacItemData yiData = new AlmanacItemData();
			yiData.title = "宜忌";
			yiData.description = "";

			//子项
			AlmanacSubItem yi = new AlmanacSubItem();
			yi.type = 1;
			// Each space-separated token becomes one name, and the loop adds exactly one
			// explanation per name, so the two lists line up by index.
			Collections.addAll(yi.names, huangli[0].split(" "));
			for (String item : yi.names) {
				yi.explanations.add(huangliDb.getBaiHuaByKey(item));
			}
			yiData.subItems.add(yi);

			//忌
			AlmanacSubItem ji = new AlmanacSubItem();
			ji.type = 2;
			Collections.addAll(ji.names, huangli[1].split(" "));
			for (String item : ji.names) {
				ji.explanations.add(huangliDb.getBaiHuaByKey(item));
			}
			yiData.subItems.add(ji);

			items.add(yiData);
			tabNames.add("宜忌");
		}

		{
			//冲煞
			AlmanacItemData chongshaData = new AlmanacItemData();
			chongshaData.title = "冲煞";
			chongshaData.description = "";

			AlmanacSubItem chongshaItem = new AlmanacSubItem();
			chongshaItem.type = 0;
			String chongshaStr = lunarInfoProvider.getClash((int) nongliDate[5]);
			// Keeps characters 0–1 and 6–7 of the clash text, so that text needs at least eight
			// characters or substring throws.
			String chongshaStr2 = chongshaStr.substring(0, 2) + chongshaStr.substring(6, 8);
			chongshaItem.names.add(chongshaStr2);
			String fiveTypeStr = lunarInfoProvider.getDayWuXing((int) nongliDate[5]);
			chongshaItem.explanations.add(fiveTypeStr);
			chongshaData.subItems.add(chongshaItem);

			items.add(chongshaData);
			tabNames.add("冲煞");
		}

		{
		 //值神
			AlmanacItemData zhishenData = new AlmanacItemData();
			zhishenData.title = "值神";
			zhishenData.description = "古人认为每天都有一个星神值日，如果遇到青龙、明堂、金匮、天德、玉堂、司命六个吉神值日，诸事皆宜，称为黄道吉日。\n如果遇到天刑、朱雀、白虎、天牢、玄武、勾陈六个凶神当道，或遇到天象异常如日食、月食、日中黑子、彗星见、变星见、陨石坠落等，这一天就是不吉利的，称为黑道凶日。";

			AlmanacSubItem zhiShenItem = new AlmanacSubItem();
			zhiShenItem.type = 0;
			// The value comes from getSolarTerm, and its explanation is looked up with the same
			// string.
			String zhiShen = lunarInfoProvider.getSolarTerm((int)nongliDate[4], (int)nongliDate[5]);
			zhiShenItem.names.add(zhiShen);
			zhiShenItem.explanations.add(huangliDb.getBaiHuaByKey(zhiShen));
			zhishenData.subItems.add(zhiShenItem);

			items.add(zhishenData);
			tabNames.add("值神");
		}

		{
			//五行
			AlmanacItemData fiveTypeData = new AlmanacItemData();
			fiveTypeData.title = "五行";
			fiveTypeData.description = "今日的日柱干支。";

			AlmanacSubItem fiveTypeItem = new AlmanacSubItem();
			fiveTypeItem.type = 0;
			String fivePillar = lunarInfoProvider.getFiveElements((int) nongliDate[4], (int) nongliDate[5]);
			// Only the first space-separated part is shown and explained.
			String[] fiveTypes = fivePillar.split(" ");
			fiveTypeItem.names.add(fiveTypes[0]);
			fiveTypeItem.explanations.add(huangliDb.getBaiHuaByKey(fiveTypes[0]));
			fiveTypeData.subItems.add(fiveTypeItem);

			items.add(fiveTypeData);
			tabNames.add("五行");
		}

		//吉神与凶神共用同一次查询结果
		String[] jiXiongInfo = huangliDb.getJiXiongInfo((int) nongliDate[4], (int) nongliDate[5]);

		{
			//吉神宜趋
			AlmanacItemData jiShenData = new AlmanacItemData();
			jiShenData.title = "吉神宜趋";
			jiShenData.description =
					"宜接近，会有吉利的神明，吉神或凶神通称为神煞，一般代表的是天干地支特殊组合的关系，有年、月、日、时四类神煞。";

			AlmanacSubItem jiShenItem = new AlmanacSubItem();
			jiShenItem.type = 0;
			// Index 0 of the shared result fills the 吉神 section; index 1 fills the 凶神 section
			// below.
			Collections.addAll(jiShenItem.names, jiXiongInfo[0].split(" "));
			for (String item : jiShenItem.names) {
				jiShenItem.explanations.add(huangliDb.getBaiHuaByKey(item));
			}
			jiShenData.subItems.add(jiShenItem);

			items.add(jiShenData);
			tabNames.add("吉神");
		}

		{
			//凶神宜忌
			AlmanacItemData xiongshenData = new AlmanacItemData();
			xiongshenData.title = "凶神宜忌";
			xiongshenData.description =
					"应远离，会有冲犯不好的事发生的神明，吉神或凶神通称为神煞，一般代表的是天干地支特殊组合的关系，有年、月、日、时四类神煞。";

			AlmanacSubItem xiongShenItem = new AlmanacSubItem();
			xiongShenItem.type = 0;
			Collections.addAll(xiongShenItem.names, jiXiongInfo[1].split(" "));
			for (String item : xiongShenItem.names) {
				xiongShenItem.explanations.add(huangliDb.getBaiHuaByKey(item));
			}
			xiongshenData.subItems.add(xiongShenItem);

			items.add(xiongshenData);
			tabNames.add("凶神");
		}

		{
			//今日胎神
			AlmanacItemData taishenData = new AlmanacItemData();
			taishenData.title = "今日胎神";
			taishenData.description =
					"古老的传说中，一直有所谓的胎神存在，黄历上可见胎神的项目，胎神是保护胎儿的神明，与胎儿的成长安危息息相关，因此胎神每日的位置所在，就不可以随意敲打或者移动物件，会让胎神不高兴，使得胎儿不利，甚至造成胎儿流产。";

			AlmanacSubItem taishenItem = new AlmanacSubItem();
			taishenItem.type = 0;
			String taishen = lunarInfoProvider.getDailyAuspicious((int) nongliDate[5]);
			taishenItem.names.add(taishen);
			taishenItem.explanations.add(huangliDb.getBaiHuaByKey(taishen));
			taishenData.subItems.add(taishenItem);

			items.add(taishenData);
			tabNames.add("胎神");
		}

		{
			//彭祖百忌
			AlmanacItemData pengzuData = new AlmanacItemData();
			pengzuData.title = "彭祖百忌";
			pengzuData.description =
					"指天干地支记日中的某日或者当日里的某时不要做某事否则会发生某事。";

			AlmanacSubItem pengzuItem = new AlmanacSubItem();
			pengzuItem.type = 0;
			// Line breaks are removed before splitting on spaces, so each space-separated phrase
			// becomes its own name with its own explanation.
			String pengzuBaiJi = lunarInfoProvider.getPengZuBaiJi((int) nongliDate[5]).replace("\n", "");
			Collections.addAll(pengzuItem.names, pengzuBaiJi.split(" "));
			for (String item : pengzuItem.names) {
				pengzuItem.explanations.add(huangliDb.getBaiHuaByKey(item));
			}
			pengzuData.subItems.add(pengzuItem);

			items.add(pengzuData);
			tabNames.add("彭祖");
		}

		{
			//建除十二神
			AlmanacItemData jianChuData = new AlmanacItemData();
			jianChuData.title = "建除十二神";
			jianChuData.description = "指建、除、满、平、定、执、破、危、成、收、开、闭。在农历中值星即以此十二字为序，周而复始。";

			AlmanacSubItem jianChuItem = new AlmanacSubItem();
			jianChuItem.type = 0;
			String jianChu = lunarInfoProvider.getExtra((int) nongliDate[4], (int) nongliDate[5]);
			jianChuItem.names.add(jianChu);
			jianChuItem.explanations.add(huangliDb.getBaiHuaByKey(jianChu));
			jianChuData.subItems.add(jianChuItem);

			items.add(jianChuData);
			tabNames.add("建除");
		}

		{
			//二十八星宿
			AlmanacItemData xingxiuData = new AlmanacItemData();
			xingxiuData.title = "二十八星宿";
			xingxiuData.description =
					"二十八星宿又名二十八舍或二十八星，它把南中天的恒星分为二十八群，且其沿黄道或天球赤道（地球赤道延伸到天上）所分布的一圈星宿。它分为四组，又称为四象、四兽、四维、四方神，每组各有七个星宿，其起源至今尚不完全清楚。";

			AlmanacSubItem xingXiuItem = new AlmanacSubItem();
			xingXiuItem.type = 0;
			String xingxiu = lunarInfoProvider.getStarLuck((int) nongliDate[5]);
			xingXiuItem.names.add(xingxiu);
			xingXiuItem.explanations.add(huangliDb.getBaiHuaByKey(xingxiu));
			xingxiuData.subItems.add(xingXiuItem);

			items.add(xingxiuData);
			tabNames.add("星宿");
		}
	}

	/**
	 * Smooth-scrolls to an offset recorded by the layout pass; indices outside the array are
	 * ignored.
	 */
	private void scrollToIndex(int index) {
		if (index >= 0 && index < itemOffsets.length) {
			scrollView.smoothScrollTo(0, itemOffsets[index]);
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.iv_share:
				share();
				break;
		}
	}

	/**
	 * Slides the tab strip in from 30 dp to the right over 500 ms, making it visible as the
	 * animation starts. fillAfter keeps it at the end position, and the animation is built once
	 * and reused.
	 */
	private void showHeader() {
		if (!headerShown) {
			headerShown = true;
			if (outAnimation == null) {
				int moveForwardDistance = UiUtils.dipToPx(activity, 30);
				inAnimation = new TranslateAnimation(moveForwardDistance, 0, 0, 0);
				inAnimation.setDuration(500);
				inAnimation.setFillAfter(true);
				inAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation animation) {
						rightNavLayout.setVisibility(View.VISIBLE);
					}

					@TargetApi(11) @Override public void onAnimationEnd(Animation animation) {
					}

					@Override public void onAnimationRepeat(Animation animation) {
					}
				});
			}
			rightNavLayout.startAnimation(inAnimation);
		}
	}

	/**
	 * Reverses the slide, moving the strip 30 dp to the right. It becomes GONE when the animation
	 * ends, so it no longer takes layout space or touches.
	 */
	private void hideHeader() {
		if (headerShown) {
			headerShown = false;
			if (outAnimation == null) {
				int moveForwardDistance = UiUtils.dipToPx(activity, 30);
				outAnimation = new TranslateAnimation(0, moveForwardDistance, 0, 0);
				outAnimation.setDuration(500);
				outAnimation.setFillAfter(true);
				outAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation animation) {
					}

					@TargetApi(11) @Override public void onAnimationEnd(Animation animation) {
						rightNavLayout.setVisibility(View.GONE);
					}

					@Override public void onAnimationRepeat(Animation animation) {
					}
				});
			}
			rightNavLayout.startAnimation(outAnimation);
		}
	}

	/**
	 * The dialog is created once with the title, the text, the screenshot path under the temp
	 * directory, and a link carrying the year followed by the formatTwoDigits month and day. Later
	 * shares reuse that content. A screenshot is captured 100 ms after each show.
	 */
	public void share() {
		if (shareDialog == null) {
			shareDialog = new ShareDialog(activity);
			shareDialog.shareText("万年历——黄历", buildShareText(),
					AppPaths.TEMP_DIR + "shot.jpg",
					"http://calendar.example/index.html?d=" + year + UiUtils.formatTwoDigits(month) + UiUtils.formatTwoDigits(day));
		}
		shareDialog.show();
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				ScreenshotUtil.captureActivity(activity);
			}
		}, 100);
	}

	/**
	 * Empty until the first buildShareText call, then returned unchanged.
	 */
	private String cachedShareText = "";

	/**
	 * Composes the Gregorian date with the lunar month and day names, then the cyclical year with
	 * its zodiac animal and the cyclical month and day. Labeled lines from string resources follow
	 * for each almanac value. The lunar month and day are 1-based, hence the -1 when indexing the
	 * name tables.
	 */
	private String buildShareText() {
		if (TextUtils.isEmpty(cachedShareText)) {
			StringBuffer sb = new StringBuffer();
			CnNongLiManager mlunarCalendar = new CnNongLiManager();
			long[] nongliDate = mlunarCalendar.calGongliToNongli(year, month, day);
			String nongli =
					CnNongLiManager.lunarMonth[(int) nongliDate[1] - 1] + CnNongLiManager.lunarDate[(int) nongliDate[2] - 1];
			String animals = mlunarCalendar.AnimalsYear((int) nongliDate[0]);
			String nongliYear =
					mlunarCalendar.cyclicalm((int) nongliDate[3]) + animals + "年";
			String nongliMonth =
					(nongliDate[6] == 1 ? "\ue699"
							: "")
							+ AlmanacIcons.glyphPairs[(int) nongliDate[1] - 1]
							+ AlmanacIcons.glyphCombos[(int) nongliDate[2] - 1];

			HuangliDatabase huangliDb = HuangliDatabase.getInstance(activity);
			String[] huangli = huangliDb.getHuangliDetail((int) nongliDate[4], (int) nongliDate[5]);
			String chongshaStr = lunarInfoProvider.getClash((int) nongliDate[5]);
			String wxuingStr = lunarInfoProvider.getFiveElements((int) nongliDate[4], (int) nongliDate[5]);
			String xingxiu = lunarInfoProvider.getStarLuck((int) nongliDate[5]);
			String taishen = lunarInfoProvider.getDailyAuspicious((int) nongliDate[5]);
			String baiji = lunarInfoProvider.getPengZuBaiJi((int)nongliDate[5]).replace("\n", "");
			// Here the 值神 line uses getDirectionOfGod, while the section list uses getSolarTerm.
			String zhishen = lunarInfoProvider.getDirectionOfGod((int) nongliDate[5]);

			sb.append(year).append("年").append(month).append("月").append(day).append("日").append(" ").append(nongli)
					.append("\n").append(nongliYear).append(mlunarCalendar.cyclicalm((int) nongliDate[4]) + "月")
					.append(mlunarCalendar.cyclicalm((int) nongliDate[5]) + "日")
					.append("\n" + activity.getString(R.string.about0) + "：").append(huangli[0])
					.append("\n" + activity.getString(R.string.about1) + "：").append(huangli[1])
					.append("\n" + activity.getString(R.string.about2) + "：").append(chongshaStr)
					.append("\n" + activity.getString(R.string.about3) + "：").append(wxuingStr)
					.append("\n" + activity.getString(R.string.about6) + "：").append(xingxiu)
					.append("\n" + activity.getString(R.string.taishen) + "：").append(taishen)
					.append("\n" + activity.getString(R.string.pengzu) + "：").append(baiji)
					.append("\n" + activity.getString(R.string.zhushen) + "：").append(zhishen).append("\n")
					.append("\n@万年历");
			cachedShareText = sb.toString();
		}
		return cachedShareText;
	}

	@Override protected void onResume() {
		super.onResume();

		//统计页面访问
		PeacockEventLogger.logEvent("page_view", -11201, 4, 0, "", "");
	}

	@Override protected void onDestroy() {
		// Drops queued messages and posted runnables, including the layout retry loop and the hide
		// timers, so none of them touch views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
