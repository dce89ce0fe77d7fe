/*
 * Runs a form for creating or editing a birthday reminder. The view is inflated once and filled
 * from one of three sources: guide preload data, defaults for a new entry, or the database row
 * whose id arrives as the "catid" argument. Shared state is a FestivalItemBean linked to a
 * DataFestival4BirBean payload and a RoleItem. Clicks open pickers with request codes 1000, 2001,
 * 1010, 111 and 222, and onActivityResult writes each result back into the beans and views. Public
 * methods accept a chosen date or reminder offsets, check the inputs and save: an insert when
 * catId is -1, an update otherwise.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EditDialog;
import cn.ralvitor.ecalendar.common.EditTextActivity;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.SharedData;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.RoleItem;
import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;
import cn.ralvitor.ecalendar.settings.ImportBirthdayActivity;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.notebook.SettingNoticeAdvanceActivity;
import cn.ralvitor.ecalendar.tools.task.SelectContactActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayEditFragment extends Fragment implements View.OnClickListener {
	/**
	 * Cached across onCreateView calls, so the views and the loaded data are built only once per
	 * fragment instance.
	 */
	private View rootView = null;
	private Context context = null;
	private Activity activity = null;

	private EditText nameEdit;
	private EditText phoneEdit;

	private RelativeLayout findBirthLayout;
	private RelativeLayout remindRoleLayout;

	private ViewGroup selectTimeLayout;
	private ViewGroup selectNoticeLayout;

	private TextView timeText, noticeText;
	private TextView calendarTypeText;
	private TextView findBirthText, remindRoleText;
	private TextView importContactText;

	private ViewGroup remarkLayout;
	private ViewGroup remarkEmptyLayout;
	private TextView remarkText;

	/**
	 * Birthday payload; for a new entry, setupData makes festivalBean.birthdayFestivalBean point
	 * at this same object.
	 */
	private DataFestival4BirBean festival;
	/**
	 * Starts as a blank RoleItem so phone typing has a target before any stored role exists;
	 * fillRole replaces it with festival.role when there is one.
	 */
	private RoleItem role = new RoleItem();
	private FestivalItemBean festivalBean;

	private AddFestivalActivity.AddFestivalListener listener;
	private String[] relations;
	private CalendarDatabase manager;

	private boolean isGuideAdd = false;
	private RecordGuideNetBean.PreloadData preloadData;
	/**
	 * -1 selects new-entry mode; any other value is the row id that is loaded, compared against
	 * and updated.
	 */
	private int catId = -1;
	/**
	 * Stays empty unless an existing row was loaded; it is only compared when catId is not -1.
	 */
	private String initialState = "";
	/**
	 * Used only for the delayed keyboard popup in focusName.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a repeat call the cached view is detached from its old parent first, because a view
		// can have only one parent and re-adding it would otherwise fail.
		if (rootView == null) {
			activity = getActivity();
			context = getActivity().getApplicationContext();
			rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_birthday, null);
			// Order matters: setupData reads catId, isGuideAdd and manager from initArguments and
			// writes into the views that initViews finds.
			initArguments();
			initViews();
			setupData();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private void initArguments() {
		Bundle bundle = getArguments();
		// Without arguments, the defaults false and -1 remain, which means new-entry mode.
		if (bundle != null) {
			isGuideAdd = bundle.getBoolean("isGuideAdd", false);
			catId = bundle.getInt("catid", -1);
		}
		// Indexed by role.relation - 1 in fillRole.
		relations = activity.getResources().getStringArray(R.array.bir_remind_relation_array);
		manager = CalendarDatabase.getInstance(activity);
	}

	public void setListener(AddFestivalActivity.AddFestivalListener listener) {
		this.listener = listener;
	}

	private void initViews() {
		nameEdit = (EditText) rootView.findViewById(R.id.et_birthday_name);
		// Needs only nameEdit, so it can run before the other views are looked up.
		focusName();
		importContactText = (TextView) rootView.findViewById(R.id.tv_import_contact);
		importContactText.setOnClickListener(this);

		selectTimeLayout = (ViewGroup) rootView.findViewById(R.id.ll_select_time_birthday);
		selectTimeLayout.setOnClickListener(this);
		selectNoticeLayout = (ViewGroup) rootView.findViewById(R.id.ll_select_notice_birthday);
		selectNoticeLayout.setOnClickListener(this);

		timeText = (TextView) rootView.findViewById(R.id.text_time_birthday);
		noticeText = (TextView) rootView.findViewById(R.id.text_notice_birthday);

		remindRoleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_remind_role);
		remindRoleLayout.setOnClickListener(this);
		phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit clears the shared dialog flag (EditDialog.keepOpen), and the phone is
				// mirrored into role as it is typed.
				role.phone = s.toString();
				EditDialog.keepOpen = false;
			}
		});
		remindRoleText = (TextView) rootView.findViewById(R.id.tv_remind_role);

		findBirthLayout = (RelativeLayout) rootView.findViewById(R.id.rl_find_birth);
		findBirthLayout.setOnClickListener(this);
		remarkLayout = (ViewGroup) rootView.findViewById(R.id.vg_remark);
		remarkLayout.setOnClickListener(this);
		remarkEmptyLayout = (ViewGroup) rootView.findViewById(R.id.vg_remark_empty);
		remarkEmptyLayout.setOnClickListener(this);
		remarkText = (TextView) rootView.findViewById(R.id.tv_remark);

		calendarTypeText = (TextView) rootView.findViewById(R.id.tv_gongli_nongli);
		findBirthText = (TextView) rootView.findViewById(R.id.tv_find_birth);

		applyColors();
	}

	private void applyColors() {
		findBirthText.setTextColor(AppPaths.COLOR_PRIMARY);

		// A 3dp radius converted to pixels is used for all four corners, with a 1-pixel border.
		int defaultRadius = UiUtils.dipToPx(ApplicationManager.appContext, 3.0F);
		UiUtils.setBorderBackground(importContactText, 1, AppPaths.COLOR_PRIMARY, AppPaths.COLOR_PRIMARY, Color.WHITE, Color.WHITE,
				defaultRadius, defaultRadius, defaultRadius, defaultRadius);
		importContactText.setTextColor(AppPaths.COLOR_PRIMARY);
	}

	private void setupData() {
		// festivalBean is null only on the first call; linking the new payload to the bean lets
		// later edits to festival be seen through the bean.
		if (festivalBean == null) {
			festivalBean = new FestivalItemBean();
			festival = new DataFestival4BirBean();
			festivalBean.birthdayFestivalBean = festival;
		}

		// Priority runs preload, then defaults, then database. If isGuideAdd is true but
		// SharedData.preloadData is null, the catId check still decides.
		if (isGuideAdd && SharedData.preloadData != null) {
			preloadData = SharedData.preloadData;
			fillFromPreload();
		} else if (catId == -1) {
			fillDefault();
		} else {
			loadFromCursor();
			fillFromBean();
			// Taken after the views are filled, so an edit screen left untouched compares equal in
			// getUnsavedTipMessage.
			initialState = buildContentSnapshot();
		}
	}

	private String buildContentSnapshot() {
		// Joins the displayed texts without separators; only equality with initialState is ever
		// tested.
		return new StringBuilder().append(nameEdit.getText()).append(timeText.getText()).append(phoneEdit.getText())
				.append(noticeText.getText()).append(remindRoleText.getText()).append(remarkText.getText()).toString();
	}

	private void fillFromPreload() {
		// c starts at the current time, so an empty or unparsable start_time leaves the date
		// fields at now.
		Calendar c = Calendar.getInstance();
		nameEdit.setText(preloadData.title);
		nameEdit.setSelection(preloadData.title.length());

		if (!TextUtils.isEmpty(preloadData.start_time)) {
			try {
				// start_time is read as epoch milliseconds in text form.
				c.setTimeInMillis(Long.parseLong(preloadData.start_time));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		festivalBean.syear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 stores 1–12; for example, a raw value of 2
		// becomes 3.
		festivalBean.smonth = c.get(Calendar.MONTH) + 1;
		festivalBean.sdate = c.get(Calendar.DATE);
		festivalBean.shour = c.get(Calendar.HOUR_OF_DAY);
		festivalBean.sminute = c.get(Calendar.MINUTE);

		if (!TextUtils.isEmpty(preloadData.is_normal)) {
			try {
				festivalBean.isNormal = Integer.parseInt(preloadData.is_normal);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(preloadData.advance)) {
			try {
				festivalBean.advance = Integer.parseInt(preloadData.advance);
				// A negative offset turns ringing off, but the offset is still kept as the single
				// entry of advances.
				if (festivalBean.advance < 0) {
					festivalBean.isRing = 0;
				}
				// Offsets are in seconds: saveFestival multiplies advance by 1000 to get
				// milliseconds.
				festival.advances = new long[] { festivalBean.advance };
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			festivalBean.advance = 0;
			// With no advance given, two offsets are used: 0 and 86400 seconds, which is one day
			// before.
			festival.advances = new long[] { 0, 24 * 60 * 60 };
		}

		noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));
	}

	private void fillDefault() {
		// Indices 0–3 are read as year, month, date and hour.
		int[] now = UiUtils.getCurrentDateTime();

		festivalBean.syear = now[0];
		festivalBean.smonth = now[1];
		festivalBean.sdate = now[2];

		int year = getArguments().getInt("year", 0);
		int month = getArguments().getInt("month", 0);
		int date = getArguments().getInt("date", 0);

		if (year != 0 && month != 0 && date != 0) {
			// Dates are compared as year*10000 + month*100 + date. A passed date earlier than
			// today replaces today, while a passed date equal to or later than today is ignored.
			if (now[0] * 10000 + now[1] * 100 + now[2] > year * 10000 + month * 100 + date) {
				festivalBean.syear = year;
				festivalBean.smonth = month;
				festivalBean.sdate = date;
			}
		}
		festivalBean.shour = now[3];
		// The minute is reset to 0, so the default time is the start of the current hour.
		festivalBean.sminute = 0;
		//添加提醒	默认时间 两个24*60*60；
		festivalBean.advance = 0;
		festival.advances = new long[] { 0, 24 * 60 * 60 };
		noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));
		timeText.setText(NotebookTextUtil.formatDate(festivalBean.syear, festivalBean.smonth, festivalBean.sdate, festivalBean.isNormal == 1, true, festival.isLeapMonth) + " "
				+ UiUtils.formatTime(festivalBean.shour, festivalBean.sminute));

		if (festivalBean.isNormal == 1)
			calendarTypeText.setText(R.string.gongli);
		else
			calendarTypeText.setText(R.string.nongli);
		// New entries show the import-birthday row and hide the relation row; fillFromBean does
		// the reverse.
		findBirthLayout.setVisibility(View.VISIBLE);
		remindRoleLayout.setVisibility(View.GONE);
	}

	private void fillFromBean() {

		// When the bean has no payload a new one is used here; saveFestival later writes festival
		// back into the bean.
		if (festivalBean.birthdayFestivalBean != null) {
			festival = festivalBean.birthdayFestivalBean;
		} else {
			festival = new DataFestival4BirBean();
		}

		nameEdit.setText(festivalBean.title);
		nameEdit.setSelection(festivalBean.title.length());

		// With isRing 0 the text shows noNotice, while the offsets are still reset to the default
		// pair.
		if (festivalBean.isRing == 0) {
			festivalBean.advance = 0;
			festival.advances = new long[] { 0, 24 * 60 * 60 };
			noticeText.setText(context.getResources().getString(R.string.noNotice));
		} else {
			// A null or empty offset list gets the same default pair of 0 and one day.
			if (festival.advances == null || festival.advances.length <= 0) {
				festival.advances = new long[] { 0, 24 * 60 * 60 };
			}
			noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));
		}

		timeText.setText(NotebookTextUtil.formatDate(festivalBean.syear, festivalBean.smonth, festivalBean.sdate, festivalBean.isNormal == 1, true, festival.isLeapMonth) + " "
				+ UiUtils.formatTime(festivalBean.shour, festivalBean.sminute));

		if (festivalBean.isNormal == 1)
			calendarTypeText.setText(R.string.gongli);
		else
			calendarTypeText.setText(R.string.nongli);

		fillRole();
		findBirthLayout.setVisibility(View.GONE);
		remindRoleLayout.setVisibility(View.VISIBLE);
		// The note row and its empty placeholder are toggled by the same rule that request 111
		// applies.
		if (!TextUtils.isEmpty(festivalBean.note)) {
			remarkText.setText(festivalBean.note);
			remarkLayout.setVisibility(View.VISIBLE);
			remarkEmptyLayout.setVisibility(View.GONE);
		} else {
			remarkLayout.setVisibility(View.GONE);
			remarkEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	private void fillRole() {
		// With no stored role, the blank RoleItem from the field initializer stays in use.
		if (festival == null || festival.role == null) {
			return;
		}

		// role now aliases festival.role, so the phone TextWatcher writes straight into the stored
		// role.
		role = festival.role;
		if (!TextUtils.isEmpty(role.phone)) {
			phoneEdit.setText(role.phone);
		}

		if (!TextUtils.isEmpty(role.relation_desc)) {
			remindRoleText.setText(role.relation_desc);
		} else if (role.relation - 1 >= 0 && role.relation - 1 < relations.length) {
			remindRoleText.setText(relations[role.relation - 1]);
			role.relation_desc = relations[role.relation - 1];
		}
	}

	/**
	 * Returns the id from insertEvent for a new entry, or the result of updateEvent for an edit.
	 */
	public long saveFestival() {
		UiUtils.hideKeyboard(phoneEdit);
		UiUtils.hideKeyboard(nameEdit);
		Calendar c = Calendar.getInstance();
		festivalBean.updateTime = System.currentTimeMillis();
		festivalBean.isSyn = 0;
		festivalBean.lineType = 2;

		if (catId == -1) {
			festivalBean.flag = 5;
		} else {
			festivalBean.flag = 6;
		}

		festivalBean.title = nameEdit.getText().toString().trim();

		// The month is decremented because Calendar months are zero-based. set leaves seconds and
		// milliseconds at the values getInstance captured.
		c.set(festivalBean.syear, festivalBean.smonth - 1, festivalBean.sdate, festivalBean.shour, festivalBean.sminute);
		festivalBean.remindTime = c.getTimeInMillis();
		// The n* fields hold the start time minus advance seconds. For example, an advance of
		// 86400 moves the result one day earlier at the same hour and minute.
		c.setTimeInMillis(c.getTimeInMillis() - festivalBean.advance * 1000);
		festivalBean.nyear = c.get(Calendar.YEAR);
		festivalBean.nmonth = c.get(Calendar.MONTH) + 1;
		festivalBean.ndate = c.get(Calendar.DAY_OF_MONTH);
		festivalBean.nhour = c.get(Calendar.HOUR_OF_DAY);
		festivalBean.nminute = c.get(Calendar.MINUTE);
		festivalBean.cycle = 1;
		festivalBean.cycleWeek = 0;
		festivalBean.subCatId = 1003;

		//是否保存联系人
		if (festival.is_sms == 1) {
			// The role is attached only when is_sms is 1; otherwise festival keeps whatever role
			// it already had.
			festival.role = role;
		}
		festivalBean.birthdayFestivalBean = festival;
		// The data string is serialized after the payload is assigned, so swapping these two lines
		// would save a stale payload.
		festivalBean.data = festivalBean.getFestivalDataStr();

		long insertId;

		if (catId == -1) {
			insertId = manager.insertEvent(festivalBean);
			// The new row id is stored before onItemClick, so the handler receives a bean that
			// carries its id.
			festivalBean.id = (int) insertId;
			new CalendarItemActionHandler(activity).onItemClick(festivalBean);
			// Passing 0 and 0 suppresses the transition animation for the activity just started.
			getActivity().overridePendingTransition(0, 0);
		} else {
			insertId = manager.updateEvent(festivalBean);
			// Edits notify RefreshManager with the row id and type fields; inserts do not reach
			// this call.
			RefreshManager.getInstance(activity).notifyChange(festivalBean.id, festivalBean.flag, festivalBean.lineType, festivalBean.subCatId);
		}

		return insertId;
	}

	private void loadFromCursor() {
		// Columns are read by position 0–30, so this depends on the query's column order. A null
		// cursor or an empty result leaves the bean untouched.
		Cursor cursor = manager.queryEventById(catId);
		if (cursor != null && cursor.moveToFirst()) {
			festivalBean.id = cursor.getInt(0);
			festivalBean.sid = cursor.getString(1);
			festivalBean.flag = cursor.getInt(2);
			festivalBean.isSyn = cursor.getInt(3);
			festivalBean.tx = cursor.getLong(4);
			festivalBean.lineType = cursor.getInt(5);
			// Tags are stripped with a non-greedy pattern, so "<b>Ann</b>" becomes "Ann".
			festivalBean.title = cursor.getString(6).replaceAll("<.*?>", "");
			festivalBean.note = cursor.getString(7);
			festivalBean.status = cursor.getInt(8);
			festivalBean.isRing = cursor.getInt(9);
			festivalBean.ring = cursor.getString(10);
			festivalBean.isNormal = cursor.getInt(11);
			festivalBean.syear = cursor.getInt(12);
			festivalBean.smonth = cursor.getInt(13);
			festivalBean.sdate = cursor.getInt(14);
			festivalBean.shour = cursor.getInt(15);
			festivalBean.sminute = cursor.getInt(16);
			festivalBean.nyear = cursor.getInt(17);
			festivalBean.nmonth = cursor.getInt(18);
			festivalBean.ndate = cursor.getInt(19);
			festivalBean.nhour = cursor.getInt(20);
			festivalBean.nminute = cursor.getInt(21);
			festivalBean.advance = cursor.getLong(22);
			festivalBean.cycle = cursor.getInt(23);
			festivalBean.cycleWeek = cursor.getInt(24);
			festivalBean.data = cursor.getString(25);
			festivalBean.otherData = cursor.getString(26);
			festivalBean.remindTime = cursor.getLong(27);
			festivalBean.subCatId = cursor.getInt(28);
			festivalBean.formatVersionCode = cursor.getInt(29);
			festivalBean.updateTime = cursor.getLong(30);
			// When isNormal is 0, a stored day above 30 is capped at 30.
			if (festivalBean.isNormal == 0 && festivalBean.sdate > 30) {
				festivalBean.sdate = 30;
			}
			// Receives the raw data string just read from column 25.
			festivalBean.onRingChanged(festivalBean.data);
			// A row with subCatId 1004, cycle 0 and syear 0 is given cycle 1.
			if (festivalBean.subCatId == 1004 && festivalBean.cycle == 0 && festivalBean.syear == 0) {
				festivalBean.cycle = 1;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both keyboards are hidden before any click is handled.
		UiUtils.hideKeyboard(nameEdit);
		UiUtils.hideKeyboard(phoneEdit);
		if (v == importContactText) {
			importContact();
		} else if (v == selectTimeLayout) {
			// Without a listener, clicking the time row does nothing.
			if (listener != null) {
				listener.onDateSelected(festivalBean.syear, festivalBean.smonth, festivalBean.sdate, festivalBean.shour, festivalBean.sminute, festivalBean.isNormal, true, festival.isLeapMonth);
			}
		} else if (v == selectNoticeLayout) {
			// Request 1000; when ringing is off, {-1} is sent in place of the stored offsets.
			SettingNoticeAdvanceActivity.start(this, 1000, festivalBean.isRing == 0 ? new long[] { -1 } : festival.advances);
		} else if (v == remindRoleLayout) {
			// Request 222 passes the title plus the sex and relation text of the payload's role.
			RelationPickerActivity.launch(this, 222, festivalBean.title, festivalBean.birthdayFestivalBean.role.sex, festivalBean.birthdayFestivalBean.role.relation_desc);
		} else if (v == findBirthLayout) {
			// Build.VERSION.SDK is parsed as an integer; 5 or higher starts the import with
			// request 1010, and anything lower shows a toast.
			if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
				startActivityForResult(new Intent(activity, ImportBirthdayActivity.class), 1010);
			} else
				UiUtils.showToast(activity, R.string.import_error);
		} else if (v == remarkLayout || v == remarkEmptyLayout) {
			// Request 111 passes the current note for editing.
			EditTextActivity.startForResult(this, 111, activity.getString(R.string.remark), festivalBean.note);
		}
	}

	/**
	 * Both branches start SelectContactActivity with catid "1003" and request 2001. They differ
	 * only in the "contacts" extra: an empty string when no contact phone is known, otherwise a
	 * JSON array.
	 */
	private void importContact() {
		boolean isContack = false;
		if (festivalBean.birthdayFestivalBean != null && festivalBean.birthdayFestivalBean.peoples != null
				&& !TextUtils.isEmpty(festivalBean.birthdayFestivalBean.peoples.phone)) {
			isContack = true;
		}
		if (!isContack) {
			Intent i = new Intent(activity, SelectContactActivity.class);
			i.putExtra("catid", String.valueOf(1003));
			i.putExtra("contacts", "");
			startActivityForResult(i, 2001);
		} else {
			Intent i = new Intent(activity, SelectContactActivity.class);
			JSONArray array = new JSONArray();
			if (festivalBean.birthdayFestivalBean.peoples != null) {
				// The array holds one object with name, icon, phone and email; on a JSONException
				// it may stay as "[]".
				JSONObject object = new JSONObject();

				try {
					object.put("name", festivalBean.birthdayFestivalBean.peoples.name);
					object.put("icon", festivalBean.birthdayFestivalBean.peoples.icon);
					object.put("phone", festivalBean.birthdayFestivalBean.peoples.phone);
					object.put("email", festivalBean.birthdayFestivalBean.peoples.email);

					array.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			i.putExtra("contacts", array.toString());
			i.putExtra("catid", String.valueOf(1003));
			startActivityForResult(i, 2001);
		}
	}

	public void setAdvances(long[] advances) {
		// An empty result turns ringing off but keeps the default pair; a non-empty result is
		// stored as given, with isRing 2.
		if (advances.length <= 0) {
			festival.advances = new long[] { 0, 24 * 60 * 60 };
			festivalBean.isRing = 0;
		} else {
			festival.advances = advances;
			festivalBean.isRing = 2;
		}
		// advance is zeroed on both paths, so the n* fields computed in saveFestival equal the
		// start time.
		festivalBean.advance = 0;
		if (festivalBean.isRing == 0) {
			noticeText.setText(context.getResources().getString(R.string.noNotice));
		} else
			noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));
	}

	public void updateDateTime(int year, int month, int date, int hour, int minute, int isNormal, int isLeapMonth) {
		festivalBean.syear = year;
		festivalBean.smonth = month;
		festivalBean.sdate = date;
		festivalBean.shour = hour;
		festivalBean.sminute = minute;
		festivalBean.isNormal = isNormal;
		// isLeapMonth is kept on the payload and passed to formatDate for the label.
		festival.isLeapMonth = isLeapMonth;
		timeText.setText(NotebookTextUtil.formatDate(festivalBean.syear, festivalBean.smonth, festivalBean.sdate, festivalBean.isNormal == 1, true, isLeapMonth) + " "
				+ UiUtils.formatTime(festivalBean.shour, festivalBean.sminute));
		if (festivalBean.isNormal == 1) {
			calendarTypeText.setText(R.string.gongli);
		} else {
			calendarTypeText.setText(R.string.nongli);
		}
	}

	public void hideKeyboard() {
		UiUtils.hideKeyboard(nameEdit);
	}

	public String getUnsavedTipMessage() {
		UiUtils.hideKeyboard(nameEdit);
		UiUtils.hideKeyboard(phoneEdit);
		// For a new entry any non-blank name counts as a change; for an edit the current snapshot
		// must equal initialState. An empty return means there is nothing to warn about.
		if (catId == -1) {
			String inputName = nameEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(inputName)) {
				return activity.getString(R.string.lose_your_modify);
			}
		} else {
			String currentContent = buildContentSnapshot();
			if (!currentContent.equals(initialState)) {
				return activity.getString(R.string.lose_your_modify);
			}
		}
		return "";
	}

	public boolean isNameEmpty() {
		return TextUtils.isEmpty(nameEdit.getText().toString().trim());
	}

	public boolean isPhoneValid() {
		String phone = phoneEdit.getText().toString().trim();
		// A blank phone counts as valid; only non-blank input must pass isPhoneNumber.
		return TextUtils.isEmpty(phone) || UiUtils.isPhoneNumber(phone);
	}

	public void focusName() {
		if (nameEdit != null) {
			nameEdit.requestFocus();
			nameEdit.setSelection(nameEdit.getText().toString().trim().length());
			// The keyboard is shown 100 ms after the focus request, not immediately.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					UiUtils.showKeyboard(nameEdit);
				}
			}, 100);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 1000) {
			// The offsets chosen in the advance picker arrive under "INTENT_RESULT".
			long[] advancesTime = data.getLongArrayExtra("INTENT_RESULT");
			setAdvances(advancesTime);
		} else if (requestCode == 2001) {
			String string = data.getStringExtra("contacts");
			try {
				JSONArray array = new JSONArray(string);
				// peoples is cleared before refilling, so an empty array leaves no contact and
				// also blanks the phone.
				festivalBean.birthdayFestivalBean.peoples.clear();
				if (array.length() > 0) {
					try {
						// Only the first contact in the array is used.
						JSONObject jsonObject = array.getJSONObject(0);
						if (jsonObject.has("icon")) {
							festivalBean.birthdayFestivalBean.peoples.icon = jsonObject.optString("icon");
						}
						if (jsonObject.has("phone")) {
							festivalBean.birthdayFestivalBean.peoples.phone = jsonObject.optString("phone");
							// role.phone holds the normalized form of the contact's phone number.
							festivalBean.birthdayFestivalBean.role.phone = UiUtils.normalizePhone(festivalBean.birthdayFestivalBean.peoples.phone);
						}
						if (jsonObject.has("name")) {
							festivalBean.birthdayFestivalBean.peoples.name = jsonObject.optString("name");
							// A picked name overwrites the title.
							festivalBean.title = festivalBean.birthdayFestivalBean.peoples.name;
						}
						phoneEdit.setText(festivalBean.birthdayFestivalBean.role.phone);
						nameEdit.setText(festivalBean.title);
						nameEdit.setSelection(festivalBean.title.length());
						phoneEdit.setSelection(festivalBean.birthdayFestivalBean.role.phone.length());
						// A phone that fails isPhoneNumber is still kept; only a toast is shown.
						if (!UiUtils.isPhoneNumber(festivalBean.birthdayFestivalBean.role.phone)) {
							UiUtils.showToast(activity, getResources().getString(R.string.errorPhoneNum));
						}
					} catch (Exception e) {
						MLog.e(e);
					}
				} else {
					festivalBean.birthdayFestivalBean.role.phone = "";
					phoneEdit.setText(festivalBean.birthdayFestivalBean.role.phone);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1010) {
			// A completed import finishes this activity and opens MainActivity with the
			// showImportedBirth extra.
			activity.finish();
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("showImportedBirth", true);
			startActivity(intent);
		} else if (requestCode == 111) {
			UiUtils.hideKeyboard(phoneEdit);
			UiUtils.hideKeyboard(nameEdit);
			// The edited note arrives under "result", and the same visibility rule as in
			// fillFromBean is applied.
			festivalBean.note = data.getStringExtra("result");
			if (!TextUtils.isEmpty(festivalBean.note)) {
				remarkLayout.setVisibility(View.VISIBLE);
				remarkEmptyLayout.setVisibility(View.GONE);
			} else {
				remarkLayout.setVisibility(View.GONE);
				remarkEmptyLayout.setVisibility(View.VISIBLE);
			}
			remarkText.setText(festivalBean.note);
		} else if (requestCode == 222) {
			UiUtils.hideKeyboard(nameEdit);
			UiUtils.hideKeyboard(phoneEdit);
			// sex defaults to 1 when the extra is missing; an empty relation shows not_setting.
			festivalBean.birthdayFestivalBean.role.sex = data.getIntExtra("sex", 1);
			festivalBean.birthdayFestivalBean.role.relation_desc = data.getStringExtra("relation");
			if (!TextUtils.isEmpty(festivalBean.birthdayFestivalBean.role.relation_desc)) {
				remindRoleText.setText(role.relation_desc);
			} else {
				remindRoleText.setText(R.string.not_setting);
			}
		}
	}
}
