package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.net.BirthSmsListResponseBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.tools.notice.request.BirthSmsRequest;

import java.util.ArrayList;

/**
 * 生日祝福短信：按寿星的性别和关系（role）拉取祝福语模板，点选后可修改，发送时把短信保存到生日的
 * 数据里（sms），再打开系统短信界面发给 role.phone。保存后返回 RESULT_OK，详情页据此重新读取生日。
 */
public class BirthdaySmsActivity extends EFragmentActivity implements View.OnClickListener {
	private static final String EXTRA_DATA_ID = "dataId";

	private ETIconButtonTextView backView;
	private ListView listView;
	private TextView emptyView;
	private EditText contentEdit;
	private View sendView;

	private final FestivalItemBean festival = new FestivalItemBean();
	private final BirthSmsListResponseBean templates = new BirthSmsListResponseBean();
	private ArrayAdapter<String> adapter;

	public static void startForResult(Activity activity, int requestCode, int dataId) {
		Intent intent = new Intent(activity, BirthdaySmsActivity.class);
		intent.putExtra(EXTRA_DATA_ID, dataId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday_sms);
		setTheme((android.view.ViewGroup) findViewById(R.id.ll_root));
		backView = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		contentEdit = (EditText) findViewById(R.id.et_content);
		sendView = findViewById(R.id.btn_send);
		sendView.setOnClickListener(this);

		EventRecordUtils.loadEventById(this, festival, getIntent().getIntExtra(EXTRA_DATA_ID, -1));
		if (festival.birthdayFestivalBean == null) {
			festival.birthdayFestivalBean = new DataFestival4BirBean();
		}
		contentEdit.setText(festival.birthdayFestivalBean.sms);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				contentEdit.setText(adapter.getItem(position));
			}
		});
		loadTemplates();
	}

	private void loadTemplates() {
		BirthSmsRequest request = new BirthSmsRequest(templates);
		request.setCallback(new ApiCallbacks.LoadListener() {
			@Override
			public void onStart(Object data) {
			}

			@Override
			public void onSuccess(Object data) {
				adapter.clear();
				for (BirthSmsListResponseBean.SmsTemplate t : templates.data) {
					adapter.add(t.content);
				}
				emptyView.setVisibility(View.GONE);
			}

			@Override
			public void onError(Object data) {
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCancel(Object data) {
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish(Object data) {
				emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		request.loadBirthSmsList(this, festival.birthdayFestivalBean.role.sex,
				festival.birthdayFestivalBean.role.relation_desc, false);
	}

	private void send() {
		String text = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			UiUtils.showToast(this, "请先选择或填写祝福语");
			return;
		}
		festival.birthdayFestivalBean.sms = text;
		festival.data = festival.getFestivalDataStr();
		CalendarDatabase.getInstance(this).updateEvent(festival);
		setResult(RESULT_OK);
		Intent sms = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + festival.birthdayFestivalBean.role.phone));
		sms.putExtra("sms_body", text);
		if (sms.resolveActivity(getPackageManager()) != null) {
			startActivity(sms);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == sendView) {
			send();
		}
	}
}
