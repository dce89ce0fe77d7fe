/*
 * Lets the user turn the gesture lock on or off and change it, keeping three views in step with
 * the lock state: the edit row's visibility, the checkbox and the textView3 label. The state is
 * read from ApplicationManager's locked manager at start. Tapping the set row opens
 * CreateGesturePasswordActivity (request 3) when the lock is off, or UnlockGesturePasswordActivity
 * (request 2) when it is on. onActivityResult flips the views only when that child returns
 * RESULT_OK, then sets appManager.needsRefresh and posts a ReminderItem(2) on the default
 * EventBus.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.locked.CreateGesturePasswordActivity;
import cn.ralvitor.ecalendar.tools.locked.UnlockGesturePasswordActivity;

import de.greenrobot.event.EventBus;

/**
 *手势密码设置界面
 */
public class NoteBookLockedActivity extends EFragmentActivity implements View.OnClickListener {

	private LinearLayout ll_locked_set, ll_locked_edit, rl_contain;
	private CheckBox checkBox_locked;
	private TextView textView3; //未启动（尚未设置）手势密码时显示开启手势密码，启动后显示关闭手势密码
	private ETIconButtonTextView ib_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notebook_locked_activity);
		initViews();
		setTheme(rl_contain);
	}
	public void initViews() {
		rl_contain = (LinearLayout) findViewById(R.id.LinearLayout01);
		ib_back = (ETIconButtonTextView) findViewById(R.id.btn_back);
		ib_back.setOnClickListener(this);
		ll_locked_set = (LinearLayout) findViewById(R.id.ll_locked_set);
		ll_locked_edit = (LinearLayout) findViewById(R.id.ll_locked_edit);
		ll_locked_set.setOnClickListener(this);
		ll_locked_edit.setOnClickListener(this);
		textView3 = (TextView) findViewById(R.id.textView3);
		checkBox_locked = (CheckBox) findViewById(R.id.checkBox_locked);
		// The starting view state mirrors the stored lock flag; onActivityResult applies the same
		// two view states after a change, so both places must be edited together.
		if (ApplicationManager.getInstance().getLockedManager().isLockEnabled()) {
			ll_locked_edit.setVisibility(View.VISIBLE);
			textView3.setText("关闭手势密码");
			checkBox_locked.setChecked(true);
		} else {
			ll_locked_edit.setVisibility(View.GONE);
			textView3.setText("开启手势密码");
			checkBox_locked.setChecked(false);
		}
		UiUtils.applyTitleTheme(ib_back, this);
		UiUtils.applyTitleTheme((TextView)findViewById(R.id.tv_title), this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hardware back reports RESULT_OK to the caller, while the on-screen back button
			// (btn_back) finishes without setting a result here.
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_locked_set:
				if (!ApplicationManager.getInstance().getLockedManager().isLockEnabled()) {
					// The locked manager is reset before the create screen opens; the views change
					// only once request code 3 comes back in onActivityResult.
					ApplicationManager.getInstance().getLockedManager().resetLock();
					startActivityForResult(new Intent(NoteBookLockedActivity.this, CreateGesturePasswordActivity.class), 3);//创建
				} else {
					startActivityForResult(new Intent(NoteBookLockedActivity.this, UnlockGesturePasswordActivity.class), 2);//关闭手势密码
				}
				break;
			case R.id.ll_locked_edit:
				if (ApplicationManager.getInstance().getLockedManager().isLockEnabled()) {
					Intent intent = new Intent(NoteBookLockedActivity.this, UnlockGesturePasswordActivity.class);
					intent.putExtra("isReset", true);
					// Started without a request code, so returning from a reset never changes this
					// screen's views, and the lock stays shown as enabled.
					startActivity(intent);//重新设置或修改密码
				}
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled child screen leaves every view as it was.
		if (resultCode == RESULT_OK){
			if (requestCode == 2) {//关闭手势密码
				ll_locked_edit.setVisibility(View.GONE);
				checkBox_locked.setChecked(false);
				textView3.setText("开启手势密码");
				// needsRefresh ends false after disabling and true after enabling, while the same
				// ReminderItem(2) event is posted in both cases.
				appManager.needsRefresh = false;
				EventBus.getDefault().post(new ReminderItem(2));
			} else if(requestCode==3){//启动手势密码
				ll_locked_edit.setVisibility(View.VISIBLE);
				textView3.setText("关闭手势密码");
				checkBox_locked.setChecked(true);
				appManager.needsRefresh = true;
				EventBus.getDefault().post(new ReminderItem(2));
			}
		}
	}
}
