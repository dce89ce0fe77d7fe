/*
 * Hosts a CalendarImportBirthdayView, filling the layout container, under a themed title bar. The
 * back button and the Back key both finish the screen. When opened with the isFromHome extra set,
 * destroying the screen logs a "return" event built from the launch intent's extras.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class ImportBirthdayActivity extends EFragmentActivity implements View.OnClickListener{

	private RelativeLayout rootLayout;
	private LinearLayout container;
	private ETIconButtonTextView backButton;
	private Context context;
	private CalendarImportBirthdayView birthdayView;
	/**
	 * Read once from the launch intent; onDestroy checks it before logging.
	 */
	private boolean isFromHome = false;//是否从首页进入，是则在退出时上报返回事件

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		isFromHome = getIntent().getBooleanExtra("isFromHome", false);
		setContentView(R.layout.import_birthday_activity_new);
		context = this;
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		setTheme(rootLayout);
		birthdayView = new CalendarImportBirthdayView(context, false);
		container = (LinearLayout) findViewById(R.id.linearLayout0);
		backButton = (ETIconButtonTextView)findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		// The birthday view fills the container in both directions.
		container.addView(birthdayView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView)findViewById(R.id.tv_title), this);
	}

	@Override
	public void onClick(View v){
		// Only the back button is registered with this listener, so other views never reach finish
		// here.
		if(v == backButton){
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Finishing directly closes the screen without going through the default Back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		// Back is reported as handled; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(isFromHome){
			// Missing extras fall back to md 1 and c_id -2.
			int md = getIntent().getIntExtra("md", 1);
			int cId = getIntent().getIntExtra("c_id", -2);
			String pos = getIntent().getStringExtra("pos");
			// An empty or missing pos is sent as an empty string rather than null.
			PeacockEventLogger.logEvent("return", cId, md, 0, TextUtils.isEmpty(pos) ? "" : pos, "");
		}
	}
}
