package cn.ralvitor.ecalendar.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import cn.ralvitor.ecalendar.bean.ContactInfo;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.StringLookup;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ContactHelper;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarImportBirthdayView extends RelativeLayout {
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	private Context context;
	private HttpRequestManager http;
	private View rootView;
	private LinearLayout llBottom, ll_nodata;
	private LoadingView progressBar;
	private ListView listView;
	private ImageView ivAllSelected; // imageView_isSelected_all
	private ArrayList<String> strPhones = new ArrayList<String>(); // 联系人手机号码（集合）
	private ArrayList<String> strBirthdays = new ArrayList<String>(); // 联系人手机号码对应的生日
																		// Json
																		// 格式
	private ArrayList<BirthdayItem> items = new ArrayList<BirthdayItem>();
	private ArrayList<BirthdayItem> locBirthdays = new ArrayList<BirthdayItem>();
	public boolean allSelected = true;
	public boolean isCheckedBox = false;
	private HashMap<String, ContactInfo> hashContactInfos = new HashMap<String, ContactInfo>();
	private HashMap<String, BirthdayItem> hashBirthday = new HashMap<String, BirthdayItem>();
	private int requestIndex = 0, responseIndex = 0;
	private BirthdayAdapter adapter;
	private Button saveButton;
	private ContactQueryHandler mQueryHandler;
	private LinearLayout llSelected;
	private TextView selectAllText;
	private boolean allIsLunar = true;;
	private CnNongLiManager mCnNongLiManager;
	private NoticeDialog nd = null;
	private long[] times = { 0, 86400 };
	private ContactHelper mContactHelper;
	private boolean isFromSetting;
	private boolean hasDate = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				llBottom.setVisibility(View.GONE);
				break;
			case 11:
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				llBottom.setVisibility(View.VISIBLE);
				break;
			case 13:
				// The no-data view needs the local birthday list to be empty as well as either no
				// phone matches or no network. If either source still has items, the list stays
				// visible.
				if ((phone_nodata || !UiUtils.isNetworkAvailable(context)) && birthday_nodata) {
					progressBar.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					llBottom.setVisibility(View.GONE);
					ll_nodata.setVisibility(VISIBLE);
				}
				break;
			case 14:
				if (adapter != null) {
					adapter.setItems(items);
				} else {
					adapter = new BirthdayAdapter();
					adapter.setItems(items);
					listView.setAdapter(adapter);
				}
				break;
			case 20:
				// requestIndex counts the requests started here and responseIndex counts the
				// replies handled in case 22. The empty view is shown only once both counts match,
				// so an early empty reply does not hide results that are still coming.
				requestIndex = 0;
				responseIndex = 0;
				String strPhoneNumbers = (String) msg.obj;
				if (strPhones != null && strPhones.size() == 1) {
					requestIndex++;
					contactsBirthdaysFromServer(strPhones.get(0));
				} else {
					if (strPhones != null && strPhones.size() > 1) {
						for (int index = 0; index < strPhones.size(); index++) {
							if (index > 1) {
								requestIndex++;
								contactsBirthdaysFromServer(strPhones.get(index));
							} else if (index == 1) {
								requestIndex++;
								// Phone batches are cut when the cursor row index is a multiple of
								// 49, so the first batch closes at row 0 with one number and later
								// ones hold 49 each. Sending batch 1 together with batch 0 gives
								// 50 numbers in one request, and batch 0 is never sent by itself.
								// With 120 rows the batches close at rows 0, 49 and 98, and rows
								// 99 to 119 go out as the trailing string below.
								contactsBirthdaysFromServer(strPhones.get(1) + "," + strPhones.get(0)); // 前两组号码合并为一次请求
							}
						}
					}
				}
				// These are the numbers left after the last full batch. They are an empty string
				// when the row count ends exactly on a batch boundary.
				if(!TextUtils.isEmpty(strPhoneNumbers)) {
					requestIndex ++;
					contactsBirthdaysFromServer(strPhoneNumbers);
				}
				break;
			case 22:
				responseIndex++;
				ArrayList<BirthdayItem> items2 = (ArrayList<BirthdayItem>) msg.obj;
				if (items2 != null && items2.size() > 0) {
					for (BirthdayItem item : items2) {
						// This drops the local contact entry that has the same phone number, so a
						// server match takes its place instead of adding a second row. It relies
						// on hashBirthday holding the local item under its normalized phone
						// number.
						CalendarImportBirthdayView.this.items.remove(hashBirthday.get(item.phoneNumber));
						// 联系人手机号码对应的联系人名称
						if (item.isFromServer) {
							item.displayName = hashContactInfos.get(item.phoneNumber).name;
						}
					}
					CalendarImportBirthdayView.this.items.addAll(items2);
				}
				if (adapter == null) {
					adapter = new BirthdayAdapter();
					adapter.setItems(CalendarImportBirthdayView.this.items);
					listView.setAdapter(adapter);
				} else {
					adapter.setItems(CalendarImportBirthdayView.this.items);
				}
				progressBar.setVisibility(View.GONE);
				// Each reply runs this branch, so the empty state can only be set after the last
				// outstanding request has answered.
				if (CalendarImportBirthdayView.this.items.size() < 1) {
					if (responseIndex == requestIndex) {
						mHandler.sendEmptyMessage(13);
						phone_nodata = true;
					}
				} else {
					phone_nodata = false;
					listView.setVisibility(View.VISIBLE);
					llBottom.setVisibility(View.VISIBLE);
					ll_nodata.setVisibility(View.GONE);
				}
				break;
			case 23:
				progressBar.setVisibility(View.GONE);
				if (CalendarImportBirthdayView.this.items.size() < 1) {
					mHandler.sendEmptyMessage(13);
					phone_nodata = true;
				}
				break;
			// Opened from settings, the screen skips the dialog and only broadcasts the refresh.
			// Otherwise the "see data" choice finishes with result -1 so the caller can show the
			// new records.
			case 517:
				if (!isFromSetting) {
					UiUtils.showToast(context, R.string.import_birthday_success);
					if (nd == null) {
						nd = new NoticeDialog(context);
						nd.setTitle(R.string.wenxintishi);
					}
					nd.setPositiveButton(context.getString(R.string.see_data), new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						((Activity) context).setResult(-1);
						((Activity) context).finish();
					}
					});
					nd.setNegativeButton(context.getString(R.string.go_on_add), new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						((Activity) context).finish();
					}
					});
					int sucCount = (Integer) msg.obj;
					String tips = String.format(getResources().getString(R.string.import_birth_tip), sucCount);
					nd.setMessageText(tips);
					nd.show();
				}
				RefreshManager.getInstance(context.getApplicationContext()).notifyChange(-1, 5, 2, 1003);
				break;
			case 202:
				// Local birthday results are added on top of any server matches that came back
				// earlier.
				ArrayList<BirthdayItem> items = (ArrayList<BirthdayItem>) msg.obj;
				CalendarImportBirthdayView.this.items.addAll(items);
				if (CalendarImportBirthdayView.this.items.size() < 1) {
					mHandler.sendEmptyMessage(13);
					birthday_nodata = true;
				} else {
					birthday_nodata = false;
					if (adapter == null) {
						adapter = new BirthdayAdapter();
						adapter.setItems(CalendarImportBirthdayView.this.items);
						listView.setAdapter(adapter);
					} else {
						adapter.setItems(CalendarImportBirthdayView.this.items);
					}
					progressBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					llBottom.setVisibility(View.VISIBLE);
				}
				break;
			case 1000:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 1002:
				UiUtils.showToast(context, context.getString(R.string.no_year_data_cannot_transfer));
				break;
			case 1001:
				progressBar.setVisibility(View.GONE);
				break;
			}
		}
	};

	public CalendarImportBirthdayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CalendarImportBirthdayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private boolean phone_nodata = false, birthday_nodata = false;

	public CalendarImportBirthdayView(Context context, boolean isFromSetting) {
		super(context);
		this.context = context;
		this.isFromSetting = isFromSetting;
		mQueryHandler = new ContactQueryHandler(this.context.getContentResolver());
		mContactHelper = ContactHelper.getInstance(context);
		initViews();
	}

	private void initViews() {
		mCnNongLiManager = new CnNongLiManager();
		rootView = LayoutInflater.from(this.context).inflate(R.layout.view_calendarimportbirthday, null);
		progressBar = (LoadingView) rootView.findViewById(R.id.progressBar);
		// The empty click listener makes the loading view take touches, so the list underneath
		// cannot be clicked while loading.
		progressBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		ll_nodata = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
		// Tapping the empty view runs both queries again. The phone query also needs a network
		// connection.
		ll_nodata.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_nodata.setVisibility(View.GONE);
				getContacts_birthday();
				if (UiUtils.isNetworkAvailable(context) && (Build.VERSION.SDK_INT >= 5)) {
					getContacts();
				}
			}
		});
		ll_nodata.setVisibility(View.GONE);
		llBottom = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
		selectAllText = (TextView) rootView.findViewById(R.id.textView_allNormal);
		selectAllText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mHandler.sendEmptyMessage(1000);
				// Only items with a year are switched, since converting between solar and lunar
				// needs a year. Items without one keep their type.
				if (allIsLunar) {
					allIsLunar = false;
					selectAllText.setBackgroundResource(R.drawable.btn_nl_off);
					int size = items.size();
					for (int i = 0; i < size; ++i) {
						if (items.get(i).year != 0) {
							items.get(i).isLunar = 0;
						}
					}
					if (adapter != null) {
						adapter.setItems(items);
					} else {
						adapter = new BirthdayAdapter();
						adapter.setItems(items);
						listView.setAdapter(adapter);
					}
				} else {
					allIsLunar = true;
					selectAllText.setBackgroundResource(R.drawable.btn_gl_on);
					int size = items.size();
					for (int i = 0; i < size; ++i) {
						if (items.get(i).year != 0) {
							items.get(i).isLunar = 1;
						}
					}
					if (adapter != null) {
						adapter.setItems(items);
					} else {
						adapter = new BirthdayAdapter();
						adapter.setItems(items);
						listView.setAdapter(adapter);
					}
				}
				if(hasDate) {
					mHandler.sendEmptyMessage(1002);
				}
				mHandler.sendEmptyMessage(1001);
			}

		});
		saveButton = (Button) rootView.findViewById(R.id.button_save);
		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isAllSelected()) {
					((Activity) context).finish();
				} else {
					saveOrImport();
				}
			}
		});
		llSelected = (LinearLayout) rootView.findViewById(R.id.linearLayout_selected);
		llSelected.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mHandler.sendEmptyMessage(1000);
				if (allSelected) {
					allSelected = false;
					// isCheckedBox stays true until the user checks an item again. It decides
					// whether items that arrive later start checked, and whether saving from
					// settings does anything.
					isCheckedBox = true;
					Iterator<BirthdayItem> iterator = items.iterator();
					while (iterator.hasNext()) {
						BirthdayItem birthdayItem = (BirthdayItem) iterator.next();
						birthdayItem.isChecked = false;
					}
				} else {
					allSelected = true;
					isCheckedBox = false;

					Iterator<BirthdayItem> iterator = items.iterator();
					while (iterator.hasNext()) {
						BirthdayItem birthdayItem = (BirthdayItem) iterator.next();
						birthdayItem.isChecked = true;
					}
				}
				ivAllSelected.setImageResource(allSelected ? R.drawable.check_box_sel : R.drawable.check_box_bg);
				mHandler.sendEmptyMessage(14);
				mHandler.sendEmptyMessage(1001);
			}
		});
		listView = (ListView) rootView.findViewById(R.id.gridView1);
		ivAllSelected = (ImageView) rootView.findViewById(R.id.imageView_isSelected_all);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BirthdayItem item = items.get(position);
				// Clearing one item always clears the select-all icon. Checking an item checks all
				// items again to decide whether select-all should turn back on.
				if ((item).isChecked) {
					(item).isChecked = false;
					ivAllSelected.setImageResource(R.drawable.check_box_bg);
				} else {
					isCheckedBox = false;
					(item).isChecked = true;
					updateSelectAllState();
				}
				mHandler.sendEmptyMessage(14);
			}
		});
		addView(rootView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		getContacts_birthday();
		if (UiUtils.isNetworkAvailable(context) && (Build.VERSION.SDK_INT >= 5)) {
			getContacts();
		}
	}

	// 列表为空或没有任何一项被选中时返回 true
	public boolean isAllSelected() {
		if (items == null || items.size() <= 0) {
			return true;
		}
		boolean selected = false;
		for (BirthdayItem item : items) {
			if (!item.isChecked) {
				selected = true;
			} else {
				return false;
			}
		}
		return selected;
	}

	// 查询本地联系人的生日
	private void getContacts_birthday() {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					if ((Build.VERSION.SDK_INT >= 5)) {
						cursor = context.getContentResolver().query(
								Data.CONTENT_URI,
								new String[] { Event.START_DATE, Phone.DISPLAY_NAME, ContactsContract.Data.PHOTO_ID,
										ContactsContract.Data.RAW_CONTACT_ID },
								"mimetype='vnd.android.cursor.item/contact_event'" + " and "
										+ Event.TYPE + "='" + Event.TYPE_BIRTHDAY + "'",
								null,
								null);
						if (cursor != null && cursor.getCount() > 0) {
							StringBuffer buffer = new StringBuffer();
							cursor.moveToFirst();
							for (int index = 0; index < cursor.getCount(); index++) {
								cursor.moveToPosition(index);
								ContactInfo info = new ContactInfo();
								long rawContactId = cursor.getInt(3);
								String phoneNumber = UiUtils.normalizePhone(mContactHelper
										.getPhoneNumber(rawContactId));
								info.phone = phoneNumber;
								info.birthday = cursor.getString(0);
								info.name = cursor.getString(1);

								BirthdayItem item = new BirthdayItem();
								item.phoneNumber = phoneNumber;
								item.displayName = info.name;
								item.contactId = rawContactId + "";

								int[] date = mContactHelper.parseDate(info.birthday);
								item.year = date[0];
								item.month = date[1];
								item.day = date[2];
								item.isNorcontactMoreYear = 1;
								item.isLunar = 1;
								item.isFromServer = false;
								// The helper could not give a month and day, so the raw birthday
								// parts are parsed instead. A date found this way is marked with
								// isNorcontactMoreYear = 0 and isLunar = 0, and a year that cannot
								// be parsed becomes 0. Rows where no month and day can be found
								// are skipped.
								if ((item.month == 0 || item.day == 0)) {
									String[] parts = mContactHelper.parseDateStrings(info.birthday);
									int[] integers = UiUtils.toDateArray(parts[1], parts[2]);
									if (integers[0] != 0 && integers[1] != 0) {
										item.month = integers[0];
										item.day = integers[1];
										item.isNorcontactMoreYear = 0;
										item.isLunar = 0;
										try {
											item.year = Integer.parseInt(parts[0]);
										} catch (Exception e) {
											item.year = 0;
										}
									} else {
										continue;
									}
								}
								// Birthdays that already have a record with the same name and date
								// are left out of the list. This stops a second import from
								// creating duplicates.
								if (!mContactHelper.containsItem(item.displayName, item.isNorcontactMoreYear,
										item.year, item.month, item.day)) {
									// hasDate records that at least one item has no year.
									// Switching the calendar type later then shows the no-year
									// toast, because converting a date needs a year.
									if (item.year == 0) {
										hasDate = true;
									}
									locBirthdays.add(item);
									hashBirthday.put(phoneNumber, item);

									JSONObject jo = new JSONObject();
									// The birthday is sent as yyyyMMdd with "0000" for an unknown
									// year. Year 0, month 3, day 7 becomes "00000307".
									String year = item.year == 0 ? "0000" : String.valueOf(item.year);
									String birthday = "" + year + UiUtils.formatTwoDigits(item.month)
											+ UiUtils.formatTwoDigits(item.day);
									jo.put("phone", phoneNumber);
									jo.put("birthday", birthday);
									jo.put("is_normal", 1);
									jo.put("sex", 1);

									buffer.append(jo + "").append(",");
									// This uses the same 49-row batching as the phone query. The
									// check uses the cursor row index, so rows that were skipped
									// or already recorded still move the batch boundary.
									if (index % 49 == 0) {
										buffer.deleteCharAt(buffer.length() - 1);
										strBirthdays.add(buffer + "");
										buffer.delete(0, buffer.length());
									}
								}
							}
							mHandler.obtainMessage(202, locBirthdays).sendToTarget();
						} else {
							locBirthdays.clear();
							mHandler.obtainMessage(202, locBirthdays).sendToTarget();
						}
					} else {
						locBirthdays.clear();
						mHandler.obtainMessage(202, locBirthdays).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	// 查询通讯录联系人手机号
	@TargetApi(5)
	private void getContacts() {
		mHandler.sendEmptyMessage(10);
		Uri uri = Uri.parse(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
		// 获得所有的联系人
		String[] projection = { Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
		/* 开始查询 */
		mQueryHandler.startQuery(0, null, uri, projection, null, null, null);
	}

	/**
	 * After lookup, "@" sorts before everything else and "#" sorts after everything else. All
	 * other keys compare as strings.
	 */
	public class PinyinComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			BirthdayItem a = (BirthdayItem) o1;
			BirthdayItem b = (BirthdayItem) o2;
			return compareItems(a, b);
		}

		public int compareItems(BirthdayItem a, BirthdayItem b) {
			String a1 = StringLookup.lookup(a.displayName);
			String b1 = StringLookup.lookup(b.displayName);
			if (a1.equals("@") || b1.equals("#"))
				return -1;
			else if (a1.equals("#") || b1.equals("@"))
				return 1;
			else
				return a1.compareTo(b1);
		}
	}

	public void sortItems(ArrayList<BirthdayItem> items) {
		if (items == null || items.size() <= 0) {
			return;
		}
		Collections.sort(items, new PinyinComparator());
	}

	private void contactsBirthdaysFromServer(final String strPhones) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {
				ArrayList<BirthdayItem> items = new ArrayList<BirthdayItem>();
				try {
					mHandler.sendEmptyMessage(21);
					http = HttpRequestManager.getInstance();
					Hashtable<String, String> ht = new Hashtable<String, String>();
					// 请求签名参数
					ht.put("app_key", APP_KEY);
					String time = System.currentTimeMillis() + "";
					ht.put("app_ts", time);
					// The phone list is encrypted first, and the signature is the hex of key,
					// timestamp, secret and encrypted data joined in that order. Changing that
					// order or the timestamp value between the two uses changes the signature.
					String data = EcalendarLib.getInstance().doTheEncrypt(context, strPhones, 2);// 加密请求数据
					String keyString = APP_KEY + time + APP_SECRET + data;
					String sign = UiUtils.md5(keyString.getBytes());
					ht.put("app_sign", sign);
					ht.put("data", data);
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, ht);
					String jsonStr = http.getWithParamMap(ApiUrls.qcloudUrl, ht);
					if (!TextUtils.isEmpty(jsonStr)) {
						JSONObject json = new JSONObject(jsonStr);
						int status = json.optInt("status");
						// Only status 1000 is read as a usable reply. Any other status, an empty
						// body or an exception still sends message 22 with an empty list, so
						// responseIndex always catches up with requestIndex.
						if (1000 == status) {
							jsonStr = json.optString("data");
							if (!TextUtils.isEmpty(jsonStr)) {
								JSONArray jsonArray = new JSONArray(jsonStr);
								if (jsonArray.length() > 0) {
									for (int index = 0; index < jsonArray.length(); index++) {
										JSONObject jsonObject = jsonArray.getJSONObject(index);
										BirthdayItem item = new BirthdayItem();
										// isCheckedBox is true after the user has cleared every
										// check. Items that arrive later then start unchecked,
										// which keeps the list consistent with the cleared
										// select-all box.
										if(isCheckedBox) { //说明全部都不选中
											item.isChecked = false;
										}
										item.parseJson(jsonObject);
										// Replies whose birthday string could not be parsed keep
										// month and day at 0 and are dropped here.
										if(item.month != 0 && item.day != 0) {
											if(item.year == 0) {
												hasDate = true;
											}
											items.add(item);
										}
									}
								}
							}
						}
					}
					mHandler.obtainMessage(22, items).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(22, items).sendToTarget();
				}
			}
		});

	}

	class BirthdayItem {

		String birthdayText; // 服务器返回的生日，格式 yyyyMMdd
		String phoneNumber;
		public String displayName = "";
		public int year, month, day; // 日期
		public int isNorcontactMoreYear; // 1 表示公历日期，0 表示农历日期
		public int isLunar; // 1 表示在列表中显示为公历，0 表示显示为农历
		boolean isFromServer = true; // 是否从服务器匹配来的
		boolean isChecked = true;
		public int sex;
		public String contactId;

		/**
		 * The birthday arrives as yyyyMMdd, so "19900512" gives year 1990, month 5, day 12. A
		 * shorter or non-numeric string leaves the fields that failed to parse at 0. A missing
		 * is_normal or sex defaults to 1.
		 */
		public void parseJson(JSONObject json) throws JSONException {
			birthdayText = json.has("birthday") ? json.getString("birthday") : "";
			phoneNumber = json.has("phone_number") ? json.getString("phone_number") : "";
			isNorcontactMoreYear = json.has("is_normal") ? json.getInt("is_normal") : 1;
			sex = json.has("sex") ? json.getInt("sex") : 1;
			try {
				year = Integer.parseInt(birthdayText.substring(0, 4));
				month = Integer.parseInt(birthdayText.substring(4, 6));
				day = Integer.parseInt(birthdayText.substring(6, 8));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Two items are equal when their phone numbers match, whatever their dates are. List
		 * removal in case 22 depends on this rule.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof BirthdayItem) {
				BirthdayItem item = (BirthdayItem) obj;
				return item.phoneNumber.equals(phoneNumber);
			}

			return false;
		}

		@Override
		public int hashCode() {
			return phoneNumber.hashCode() * day;
		}

		@Override
		public String toString() {
			return super.toString();
		}
	}

	private class ContactQueryHandler extends AsyncQueryHandler {
		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			Executors.newSingleThreadExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						if (cursor != null && cursor.getCount() > 0) {
							StringBuffer buffer = new StringBuffer();
							cursor.moveToFirst();
							for (int index = 0; index < cursor.getCount(); index++) {
								cursor.moveToPosition(index);
								/**
								 * 手机号码
								 */
								String tempPhone = cursor.getString(1);
								// 格式化手机号
								tempPhone = UiUtils.normalizePhone(tempPhone == null ? "" : tempPhone.trim());
								// Only numbers that are 11 digits long after normalizing and that
								// pass isValidPhone are kept and sent for matching. All other rows
								// are skipped, but they still advance the batch index.
								if (tempPhone.length() != 11
										|| !UiUtils.isPhoneNumber(tempPhone)) {
									continue;
								}
								// 联系人姓名
								String displayName = cursor.getString(0);
								// 联系人ID
								Long contactId = cursor.getLong(3);
								ContactInfo contactInfo = new ContactInfo();
								// A contact with no name is shown under its phone number, so the
								// list never shows an empty name.
								if (TextUtils.isEmpty(displayName)) {
									contactInfo.name = tempPhone;
								} else {
									contactInfo.name = displayName;
								}
								contactInfo.contactId = "";
								contactInfo.phone = tempPhone;
								hashContactInfos.put(tempPhone, contactInfo);
								buffer.append(tempPhone).append(",");
								if (index % 49 == 0) {
									buffer.deleteCharAt(buffer.length() - 1);
									strPhones.add(buffer.toString());
									buffer.delete(0, buffer.length());
								}
							}
							if(buffer.length() > 0) {
								buffer.deleteCharAt(buffer.length() - 1);
							}
							mHandler.obtainMessage(20,buffer.toString()).sendToTarget();
							// At least one address book row exists. The local birthday result from
							// case 202 decides the empty state separately.
							birthday_nodata = false;
						} else {
							birthday_nodata = true;
							phone_nodata = true;
							mHandler.sendEmptyMessage(13);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			});
		}
	}

	private class BirthdayAdapter extends BaseAdapter {
		ArrayList<BirthdayItem> items;
		LayoutInflater inflater;
		ViewHolder holder;

		/**
		 * The adapter keeps the same list object the view uses and sorts it in place. Row
		 * positions in the click listeners therefore index the view's items list directly.
		 */
		private void setItems(ArrayList<BirthdayItem> items) {
			synchronized (items) {
				this.items = items;
				sortItems(this.items);
				adapter.notifyDataSetChanged();
			}
		}

		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@TargetApi(5)
		public View getView(final int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_calendarimportbirthday, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView_contact_icon);
				holder.logoView = (ImageView) convertView.findViewById(R.id.imageView_contact_icon_logo);
				holder.nameView = (TextView) convertView.findViewById(R.id.textView_contact_name);
				holder.phoneView = (TextView) convertView.findViewById(R.id.textView_contact_phone);
				holder.checkView = (ImageView) convertView.findViewById(R.id.imageView_isSelected);
				holder.birthdayTag = (TextView) convertView.findViewById(R.id.textView3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				if (position < items.size()) {
					final BirthdayItem item = items.get(position);
					ContactInfo info;
					long[] dateToNongLi;
					if (item.isFromServer) {
						holder.logoView.setVisibility(View.VISIBLE);
						info = hashContactInfos.get(item.phoneNumber);
					} else {
						holder.logoView.setVisibility(View.INVISIBLE);
						info = new ContactInfo();
						info.name = item.displayName;
						info.contactId = item.contactId;
					}
					StringBuilder date = new StringBuilder();
					String toDate = "";
					if (item.isLunar == 1) {// 公历
						if (item.isNorcontactMoreYear == 1) {
							date.append(item.year == 0 ? "" : item.year + "年").append(item.month).append("月")
									.append(item.day).append("日");
						} else {
							dateToNongLi = mCnNongLiManager.nongliToGongli(item.year, item.month, item.day, false);
							date.append(dateToNongLi[0] == 0 ? "" : dateToNongLi[0] + "年").append(dateToNongLi[1])
									.append("月").append(dateToNongLi[2]).append("日");
						}

					} else { // 农历
						if (item.isNorcontactMoreYear == 0) {
							toDate = UiUtils.formatDate(item.year, item.month, item.day, context);
						} else {
							dateToNongLi = mCnNongLiManager.calGongliToNongli(item.year, item.month, item.day);
							toDate = UiUtils.formatDate((int) dateToNongLi[0], (int) dateToNongLi[1],
									(int) dateToNongLi[2], context);
						}
						date.append(toDate);
					}
					holder.phoneView.setText(date.toString());
					holder.nameView.setText(info.name);
					holder.checkView.setImageResource(item.isChecked ? R.drawable.check_box_sel : R.drawable.check_box_bg);
					holder.checkView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (item.isChecked) {
								item.isChecked = false;
							    ivAllSelected.setImageResource(R.drawable.check_box_bg);
							} else {
								isCheckedBox = false;
								item.isChecked = true;
								updateSelectAllState();
							}
							adapter.notifyDataSetChanged();
						}
					});
					holder.icon.setImageResource(R.drawable.person_default);
					if (item.isLunar == 1) {
						holder.birthdayTag.setBackgroundResource(R.drawable.btn_gl_on);
					} else {
						holder.birthdayTag.setBackgroundResource(R.drawable.btn_nl_off);
					}
					holder.birthdayTag.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Items without a year cannot switch type, so the toast is shown
							// instead.
							if (item.year != 0) {
								if (item.isLunar == 1) {
									item.isLunar = 0;
								} else {
									item.isLunar = 1;
								}
								adapter.notifyDataSetChanged();
							} else {
								mHandler.sendEmptyMessage(1002);
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			ImageView icon;
			public ImageView logoView;
			public TextView phoneView;
			public ImageView checkView;
			public TextView birthdayTag;
		}
	}

	private void updateSelectAllState() {
		boolean tempSelectAll = true;
		Iterator<BirthdayItem> it = items.iterator();
		while (it.hasNext()) {
			BirthdayItem item = it.next();
			if (!item.isChecked) {
				tempSelectAll = false;
				break;
			}
		}
		ivAllSelected.setImageResource(tempSelectAll ? R.drawable.check_box_sel : R.drawable.check_box_bg);
		allSelected = tempSelectAll;
	}

	public void saveOrImport() {
		// When opened from settings with every item cleared, nothing is imported.
		if (isFromSetting) {
			if (isCheckedBox) {
				return;
			}
			try {
				importBirthdays();
			} catch (ConcurrentModificationException e) {
				if (!isFromSetting) {
					UiUtils.showToast(context, "导入失败！");
					((Activity) context).finish();
				}
			}
		} else {
			try {
				importBirthdays();
			} catch (ConcurrentModificationException e) {
				if (!isFromSetting) {
					UiUtils.showToast(context, "导入失败！");
					((Activity) context).finish();
				}
			}
		}
	}

	private ArrayList<BirthdayItem> tempItems = new ArrayList<BirthdayItem>();

	/**
	 * Items are copied before the background loop starts, so later changes to the visible list do
	 * not disturb the iteration. hashContactInfos is still read live.
	 */
	private void importBirthdays() throws ConcurrentModificationException {
		tempItems.clear();
		tempItems.addAll(items);
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			public void run() {
				CalendarDatabase database = CalendarDatabase.getInstance(context);
				int sucCount = 0;

				Iterator<BirthdayItem> iter = tempItems.iterator();
				while (iter.hasNext()) {
					BirthdayItem bti = iter.next();
					try {
						// Unchecked items are never imported, and neither are items without a
						// month and day.
						if (!bti.isChecked || bti.month == 0 || bti.day == 0) {
							continue;
						}
						ContactInfo info;
						if (bti.isFromServer) {
							info = hashContactInfos.get(bti.phoneNumber);
						} else {
							info = new ContactInfo();
							info.name = bti.displayName;
							info.contactId = bti.contactId;
							info.phone = bti.phoneNumber;
						}

						FestivalItemBean bean = new FestivalItemBean();
						bean.isNormal = bti.isLunar;
						// isLunar == 1 means the birthday is stored as a solar date. A date read
						// as lunar (isNorcontactMoreYear == 0) is converted to solar first.
						if (bti.isLunar == 1) { // 所设置是公历
							if (bti.isNorcontactMoreYear == 1) {
								bean.syear = bti.year;
								bean.smonth = bti.month;
								bean.sdate = bti.day;
							} else {
								long[] longs = mCnNongLiManager.nongliToGongli(bti.year, bti.month, bti.day, false);
								bean.syear = (int) longs[0];
								bean.smonth = (int) longs[1];
								bean.sdate = (int) longs[2];

							}
						} else { // 所设置是农历
							// The solar date is converted to lunar. The day is then capped at that
							// lunar month's length, or at 30 when the year is unknown, because a
							// lunar month has at most 30 days.
							if (bti.isNorcontactMoreYear == 1) { // 公历转农历
								long[] longs = mCnNongLiManager.calGongliToNongli(bti.year, bti.month, bti.day);
								bean.syear = (int) longs[0];
								bean.smonth = (int) longs[1];
								if (bean.syear == 0) {
									if ((int) longs[2] > 30) {
										bean.sdate = 30;
									} else {
										bean.sdate = (int) longs[2];
									}
								} else {
									CnNongLiManager mCln = new CnNongLiManager();
									int maxDaysOfMonth = mCln.monthDays(bean.syear, bean.smonth);
									if ((int) longs[2] > maxDaysOfMonth) {
										bean.sdate = maxDaysOfMonth;
									} else
										bean.sdate = (int) longs[2];
								}
							} else {

								bean.syear = bti.year;
								bean.smonth = bti.month;
								if (bean.syear == 0) {
									if (bti.day > 30) {
										bean.sdate = 30;
									} else
										bean.sdate = bti.day;
								} else {
									CnNongLiManager mCln = new CnNongLiManager();
									int maxDaysOfMonth = mCln.monthDays(bean.syear, bean.smonth);
									if (bti.day > maxDaysOfMonth) {
										bean.sdate = maxDaysOfMonth;
									} else
										bean.sdate = bti.day;
								}
							}
						}
						bean.lunarYear = bean.syear;
						bean.lunarMonth = bean.smonth;
						bean.lunarDate = bean.sdate;
						bean.shour = 10;
						bean.sminute = 0;
						bean.nhour = bean.shour;
						bean.nminute = bean.sminute;
						DataFestival4BirBean br = new DataFestival4BirBean();
						br.peoples.name = info.name;
						br.peoples.icon = info.contactId;
						br.peoples.phone = info.phone;
						br.advances = times;
						br.role.phone = info.phone;
						bean.title = info.name;
						bean.dataType = 2;
						bean.cycle = 1;
						bean.lineType = 2;
						bean.subCatId = 1003;

						// 计算存入数据库的日历时间戳
						Calendar calendar = Calendar.getInstance();
						calendar.set(bean.syear, bean.smonth - 1, bean.sdate, bean.shour, bean.sminute);
						bean.remindTime = calendar.getTimeInMillis();
						bean.createTime = System.currentTimeMillis();
						bean.birthdayFestivalBean = br;
						bean.data = bean.getFestivalDataStr();
						// Dates read as lunar are checked again after dataStr is built. A year of
						// 1900 or earlier is cleared to 0, and the day is capped at the month
						// length, or at 30 when there is no year. This runs after
						// getFestivalDataStr, so dataStr does not see these changes.
						if (bti.isNorcontactMoreYear == 0) {
							if (bean.year != 0) {
								if (bean.year <= 1900) {
									bean.year = 0;
								} else { // 校验农历日期
									int maxDaysOfMonth = mCnNongLiManager.monthDays(bean.year, bean.month);
									if (bean.date > maxDaysOfMonth) {
										bean.date = maxDaysOfMonth;
									}

								}
							} else {
								if (bean.date > 30)
									bean.date = 30;
							}
						}
						// An existing event with the same title and date is updated with flag 6
						// and its id. Otherwise the event is inserted with flag 5. The id check
						// below depends on the bean's default id being -1.
						Cursor cursor = database.queryEventsByTitleAndDate(bean);
						if (cursor != null && cursor.moveToFirst()) {
							bean.id = cursor.getInt(0);
							bean.flag = 6;
						} else {
							bean.flag = 5;
						}
						if (cursor != null) {
							cursor.close();
						}
						// The count includes updated records as well as new ones, and it is shown
						// in the result dialog.
						sucCount++;

						if (bean.id != -1) {// 更新纪念日
							database.updateEvent(bean);
						} else {
							database.insertEvent(bean);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The message is sent after the loop even if every item failed. A failed item is
				// logged and is not counted.
				mHandler.obtainMessage(517, sucCount).sendToTarget();
			}
		});

	}
}
