/*
 * Imports friends' birthdays from a social-network account as yearly birthday events in the
 * calendar. onCreate starts loadFriends on a worker thread, which reads the stored token and user
 * id. It then pages through the friend-id list with loadPage and parseFriends, and
 * fetchAllUserInfo requests details in batches of 49. For each friend returned, fetchUserBatch
 * adds a BirthdayItem to items. Worker threads report only through uiHandler message codes, and
 * onClick acts only after code 1 sets loaded. The user toggles selection and lunar/solar per row
 * or for every row, and the save button runs importBirthdays, which updates or inserts one event
 * per selected item.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.AsyncImageLoader;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.sync.account2.RenrenAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportRenrenBirthActivity extends EFragmentActivity implements View.OnClickListener {

	/**
	 * One friend row: year, month and day stay 0 when no birthday was present, and importBirthdays
	 * skips any item whose day is 0; selected and calendarType are changed by the user and read at
	 * import.
	 */
	class BirthdayItem {
		public String uid = "";
		public String name = "";
		public String birthday = "";
		public String avatarUrl = "";
		int year;
		int month;
		int day;
		int calendarType = 1;// 0为农历,1为公历 默认为公历
		public boolean selected = true;
		/**
		 * Cached on the item after the first load, so later getView calls for the same row reuse
		 * it instead of asking the loader again.
		 */
		public Bitmap avatarBitmap;
	}

	/**
	 * Reads the activity's items list directly, so any change to items or to an item's fields
	 * shows only after notifyDataSetChanged.
	 */
	class FriendAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Reassigned on every getView call, so it is valid only for the row currently being bound.
		 */
		ViewHolder holder;
		AsyncImageLoader imageLoader;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				inflater = LayoutInflater.from(ImportRenrenBirthActivity.this);
				convertView = inflater.inflate(R.layout.import_renren_birthday_activity_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.selectView = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.nameView = (TextView) convertView.findViewById(R.id.textView1);
				holder.birthdayView = (TextView) convertView.findViewById(R.id.textView2);
				holder.toggleView = (TextView) convertView.findViewById(R.id.textView3);
				convertView.setTag(holder);// 将Holder存储到convertView中
			} else {
				holder = (ViewHolder) convertView.getTag();// 从convertView中获取Holder
			}

			final BirthdayItem item = items.get(position);

			holder.nameView.setText(item.name);
			// Type 0 is shown through the lunar formatter and type 1 as year-month-day; any other
			// value leaves the previous text of a recycled row.
			if (item.calendarType == 0) {
				holder.birthdayView.setText(UiUtils.formatLunarDate(item.year, item.month, item.day, getApplicationContext()));
			} else if (item.calendarType == 1) {
				holder.birthdayView.setText(item.year + "-" + UiUtils.formatTwoDigits(item.month) + "-" + UiUtils.formatTwoDigits(item.day));
			}

			// Starts a load only when no bitmap is cached and a URL exists; rows without a URL get
			// the default picture below.
			if (item.avatarBitmap == null && !item.avatarUrl.equals("")) {
				if (imageLoader == null)
					imageLoader = new AsyncImageLoader(AppPaths.ICON_DIR);

				// The URL tag lets the callback find the view still showing this friend; if the
				// row was recycled for another friend its tag changed, so findViewWithTag returns
				// null and the wrong row is not painted.
				holder.avatarView.setTag(item.avatarUrl);
				// The loader may hand back a bitmap at once; otherwise the default picture is
				// shown until onLoaded stores the bitmap and sets it on the tagged view.
				item.avatarBitmap = imageLoader.loadBitmap(item.avatarUrl, new AsyncImageLoader.BitmapCallback() {

					@Override
					public void onLoaded(Bitmap bitmap, String uri) {
						item.avatarBitmap = bitmap;
						ImageView imageView = (ImageView) listView.findViewWithTag(uri);
						if (imageView != null) {
							imageView.setImageBitmap(item.avatarBitmap);
						}
					}
				});
				if (item.avatarBitmap != null) {
					holder.avatarView.setImageBitmap(item.avatarBitmap);
				} else {
					holder.avatarView.setImageResource(R.drawable.person_default);
				}
			} else if (item.avatarBitmap != null) {
				holder.avatarView.setImageBitmap(item.avatarBitmap);
			} else {
				holder.avatarView.setImageResource(R.drawable.person_default);
			}
			if (item.selected) {
				holder.selectView.setImageResource(R.drawable.check_box_sel);
			} else {
				holder.selectView.setImageResource(R.drawable.check_box_bg);
			}
			if (item.calendarType == 1) {
				holder.toggleView.setBackgroundResource(R.drawable.btn_gl_on);
			} else {
				holder.toggleView.setBackgroundResource(R.drawable.btn_nl_off);
			}
			// Flips only this item between solar and lunar and redraws; the header toggle and
			// allNormal are left as they were.
			holder.toggleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.calendarType == 1) {
						item.calendarType = 0;
					} else {
						item.calendarType = 1;
					}
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {

		ImageView avatarView;
		ImageView selectView;
		TextView nameView;
		TextView birthdayView;
		TextView toggleView;

	}

	private LinearLayout selectedLayout;
	private ImageView selectAllIcon;
	private TextView allNormalToggle;
	private ETIconButtonTextView backButton;
	private Button saveButton;
	private ListView listView;
	private LinearLayout bottomLayout;
	private CnNongLiManager nongLiManager;
	private ArrayList<String> userNames;
	private String accessToken;
	private String userId;

	/**
	 * The friend-list endpoint returns pages of ids; the batch endpoint returns name, avatar and
	 * basicInformation for a comma-joined set of ids.
	 */
	private static String friendListUrl = "https://api.renren.com/v2/friend/list";
	private static String userBatchUrl = "https://api.renren.com/v2/user/batch";

	private ArrayList<BirthdayItem> items = new ArrayList<BirthdayItem>();
	private int pageNumber = 1;// 进入页面代表loadPage的是pagenumber = 1
								// 的情况，那么从2开始递增
	private boolean loaded = false;// 标识是否已经加载成功
	private int selectedCount = 0;// 选择数量，全选时设为总数
	private int totalCount = 0;
	/**
	 * Starts true because every BirthdayItem starts selected, matching the header checkbox.
	 */
	private boolean isSelected_all = true;
	private HttpRequestManager apiManager;
	private FriendAdapter adapter;

	/**
	 * True while rows are solar, matching the BirthdayItem default of 1.
	 */
	private boolean allNormal = true;
	private LoadingView loadingView;
	private RelativeLayout rootLayout;
	/**
	 * Cleared after the first error toast, so several failed batches toast only once.
	 */
	private boolean showError = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_renren_birth);
		nongLiManager = new CnNongLiManager();
		userNames = new ArrayList<String>();
		apiManager = HttpRequestManager.getInstance();
		initViews();
		setTheme(rootLayout);
		// Runs after initViews because the messages it triggers touch the views found there.
		loadFriends();
	}

	/**
	 * Built during construction on the main thread, so messages sent from the worker threads are
	 * handled on the UI thread. Codes: 0 shows loading, 1 shows the loaded list, 2 ends a
	 * successful import, 5 is a load or import failure, 3 is an error toast, 6 hides loading.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 显示加载中
				loadingView.setVisibility(View.VISIBLE);
				break;
			case 1:// 数据加载完成
				if (loadingView.getVisibility() == View.VISIBLE) {
					loadingView.setVisibility(View.INVISIBLE);
				}
				// The adapter is created on the first successful load; totals are taken from items
				// as they stand after all batches.
				if (adapter == null) {
					adapter = new FriendAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				bottomLayout.setVisibility(View.VISIBLE);
				loaded = true;
				totalCount = items.size();
				selectedCount = totalCount;

				break;
			case 2:// 导入人人网联系人成功
				UiUtils.showToast(getApplicationContext(), getString(R.string.import_birthday_success));
				// Passes the same 1003 that importBirthdays stores as subCatId.
				RefreshManager.getInstance(getApplicationContext()).notifyChange(-1, 5, 2, 1003);
				finish();
				break;
			// No break: after hiding loading and showing the bottom bar, control falls into case 3
			// for the error toast.
			case 5:
				if (loadingView.getVisibility() == View.VISIBLE) {
					loadingView.setVisibility(View.INVISIBLE);
				}
				bottomLayout.setVisibility(View.VISIBLE);
			case 3:
				// No toast while the activity is finishing; showError is cleared either way.
				if (!isFinishing()) {
					if (showError) {
						UiUtils.showToast(getApplicationContext(), getString(R.string.import_excption));
					}
					showError = false;
				}
				break;
			case 6:// 把加载进度窗口置为不可见
				loadingView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.LinearLayout_bg);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		listView = (ListView) findViewById(R.id.listView1);

		loadingView = (LoadingView) this.findViewById(R.id.pb_loading);
		backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.Button_save);
		saveButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (loadingView.getVisibility() != View.VISIBLE) {// 没有在加载View时才能点击
					// Flips this row's selection and keeps selectedCount in step, ignored while
					// the loading view is visible.
					if (items.get(position).selected) {
						items.get(position).selected = false;
						selectedCount--;
					} else {
						if (!items.get(position).selected) {
							items.get(position).selected = true;
							selectedCount++;
						}
					}
					adapter.notifyDataSetChanged();
				}

			}

		});
		selectedLayout = (LinearLayout) findViewById(R.id.linearLayout_selected);
		selectedLayout.setOnClickListener(this);

		selectAllIcon = (ImageView) findViewById(R.id.imageView_isSelected_all);
		allNormalToggle = (TextView) findViewById(R.id.textView_allNormal);
		allNormalToggle.setOnClickListener(this);

		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
	}

	/**
	 * Network and JSON work run off the main thread. If the token or user id is empty the thread
	 * ends after message 0, so the loading view stays shown and loaded stays false.
	 */
	private void loadFriends() {
		new Thread() {
			public void run() {
				super.run();
				uiHandler.sendEmptyMessage(0);

				SharedPreferences userInfo = getSharedPreferences(RenrenAuth.prefsName, 0);
				accessToken = userInfo.getString("Ren_access_token", "");
				userId = userInfo.getString("Ren_user_id", "");
				if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(userId)) {

					String result = loadPage(pageNumber);

					// A response that is empty or contains the text error anywhere is treated as
					// failure for the first page.
					if (TextUtils.isEmpty(result) || result.indexOf("error") >= 0) {
						uiHandler.sendEmptyMessage(5);
						return;
					}
					parseFriends(result);

				}
			}
		}.start();
	}

	/**
	 * Asks for 500 ids per page for the given page number and returns the raw response text.
	 */
	private String loadPage(int pageNumber) {
		Hashtable hashtable = new Hashtable<String, String>();
		hashtable.put("access_token", accessToken);
		hashtable.put("userId", userId);
		hashtable.put("pageSize", "500");
		hashtable.put("pageNumber", pageNumber + "");
		String result = apiManager.getWithParamMap(friendListUrl, hashtable);
		return result;
	}

	/**
	 * Returns 0 for an index past the end, an empty part or a non-numeric part; for example
	 * "1990-3" splits into two parts, so index 2 gives 0.
	 */
	private int parseDatePart(String[] parts, int index) {
		if (index >= parts.length || TextUtils.isEmpty(parts[index]))
			return 0;
		try {
			return Integer.valueOf(parts[index]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/*****
	 * 联系人获取所有userIds 再根据userIDs获取用户详细信息
	 * 
	 */
	private void parseFriends(String results) {
		// Recurses once per non-empty page on the same thread, so each page's ids are appended to
		// userNames before the next page is requested; a JSON error on any page sends 5 and the
		// gathered ids are not fetched.
		try {
			JSONObject jsonObject = new JSONObject(results);
			JSONArray jsonArray = jsonObject.getJSONArray("response");
			int length = jsonArray.length();
			// An empty page ends the paging and starts the detail requests. If a later page
			// request returns empty or contains "error", paging stops and the details of the ids
			// gathered so far are requested.
			if (length == 0) {// 退出递归

				fetchAllUserInfo(userNames);
				return;

			} else {// 如果本页获取到数据，则添加到userIds集合中
				for (int i = 0; i < length; i++) {
					userNames.add(jsonArray.getString(i));
				}
				// Pre-increment, so the first call from here asks for page 2 and pageNumber keeps
				// the last page requested.
				String result = loadPage(++pageNumber);
				if (!TextUtils.isEmpty(result) && result.indexOf("error") < 0) {
					parseFriends(result);
				} else {
					fetchAllUserInfo(userNames);
				}
			}
		} catch (JSONException e) {
			uiHandler.sendEmptyMessage(5);
			e.printStackTrace();
		}
	}

	/**
	 * Consumes userNames from the front in groups of 49. For 110 ids, batchCount is 110 / 49 = 2,
	 * so two requests of 49 run and the remaining 12 go in one last request; exactly 49 ids give
	 * one batch and no remainder.
	 */
	private void fetchAllUserInfo(ArrayList<String> userNames) {
		if (userNames.size() != 0) {
			int batchCount = userNames.size() / 49;
			if (batchCount == 0) {
				// With fewer than 49 ids they are sent comma-joined in a single request.
				fetchUserBatch(TextUtils.join(",", userNames), accessToken);
			} else {
				for (int i = 1; i <= batchCount; i++) {// 需要根据userNames.toString()来分批次请求接口；
					String userId_str = "";
					for (int j = 0; j < 49; j++) {
						// Each id is followed by a comma, so these strings end with one, unlike
						// the single-request join.
						userId_str += userNames.get(0) + ",";
						userNames.remove(0);
					}
					fetchUserBatch(userId_str, accessToken);
				}
				if (userNames.size() > 0) {
					String userId_str = "";
					while (userNames.size() > 0) {
						userId_str += userNames.get(0) + ",";
						userNames.remove(0);
					}
					fetchUserBatch(userId_str, accessToken);
				}

			}
		}
		// Sent whether or not any batch failed or the list was empty, so the list shows whatever
		// items were collected.
		uiHandler.sendEmptyMessage(1);
	}

	/**
	 * Parses one batch response into BirthdayItems appended to items; an empty response sends 3
	 * and adds nothing.
	 */
	private void fetchUserBatch(String userInfoStrs, String accessToken) {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("access_token", accessToken);
		hashtable.put("userIds", userInfoStrs);
		String jsonResult = apiManager.getWithParamMap(userBatchUrl, hashtable);
		if (TextUtils.isEmpty(jsonResult)) {
			uiHandler.sendEmptyMessage(3);
			return;
		}
		try {

			JSONObject userBatchObject = new JSONObject(jsonResult);
			JSONArray userBatchArray = userBatchObject.getJSONArray("response");
			int length = userBatchArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = userBatchArray.getJSONObject(i);
				BirthdayItem model = new BirthdayItem();
				model.name = object.has("name") ? object.getString("name") : "";
				if (object.has("avatar")) {
					// Takes the URL of the first avatar entry only.
					model.avatarUrl = object.getJSONArray("avatar").getJSONObject(0).get("url").toString();
				}
				if (object.has("basicInformation")) {
					String tem = object.optString("basicInformation");
					// A JSON null here reads back as the text null, and that friend is skipped
					// entirely.
					if ("null".equals(tem)) {
						continue;
					}
					JSONObject temobject = new JSONObject(tem);// 此处会抛出异常，未知
					if (temobject != null) {
						if (temobject.has("birthday")) {
							model.birthday = temobject.optString("birthday");
							if (!model.birthday.equals("")) {
								String[] temp = model.birthday.split("-");
								if (temp.length > 0) {
									// A first part containing 后 is not taken as a year, and the
									// friend is dropped.
									if (temp[0].indexOf("后") < 0) {
										int year = parseDatePart(temp, 0);
										// A missing or non-numeric part counts as zero, so the
										// friend is dropped like one with a zero part.
										int month = parseDatePart(temp, 1);
										int day = parseDatePart(temp, 2);
										// All three parts must be non-zero; for example
										// "1990-0-15" drops the friend.
										if (year != 0 && month != 0 && day != 0) {
											model.year = year;
											model.month = month;
											model.day = day;
										} else {
											model = null;
										}
									} else {
										model = null;
									}
								}
							}
						}
					}

				}
				// Friends kept without basicInformation or birthday have day 0 and are listed but
				// skipped at import.
				if (model != null)
					items.add(model);
			}
		} catch (JSONException e) {
			// A JSON error ends this batch; friends already added from it stay in items.
			uiHandler.sendEmptyMessage(3);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Back always works; every other control waits for loaded.
		if (v == backButton) {
			finish();
		} else {
			if (loaded) {
				if (v == selectedLayout) {// 全选
					// Messages 0 and 6 are both queued and handled after this method returns, in
					// that order.
					uiHandler.sendEmptyMessage(0);
					if (isSelected_all) {// 全选状态
						isSelected_all = false;
						for (BirthdayItem item : items) {
							item.selected = false;
						}
						selectedCount = 0;
						selectAllIcon.setImageResource(R.drawable.check_box_bg);
					} else {
						isSelected_all = true;
						for (BirthdayItem item : items) {
							item.selected = true;
						}
						selectedCount = items.size();
						selectAllIcon.setImageResource(R.drawable.check_box_sel);
					}
					adapter.notifyDataSetChanged();
					uiHandler.sendEmptyMessage(6);

				} else if (v == saveButton) {// 保存进行导入
					// Shown directly rather than through a message so row clicks are blocked at
					// once; it stays until finish or message 5.
					loadingView.setVisibility(View.VISIBLE);
					importBirthdays();
				} else if (v == allNormalToggle) {
					uiHandler.sendEmptyMessage(0);
					// allNormal true means rows are solar now, so this branch sets every item to
					// lunar, type 0.
					if (allNormal) {// 全都是农历
						allNormal = false;
						allNormalToggle.setBackgroundResource(R.drawable.btn_nl_off);
						int size = items.size();
						for (int i = 0; i < size; i++) {
							items.get(i).calendarType = 0;
						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						} else {
							adapter = new FriendAdapter();
							listView.setAdapter(adapter);
						}
					} else {// 全都是公历
						allNormal = true;
						allNormalToggle.setBackgroundResource(R.drawable.btn_gl_on);
						int size = items.size();
						for (int i = 0; i < size; i++) {
							items.get(i).calendarType = 1;
						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						} else {
							adapter = new FriendAdapter();
							listView.setAdapter(adapter);
						}
					}
					uiHandler.sendEmptyMessage(6);

				}
			}
		}

	}

	private void importBirthdays() {

		// Each item has its own try, so an exception skips only that item; message 2 follows the
		// loop, and only an empty items list sends 5 instead.
		new Thread() {
			public void run() {
				if (items.size() < 1) {
					uiHandler.sendEmptyMessage(5);
					return;
				}
				CalendarDatabase database = CalendarDatabase.getInstance(getApplicationContext());
				for (BirthdayItem item : items) {
					try {
						if (!item.selected || item.day == 0)
							continue;// 未选中或没有生日日期的跳过
						FestivalItemBean model = new FestivalItemBean();
						if (item.calendarType == 0) {
							model.isNormal = 0;
							model.syear = item.year;
							model.smonth = item.month;
							// With lunar year 0 the day is clamped to 30; otherwise it is clamped
							// to the day count monthDays gives for that lunar year and month, so
							// day 30 in a 29-day month becomes 29.
							if (model.syear == 0) {// 农历year可能为0
								if (item.day > 30)
									model.sdate = 30;
								else
									model.sdate = item.day;
							} else {
								int day = new CnNongLiManager().monthDays(model.syear, model.smonth);
								if (item.day > day)
									model.sdate = day;
								else
									model.sdate = item.day;
							}
						} else if (item.calendarType == 1) {
							model.isNormal = 1;
							model.syear = item.year;
							model.smonth = item.month;
							model.sdate = item.day;
						}
						// The n fields copy the s fields, so both hold the same date.
						model.nyear = model.syear;
						model.nmonth = model.smonth;
						model.ndate = model.sdate;
						// Reminders are set for 10:00.
						model.shour = 10;
						model.sminute = 0;
						model.nhour = model.shour;
						model.nminute = model.sminute;
						DataFestival4BirBean data = new DataFestival4BirBean();
						data.peoples.name = item.name;
						data.peoples.icon = item.avatarUrl;

						model.title = item.name;
						model.isRing = 2;
						model.cycle = 1;
						model.lineType = 2;
						model.subCatId = 1003;
						Calendar calendar = Calendar.getInstance();
						// Calendar months are 0-based, so the 1-based month is reduced by one.
						calendar.set(model.syear, model.smonth - 1, model.sdate, model.shour, model.sminute);
						model.remindTime = calendar.getTimeInMillis();
						model.updateTime = System.currentTimeMillis();
						model.birthdayFestivalBean = data;
						model.data = model.getFestivalDataStr();
						// An existing event with the same title and date is reused: its id is
						// taken and flag 6 marks an update; otherwise flag 5 marks an insert.
						Cursor cursor = database.queryEventsByTitleAndDate(model);
						if (cursor != null && cursor.moveToFirst()) {
							model.id = cursor.getInt(0);
							model.flag = 6;
						} else {
							model.flag = 5;
						}
						if (cursor != null)
							cursor.close();
						// The shown code sets id only from the cursor, so update runs for a
						// matched event and insert otherwise.
						if (model.id != -1) {
							database.updateEvent(model);
						} else {
							database.insertEvent(model);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				uiHandler.sendEmptyMessage(2);
			}
		}.start();

	}
}
