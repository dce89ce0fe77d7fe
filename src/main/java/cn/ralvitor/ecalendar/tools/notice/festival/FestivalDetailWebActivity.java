package cn.ralvitor.ecalendar.tools.notice.festival;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;

import java.util.ArrayList;

/**
 * 传统节日、节气（sub_catid 998/999）的详情页：标题、日期，以及节日数据（data 字段的 JSON，
 * 见 FestivalData）里的介绍卡片。第一张卡片放在列表头 FestivalHeadView，其余卡片由 FestivalAdapter 显示；
 * 没有卡片时头部显示备注原文，没有备注时显示 festivalDetail2016 里该节日的简介。
 * Extras: dataId (event row id), year/month/date (the day shown, lunar for a lunar row; the event's own
 * date when absent), isComeRemind.
 */
public class FestivalDetailWebActivity extends EFragmentActivity implements View.OnClickListener {
	private ETIconButtonTextView backView;
	private TextView titleView;
	private ListView listView;
	private FestivalHeadView headView;
	private FestivalAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_festival_detail_web);
		setTheme((android.view.ViewGroup) findViewById(R.id.ll_root));
		backView = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.listView);
		headView = new FestivalHeadView(this);
		headView.setTime("");
		headView.setAds(null, false);
		headView.setPosts(null);
		listView.addHeaderView(headView.getView());
		adapter = new FestivalAdapter(this);
		listView.setAdapter(adapter);
		loadFestival();
	}

	private void loadFestival() {
		int dataId = getIntent().getIntExtra("dataId", -1);
		int year = getIntent().getIntExtra("year", 0);
		int month = getIntent().getIntExtra("month", 0);
		int date = getIntent().getIntExtra("date", 0);
		String title = "";
		String note = "";
		String data = "";
		boolean lunar = false;
		Cursor cursor = CalendarDatabase.getInstance(getApplicationContext()).queryEventById(dataId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				title = cursor.getString(6);
				note = cursor.getString(7);
				data = cursor.getString(25);
				lunar = cursor.getInt(11) == 0;
				if (year <= 0) {
					year = cursor.getInt(12);
					month = cursor.getInt(13);
					date = cursor.getInt(14);
				}
			}
			cursor.close();
		}
		// Holidays that the list computes (HolidayManager's negative ids) have no row: their title
		// comes from HolidayManager, for the year asked.
		if (TextUtils.isEmpty(title) && dataId < 0) {
			ExtraInfoBean day = HolidayManager.createSpecialDay(getApplicationContext(), dataId, year);
			title = day.title == null ? "" : day.title;
		}
		titleView.setText(title);
		headView.setTitle(title);
		// A lunar row's day (its own or the next one a list gives) is a lunar date: shown on the solar calendar.
		if (lunar && year > 0 && month > 0 && date > 0) {
			long[] solar = new CnNongLiManager().nongliToGongli(year, month, date, false);
			year = (int) solar[0];
			month = (int) solar[1];
			date = (int) solar[2];
		}
		if (year > 0 && month > 0 && date > 0) {
			headView.setDate(NotebookTextUtil.formatDate(year, month, date, true, true) + " "
					+ UiUtils.getWeekString(year, month, date, 0));
		} else {
			headView.setDate("");
		}
		FestivalData festival = FestivalData.parse(data);
		if (festival != null && festival.cards.size() > 0) {
			headView.setIntroduce(festival.cards.get(0));
			adapter.setItems(new ArrayList<FestivalInfo>(festival.cards.subList(1, festival.cards.size())));
		} else {
			headView.showPlainIntroduce(TextUtils.isEmpty(note) ? HuangliDatabase.getInstance(this).getFestivalDesc(title) : note);
			adapter.setItems(null);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		}
	}
}
