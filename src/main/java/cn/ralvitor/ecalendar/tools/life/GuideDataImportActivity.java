/*
 * Shows the calendar entries carried by the static picContent as a checkable list and imports the
 * checked ones into the calendar database. onCreate reads the guide id, initViews wires the views
 * and clicks, and loadData turns each preload entry into a CalendarEvent, filling the checked
 * flags before binding the adapter through updateList. Tapping import starts a worker thread that
 * sends message 0 to show a progress dialog, inserts the checked events, then sends message 1. On
 * message 1 the handler hides the dialog, stores the guide id as the closed card, posts a
 * StateFlag, notifies a refresh, clears picContent and finishes. picContent must be set before
 * this activity starts, because loadData reads it without a check.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.event.StateFlag;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;
import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;

import java.util.ArrayList;
import java.util.Calendar;

public class GuideDataImportActivity extends EFragmentActivity implements View.OnClickListener {
	private LinearLayout rootLayout;
	private ListView listView = null;
	private GuideDataAdapter adapter;
	/**
	 * One flag per preload entry, sized and set to true in loadData; getView and the import loop
	 * read it by list position.
	 */
	private boolean checked[];// 条目数组
	private ETIconButtonTextView backButton;
	private TextView importText;
	private final String noteType = "NOTE"; // 记事
	private final String eventType = "EVENT"; // 日程
	private final String alertType = "ALERT"; // 闹钟
	private final String todoType = "TODO"; // 待办
	private ArrayList<CalendarEvent> items;
	/**
	 * Static, so a caller fills it before launching this screen; a successful import sets it back
	 * to null.
	 */
	public static RecordGuideNetBean.PicContent picContent;
	private int guideId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidedataimport);
		try {
			// Falls back to -1 when the extra is absent; the value is later saved as the closed
			// card id and sent in the StateFlag.
			guideId = getIntent().getIntExtra("guide_id", -1);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		initViews();
		loadData();
		// Runs after initViews because rootLayout is only assigned there.
		setTheme(rootLayout);
	}

	@Override
	public boolean isUseGestureView() {
		return false;
	}

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.root);
		listView = (ListView) findViewById(R.id.lv);
		backButton = (ETIconButtonTextView) findViewById(R.id.button1);
		importText = (TextView) findViewById(R.id.tv_import);
		// The divider is black with alpha 0x1A, so about 10% opacity, and is drawn 1 pixel high.
		listView.setDivider(new ColorDrawable(0x1A000000));
		listView.setDividerHeight(1);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setSelector(R.color.trans);
		backButton.setOnClickListener(this);
		importText.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// checked is indexed by list position. This holds because loadData adds at most
				// one item per preload entry, in order, and every flag starts true.
				checked[position] = !checked[position];
				// The adapter already exists here, so this only notifies it and the row's checkbox
				// is redrawn from checked.
				updateList();
			}
		});

		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
	}

	private LoadingProgressDialog progressDialog;

	@Override
	public void onClick(View v) {
		if (v == importText) {
			// Database inserts run off the main thread, and the dialog is driven through handler
			// because views may only be touched on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
					CalendarDatabase db = CalendarDatabase.getInstance(ApplicationManager.appContext);
					// only the entries the user left checked are imported
					for (int j = 0; j < items.size(); j++) {
						if (checked[j]) {
							db.insertEvent(items.get(j));
						}
					}
					handler.sendEmptyMessage(1);
				}
			}).start();
		} else if (v == backButton) {
			finish();
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there; the isFinishing check skips UI work once the screen is closing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0:
				progressDialog = new LoadingProgressDialog(GuideDataImportActivity.this);
				progressDialog.setTipText(getString(R.string.import_dataing));
				progressDialog.show();
				break;
			case 1:
				// progressDialog was created by message 0, which the worker always sends before
				// message 1 on the same handler, so the queue delivers them in that order.
				progressDialog.cancel();
				UiUtils.showToast(ApplicationManager.appContext,
						getString(R.string.import_systemfestival_success));
				CalendarPreferences.getInstance(ApplicationManager.appContext).setLifeGuideCardCloseId(guideId);
				EventBus.getDefault().post(new StateFlag(guideId));
				RefreshManager.getInstance(getApplicationContext()).notifyAllChanged();
				picContent = null;
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void loadData() {
		if (items == null) {
			items = new ArrayList<CalendarEvent>();
		}
		// Reads picContent directly, so it throws if the field was not set before launch.
		int lenth = picContent.preload_data.size();
		checked = new boolean[lenth];
		for (int j = 0; j < lenth; j++) {
			checked[j] = true;
		}
		for (RecordGuideNetBean.PreloadData preloadData : picContent.preload_data) {
			CalendarEvent calendarEvent = null;
			// picContent.target is the same for every entry, so all entries get the same lineType
			// and subCatId.
			int[] typeAndSubcatid = RecordGuideNetBean.confirmLineTypeAndSubcatid(picContent.target);
			int lineType = typeAndSubcatid[0];
			int subCatId = typeAndSubcatid[1];
			calendarEvent = RepeatCalc.createBean(lineType, subCatId);
			// Entries of lineType 8 keep no title; getView shows their note instead.
			if (lineType != 8) {
				calendarEvent.title = preloadData.title;
			}
			calendarEvent.note = preloadData.content; // 内容
			// A single try covers every parse. If one fails, the entry is skipped and not added.
			try {
				long currentTimeMillis = Long.parseLong(preloadData.start_time);
				Calendar instance = Calendar.getInstance();
				instance.setTimeInMillis(currentTimeMillis);
				calendarEvent.syear = instance.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; January is stored as 1.
				calendarEvent.smonth = instance.get(Calendar.MONTH) + 1;
				calendarEvent.sdate = instance.get(Calendar.DAY_OF_MONTH);
				calendarEvent.shour = instance.get(Calendar.HOUR_OF_DAY);
				calendarEvent.sminute = instance.get(Calendar.MINUTE);
				// The n fields get the same date and time as the s fields.
				calendarEvent.nyear = instance.get(Calendar.YEAR);
				calendarEvent.nmonth = instance.get(Calendar.MONTH) + 1;
				calendarEvent.ndate = instance.get(Calendar.DAY_OF_MONTH);
				calendarEvent.nhour = instance.get(Calendar.HOUR_OF_DAY);
				calendarEvent.nminute = instance.get(Calendar.MINUTE);
				calendarEvent.lineType = lineType;
				calendarEvent.cycle = Integer.parseInt(preloadData.cycle_type); // 重复种类
				calendarEvent.cycleWeek = Integer.parseInt(preloadData.cycle_week); // 重复数据每周几
				calendarEvent.subCatId = subCatId;
				// Defaults to 1 when is_normal is not a number; the inner catch keeps this one
				// parse from dropping the whole entry.
				int normalcalendar = 1;
				try {
					normalcalendar = Integer.parseInt(preloadData.is_normal); // 是否是公历
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				calendarEvent.isNormal = normalcalendar;
				calendarEvent.advance = Long.parseLong(preloadData.advance); // 提醒时间
				calendarEvent.createTime = System.currentTimeMillis();
				calendarEvent.updateTime = System.currentTimeMillis();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				continue;
			}
			// 针对于纪念日
			if (lineType == 8) {
				// The cast requires createBean to return a RecordItemBean for lineType 8,
				// otherwise it throws ClassCastException.
				RecordItemBean itemBean = (RecordItemBean) calendarEvent;
				if (itemBean.recordBean == null) {
					itemBean.recordBean = new DataRecordBean();
				}
				if (itemBean.recordBean.medias == null) {
					itemBean.recordBean.medias = new ArrayList<MediaItem>();
				}
				MediaItem mediaItem = new MediaItem();
				mediaItem.path = preloadData.pic_url;
				itemBean.recordBean.medias.add(mediaItem);
				try {
					// A non-numeric end_time leaves end_date unchanged and the entry is still
					// kept.
					itemBean.recordBean.end_date = Long.parseLong(preloadData.end_time);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Serialized only after the media item and end_date are set, so the stored string
				// includes both.
				itemBean.data = itemBean.getRecordDataStr();
			}
			items.add(calendarEvent);
		}
		updateList();
	}

	/**
	 * The first call creates and attaches the adapter, and later calls only refresh the rows.
	 */
	public void updateList() {
		if (adapter == null) {
			adapter = new GuideDataAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	class GuideDataAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getGuideItem(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public CalendarEvent getGuideItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions themselves, matching how checked is indexed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(GuideDataImportActivity.this, R.layout.item_guidedataimport, null);
				vh = new ViewHolder();
				vh.titleView = (TextView) convertView.findViewById(R.id.item_tv);
				vh.timeView = (TextView) convertView.findViewById(R.id.item_tv_time);
				vh.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			CalendarEvent calendarEvent = items.get(position);
			// Mirrors loadData, where type 8 entries have no title copied, so their note is used
			// as the row label.
			if (calendarEvent.lineType == 8) {
				vh.titleView.setText(calendarEvent.note);
			} else {
				vh.titleView.setText(calendarEvent.title);
			}
			vh.timeView.setText(UiUtils.formatBirthday(calendarEvent.syear, calendarEvent.smonth, calendarEvent.sdate,
					calendarEvent.isNormal)
					+ " "
					+ UiUtils.formatTime(calendarEvent.shour, calendarEvent.sminute));
			// Set on every bind because recycled rows would otherwise keep another position's
			// checkbox state.
			vh.checkBox.setChecked(checked[position]);
			return convertView;
		}

	}

	public class ViewHolder {
		public TextView titleView = null;
		public TextView timeView = null;
		public CheckBox checkBox = null;
	}
}
