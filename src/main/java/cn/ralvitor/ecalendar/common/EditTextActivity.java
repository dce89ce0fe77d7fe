/*
 * Lets the user edit one piece of text and hands the edited text back to the screen that started
 * it for a result. startForResult packs a title and the starting text into the intent, and
 * onCreate reads them, inflates the layout and fills the title and the edit field. When the screen
 * closes through the back key, onBeforeClose writes the current text into that same intent under
 * "result" and sets RESULT_OK. The finish button is made visible by the text watcher on any change
 * the user makes.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 文字编辑页面，关闭时通过 "result" 返回编辑结果
 */
public class EditTextActivity extends EFragmentActivity implements View.OnClickListener {
	private Activity m_activity;

	private ETIconButtonTextView backButton;
	private TextView titleView;
	private TextView finishButton;

	private EditText contentEdit;

	private String titleText, originText;

	/**
	 * The result is delivered to the given fragment's onActivityResult with requestCode; the extra
	 * keys "title" and "origin" must match the ones readExtras looks up.
	 */
	public static void startForResult(Fragment context, int requestCode, String title, String txt) {
		Intent it = new Intent(context.getActivity(), EditTextActivity.class);
		it.putExtra("title", title);
		it.putExtra("origin", txt);
		context.startActivityForResult(it, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_activity = this;

		// Only reads the "title" and "origin" extras. It must run before
		// initViews, which displays both values.
		readExtras();

		setContentView(R.layout.activity_edit_text);

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// onBeforeClose runs on the key-down half of the back press, so the result is already set
		// when the default back handling in super runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				onBeforeClose();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void readExtras() {
		titleText = getIntent().getStringExtra("title");
		originText = getIntent().getStringExtra("origin");
	}

	private void initViews() {
		setTheme((ViewGroup) findViewById(R.id.vg_root));

		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		finishButton = (TextView) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(titleText);

		contentEdit = (EditText) findViewById(R.id.et_content);
		// A null or empty origin leaves the field blank; otherwise the cursor goes to the end, so
		// origin "abc" gives selection 3.
		if (!TextUtils.isEmpty(originText)) {
			contentEdit.setText(originText);
			contentEdit.setSelection(originText.length());
		}
		// The watcher is added after the initial setText, so filling in the original text does not
		// reveal the finish button; only later edits do.
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				finishButton.setVisibility(View.VISIBLE);
			}
		});

		UiUtils.showKeyboard(contentEdit);
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme(titleView, this);
		UiUtils.applyTitleTheme(finishButton, this);
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		UiUtils.hideKeyboard(contentEdit);
		// The result is stored in the launching intent itself and returned with it, so "title" and
		// "origin" come back alongside "result"; unchanged text is still returned with RESULT_OK.
		getIntent().putExtra("result", contentEdit.getText().toString());
		setResult(RESULT_OK, getIntent());
	}

	@Override
	public void onClick(View v) {
		// Both title buttons take the same path through close.
		if (v == backButton)
			close();
		else if (v == finishButton)
			close();
	}

}
