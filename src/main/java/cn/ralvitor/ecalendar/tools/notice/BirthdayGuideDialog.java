/*
 * Shows a non-cancelable dialog with a confirm and a cancel button, whose labels and click
 * callbacks are supplied by the caller. Every button click runs the matching callback, if one is
 * set, and then dismisses the dialog.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;

public class BirthdayGuideDialog extends Dialog implements android.view.View.OnClickListener {
	private Button confirmButton;
	private Button cancelButton;
	private View contentView;

	private Context context;
	private View.OnClickListener confirmListener = null;
	private View.OnClickListener cancelListener = null;

	public BirthdayGuideDialog(Context context) {
		// Touching outside does not close it, so only the two buttons end the dialog.
		super(context, R.style.no_background_dialog);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_birthday_guide, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		initViews();
		setCanceledOnTouchOutside(false);
		setContentView(contentView);
	}

	private void initViews() {
		confirmButton = (Button) contentView.findViewById(R.id.button1);
		confirmButton.setTextColor(AppPaths.COLOR_PRIMARY);
		cancelButton = (Button) contentView.findViewById(R.id.button2);
	}

	public void setPositiveButton(String title, View.OnClickListener listener) {
		confirmListener = listener;
		// A null title shows as empty text; clicks reach this dialog's onClick only after this
		// setter is called, because that is where the listener is registered.
		confirmButton.setText(title == null ? "" : title);
		confirmButton.setOnClickListener(this);
	}

	public void setNegativeButton(String title, View.OnClickListener listener) {
		cancelListener = listener;
		cancelButton.setText(title == null ? "" : title);
		cancelButton.setOnClickListener(this);
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		setPositiveButton(context.getResources().getString(resId), listener);
	}

	public void setNegativeButton(int resId, View.OnClickListener listener) {
		setNegativeButton(context.getResources().getString(resId), listener);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			if (confirmListener != null) {
				confirmListener.onClick(v);
			}
		} else if (v == cancelButton) {
			if (cancelListener != null) {
				cancelListener.onClick(v);
			}
		}
		// The dialog is dismissed after every click, even when no callback is set.
		this.dismiss();
	}
}
