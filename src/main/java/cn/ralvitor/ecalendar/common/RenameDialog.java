/*
 * Shows a text field with OK and Cancel, validates the entered name on OK and passes it to the
 * OnNameConfirmListener before closing. A failed check shows its message inline on the field and
 * keeps the dialog open. Cancel closes without calling the listener.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.UnsupportedEncodingException;

public class RenameDialog extends Dialog implements View.OnClickListener {

	private Context context;

	private EditText editText;

	public RenameDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		initView();
	}

	private void initView() {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_for_rename, null);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		v.findViewById(R.id.btn_ok).setOnClickListener(this);
		editText = (EditText) v.findViewById(R.id.et_content);
		setContentView(v);
	}

	/**
	 * The message is wrapped in a font tag so the error popup renders it in a fixed color.
	 */
	private void showError(String error) {
		editText.setError(Html.fromHtml("<font color=\"#000000\">" + error
				+ "</font>"));
		editText.requestFocus();
	}

	@Override
	public void show() {
		super.show();
		// The keyboard is requested after super.show so that the field already sits in a showing
		// window.
		UiUtils.showKeyboard(editText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			cancel();
			break;
		case R.id.btn_ok:
			String name = editText.getText().toString();
			// length in GBK bytes, so wide characters count double
			int nNameLen = 0;
			try {
				nNameLen = name.getBytes("gbk").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The empty check comes first, so a blank name reports canNotNull rather than a length
			// error.
			if (TextUtils.isEmpty(name)) {
				showError(context.getResources()
						.getString(R.string.canNotNull));
				return;
			}
			// Example: nine wide characters give 18 GBK bytes and are rejected here, though they
			// are under 20 characters. If GBK is unsupported, nNameLen stays 0, this check is
			// skipped and only the character limit below applies.
			if (nNameLen != 0 && nNameLen > 16) {
				showError(context.getResources().getString(R.string.too_long_nick_name));
				return;
			}
			if (name.length() > 20) {
				showError(context.getResources()
						.getString(R.string.wrongName));
				return;
			}
			// With no listener set, the name is discarded, but the dialog still closes.
			if (listener != null) {
				listener.onNameConfirmed(name);
			}
			cancel();
			break;
		}
	}

	private OnNameConfirmListener listener;

	public void setListener(OnNameConfirmListener listener) {
		this.listener = listener;
	}

	public interface OnNameConfirmListener {
		public void onNameConfirmed(String name);
	}

}
