/*
 * A borderless confirmation dialog with cancel and ok buttons that logs analytics events, each
 * carrying the same JSON params. When shown, it logs one view event for each button id. A click
 * logs one click event, and then cancel dismisses the dialog while ok only forwards to the
 * listener set through setOnOkClickListener, so that listener decides whether the dialog closes.
 * Call setPostId before show so the logged params include post_id.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;

import org.json.JSONObject;

public class CollectNovelDialog extends Dialog implements View.OnClickListener {
	private JSONObject params;
	private View.OnClickListener clickListener;

	public CollectNovelDialog(Context context) {
		super(context, R.style.no_background_dialog);
		params = new JSONObject();
		initView();
	}

	private void initView() {
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_collect_novel,
				null);

		Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
		btn_ok.setTextColor(AppPaths.COLOR_PRIMARY);
		btn_ok.setOnClickListener(this);

		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
		setContentView(dialogView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			PeacockEventLogger.logEvent("click", -41, 26, 0, "", params.toString());
			dismiss();
			break;
		// Unlike cancel, ok does not dismiss here. With no listener set, the dialog stays open
		// after the click is logged.
		case R.id.btn_ok:
			PeacockEventLogger.logEvent("click", -42, 26, 0, "", params.toString());
			if(clickListener != null) {
				clickListener.onClick(v);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		super.show();
		PeacockEventLogger.logEvent("view", -41, 26, 0, "", params.toString());
		PeacockEventLogger.logEvent("view", -42, 26, 0, "", params.toString());
	}

	public void setOnOkClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Any exception from put is swallowed. params then stays as it was, and later events log
	 * without post_id.
	 */
	public void setPostId(int postId) {
		try {
			params.put("post_id", postId);
		} catch (Exception e) {
		}
	}
}
