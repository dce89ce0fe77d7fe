/*
 * Builds the recommend page header. A banner carousel is fed from the first section whose layout
 * is 1, and below it one view is added for each section with layout 2, 3 or 4. setTopics stores
 * the list and rebuilds both parts. attachToList hands the banner the ViewGroup and ListView it
 * scrolls within. The banner gets one page and one indicator dot per item. As pages change, it
 * moves the selected dot and retargets the ad layout, and clicks are routed by action type the
 * same way as the big-picture card. reportExposure sets header-level card data and reports
 * visibility using the offset and screen height computed in the constructor.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.TopicAndCategoryActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeSection;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicNoticeRecommendHeader {
	private Activity activity;
	private PublicNoticeManager manager;
	private View headerView;
	private ETADLayout adLayout;
	private RelativeLayout rootLayout;
	private ETBannerView bannerView;
	private LinearLayout contentLayout;
	private LinearLayout indicatorLayout;

	/**
	 * Starts as an empty list so the field is never null before setTopics. setTopics replaces the
	 * reference rather than copying the list.
	 */
	private ArrayList<NoticeSection> topics = new ArrayList<>();

	/**
	 * Parallel arrays sized to the banner's item count, rebuilt on every bindBanner.
	 */
	private View[] bannerViews;
	private ETNetworkImageView[] coverImages;
	private TextView[] subscriptionViews;
	private TextView[] titleViews;
	/**
	 * Id of the banner section, reused by reportExposure. It stays 0 if no banner section was ever
	 * bound.
	 */
	private int topicId;
	/**
	 * Fixed tracking path for the header card; the banner counts as section "-1.1".
	 */
	private String position = "-1.1";

	private JSONObject statArgs = new JSONObject();
	/**
	 * Top offset in pixels, passed with screenHeight to every visibility check.
	 */
	private int topOffset;
	private int screenHeight;

	public PublicNoticeRecommendHeader(Activity activity) {
		this.activity = activity;
		manager = PublicNoticeManager.getInstance(activity);
		// Status bar height plus 46dp and 40dp in pixels. A 24-pixel status bar at density 3 gives
		// 24 + 138 + 120 = 282.
		topOffset = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 46f) + UiUtils.dipToPx(activity, 40f);
		screenHeight = DisplayConstants.screenHeight;

		initHeader();
	}

	private void initHeader() {
		headerView = LayoutInflater.from(activity).inflate(R.layout.recommend_fragment_headview, null);
		rootLayout = headerView.findViewById(R.id.rl_root);
		adLayout = headerView.findViewById(R.id.et_layout);
		bannerView = headerView.findViewById(R.id.et_banner);
		RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
		// Uses the same 8/25 width ratio as the big-picture card, so a 1080-pixel width gives 345.
		bannerParams.height = DisplayConstants.screenWidth * 8 / 25;
		bannerView.setADLongTime(5000);
		indicatorLayout = headerView.findViewById(R.id.ll_indicator);
		contentLayout = headerView.findViewById(R.id.ll_content);
	}

	public View getHeaderView() {
		return headerView;
	}

	public void attachToList(ViewGroup viewGroup, ListView listView) {
		bannerView.setScrollParents(viewGroup, listView);
	}

	public void setTopics(ArrayList<NoticeSection> topics) {
		this.topics = topics;

		// Each call rebuilds the whole header from the list it is given.
		refresh();
	}

	/**
	 * 刷新整个头布局
	 */
	private void refresh() {
		// The banner is bound before the section list; both are rebuilt from scratch on each call.
		bindBanner();
		bindList();
	}

	/**
	 * 绑定顶部大图banner
	 */
	private void bindBanner() {
		final NoticeSection topic;
		int count;
		NoticeSection targetTopic = null;
		// Only the first section with layout 1 feeds the banner. bindList handles only layouts 2,
		// 3 and 4, so later layout-1 sections produce no view.
		for (NoticeSection topic1 : topics) {
			if (topic1.layout == 1) {
				targetTopic = topic1;
				break;
			}
		}
		topic = targetTopic;
		// With no banner section or no items, the ad layout and dots are hidden. The earlier
		// topicId and banner arrays are kept.
		if (topic == null || topic.items.size() <= 0) {
			adLayout.setVisibility(View.GONE);
			indicatorLayout.setVisibility(View.GONE);
			return;
		}

		adLayout.setVisibility(View.VISIBLE);
		indicatorLayout.setVisibility(View.VISIBLE);
		count = topic.items.size();
		topicId = (int) topic.id;
		try {
			statArgs.put("topic_id", topicId);
			statArgs.put("type_id", topic.layout);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bannerViews = new View[count];
		coverImages = new ETNetworkImageView[count];
		subscriptionViews = new TextView[count];
		titleViews = new TextView[count];
		// Old dots are removed so a rebind does not stack them.
		indicatorLayout.removeAllViews();
		int dotMargin = UiUtils.dipToPx(ApplicationManager.appContext, 2f);
		for (int i = 0; i < count; i++) {
			bannerViews[i] = LayoutInflater.from(activity).inflate(R.layout.recommend_fragment_banner_view, null);
			coverImages[i] = bannerViews[i].findViewById(R.id.iv_image);
			subscriptionViews[i] = bannerViews[i].findViewById(R.id.tv_subscription_text);
			titleViews[i] = bannerViews[i].findViewById(R.id.tv_title);

			NoticeActivity item = topic.items.get(i);
			coverImages[i].loadImage(item.img, -1);
			titleViews[i].setText(item.title);
			if (item.ptcpCount > 0) {
				subscriptionViews[i].setVisibility(View.VISIBLE);
				subscriptionViews[i].setText(item.ptcpCount + activity.getString(R.string.how_many_people_subscribe));
			} else {
				subscriptionViews[i].setVisibility(View.GONE);
			}

			// Dots are added only for two or more items. onPageSelected also checks count > 1
			// before touching them.
			if (count > 1) {
				ImageView pot = new ImageView(activity);
				if (i == 0) {
					pot.setImageResource(R.drawable.banner_point_g_sel);
				} else {
					pot.setImageResource(R.drawable.banner_point_g_bg);
				}
				pot.setPadding(dotMargin, 0, dotMargin, 0);
				indicatorLayout.addView(pot);
			}
		}
		bannerView.setADCustomView(bannerViews);
		// Points the ad layout at the first item with path "-1.1.1", then runs the visibility
		// check with the header offset and screen height.
		adLayout.setCardData("", -1000, "", "");
		adLayout.setAdParams((int) topic.items.get(0).id, 24, 0);
		adLayout.setAdPosition(topic.items.get(0).contentModel, "-1" + "." + "1.1", statArgs + "");
		adLayout.checkAndTrackView(topOffset, screenHeight);

		bannerView.setIndicatorListener(new ETBannerView.BannerIndicatorListener() {

			@Override
			public void onItemClick(int position) {
				// Positions outside the banner's range are ignored; count comes from this bind.
				// The click log passes an empty args string, while each intent carries statArgs.
				if (position < 0 || position >= count) return;
				String itemPos = "-1" + "." + "1" + "." + (position + 1);
				NoticeActivity activity1 = topic.items.get(position);
				PeacockEventLogger.logEvent("click", (int) activity1.id, 24, 0, itemPos, "", activity1.contentModel);
				if (TextUtils.isEmpty(activity1.actionType)) {
					Intent intent = new Intent(activity, PublicNoticeDetailActivity.class);
					intent.putExtra("id", activity1.id);
					intent.putExtra("md", 24);
					intent.putExtra("ad_item_id", (int) activity1.id);
					intent.putExtra("pos", itemPos);
					intent.putExtra("args", statArgs + "");
					intent.putExtra("c_m", activity1.contentModel);
					activity.startActivity(intent);
				} else if (TextUtils.equals(activity1.actionType, "webview")) {
					if (!UiUtils.handleUrl(activity, activity1.clickUrl)) {
						Intent intent = new Intent(activity, WebViewActivity.class);
						intent.putExtra("md", 24);
						intent.putExtra("ad_item_id", (int) activity1.id);
						intent.putExtra("pos", itemPos);
						intent.putExtra("webUrl", activity1.clickUrl);
						intent.putExtra("args", statArgs + "");
						intent.putExtra("c_m", activity1.contentModel);
						activity.startActivity(intent);
					}
				} else if (TextUtils.equals(activity1.actionType, "post")) {
					Intent intent = new Intent(activity, LifeDetailsActivity.class);
					intent.putExtra("tid", activity1.clickUrl);
					intent.putExtra("md", 24);
					intent.putExtra("ad_item_id", (int) activity1.id);
					intent.putExtra("pos", itemPos);
					intent.putExtra("args", statArgs + "");
					intent.putExtra("c_m", activity1.contentModel);
					activity.startActivity(intent);
				} else if (TextUtils.equals(activity1.actionType, "tab")) {
					Intent intent = new Intent(activity, TopicAndCategoryActivity.class);
					// clickUrl must parse as a decimal number here, because Long.parseLong throws
					// NumberFormatException otherwise.
					intent.putExtra("categoryId", Long.parseLong(activity1.clickUrl));
					intent.putExtra("title", activity1.title);
					intent.putExtra("md", 24);
					intent.putExtra("ad_item_id", (int) activity1.id);
					intent.putExtra("pos", itemPos);
					intent.putExtra("args", statArgs + "");
					intent.putExtra("c_m", activity1.contentModel);
					activity.startActivity(intent);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Ignores pages past the item count captured at bind time.
				if (position >= count) return;
				if (count > 1) {
					for (int i = 0; i < count; i++) {
						ImageView dotView = (ImageView) indicatorLayout.getChildAt(i);
						// If fewer dots than items exist, the method returns before the ad layout
						// is retargeted for this page.
						if (dotView == null) return;
						if (i == position) {
							dotView.setImageResource(R.drawable.banner_point_g_sel);
						} else {
							dotView.setImageResource(R.drawable.banner_point_g_bg);
						}
					}
					// Retargets the ad layout to the shown item: page 2 uses "-1.1.3". Single-item
					// banners skip this block.
					adLayout.setCardData("", -1000, "", "");
					adLayout.setAdParams((int) topic.items.get(position).id, 24, 0);
					adLayout.setAdPosition(topic.items.get(position).contentModel, "-1.1." + (position + 1), statArgs + "");
					adLayout.checkAndTrackView(topOffset, screenHeight);
				}
			}
		});
	}

	/**
	 * 按 layout 类型为每个分区添加对应的视图
	 */
	private void bindList() {
		// All section views are rebuilt on each refresh. The list index i is passed as the
		// position, counting banner and unknown layouts too, so the third section gets paths
		// starting "-1.3".
		contentLayout.removeAllViews();
		for (int i = 0; i < topics.size(); i++) {
			NoticeSection section = topics.get(i);
			if (section.layout == 2) {
				RecommendTopicView recommendTopicView = new RecommendTopicView(activity, i);
				recommendTopicView.setTopic(section);
				contentLayout.addView(recommendTopicView.getRootView());
			} else if (section.layout == 3) { // 显示一行又一行的 item list布局
				PublicNoticeItemListView itemListView = new PublicNoticeItemListView(activity, i);
				itemListView.setTopic(section);
				contentLayout.addView(itemListView.getContainer(),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (section.layout == 4) { //大图布局
				PublicNoticeBigPicView bigPicView = new PublicNoticeBigPicView(activity, i);
				bigPicView.setTopic(section);
				contentLayout.addView(bigPicView.getContentView());
			}
		}
	}

	/**
	 * 上报header的曝光
	 */
	public void reportExposure() {
		// Sets header-level card data, using the banner topic id and "-1.1", before exposure is
		// reported for the root layout.
		adLayout.setCardData("topic_view", topicId, position, statArgs + "");
		ExposureUtils.reportExposure(rootLayout, topOffset, screenHeight);
	}
}
