/*
 * Shows a points summary with a medal after a share. bindData fills in the totals and picks the
 * medal and header images from the reward level. Either button cancels the dialog. The dismiss
 * override reports whether the share button was tapped and which medal was shown, then clears the
 * flag.
 */
package cn.ralvitor.ecalendar.tools.pubnotice;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.pubnotice.data.PointInfo;

public class ShareResultDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ImageView headerBg;
	private ImageView closeButton;
	private ImageView medalImage;
	private TextView totalScoreText;
	private TextView todayScoreText;
	private TextView tomorrowScoreText;
	private TextView shareButton;
	private OnShareDismissListener dismissListener;
	private boolean shared = false;
	private TextView descText;
	private int currentMedalRes;
	
	/**
	 * Indexed by reward level 0 to 5, in step with headerResIds.
	 */
	private int[] medalResIds = {
		R.drawable.pic_medal0, R.drawable.pic_medal1, R.drawable.pic_medal2, R.drawable.pic_medal3, R.drawable.pic_medal4, R.drawable.pic_medal5
	};

	private int[] headerResIds = {
		R.drawable.bg_notice_share_dialog_head0, R.drawable.bg_notice_share_dialog_head1, R.drawable.bg_notice_share_dialog_head2, R.drawable.bg_notice_share_dialog_head3,
		R.drawable.bg_notice_share_dialog_head4, R.drawable.bg_notice_share_dialog_head5
	};
	
	public ShareResultDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		
		initViews();
	}
	
	private void initViews() {
		setContentView(R.layout.dialog_public_notice_share);
		
		headerBg = (ImageView) findViewById(R.id.iv_head_bg);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		medalImage = (ImageView) findViewById(R.id.iv_medal);
		totalScoreText = (TextView) findViewById(R.id.tv_total_score);
		todayScoreText = (TextView) findViewById(R.id.tv_today_score);
		tomorrowScoreText = (TextView) findViewById(R.id.tv_tomorrow_score);
		shareButton = (TextView) findViewById(R.id.tv_share);
		shareButton.setOnClickListener(this);
		
		descText = (TextView) findViewById(R.id.tv_desc);
	}
	
	public void bindData(PointInfo info) {
		totalScoreText.setText(context.getString(R.string.total_score) + info.totalPoint);
		todayScoreText.setText(String.format(context.getString(R.string.add_score), info.todayPoint));
		tomorrowScoreText.setText(String.format(context.getString(R.string.add_score), info.tomorrowPoint));
		
		// Levels above 5 use the last image pair, e.g. reward 7 shows medal 5 and header 5.
		if (info.reward < 6) {
			medalImage.setImageResource(medalResIds[info.reward]);
			headerBg.setBackgroundResource(headerResIds[info.reward]);
			// Kept so that dismiss can report the medal that was shown.
			currentMedalRes = medalResIds[info.reward];
		} else {
			medalImage.setImageResource(medalResIds[5]);
			headerBg.setBackgroundResource(headerResIds[5]);
			currentMedalRes = medalResIds[5];
		}
		
		descText.setText(info.rewardTxt);
	}
	
	/**
	 * Stores the listener that dismiss reports to. It takes this class's own interface, not the
	 * platform dismiss listener.
	 */
	public void setOnDismissListener(OnShareDismissListener l) {
		this.dismissListener = l;
	}
	
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			// Dialog.cancel ends in dismiss, so both buttons reach the override below.
			cancel();
		} else if (v == shareButton) {
			// Set before cancelling so the dismiss report says true.
			shared = true;
			cancel();
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		if (dismissListener != null) {
			dismissListener.onDismiss(shared, currentMedalRes);
		}
		
		// Reset after reporting, so a later dismiss without a share tap reports false.
		shared = false;
	}
	
	/**
	 * Gets whether the share button closed the dialog, and the drawable id of the medal that was
	 * shown.
	 */
	public interface OnShareDismissListener {
		public void onDismiss(boolean shared, int medalRes);
	}
	
}
