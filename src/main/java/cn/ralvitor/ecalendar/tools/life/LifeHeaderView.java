/*
 * Builds the header for the life feed, with a banner slot, a horizontal row of recommended topic
 * cards and a vertical list of hot posts. The constructor works out pixel sizes, looks up the
 * containers in initViews, then calls refreshViews. setData copies the given lists into the public
 * topics and hotPosts fields and rebuilds both sections. Each card or post row opens a detail or
 * list activity and records the click on its ETADLayout. When the topic row stops scrolling,
 * exposure is reported through updateScrollHeight.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.TopicItem;
import cn.ralvitor.ecalendar.tools.life.topic.TopicDetailActivity;
import cn.ralvitor.ecalendar.tools.life.topic.TopicListActivity;

import java.util.ArrayList;

public class LifeHeaderView {
	private View headerView;
	private Activity activity;
	private Context context;
	private LinearLayout hotPostLayout, topPostLayout, recommendTopicLayout;
	private FrameLayout bannerContainer;
	private ViewGroup hotTopicLayout;
	/**
	 * Rebuilt from these lists on every refreshViews call; each is cleared and refilled by
	 * setData.
	 */
	public ArrayList<TopicItem> topics = new ArrayList<TopicItem>();
	public ArrayList<PostBean> hotPosts = new ArrayList<PostBean>();
	private int itemWidth;
	private int itemHeight;
	public int marginGap;
	public int marginLeft;
	public int marginTop;
	private HoriScrollViewContainer4GestureActivity scrollContainer;

	public View getView() {
		return headerView;
	}

	public LifeHeaderView(Activity activity) {
		this.activity = activity;
		context = activity.getApplicationContext();
		// Inflated with a null parent, so the host must attach the returned view through getView.
		headerView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.life_fragment_header2, null);

		// Converted to pixels once here; every topic card, including the trailing "more" card,
		// uses this fixed 163 by 79 dp size.
		itemWidth = UiUtils.dipToPx(context, 163f);
		itemHeight = UiUtils.dipToPx(context, 79f);
		marginTop = UiUtils.dipToPx(context, 10f);
		marginLeft = UiUtils.dipToPx(context, 14f);
		marginGap = UiUtils.dipToPx(context, 5f);
		// initViews must run before refreshViews because refreshViews writes into the containers
		// it looks up; with both lists still empty, this first refresh just hides both sections.
		initViews();
		refreshViews();
	}

	public void setData(ArrayList<TopicItem> topics, ArrayList<PostBean> hotPosts) {
		// A null or empty list hides its section and drops the old items, so refreshViews keeps
		// the section hidden.
		if (topics != null && topics.size() > 0) {
			// Copies the elements into the header's own list, so later changes to the caller's
			// list do not show until the next setData.
			this.topics.clear();
			this.topics.addAll(topics);
			hotTopicLayout.setVisibility(View.VISIBLE);
		} else {
			this.topics.clear();
			hotTopicLayout.setVisibility(View.GONE);
		}
		if (hotPosts != null && hotPosts.size() > 0) {
			this.hotPosts.clear();
			this.hotPosts.addAll(hotPosts);
			hotPostLayout.setVisibility(View.VISIBLE);
		} else {
			this.hotPosts.clear();
			hotPostLayout.setVisibility(View.GONE);
		}
		refreshViews();
	}

	private void refreshViews() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Each call clears and refills the topic row, so calling it again never duplicates cards.
		if (topics.size() > 0) {
			hotTopicLayout.setVisibility(View.VISIBLE);
			recommendTopicLayout.removeAllViews();
			// The extra last slot is the "more topics" entry
			int size = topics.size() + 1;
			// For example, 3 topics give size 4: indices 0 to 2 become topic cards and index 3
			// becomes the "more" card, labelled "-1.2.4".
			for (int i = 0; i < size; i++) {
				if (i != size - 1) {
					addTopicItem(inflater, i);
				} else {
					addMoreTopicItem(inflater, i);
				}
			}
		} else {
			hotTopicLayout.setVisibility(View.GONE);
		}

		if (hotPosts.size() > 0) {
			hotPostLayout.setVisibility(View.VISIBLE);
			// Cleared first so a repeat refresh replaces the post rows instead of appending to
			// them.
			topPostLayout.removeAllViews();
			for (int i = 0; i < hotPosts.size(); i++) {
				final PostBean bean = hotPosts.get(i);
				View postView = inflater.inflate(R.layout.view_life_hot_post, null);
				((TextView) postView.findViewById(R.id.tv_des)).setText(bean.getDisplayTitle().trim());
				UiUtils.setTagStyle((TextView) postView.findViewById(R.id.tv_today_topic), 1, 2);

				final ETADLayout et_ad = (ETADLayout) postView.findViewById(R.id.et_ad);
				et_ad.setAdParams(bean.postId, 7, bean.isAnchor);
				// Each row gets a one-based position label, so the first post is "-1.3.1".
				et_ad.setAdPosition(bean.contentModel, "-1.3." + (i + 1), "");
				et_ad.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The activity is launched before trackClick, so the click is recorded
						// after navigation starts; the post id is sent as a string together with
						// the post's raw JSON text.
						Intent intent = new Intent(activity, LifeDetailsActivity.class);
						intent.putExtra("tid", "" + bean.postId);
						intent.putExtra("objstring", bean.rawJson.toString());
						intent.putExtra("isForbiden", bean.forbidden);
						intent.putExtra("isFromLifeCircle", true);
						activity.startActivity(intent);
						et_ad.trackClick();
					}
				});
				// Only the last row hides its divider; with 2 posts, the row at index 1 has none.
				if (i == hotPosts.size() - 1)
					postView.findViewById(R.id.post_divider).setVisibility(View.GONE);
				topPostLayout.addView(postView);
			}
		} else {
			hotPostLayout.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		bannerContainer = (FrameLayout) headerView.findViewById(R.id.fl_banner_container);
		hotPostLayout = (LinearLayout) headerView.findViewById(R.id.ll_hot_post);
		topPostLayout = (LinearLayout) headerView.findViewById(R.id.ll_top_post_container);

		hotTopicLayout = (ViewGroup) headerView.findViewById(R.id.vg_hot_topic);
		recommendTopicLayout = (LinearLayout) headerView.findViewById(R.id.ll_rcm_topic);
		scrollContainer = (HoriScrollViewContainer4GestureActivity) headerView.findViewById(R.id.hori_sc);
		// Only onScrollStopped does anything, so exposure is reported once per scroll gesture
		// instead of on every scroll step.
		scrollContainer.setOnScrollChangedListener(new HoriScrollViewContainer4GestureActivity.OnScrollChangedListener() {

			@Override
			public void onScrolled(int l, int t, int oldl, int oldt) {
			}

			@Override
			public void onScrollStopped() {
				updateScrollHeight();
			}

			@Override
			public void onEdgeReached(boolean isTrue) {

			}
		});
	}

	/**
	 * Views are added on top of what is already there, so each call stacks another banner in the
	 * frame.
	 */
	public void addBanner(View bannerView) {
		bannerContainer.addView(bannerView);
	}

	private void addTopicItem(LayoutInflater inflater, int position) {
		final TopicItem t = topics.get(position);
		View itemView = inflater.inflate(R.layout.view_life_hot_topic, null);
		itemView.findViewById(R.id.iv_more).setVisibility(View.GONE);
		((ETNetworkImageView) itemView.findViewById(R.id.iv_avatar)).loadImage(t.cover, R.drawable.blank);
		((TextView) itemView.findViewById(R.id.tv_title)).setText(t.name);
		((TextView) itemView.findViewById(R.id.tv_desc)).setText(String.format(context.getString(R.string.join_count), t.foucusNum));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		// The first card gets the wider left margin (14 dp) and the others the 5 dp gap; the
		// "more" card adds the 14 dp on its right, so the row has the same padding at both ends.
		if (position == 0) {
			params.setMargins(marginLeft, marginTop, 0, marginTop);
		} else {
			params.setMargins(marginGap, marginTop, 0, marginTop);
		}
		final ETADLayout et_ad = (ETADLayout) itemView.findViewById(R.id.et_ad);
		et_ad.setAdParams(t.id, 7, 0);
		et_ad.setAdPosition("", "-1.2." + (position + 1), "");
		et_ad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, TopicDetailActivity.class);
				// The "pos" extra is the same fixed value for every card, whatever its index.
				intent.putExtra("pos", "-2.1.1");
				intent.putExtra("c_m", "" + t.content_model);
				TopicDetailActivity.putTopicExtras(intent, "" + t.id, t.name);
				activity.startActivity(intent);
				et_ad.trackClick();
			}
		});
		recommendTopicLayout.addView(itemView, params);
	}

	private void addMoreTopicItem(LayoutInflater inflater, int position) {
		View itemView = inflater.inflate(R.layout.view_life_hot_topic, null);
		// The "more" card reuses the topic layout but hides the title block and fade cover and
		// shows a fixed image instead of a loaded cover.
		itemView.findViewById(R.id.rl_topic).setVisibility(View.GONE);
		itemView.findViewById(R.id.view_fade_cover).setVisibility(View.GONE);
		((ETNetworkImageView) itemView.findViewById(R.id.iv_avatar))
				.setImageResource(R.drawable.bg_life_banner_more);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		params.setMargins(marginGap, marginTop, marginLeft, marginTop);
		final ETADLayout et_ad = (ETADLayout) itemView.findViewById(R.id.et_ad);
		et_ad.setAdParams(-12, 7, 0);
		et_ad.setAdPosition("", "-1.2." + (position + 1), "");
		et_ad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, TopicListActivity.class);
				activity.startActivity(intent);
				et_ad.trackClick();
			}
		});
		recommendTopicLayout.addView(itemView, params);
	}

	/**
	 * Public, so the host can also trigger a report; the top offset is the status bar plus 86 dp
	 * and the view height is the stored screen height.
	 */
	public void updateScrollHeight() {
		try {
			int bannerHeight = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 86f);
			int viewHeight = AppPaths.screenHeight;
			ExposureUtils.reportExposure(recommendTopicLayout, bannerHeight, viewHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
