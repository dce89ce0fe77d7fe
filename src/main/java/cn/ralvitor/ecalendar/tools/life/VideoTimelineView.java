/*
 * Renders one video entry of a feed as a card. The constructor inflates the layout and wires the
 * views, and `bindData` fills them from a `FeedItem`. `onClick` then sends taps on the close area,
 * the card body or the last-read header to three different actions, and `release` frees the
 * background image. `bindData` must run before any tap on the close area or the card, because
 * `onClick` reads the item that `bindData` stores.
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

public class VideoTimelineView extends LifeNewsItem implements View.OnClickListener {
	private View rootView;
	private RelativeLayout mediaLayout;
	private TextView titleView5;
	private TextView typeView;
	private TextView countView;
	private TextView fromView;
	private ETADLayout adLayout;
	private FeedItem timelineData;
	private RelativeLayout delLayout;
	private View divider;
	private String adKey = "";
	private String adSource = "";
	private String adExtra = "";
	private LinearLayout contentLayout;
	private ETNetworkImageView bgImage;
	
	public VideoTimelineView(Activity context){
		super(context);
		rootView = inflater.inflate(R.layout.life_timeline_vedio, null);
		initViews();
	}
	
	public View getRootView(){
		return rootView;
	}
	
	private void initViews(){
		adLayout = (ETADLayout) rootView.findViewById(R.id.layout);
		mediaLayout = (RelativeLayout) rootView.findViewById(R.id.rl_media);
		bgImage = (ETNetworkImageView) rootView.findViewById(R.id.img_bg);
		titleView5 = (TextView) rootView.findViewById(R.id.tv_title);
		divider = rootView.findViewById(R.id.tv_jiange);
		// container and titleView are inherited fields and may be absent from this layout,
		// hence the null checks before use.
		container = (LinearLayout) rootView.findViewById(R.id.ll_last_read);
		titleView = (TextView) rootView.findViewById(R.id.tv_last_time);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
		typeView = (TextView) rootView.findViewById(R.id.tv_type);
		countView = (TextView) rootView.findViewById(R.id.tv_count);
		fromView =  (TextView) rootView.findViewById(R.id.tv_from);
		delLayout = (RelativeLayout) rootView.findViewById(R.id.rl_del);
		// The type label is hidden once here, and nothing in this class makes it visible again.
		typeView.setVisibility(View.GONE);

		adLayout.setOnClickListener(this);
		delLayout.setOnClickListener(this);
		if(container != null){
			container.setOnClickListener(this);
		}
		
		// media area spans the screen width at a 16:9 ratio
		int w = AppPaths.screenWidth;
		// Integer division rounds the height down; for example, a width of 1080 gives 9720 / 16 =
		// 607.
		int h = w * 9 /16;
		LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(w, h);
		mediaLayout.setLayoutParams(relParams);
	}
	
	/**
	 * Any exception while binding hides the whole content block instead of crashing the list. For
	 * example, a null `imageUrls` hides the block. The block is made visible first, so a reused
	 * card that an earlier failure hid shows again.
	 */
	public void bindData(FeedItem e, int type, int pos){
		try {
			contentLayout.setVisibility(View.VISIBLE);
			this.itemType = type;
			timelineData = e;
			adLayout.setAdParams(timelineData.itemId, pos, timelineData.isAnchor);
			adLayout.setThirdStats(e.thirdStatsView, e.thirdStatsClick);
			if(container != null && titleView != null){
				titleView.setText(formatTimeAgo(e.readTime) + activity.getString(R.string.str_last_read_time));
				container.setVisibility(e.pinned ? View.VISIBLE : View.GONE);
				// Type 0 never shows the divider. Other types show it only when the item is not
				// pinned, when the last-read header is hidden. The divider is only touched when
				// both inherited views exist.
				if(type == 0){
					divider.setVisibility(View.GONE);
				}else{
					divider.setVisibility(e.pinned ? View.GONE : View.VISIBLE);
				}
			}
			bgImage.setIsRecyclerView(loading);
			// `INVISIBLE` rather than `GONE`, so the close area keeps its space when closing is
			// disabled.
			delLayout.setVisibility(timelineData.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);
			if(!TextUtils.isEmpty(timelineData.sourceName)){
				fromView.setVisibility(View.VISIBLE);
				fromView.setText(timelineData.sourceName);
			}else{
				fromView.setVisibility(View.GONE);
			}

			// A non-empty subtitle wins over the view count. A count of zero or less hides the
			// label.
			if(!TextUtils.isEmpty(timelineData.subTitle)){
				countView.setVisibility(View.VISIBLE);
				countView.setText(timelineData.subTitle);
			}else if(timelineData.showNum > 0){
				countView.setVisibility(View.VISIBLE);
				countView.setText(String.format(activity.getString(R.string.str_tag_see_num), UiUtils.formatTwoDigits(timelineData.showNum)));
			}else{
				countView.setVisibility(View.GONE);
			}

			// With no images, an empty URL is still passed, so the previous picture of a reused
			// card is not left showing by skipping the call.
			String url = "";
			if(timelineData.imageUrls.size() > 0){
				url = timelineData.imageUrls.get(0);
			}
			bgImage.loadImage(url, -1);
			titleView5.setText(timelineData.title);
		} catch (Exception e2) {
			e2.printStackTrace();
			contentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The close area and the card both dereference `timelineData`, so these taps need
		// `bindData` to have run.
		if(v == delLayout){
			trackItemClick(timelineData.itemId);
		}else if(v == adLayout){
			adLayout.openLifeItem(timelineData);
		} else if (v == container) {
			postRefreshEvent();
		}
	}
	
	/**
	 * Forwards the ad position to the ad layout and also keeps its own copies of the three values.
	 */
	public void setAdParams(String adKey, String adSource, String adExtra){
		adLayout.setAdPosition(adKey, adSource, adExtra);
		this.adKey = adKey;
		this.adSource = adSource;
		this.adExtra = adExtra;
	}

	@Override
	public void release() {
		// Failures while freeing the image are only logged, so release never throws.
		try {
			bgImage.releaseImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
