/*
 * Shows a two-sided vote with the first option on the left and the second on the right, each with
 * its title, head count and image, plus a bar whose fill is the left side's share. bindData fills
 * both sides from a VoteOption list and starts animationHandler, which moves the bar 200 units per
 * frame from where it stands toward the left percent. animationTicker feeds each next frame.
 * Tapping a side sends that option's id on a background thread, and voteCallback posts back to
 * animationHandler to rebind with the server's updated options.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicDetailResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.VoteOption;
import cn.ralvitor.ecalendar.view.BaseAdView;
import cn.ralvitor.ecalendar.view.RoundCornerProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VotePkView extends BaseAdView {

	private LinearLayout rightLayout;
	private TextView rightPeople;
	private TextView rightTitle;
	private ETNetworkImageView rightImage;
	private LinearLayout leftLayout;
	private TextView leftPeople;
	private TextView leftTitle;
	private ETNetworkImageView leftImage;
	private ArrayList<VoteOption> options;
	private TextView rightValueText;
	private RoundCornerProgressBar pkProgress;
	private RoundCornerProgressBar grayProgress;
	private TextView leftValueText;
	private TopicRequester requester;
	private boolean loaded = false;
	private int maxProgress = 10000; // 最大进度值
	private int targetProgress; // 左侧选项的目标进度, 范围 0-10000
	private int currentProgress = 5000;// 当前进度, 范围 0-10000
	private int stepSize = 200; //每一帧的增量
	/**
	 * Direction of the running animation, fixed by bindData from where the bar stands relative to
	 * the new target.
	 */
	private boolean increasing = false;
	private String voteId = "";
	/**
	 * Set while a vote request is in flight; onClick ignores taps until the callback clears it.
	 */
	private boolean voting = false;
	private DecimalFormat percentFormat;
	/**
	 * Built once and reused, so it keeps the color of whichever side first needed it.
	 */
	private Spanned votedTag;

	/**
	 * Runs on the request thread; both branches post to animationHandler so views and the voting
	 * flag change on the handler's thread.
	 */
	private ResultCallback voteCallback = new ResultCallback() {

		@Override
		public void onResult(final Object result) {
			animationHandler.post(new Runnable() {
				public void run() {
					voting = false;
					TopicDetailResponse votedDetail = (TopicDetailResponse) result;
					// forceBind lets the fresh result through the loaded guard.
					VotePkView.this.bindData(voteId, votedDetail.options, votedDetail.state, true);
					UiUtils.showToast(ApplicationManager.appContext, R.string.vote_success);
				}
			});
		}

		@Override
		public void onEmpty() {
			animationHandler.post(new Runnable() {
				public void run() {
					voting = false;
					UiUtils.showToast(ApplicationManager.appContext, R.string.vote_failed);
				}
			});
		}
	};

	public VotePkView(Activity context) {
		super(context);
		initViews();
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_vote_pk;
	}

	public void initViews() {
		rightLayout = (LinearLayout) findView(R.id.ll_right);
		rightPeople = (TextView) findView(R.id.tv_right_people);
		rightTitle = (TextView) findView(R.id.tv_right_title);
		rightImage = (ETNetworkImageView) findView(R.id.iv_right);

		leftLayout = (LinearLayout) findView(R.id.ll_left);
		leftPeople = (TextView) findView(R.id.tv_left_people);
		leftTitle = (TextView) findView(R.id.tv_left_title);
		leftImage = (ETNetworkImageView) findView(R.id.iv_left);

		rightValueText = (TextView) findView(R.id.tv_right_value);
		pkProgress = (RoundCornerProgressBar) findView(R.id.progress_pk);
		grayProgress = (RoundCornerProgressBar) findView(R.id.progress_pk_gray);
		leftValueText = (TextView) findView(R.id.tv_left_value);
		// The bar starts half full, 5000 of 10000, until bindData sets a target.
		maxProgress = 10000;
		currentProgress = 5000;
		stepSize = 200;
		pkProgress.setMax(maxProgress);
		pkProgress.setProgress(currentProgress);
		rightLayout.setOnClickListener(this);
		leftLayout.setOnClickListener(this);

	}

	private View findView(int id) {
		return rootView.findViewById(id);
	}

	public void bindData(String voteId, ArrayList<VoteOption> optionList, int voteState, boolean forceBind) {
		// loaded is set after the data check, so an unforced call with empty data does not block
		// later unforced binds.
		if (loaded && !forceBind) { // 已经设置过数据了
			return;
		}
		if (optionList == null || optionList.size() <= 0) { // 数据设置失败
			return;
		}
		if (!loaded) {
			loaded = true;
		}
		options = optionList;
		// Options 0 and 1 are read as left and right; the two head counts are summed as long and
		// then cast to int.
		long leftPeoplecount = options.get(0).peopleCount;
		long rightPeoplecount = options.get(1).peopleCount;
		int totalPeoplecount = (int) (leftPeoplecount + rightPeoplecount);
		// With no votes on either side, the gray bar and gray labels replace the colored bar.
		if (totalPeoplecount == 0) {
			leftValueText.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
			rightValueText.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
			grayProgress.setVisibility(View.VISIBLE);
			pkProgress.setVisibility(View.INVISIBLE);
		} else {
			leftValueText.setTextColor(activity.getResources().getColor(R.color.color_ff645a));
			rightValueText.setTextColor(activity.getResources().getColor(R.color.color_328fde));
			grayProgress.setVisibility(View.INVISIBLE);
			pkProgress.setVisibility(View.VISIBLE);
		}
		this.voteId = voteId;
		VoteOption leftOption = this.options.get(0);
		// "0.7" gives radio 70.0, a target of 7000 and the label "70.0%"; an unparsable string
		// gives 0.
		float radio = 0.0F;
		try {
			radio = Float.parseFloat(leftOption.percent) * 100.0F;
		} catch (Exception e) {
			radio = 0.0F;
		}
		targetProgress = (int) (radio * 100);
		// The cursor is hidden when the left side holds none of the bar or all of it.
		if (targetProgress == 0 || targetProgress >= maxProgress) {
			pkProgress.setCursorVisibility(View.GONE);
		} else {
			pkProgress.setCursorVisibility(View.VISIBLE);
		}
		// From the initial 5000, a target of 7000 animates upward and is reached exactly after 10
		// frames of 200.
		increasing = currentProgress < targetProgress;
		if (percentFormat == null) {
			percentFormat = new DecimalFormat("##0.0");
		}
		String leftText = percentFormat.format(radio);
		leftTitle.setText(leftOption.title);
		leftPeople.setText(leftOption.peopleCount + activity.getResources().getString(R.string.people_canyu));
		if (leftOption.voted == 1) { //已经进行了投票
			if (votedTag == null) {
				votedTag = Html.fromHtml("<font color='#ff645a'>(" + activity.getResources().getString(R.string.yitou) + ")" + "</font>");
			}
			leftPeople.append(votedTag);
		}
		leftImage.loadImage(leftOption.imageUrl, R.drawable.topic_agree);
		leftValueText.setText(leftText + "%");
		VoteOption rightOption = this.options.get(1);
		rightTitle.setText(rightOption.title);
		rightPeople.setText((rightOption.peopleCount + activity.getResources().getString(R.string.people_canyu)));
		if (rightOption.voted == 1) { //已经进行了投票
			if (votedTag == null) {
				votedTag = Html.fromHtml("<font color='#328fde'>(" + activity.getResources().getString(R.string.yitou) + ")" + "</font>");
			}
			rightPeople.append(votedTag);
		}
		rightImage.loadImage(rightOption.imageUrl, R.drawable.topic_disagree);
		String rightText;
		try {
			radio = Float.parseFloat(rightOption.percent) * 100;
		} catch (Exception e) {
		}
		rightText = percentFormat.format(radio);
		rightValueText.setText(rightText + "%");

		// Starts the bar animation on every bind that gets this far, including the rebind after a
		// vote.
		animationHandler.sendEmptyMessage(7);
		// After voting, both sides turn gray and stop taking clicks.
		if (voteState == 0) { // 已经投票
			leftLayout.setBackgroundResource(R.drawable.vote_gray_bg);
			rightLayout.setBackgroundResource(R.drawable.vote_gray_bg);
			leftLayout.setEnabled(false);
			rightLayout.setEnabled(false);
		}

	}

	/**
	 * 控制进度动画的handler
	 */
	Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the bar equals the target it is set and no further frame is scheduled.
			if (currentProgress == targetProgress) {
				pkProgress.setProgress(targetProgress);
			} else if (increasing) {
				currentProgress += stepSize;
				if (currentProgress >= targetProgress) {
					pkProgress.setProgress(targetProgress);
				} else {
					pkProgress.setProgress(currentProgress);
					animationHandler.post(animationTicker);
				}
			} else {
				currentProgress -= stepSize;
				if (currentProgress <= targetProgress) {
					pkProgress.setProgress(targetProgress);
				} else {
					pkProgress.setProgress(currentProgress);
					animationHandler.post(animationTicker);
				}
			}
		}
	};
	
	/**
	 * Queues the next frame as message 7 on the same handler.
	 */
	Runnable animationTicker = new Runnable() {
		
		@Override
		public void run() {
			animationHandler.sendEmptyMessage(7);
		}
	};

	@Override
	public void onClick(View v) {
		// Taps do nothing offline, while a vote is pending, or before any data has been bound.
		if (!HttpRequestManager.isNetworkConnected(ApplicationManager.appContext)) {
			UiUtils.showToast(ApplicationManager.appContext, R.string.checknet);
			return;
		}
		if (voting) { // 正在投票,无法重复点击
			return;
		}
		if (options == null) {
			return;
		}
		// The left side votes for option 0 and the right side for option 1; the option is captured
		// before the thread starts.
		if (v == leftLayout) {
			if (requester == null) {
				requester = new TopicRequester(ApplicationManager.appContext);
			}
			final VoteOption option = options.get(0);
			if (option != null) {
				voting = true;
				new Thread(new Runnable() {
					public void run() {
						requester.vote(voteCallback, voteId, option.id);
					}
				}).start();
			}

		} else if (v == rightLayout) {
			if (requester == null) {
				requester = new TopicRequester(ApplicationManager.appContext);
			}
			final VoteOption option = options.get(1);
			if (option != null) {
				voting = true;
				new Thread(new Runnable() {

					public void run() {
						requester.vote(voteCallback, voteId, option.id);
					}
				}).start();
			}
		}

	}

}
