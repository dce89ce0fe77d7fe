/*
 * Builds a vertical list of rows for one recommended topic section. Each item gets an inflated row
 * with a subscribe or cancel button. setTopic stores the section and rebuilds every row from
 * scratch. The button listener is shared by all rows and finds the tapped item through the
 * button's tag index. It asks PublicNoticeManager to subscribe, or shows an unsubscribe
 * confirmation. It then updates the item's state and count and rebuilds the rows on the UI thread.
 * Tapping a row logs a click and opens the notice detail screen.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.main;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.pubnotice.control.NoticeDialogs;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeSection;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;
import cn.ralvitor.eloader.image.ETImageView;

import org.json.JSONException;
import org.json.JSONObject;

/// 推荐列表【一行又一行】itemView
public class PublicNoticeItemListView {

	private Activity activity;
	/**
	 * Shared instance from getInstance, used only by the button listener to subscribe.
	 */
	private PublicNoticeManager manager;

	private LinearLayout container;
	private NoticeSection topic;

	/**
	 * Zero-based section index, used in the paths "-1.<position+1>.<row>".
	 */
	private int position;

	private JSONObject statArgs = new JSONObject();

	public PublicNoticeItemListView(Activity activity, int position) {
		this.activity = activity;
		manager = PublicNoticeManager.getInstance(activity);
		this.position = position;

		createContainer();
	}

	/**
	 * 创建列表-LinearLayout容器
	 */
	private void createContainer() {
		// The container is created in code without layout params. The header adds it with
		// MATCH_PARENT width and WRAP_CONTENT height.
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
	}

	public void setTopic(NoticeSection topic) {
		this.topic = topic;

		bindItems();
	}

	/**
	 * 绑定列表中的每个item
	 */
	private void bindItems() {
		// Old rows are removed first, so a rebind after a subscription change does not duplicate
		// them.
		container.removeAllViews();
		// Only topic is null-checked, so items must be non-null here because size() is called on
		// it.
		if (topic == null || topic.items.size() == 0) {
			container.setVisibility(View.GONE);
			return;
		}
		// Section path shared by every row's card data; position 0 gives "-1.1".
		String pos = "-1." + (position + 1);
		try {
			statArgs.put("topic_id", (int) topic.id);
			statArgs.put("topic_type", topic.layout);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		container.setVisibility(View.VISIBLE);
		for (int i = 0; i < topic.items.size(); i++) {
			// Each row is inflated fresh on every bind, and its views are looked up locally. This
			// way each listener captures its own row's item and path.
			View itemView = LayoutInflater.from(activity).inflate(R.layout.fragment_recommend_item, null);
			ETADLayout adLayout = itemView.findViewById(R.id.et_layout);
			LinearLayout rootLayout = itemView.findViewById(R.id.ll_root);
			ETNetworkImageView noticeImage = itemView.findViewById(R.id.iv_image);
			TextView noticeTitle = itemView.findViewById(R.id.tv_notice_title);
			TextView noticeDesc = itemView.findViewById(R.id.tv_subtitle);
			TextView noticeSubscriptionNum = itemView.findViewById(R.id.tv_subscription);
			RelativeLayout add = itemView.findViewById(R.id.rl_add);
			ImageView addImg = itemView.findViewById(R.id.iv_add);
			TextView addTv = itemView.findViewById(R.id.tv_add);

			noticeImage.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
			noticeImage.setImageRoundedPixel(8);

			NoticeActivity item = topic.items.get(i);
			// Row path with a one-based row index: i = 2 in section 0 gives "-1.1.3".
			String itemPos = "-1." + (position + 1) + "." + (i + 1);
			adLayout.setAdParams((int) item.id, 24, 0);
			adLayout.setAdPosition(item.contentModel, itemPos, statArgs + "");
			adLayout.setCardData("topic_view", (int) topic.id, pos, statArgs + "");
			noticeTitle.setText(item.title);
			noticeImage.loadImage(item.img, -1);
			noticeDesc.setText(item.desc);
			// A zero or negative count hides the subscriber line. A positive count is shown as the
			// raw number, without formatting.
			if (item.ptcpCount > 0) {
				noticeSubscriptionNum.setVisibility(View.VISIBLE);
				noticeSubscriptionNum.setText(item.ptcpCount + activity.getString(R.string.how_many_people_subscribe));
			} else {
				noticeSubscriptionNum.setVisibility(View.GONE);
			}
			// State 1 draws the cancel style; any other value draws the subscribe style.
			if (item.state == 1) {
				add.setBackgroundResource(R.drawable.bg_public_notice_cancel);
				addImg.setImageResource(R.drawable.icon_notice_reduce);
				addTv.setText(activity.getString(R.string.btn_cancel));
				addTv.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
			} else {
				add.setBackgroundResource(R.drawable.bg_public_notice_add1);
				addImg.setImageResource(R.drawable.icon_notice_white_add);
				addTv.setText(activity.getString(R.string.subscribe));
				addTv.setTextColor(activity.getResources().getColor(R.color.white));
			}

			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PeacockEventLogger.logEvent("click", (int) item.id, 24, 0, itemPos, statArgs + "", item.contentModel);
					Intent intent = new Intent(activity, PublicNoticeDetailActivity.class);
					intent.putExtra("id", item.id);
					intent.putExtra("md", 24);
					intent.putExtra("ad_item_id", (int) item.id);
					intent.putExtra("c_m", item.contentModel);
					intent.putExtra("pos", itemPos);
					intent.putExtra("args", statArgs + "");
					activity.startActivity(intent);
				}
			});
			// The tag holds the row index. The shared listener reads topic.items at that index
			// when the button is tapped.
			add.setTag(i);
			add.setOnClickListener(clickListener);

			container.addView(itemView);
		}

	}

	/**
	 * Shared by every row's button. State 0 subscribes directly; any other state goes through the
	 * NoticeDialogs confirmation before unsubscribing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (int) v.getTag();
			final NoticeActivity item = topic.items.get(index);
			if (item.state == 0) {
				// Rebuilds the same path as the row from the tag index, for example index 0 in
				// section 1 gives "-1.2.1".
				PeacockEventLogger.logEvent("subscribe", (int) item.id, 24, 0, "-1." + (position + 1) + "." + (index + 1), statArgs + "", item.contentModel);
				manager.subscribeNotice(item, activity, new PublicNoticeManager.ResultCallback() {
					@Override
					public void onResult(boolean succeed) {
						if (succeed) {
							// The model changes before the rebind, so bindItems redraws this row
							// with the new button style and count. State 0 with 12 subscribers
							// becomes state 1 with 13. The UI work is posted through runOnUiThread
							// so it runs on the main thread.
							item.state = 1;
							item.ptcpCount += 1;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UiUtils.showToast(activity, activity.getString(R.string.subscribe_success));
									bindItems();
								}
							});
						} else {
							// On failure, state and count stay the same and only a toast is shown.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UiUtils.showToast(activity, activity.getString(R.string.subscribe_failed_retry));
								}
							});
						}

					}
				});
			} else {
				NoticeDialogs.showUnsubscribeConfirm(activity, item.id, item.title, manager, new PublicNoticeManager.ResultCallback() {
					@Override
					public void onResult(boolean succeed) {
						if (succeed) {
							// Mirrors the subscribe path: state returns to 0 and the count drops
							// by one before the rows are rebuilt.
							item.state = 0;
							item.ptcpCount -= 1;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UiUtils.showToast(activity, activity.getString(R.string.unsubscribe_success));
									bindItems();
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UiUtils.showToast(activity, activity.getString(R.string.unsubscribe_failed_retry));
								}
							});
						}
					}
				});
			}
		}
	};

	/**
	 * 获取创建的列表容器【LinearLayout】 用来 add to list
	 */
	public LinearLayout getContainer() {
		// The caller adds this container to its own layout; here the header's bindList does so.
		return container;
	}
}
