/*
 * Shows a confirmation before skipping phone binding. Back and the keep-thinking button only close
 * this screen. The skip button closes it and also finishes BindingPhoneSecondActivity and
 * BindPhoneActivity through their static handles, so the whole binding flow is left.
 */
package cn.ralvitor.ecalendar.sync;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class BindingPhoneJumpActivity extends EFragmentActivity implements View.OnClickListener {

	private Button btnJumpNo;//让我想想
	private Button btnJumpYes;//仍然跳过
	private ETIconButtonTextView btnBack;//返回按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phone_jump);
		initViews();
	}

    private void initViews() {
		setTheme((LinearLayout) findViewById(R.id.linearLayout_root));
		btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnJumpNo = (Button) findViewById(R.id.btn_bind_jump_no);
		btnJumpNo.setOnClickListener(this);
		btnJumpYes = (Button) findViewById(R.id.btn_bind_jump_yes);
		btnJumpYes.setOnClickListener(this);

		UiUtils.applyTitleTheme(btnBack, this);
		UiUtils.applyTitleTheme((TextView)findViewById(R.id.tv_title), this);
    }

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			close();
		} else if(v == btnJumpNo) {
			close();
		}else if(v == btnJumpYes) {
			close();
			//关闭上一页
			if (BindingPhoneSecondActivity.currentActivity != null) {
				BindingPhoneSecondActivity.currentActivity.finish();
			}
			if (BindPhoneActivity.instance != null) {
				BindPhoneActivity.instance.finish();
			}
		}
	}




}
