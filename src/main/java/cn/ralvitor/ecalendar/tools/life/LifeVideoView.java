/*
 * Renders a video-style feed card with a large cover image, a title, a view count and a source,
 * and handles taps on the card, its close button and the optional last-read banner. It builds on
 * LifeNewsItem, which supplies the inflater, activity, container, titleView and the read-cache
 * helpers used here. The mode given to the constructor fixes the title size, padding and
 * read-state colors. bind fills the views from a FeedItem and keeps it so onClick can act on it
 * later.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

public class LifeVideoView extends LifeNewsItem implements View.OnClickListener {
	private View rootView;
	private ETADLayout adLayout;
	// content
	private RelativeLayout mediaLayout;
	private ETNetworkImageView bgImage;
	private LinearLayout contentLayout;
	private TextView titleView6;
	private TextView typeView;
	private TextView countView;
	private TextView fromView;
	private RelativeLayout deleteView;
	/**
	 * This is the display mode fixed at construction. Modes 1 and 3 gray out titles of items
	 * already opened, and mode 1 also adds side padding.
	 */
	private int mode = 0;
	private String tongjiFirst = "", tongjiSecond = "", tongjiThird = "";
	private int position = -1;
	private String extraKey = "";
	private FeedItem thread;

	public LifeVideoView(Activity act) {
		this(act, 0);
	}

	public LifeVideoView(Activity act, int mode) {
		super(act);
		this.mode = mode;
		rootView = inflater.inflate(R.layout.life_video_for_other, null);
		initViews();
	}

	public View getView() {
		return rootView;
	}

	private void initViews() {
		adLayout = (ETADLayout) rootView.findViewById(R.id.layout);
		mediaLayout = (RelativeLayout) rootView.findViewById(R.id.rl_media);
		bgImage = (ETNetworkImageView) rootView.findViewById(R.id.img_bg);
		container = (LinearLayout) rootView.findViewById(R.id.ll_last_read);
		titleView = (TextView) rootView.findViewById(R.id.tv_last_time);
		titleView6 = (TextView) rootView.findViewById(R.id.tv_title);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
		typeView = (TextView) rootView.findViewById(R.id.tv_type);
		countView = (TextView) rootView.findViewById(R.id.tv_count);
		fromView = (TextView) rootView.findViewById(R.id.tv_from);
		deleteView = (RelativeLayout) rootView.findViewById(R.id.rl_del);
		typeView.setVisibility(View.GONE);
		adLayout.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		if (container != null) {
			container.setOnClickListener(this);
		}
		// Modes 0, 2 and 3 only set the title size. Mode 1 also pads the content by 9 dp on each
		// side. Any other value leaves both as laid out.
		if (mode == 0 || mode == 2 || mode == 3) {
			titleView6.setTextSize(19f);
		} else if (mode == 1) {
			titleView6.setTextSize(19f);
			contentLayout.setPadding(UiUtils.dipToPx(activity, 9), 0,
					UiUtils.dipToPx(activity, 9), 0);
		}
		// The cover is the screen width minus 30 dp, at a 345:194 ratio. On a 1080 px wide screen
		// at 3x density that is 990 px wide and 990*194/345 = 556 px high after integer division.
		int imageWidth = AppPaths.screenWidth
				- UiUtils.dipToPx(activity, 30);
		int imageHeight = imageWidth * 194 / 345;
		LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		mediaLayout.setLayoutParams(clParams);
	}

	public void bind(FeedItem thread, int itemType, int pos) {
		try {
			// This is made visible first, so a successful bind restores content hidden by an
			// earlier failed bind; any exception below hides it again.
			contentLayout.setVisibility(View.VISIBLE);
			// The title goes back to the normal color before the read-cache check, so the read
			// color of an earlier item does not carry over.
			if (mode == 1 || mode == 3) {
				titleView6.setTextColor(activity.getResources()
						.getColor(R.color.gray1));
			}
			if ((mode == 3 || mode == 1)
					&& isRecentlyCached(thread.itemId + "")) {
				titleView6.setTextColor(activity.getResources()
						.getColor(R.color.color_919191));
			}
			if (container != null && titleView != null) {
				titleView
						.setText(formatTimeAgo(thread.readTime)
								+ activity
										.getString(R.string.str_last_read_time));
				container.setVisibility(thread.pinned ? View.VISIBLE
						: View.GONE);
			}
			bgImage.setIsRecyclerView(loading);
			this.itemType = itemType;
			this.thread = thread;
			adLayout.setAdParams(thread.itemId, pos, thread.isAnchor);
			adLayout.setThirdStats(thread.thirdStatsView, thread.thirdStatsClick);
			titleView6.setText(this.thread.title);
			// INVISIBLE rather than GONE keeps the close button's space in the layout.
			deleteView.setVisibility(this.thread.closeEnable == 0?View.INVISIBLE:View.VISIBLE);
			// A non-empty subTitle takes priority over the formatted view count; with neither, the
			// count line is hidden.
			if (!TextUtils.isEmpty(this.thread.subTitle)) {
				countView.setVisibility(View.VISIBLE);
				countView.setText(this.thread.subTitle);
			} else if (this.thread.showNum > 0) {
				countView.setVisibility(View.VISIBLE);
				countView.setText(String.format(
						activity.getString(R.string.str_tag_see_num),
						UiUtils.formatCount(this.thread.showNum)));
			} else {
				countView.setVisibility(View.GONE);
			}
			// With no image URLs, an empty string is passed to loadImage.
			String url = this.thread.imageUrls.size() > 0 ? this.thread.imageUrls
					.get(0) : "";
			bgImage.loadImage(url, -1);
			if (!TextUtils.isEmpty(thread.sourceName)) {
				fromView.setVisibility(View.VISIBLE);
				fromView.setText(thread.sourceName);
			} else {
				fromView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			contentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == deleteView) {
			trackItemClick(thread.itemId);
		} else if (v == adLayout) {
			// The title is grayed at once, matching what bind shows for cached items in modes 1
			// and 3; the id is then recorded before the item is opened.
			if (mode == 3 || mode == 1) {
				titleView6.setTextColor(activity.getResources().getColor(
						R.color.color_919191));
			}
			cacheItem(thread.itemId + "");
			adLayout.openLifeItem(thread);
		} else {
			if (v == container) {
				postRefreshEvent();
			}
		}
	}

	/**
	 * The three position values are forwarded to the ETADLayout, and copies are kept in the tongji
	 * fields.
	 */
	public void setOpenInfo(String pos1, String pos2, String index) {
		adLayout.setAdPosition(pos1, pos2, index);
		tongjiFirst = pos1;
		tongjiSecond = pos2;
		tongjiThird = index;
	}

	@Override
	public void release() {
		try {
			bgImage.releaseImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
