/*
 * Lets the user pick a start and end date and lists the days in that range whose almanac yi
 * (suitable) or ji (avoid) text contains a keyword, with one optional ad row and a share action.
 * Construction fixes the keyword and mode, sets the range from a reference day to the same day a
 * month later, and starts a range query and an ad request on a cached thread pool. Both background
 * tasks post to the handler, which filters the days into DayItem rows for DayAdapter or shows the
 * ad. Each date picked in TimeWheelDialog is converted to Gregorian if it was given as a lunar
 * date, then shown, and passes through checkRange before a new query runs.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AlmanacBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.notebook.AddRecordActivity;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two date rows and the ad view; the host adds the layout
 * returned by getRootView.
 */
public class ChooseDayView implements OnClickListener {

	private Activity activity;
	private View rootView;
	private TextView startGregorianView, startLunarView, endGregorianView,
			endLunarView;
	private TimeWheelDialog pickerDialog;
	/**
	 * Set by the worker in loadDays before it queries and cleared after it posts the result;
	 * loadDays refuses to start another query while it is true.
	 */
	private boolean calculating;
	private ListView listView;
	private DayAdapter dayAdapter;
	private LinearLayout emptyLayout;
	/**
	 * The constructor always replaces this value; it is the lookup key for the explanation text,
	 * the ad_key of the ad request, and the substring matched against each day's yi or ji text.
	 */
	private String keyword = "嫁娶";
	private boolean suitable = true;// 适宜或者不宜
	private Calendar today;
	/**
	 * Gregorian dates of the current range, with months running 1 to 12 (Calendar months plus
	 * one).
	 */
	private int startYear, startMonth, startDate, endYear, endMonth, endDate;
	/**
	 * The reference day given to the constructor, or the current day when none is given; it only
	 * seeds the first range.
	 */
	private int todayYear, todayMonth, todayDate;
	/**
	 * Day span of the current range from UiUtils.daysBetween; -1 means the end is before the
	 * start, and the handler uses the value to bound how many rows it checks.
	 */
	private int dayCount;
	private ETADLayout adLayout;
	private TextView adTextView;
	private FeedItem adBean;
	/**
	 * Used by showDate and DayItem.getLunarText for lunar names; loadDays replaces it with a new
	 * instance on each query.
	 */
	private CnNongLiManager nongLiManager;
	private Executor executor; // 线程池
	private ShareDialog shareDialog;

	private final int MSG_DAYS_LOADED = 101, MSG_AD_LOADED = 102;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Results can arrive after the activity closes, and every view touched below belongs
			// to it, so late messages are dropped.
			if(activity == null || activity.isFinishing()){
				return;
			}
			if (msg.what == MSG_DAYS_LOADED) {
				// The list that loadDays gets from getMonthHuangli for the current range.
				ArrayList<AlmanacBean> dayList = (ArrayList<AlmanacBean>) msg.obj;
				ArrayList<DayItem> chooseDayList = new ArrayList<DayItem>();
				int len = dayList.size();

				// Rows are filtered only when the result holds at least dayCount entries, and up to
				// dayCount + 1 are checked, since the range includes both ends; a shorter result
				// leaves the list empty, which shows the empty layout.
				if (dayCount <= len) {
					for (int i = 0; i < len && i <= dayCount; i++) {
						// In suitable mode a day matches when its yi text contains the keyword as
						// a substring; otherwise its ji text is checked. Each match keeps both
						// texts as the row's title and detail.
						if (suitable) {
							if (dayList.get(i).yi.contains(keyword)) {
								chooseDayList.add(new DayItem(dayList.get(i).year, dayList.get(i).month, 
										dayList.get(i).day, dayList.get(i).yi, dayList.get(i).ji));
							}
						} else {
							if (dayList.get(i).ji.contains(keyword)) {
								chooseDayList.add(new DayItem(dayList.get(i).year, dayList.get(i).month, 
										dayList.get(i).day, dayList.get(i).yi, dayList.get(i).ji));
							}
						}
					}
				}
				if (chooseDayList.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				// The adapter is built on the first result; later results swap its list and
				// notify, so the ListView keeps one adapter.
				if (dayAdapter == null) {
					dayAdapter = new DayAdapter(activity);
					dayAdapter.setDays(chooseDayList);
					listView.setAdapter(dayAdapter);
				} else {
					dayAdapter.setDays(chooseDayList);
					dayAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == MSG_AD_LOADED) {
				adBean = (FeedItem) msg.obj;
				if (adBean != null) {
					adLayout.setVisibility(View.VISIBLE);
					adTextView.setText(adBean.title);
					// Showing the ad also hands its id and stats content to the layout, so clicks
					// go through openLifeItem with the same bean.
					adLayout.setAdParams(adBean.itemId, 4, adBean.isAnchor);
					adLayout.setAdPosition("", "-6.0.2.1", ""); // 打点
					// Reports the screen size for view tracking now that an ad bean is set.
					updateAdSize();
				}
			}
		}
	};

	/**
	 * A null calendar makes the current day the reference. initView must run last because it reads
	 * keyword, suitable and the reference day fields.
	 */
	public ChooseDayView(Activity context, Calendar calendar, String key,
			boolean isSuit) {
		activity = context;
		// Also serves as "now" for the relative-day labels, even when a different reference
		// calendar is passed in.
		today = Calendar.getInstance();
		keyword = key;
		suitable = isSuit;
		if (calendar != null) {
			todayYear = calendar.get(Calendar.YEAR);
			todayMonth = calendar.get(Calendar.MONTH) + 1;
			todayDate = calendar.get(Calendar.DATE);
		} else {
			todayYear = today.get(Calendar.YEAR);
			todayMonth = today.get(Calendar.MONTH) + 1;
			todayDate = today.get(Calendar.DATE);
		}
		nongLiManager = new CnNongLiManager();
		// Shared by loadDays and loadAd; a cached pool starts a new thread when none is idle, so
		// both tasks can run at once.
		executor = Executors.newCachedThreadPool();
		initView();
	}

	public void dismissShare() {
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Validates a range after a date pick: -1 or a span over 100 days only shows a toast, so the
	 * rows from the previous range stay on screen; any other span starts a query.
	 */
	private void checkRange() {
		dayCount = UiUtils.daysBetween(startYear, startMonth, startDate, endYear,
				endMonth, endDate);
		if (dayCount == -1) {
			UiUtils.showToast(activity, "结束天在起始天之前，请重新选择");
		} else if (dayCount > 100) {
			UiUtils.showToast(activity, "抱歉，只能查询一百天之内的信息，请重新选择");
		} else {
			loadDays();
		}
	}

	private void initView() {
		// Inflated without a parent; the host attaches it through getRootView.
		rootView = LayoutInflater.from(activity).inflate(R.layout.view_chooseday, null);
		
		TextView detailView = (TextView) rootView.findViewById(R.id.tv_detail);
		// Shows the database's plain-language explanation of the keyword.
		detailView.setText(HuangliDatabase.getInstance(activity).getBaiHuaByKey(keyword));
		
		LinearLayout startTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_start_time);
		LinearLayout endTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_end_time);
		startGregorianView = (TextView) rootView.findViewById(R.id.start_gtime);
		startLunarView = (TextView) rootView.findViewById(R.id.start_ntime);
		endGregorianView = (TextView) rootView.findViewById(R.id.end_gtime);
		endLunarView = (TextView) rootView.findViewById(R.id.end_ntime);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);

		adLayout = (ETADLayout) rootView.findViewById(R.id.et_ad);
		adLayout.setOnClickListener(this);
		adTextView = (TextView) rootView.findViewById(R.id.tv_ad);

		listView = (ListView) rootView.findViewById(R.id.lv_result);
		listView.setScrollingCacheEnabled(true);
		listView.setHeaderDividersEnabled(false);

		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);

		startYear = todayYear;
		startMonth = todayMonth;
		startDate = todayDate;
		showDate(startYear, startMonth, startDate, startGregorianView, startLunarView);

		// The end date moves one month past the reference day, and December rolls over into
		// January of the next year, e.g. 2024-12-15 gives 2025-1-15; the day of the month is
		// copied unchanged.
		if (todayMonth == 12) {
			endYear = todayYear + 1;
			endMonth = 1;
		} else {
			endYear = todayYear;
			endMonth = todayMonth + 1;
		}
		endDate = todayDate;
		showDate(endYear, endMonth, endDate, endGregorianView, endLunarView);

		// Same bounds as checkRange, but without toasts, so an initial range that is out of bounds
		// just leaves the list unfilled.
		dayCount = UiUtils.daysBetween(startYear, startMonth, startDate, endYear,
				endMonth, endDate);
		if (dayCount >= 0 && dayCount <= 100) {
			loadDays();
		}

		// The ad is requested once per view, independent of the date range.
		loadAd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_time:
			pickerDialog = new TimeWheelDialog(activity, true, startYear, startMonth, startDate, 0);
			pickerDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog is closed first; its year, month, day and isSolar fields
							// still hold the selection afterwards.
							pickerDialog.cancel();
							if (pickerDialog.isSolar) {
								startYear = pickerDialog.year;
								startMonth = pickerDialog.month;
								startDate = pickerDialog.day;
							} else {
								// A lunar pick is converted with its leap-month flag; the returned
								// array holds the Gregorian year, month and day in that order.
								CnNongLiManager lmanager = new CnNongLiManager();
								long[] ldsp = lmanager.nongliToGongli(
										pickerDialog.year, pickerDialog.month,
										pickerDialog.day,
										pickerDialog.leapMonth == 1);
								startYear = (int) ldsp[0];
								startMonth = (int) ldsp[1];
								startDate = (int) ldsp[2];
							}

							showDate(startYear, startMonth, startDate,
									startGregorianView, startLunarView);

							// Changing the start always moves the end to one month later, so a
							// shorter range needs a separate end pick afterwards.
							resetEndDate();
							checkRange();
						}
					});
			pickerDialog.setNegativeButton(activity.getResources().getString(
					R.string.btn_cancel), null);
			pickerDialog.show();
			break;
		case R.id.ll_end_time:
			// Picking an end date leaves the start as it is; checkRange rejects an end that falls
			// before it.
			pickerDialog = new TimeWheelDialog(activity, true, endYear, endMonth, endDate, 0);
			pickerDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pickerDialog.cancel();
							if (pickerDialog.isSolar) {
								endYear = pickerDialog.year;
								endMonth = pickerDialog.month;
								endDate = pickerDialog.day;
							} else {
								CnNongLiManager lmanager = new CnNongLiManager();
								long[] ldsp = lmanager.nongliToGongli(
										pickerDialog.year, pickerDialog.month,
										pickerDialog.day,
										pickerDialog.leapMonth == 1);
								endYear = (int) ldsp[0];
								endMonth = (int) ldsp[1];
								endDate = (int) ldsp[2];
							}

							showDate(endYear, endMonth, endDate,
									endGregorianView, endLunarView);

							UiUtils.log("end_time: " + endYear + endMonth
									+ endDate);
							checkRange();
						}
					});
			pickerDialog.setNegativeButton(activity.getResources().getString(
					R.string.btn_cancel), null);
			pickerDialog.show();
			break;
		case R.id.et_ad:
			adLayout.openLifeItem(adBean);
			break;
		default:
			break;
		}
	}

	/**
	 * Calendar.add clamps the day to the length of the target month, e.g. a start of 2023-1-31
	 * gives an end of 2023-2-28 instead of an invalid date.
	 */
	public void resetEndDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, startDate);
		calendar.set(Calendar.MONTH, startMonth - 1);
		calendar.set(Calendar.YEAR, startYear);

		calendar.add(Calendar.MONTH, 1);

		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH) + 1;
		endDate = calendar.get(Calendar.DATE);

		showDate(endYear, endMonth, endDate, endGregorianView, endLunarView);
	}

	/**
	 * The worker reads the range fields when it runs, not when it is queued, so it queries
	 * whatever range is set at that moment.
	 */
	private void loadDays() {
		if (calculating) {
			UiUtils.showToast(activity, "正在计算中，请稍后再试...");
		} else {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					calculating = true;
					HuangliDatabase database = HuangliDatabase.getInstance(activity);
					nongLiManager = new CnNongLiManager();
					ArrayList<AlmanacBean> day_list = database.getMonthHuangli(startYear,
							startMonth, startDate, endYear, endMonth, endDate,
							nongLiManager, activity);
					Message msg = handler.obtainMessage();
					msg.what = MSG_DAYS_LOADED;
					msg.obj = day_list;
					// The handler was created along with this object and applies the list on its
					// thread; the flag is cleared only after the message is queued.
					handler.sendMessage(msg);
					calculating = false;
				}
			});
		}
	}

	/**
	 * Builds the request from ad_key plus the common parameters, signs it, and performs a GET on
	 * the worker thread. Only a reply with status 1000 and at least one item posts an ad. An empty
	 * reply, another status or any parse exception posts nothing, so the ad row is never filled.
	 */
	private void loadAd() {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				Hashtable<String, String> ht = new Hashtable<String, String>();
				ht.put("ad_key", keyword);
				HttpRequestManager.addCommonParams(activity, ht);
				// The signature is computed over the table as it stands, so it must be added after
				// every other parameter.
				ht.put("app_sign", UiUtils.buildSign(ht)); // 参数
				HttpRequestManager httpManager = HttpRequestManager
						.getInstance();
				String result = httpManager.getWithParamMap(
						ApiUrls.adsSearchUrl, ht);
				UiUtils.logInfo("result->" + result);
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonRoot = new JSONObject(result);
						int status = jsonRoot.optInt("status");
						if (status == 1000) {
							JSONObject jsonData = jsonRoot
									.optJSONObject("data");
							JSONArray jsonItems = jsonData
									.optJSONArray("items");
							// Only the first item of the array is used as the ad.
							JSONObject jsonItem = jsonItems.optJSONObject(0);
							if (jsonItem != null) {
								FeedItem item = new FeedItem();
								item.parseJson(jsonItem);
								handler.obtainMessage(MSG_AD_LOADED, item)
										.sendToTarget();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Computes the date, relative-day and lunar strings once at construction, so getView only sets
	 * text. Rows are never changed after they are built.
	 */
	private class DayItem {
		int year = 0;
		int month = 0;
		int date = 0;
		String title = "";
		String detail = "";
		String dateText;
		String offsetText;
		String lunarText;

		DayItem(int year, int month, int date, String title, String detail) {
			super();
			this.year = year;
			this.month = month;
			this.date = date;
			this.title = title;
			this.detail = detail;
			dateText = getDateText();
			offsetText = getRelativeDay();
			lunarText = getLunarText();
		}

		public String getDateText() {
			return year + "年" + month + "月" + date + "日";
		}

		/**
		 * Returns empty for days before today. When the range starts today, offsets 0 and 1 read
		 * as today and tomorrow; otherwise every offset reads as N days later. Example: today and
		 * start are the 5th, so the 6th shows tomorrow; with the start on the 6th, the 6th shows 1
		 * day later.
		 */
		public String getRelativeDay() {
			String days = "";
			int nowY = today.get(Calendar.YEAR);
			int nowM = today.get(Calendar.MONTH) + 1;
			int nowD = today.get(Calendar.DATE);
			int diffs = UiUtils.daysBetween(nowY, nowM, nowD, year, month,
					date);
			if (diffs >= 0) {
				if (nowY == startYear && nowM == startMonth
						&& nowD == startDate) {
					if (diffs == 0) {
						days = " 今天";
					} else if (diffs == 1) {
						days = " 明天";
					} else {
						days = " " + diffs + "天后";
					}
				} else {
					days = " " + diffs + "天后";
				}
			}
			return days;
		}

		public String getLunarText() {
			// Indices 1 and 2 of the returned array are the 1-based lunar month and day, shifted
			// to 0-based to pick names from the CnNongLiManager tables.
			long[] ldsp = nongLiManager.calGongliToNongli(year, month, date);
			String ldstr = CnNongLiManager.lunarMonth[(int) ldsp[1] - 1]
					+ CnNongLiManager.lunarDate[(int) ldsp[2] - 1];
			return "农历" + ldstr + " " + getWeekday(year, month, date);
		}
	}

	private class DayAdapter extends BaseAdapter {
		private Context context;

		private ArrayList<DayItem> days = new ArrayList<DayItem>();
		private ViewHolder holder;

		public DayAdapter(Context context) {
			super();
			this.context = context;
		}

		/**
		 * Replaces the list reference without notifying; the handler calls notifyDataSetChanged
		 * when the adapter already exists.
		 */
		public void setDays(ArrayList<DayItem> days) {
			this.days = days;
		}

		public ArrayList<DayItem> getDays() {
			return days;
		}

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A new row inflates its views and stores them in a ViewHolder tag; a recycled row
			// reuses the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.choose_day_result_item, null);
				holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_time_date);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.daysView = (TextView) convertView.findViewById(R.id.tv_days);
				holder.lunarView = (TextView) convertView.findViewById(R.id.tv_nongli);
				holder.recordButton = (ImageButton) convertView.findViewById(R.id.ibtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DayItem item = days.get(position);
			holder.timeView.setText(item.dateText);
			holder.daysView.setText(item.offsetText);
			holder.lunarView.setText(item.lunarText);
			// The listeners are replaced on every bind so that each one captures the item now
			// shown in that row.
			holder.dateLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the almanac page for this Gregorian date, with the month from 1 to 12.
					Intent intent = new Intent(context, AlmanacActivity.class);
					intent.putExtra("year", item.year);
					intent.putExtra("month", item.month);
					intent.putExtra("date", item.date);
					context.startActivity(intent);
				}
			});
			holder.recordButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the record editor preset to this date with type 1.
					Intent intent = new Intent(context, AddRecordActivity.class);
					intent.putExtra("year", item.year);
					intent.putExtra("month", item.month);
					intent.putExtra("date", item.date);
					intent.putExtra("type", 1);
					activity.startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private LinearLayout dateLayout;
			private TextView timeView;
			private TextView daysView;
			private TextView lunarView;
			private ImageButton recordButton;
		}

	}

	/**
	 * Writes the Gregorian date into the first view and the lunar month and day names plus the
	 * weekday into the second.
	 */
	private void showDate(int y, int m, int d, TextView gTextView,
			TextView nTextView) {
		gTextView.setText(y + "年" + m + "月" + d + "日");
		long[] ldsp = nongLiManager.calGongliToNongli(y, m, d);
		String ldstr = CnNongLiManager.lunarMonth[(int) ldsp[1] - 1]
				+ CnNongLiManager.lunarDate[(int) ldsp[2] - 1];
		nTextView.setText(ldstr + " "
				+ getWeekday(y, m, d));
	}

	/**
	 * Year 0 returns an empty string. DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and maps to
	 * indexes 0 to 6 of the zhouY array, e.g. a Wednesday, 4, picks mWeekDay[3].
	 */
	private String getWeekday(int y, int m, int d) {
		Calendar t = Calendar.getInstance();
		String wstr = "";
		if (y != 0) {
			t.set(y, m - 1, d, 10, 0);
			int wd = t.get(Calendar.DAY_OF_WEEK);
			String[] mWeekDay = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouY);
			if (wd == 1) {
				wstr = mWeekDay[0];
			} else if (wd == 2) {
				wstr = mWeekDay[1];
			} else if (wd == 3) {
				wstr = mWeekDay[2];
			} else if (wd == 4) {
				wstr = mWeekDay[3];
			} else if (wd == 5) {
				wstr = mWeekDay[4];
			} else if (wd == 6) {
				wstr = mWeekDay[5];
			} else if (wd == 7) {
				wstr = mWeekDay[6];
			}
		}
		return wstr;
	}

	/**
	 * Does nothing until the ad layout exists and an ad has arrived; it then passes the screen
	 * width and the stored screen height to the layout's tracking check.
	 */
	public void updateAdSize() {
		if(adLayout != null && adBean != null){
			int leftRight = UiUtils.getScreenWidth(activity);
			int adHeight = AppPaths.screenHeight;

			adLayout.checkAndTrackView(leftRight, adHeight);
		}
	}

	/**
	 * No zero padding, e.g. 2024, 3, 5 becomes 2024-3-5.
	 */
	private String formatDate(int y, int m, int d) {
		return y + "-" + m + "-" + d;
	}

	/**
	 * The life-circle mode turns on every channel. The dialog is shown first, and the screenshot
	 * is taken 100 ms later on the handler, with 12 as the callback code.
	 */
	public void share(boolean isLifeCircle) {
		String content = buildShareText();
		shareDialog = new ShareDialog(activity);
		if (isLifeCircle) {
			shareDialog.enableAllChannels();
			shareDialog.setLifeCircleMode(true);
		}
		shareDialog.shareText("中华万年历——择日", content, AppPaths.TEMP_DIR + "shot.jpg", "http://m.calendar.example/");
		shareDialog.show();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ScreenshotUtil.captureActivityWithCallback(activity, handler, 12);
			}
		}, 100); // 截屏
	}

	/**
	 * Before any result arrives (no adapter) the text holds only the footer. An empty result gives
	 * the range plus a sentence that no day qualifies; otherwise the range, a heading and each
	 * matching date on its own line.
	 */
	private String buildShareText() {
		StringBuffer contentStatus = new StringBuffer();
		if (dayAdapter != null) {
			contentStatus.append(formatDate(startYear, startMonth, startDate)
					+ " 至 " + formatDate(endYear, endMonth, endDate));
			ArrayList<DayItem> list = dayAdapter.getDays();
			int len = list.size();
			if (len == 0) {
				contentStatus.append((suitable ? "不宜\"" : "不忌\"") + keyword + "\"。");
			} else {
				contentStatus.append(suitable ? "适宜" : "禁忌");
				contentStatus.append("\"" + keyword + "\"的日子有：\n");
				for (int i = 0; i < len; i++) {
					contentStatus.append(list.get(i).getDateText());
					contentStatus.append("\n");
				}
			}
		}
		contentStatus.append("\n@中华万年历");
		return contentStatus.toString();
	}

}
