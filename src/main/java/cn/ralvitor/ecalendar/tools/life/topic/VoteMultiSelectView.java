/*
 * Shows a topic vote as a list of option rows that the user ticks and then submits with one shared
 * button, or, once voted, as animated percentage bars. bindData rebuilds the rows and every
 * per-option array from a VoteOption list. addOptionView fills each row and, for voted topics,
 * derives each bar's end value and per-tick step from the option's percent string. onClick either
 * toggles a row's choice, clearing the old one in single-select mode, or sends the chosen ids on a
 * background thread. voteCallback then posts to progressHandler and rebinds with the server's
 * fresh options, while progressHandler and progressTicker alternate to grow the bars one tick at a
 * time.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicDetailResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.VoteOption;
import cn.ralvitor.ecalendar.view.BaseAdView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VoteMultiSelectView extends BaseAdView {
	
	/**
	 * Compared with the voteType given to bindData: multiSelectType picks the multi-select label,
	 * and singleSelectType makes a row click clear the previously ticked row.
	 */
	public static int singleSelectType = 1;
	public static int multiSelectType = 2;

	private LinearLayout voteButton;// 投票button,所有选项公用
	private TextView selectTypeText; //多选还是单选的类型
	private TextView voteButtonText; // 投票button里面的文字
	private LinearLayout optionContainer;
	private TextView[] optionTitles;
	private ImageView[] selectedIcons;
	private SeekBar[] progressBars;
	private boolean[] optionChecked; // 按选项顺序标示选中与否
	/**
	 * Number of rows currently ticked; onClick uses it to switch the vote button between
	 * highlighted and gray.
	 */
	private int selectedCount = 0;
	private int voteType = 0;
	private int voteState = 0;
	/**
	 * Set by the first bind that has data; later binds are ignored unless forceBind is true, which
	 * the vote callback passes.
	 */
	private boolean loaded = false;
	private int[] targetProgress; // 每个刻度的进度增量
	private int[] currentProgress;// 选项的最终进度, 范围 0-10000
	private int maxProgress = 10000; // 最大进度值
	private int maxTicks = 30; // 进度动画停止的时候转过的刻度数
	private int tickCount = 0;// 进度动画已经转过的刻度数
	private ArrayList<VoteOption> options;
	private TopicRequester requester;
	private String voteId = "";
	/**
	 * True from sending a vote until the callback answers, so repeated button taps send nothing
	 * meanwhile.
	 */
	private boolean voting = false;
	/**
	 * Reused buffer for the comma-separated ids of the ticked options, emptied before each vote.
	 */
	private StringBuilder selectedIds;
	private DecimalFormat percentFormat;
	private LinearLayout.LayoutParams itemLayoutParams;
	private TextPaint textPaint;
	private Spanned votedTag;
	/**
	 * Called from the request thread, so both branches post to progressHandler before touching
	 * views or the voting flag.
	 */
	private ResultCallback voteCallback = new ResultCallback() {
		
		@Override
		public void onResult(final Object result) {
			progressHandler.post(new Runnable() {
				public void run() {
					voting = false;
					TopicDetailResponse detail = (TopicDetailResponse) result;
					// forceBind lets the server's updated options and state pass the loaded guard
					// and replace the rows; voteType is kept from the earlier bind.
					VoteMultiSelectView.this.bindData(voteId, detail.options, voteType, detail.state, true);
					UiUtils.showToast(ApplicationManager.appContext, R.string.vote_success);
				}
			});
		}

		@Override
		public void onEmpty() {
			progressHandler.post(new Runnable() {
				public void run() {
					voting = false;
					UiUtils.showToast(ApplicationManager.appContext, R.string.vote_failed);
				}
			});
		}
	};
	
	public VoteMultiSelectView(Activity context) {
		super(context);
		initViews();
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_vote_multiselect;
	}

	public void initViews() {
		voteButton = (LinearLayout) rootView.findViewById(R.id.ll_toupiao);
		voteButton.setOnClickListener(this);
		optionContainer = (LinearLayout) rootView.findViewById(R.id.ll_select);
		selectTypeText = (TextView) rootView.findViewById(R.id.tv_select_type);
		voteButtonText = (TextView) rootView.findViewById(R.id.tv_toupiao);
	}

	/**
	 * 绑定投票多选视图的数据
	 */
	public void bindData(String voteId, ArrayList<VoteOption> optionList, int voteType, int voteState, boolean forceBind) {
		if (optionList == null || (loaded && !forceBind)) { // 无数据或之前已经初始化过了
			return;
		}
		if(!loaded){
			loaded = true;
		}
		
		// All per-option arrays are resized from the new list and the rows rebuilt together, so
		// indexes in optionChecked, progressBars and the row tags match positions in options.
		options = optionList;
		this.voteType = voteType;
		selectTypeText.setText("[" + activity.getResources().getString((multiSelectType == this.voteType) ? R.string.mult_select : R.string.single_select) + "]");
		this.voteState = voteState;
		this.voteId = voteId;
		int size = options.size();
		optionChecked = new boolean[size];
		progressBars = new SeekBar[size];
		currentProgress = new int[size];
		targetProgress = new int[size];
		selectedIcons = new ImageView[size];
		optionTitles = new TextView[size];
		// Drops rows from an earlier bind before the new ones are added.
		optionContainer.removeAllViews();
		for(int i = 0; i < size; i++){
			addOptionView(i);
		}
		// Restarts the bar animation at tick zero; message 7 runs the first frame, and each frame
		// then goes through progressTicker.
		tickCount = 0;
		if (voteState == 0) { // 已投票
			voteButton.setEnabled(false);
			voteButtonText.setText(activity.getString(R.string.yi_toupiao));
			progressHandler.sendEmptyMessage(7);
		} else {
			voteButton.setEnabled(true);
			voteButtonText.setText(activity.getString(R.string.toupiao_now));
		}

	}

	
	@SuppressWarnings("deprecation")
	private void addOptionView(int optionIndex) {
		// Each row carries its index as its tag, which onClick reads back to find the matching
		// option and arrays.
		View optionView = LayoutInflater.from(activity).inflate(R.layout.item_vote_select, null);
		optionView.setOnClickListener(this);
		optionView.setTag(optionIndex);
		optionView.setMinimumHeight(UiUtils.dipToPx(ApplicationManager.appContext, 63.0F));
		LinearLayout progressLayout = (LinearLayout) optionView.findViewById(R.id.ll_show_progress);
		TextView valueText = (TextView) optionView.findViewById(R.id.tv_vote_value);
		optionTitles[optionIndex] = (TextView) optionView.findViewById(R.id.tv_title);
		selectedIcons[optionIndex] = (ImageView) optionView.findViewById(R.id.iv_selected);
		progressBars[optionIndex] = (SeekBar) optionView.findViewById(R.id.progress);
		// Consuming every touch keeps the SeekBar from being dragged; it only displays progress.
		progressBars[optionIndex].setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		progressBars[optionIndex].setMax(maxProgress);
		progressBars[optionIndex].setProgress(0);
		// One 63dp-tall layout params object is created on first use and shared by all rows.
		if(itemLayoutParams == null){
			itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(ApplicationManager.appContext, 63.0F));
		}
		optionContainer.addView(optionView, itemLayoutParams);

		VoteOption option = options.get(optionIndex);
		optionTitles[optionIndex].setText(option.title);
		if (voteState == 1) { // 未投票
			progressLayout.setVisibility(View.GONE);
			optionView.setEnabled(true);
			selectedIcons[optionIndex].setVisibility(View.VISIBLE);

		} else { // 已经投票后初始化显示投票进度
			progressLayout.setVisibility(View.VISIBLE);
			// percent is a fraction string: "0.25" gives radio 25.0, an end value of 2500 out of
			// 10000, a per-tick step of 2500 / 30 = 83 and the label "25.0%". An unparsable string
			// counts as 0.
			float radio = 0.0F;
			try {
				radio = Float.parseFloat(option.percent) * 100.0F;
			} catch (Exception e) {
				radio = 0.0F;
			}
			int currentVal = (int) (radio * 100);
			currentProgress[optionIndex] = currentVal;
			int step = (int) (radio * 100 / maxTicks);
			targetProgress[optionIndex] = step;
			if(percentFormat == null){
				percentFormat = new DecimalFormat("##0.0");
			}
			valueText.setText(percentFormat.format(radio) + "%");
			// Rows of a voted topic take no clicks and hide the tick icon, so choices cannot
			// change after voting.
			optionView.setEnabled(false);
			selectedIcons[optionIndex].setVisibility(View.INVISIBLE);
			if (option.voted == 1) { // 已选择
				// The colored tag is built once and appended to the title of each option the user
				// voted for.
				if(votedTag == null){
					votedTag = Html.fromHtml("<font color='#f52520'>(" + activity.getResources().getString(R.string.yitou) + ")" + "</font>");
				}
				optionTitles[optionIndex].append(votedTag);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == voteButton) {
			if (!HttpRequestManager.isNetworkConnected(ApplicationManager.appContext)) {
				UiUtils.showToast(ApplicationManager.appContext, R.string.checknet);
				return;
			}
			if (voting || optionChecked == null) {
				return;
			}
			if (selectedIds == null) {
				selectedIds = new StringBuilder();
			} else {
				selectedIds.setLength(0);
			}
			// Ids of ticked options are joined with a comma after each, e.g. ids 3 and 5 give
			// "3,5,"; the last comma is removed below so "3,5" is sent.
			for (int i = 0; i < optionChecked.length; i++) {
				if (optionChecked[i]) {
					selectedIds.append(options.get(i).id + ",");
				}
			}
			// With nothing ticked the user is asked to choose first and no request is made.
			if (TextUtils.isEmpty(selectedIds.toString())) {
				UiUtils.showToast(activity, R.string.slecet_vote_first);
			} else {
				selectedIds.deleteCharAt(selectedIds.length() -1);
				if (requester == null) {
					requester = new TopicRequester(ApplicationManager.appContext);
				}
				voting = true;
				// The request runs off the UI thread; its outcome returns through voteCallback.
				new Thread(new Runnable() {
					public void run() {
						requester.vote(voteCallback, voteId, selectedIds.toString());
					}
				}).start();
			}
		} else {
			// Any other clicked view is an option row, whose tag is its index.
			final int tag = (Integer) v.getTag();
			// Single-select: finds the one ticked row; clicking it again does nothing, otherwise
			// it is unticked and unbolded before the clicked row is toggled below.
			if (voteType == singleSelectType) {
				for (int oldTag = 0; oldTag < optionChecked.length; oldTag++) {
					if (optionChecked[oldTag]) {
						if (oldTag == tag) {
							return;
						} else {
							optionChecked[oldTag] = false;
							selectedCount--;
							// 取消旧选项的选中状态
							selectedIcons[oldTag].setImageResource(optionChecked[tag] ? R.drawable.vote_select_true : R.drawable.vote_select_false);
							textPaint = optionTitles[oldTag].getPaint();
							textPaint.setFakeBoldText(false);
							break;
						}
					}
				}
			}
			// In multi-select mode a second click on a ticked row unticks it.
			optionChecked[tag] = !optionChecked[tag];
			if (optionChecked[tag]) {
				selectedCount++;
			} else {
				selectedCount--;
			}
			textPaint = optionTitles[tag].getPaint();
			textPaint.setFakeBoldText(optionChecked[tag]);
			selectedIcons[tag].setImageResource(optionChecked[tag] ? R.drawable.vote_select_true : R.drawable.vote_select_false);
			// The button is highlighted while at least one row is ticked and grayed when none is.
			if (selectedCount > 0) {
				voteButtonText.setTextColor(activity.getResources().getColor(R.color.white));
				UiUtils.highlightView(voteButton);
			} else {
				voteButtonText.setTextColor(activity.getResources().getColor(R.color.gray4));
				voteButton.setBackgroundResource(R.drawable.vote_now_bg);
			}
		}

	}
	
	/**
	 * Each frame sets every bar to step × tickCount, or to its value in currentProgress once that
	 * product passes it, and schedules another frame through progressTicker while tickCount is
	 * below maxTicks (30) or every bar counts as finished.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int finishedCount = 0;
			for (int i = 0; i < currentProgress.length; i++) {
				// With a step of 83 the bar shows 83 at tick 1 and 166 at tick 2, until the
				// product exceeds the option's currentProgress entry.
				if (targetProgress[i] * tickCount > currentProgress[i]) {
					finishedCount++;
					progressBars[i].setProgress(currentProgress[i]);
					continue;
				}
				currentProgress[i] += 50;
				progressBars[i].setProgress(targetProgress[i] * tickCount);
			}
			if (tickCount < maxTicks || (finishedCount == currentProgress.length)) { // 继续下一帧动画
				progressHandler.post(progressTicker);
			}

		}

	};
	Runnable progressTicker = new Runnable() {

		@Override
		public void run() {
			// Advances the shared tick before sending the next frame, so each frame after the
			// first shows a further step.
			tickCount++;
			progressHandler.sendEmptyMessage(7);
		}
	};

	
}
