/*
 * Binds one feed item to a card with a single thumbnail, a title, a source line and a count, in
 * one of five styles that pick the layout and the text colours. bindItem stores the item,
 * configures the ETADLayout for tracking and fills the views directly. When the item's actionType
 * is "gdt", it instead asks AdManager for an ad and fills the views later in onAdLoaded through
 * bindAdData. Clicks open the item, report a delete or post a refresh; download items opened off
 * Wi-Fi go through a confirm dialog first. refresh cancels pending ad requests and release frees
 * the image.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainDataListController;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.event.TitledItem;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.adloader.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;

public class LifeOnePictureHolder extends LifeNewsItem implements View.OnClickListener, AdManager.AdCallback,RefreshCallback {
	private View itemView;
	private TextView titleView7;
	private ETADLayout adLayout;
	private ETNetworkImageView imageView;
	private ImageView gdtImageView;
	private TextView typeView;
	private TextView countView;
	private TextView fromView;
	private TextView subtitleView;
	private TextView subjectView;
	private FeedItem item;
	/**
	 * Only 0 to 4 inflate a layout: 1 uses life_timeline_one_picture and the others use
	 * life_one_picture_card.
	 */
	private int style;
	private RelativeLayout deleteLayout;
	private NoticeDialog downloadDialog;
	/**
	 * A third of the screen width less 36dp, the same as the banner card's image.
	 */
	private int imageWidth;
	private View rootView;
	private AdManager gdtManager;
	public LifeOnePictureHolder(Activity activity) {
		this(activity,0);
	}

	public LifeOnePictureHolder(Activity activity,int style) {
		super(activity);
		this.style = style;
		if (style == 0 || style == 2 || style == 3||style == 4) {
			rootView = inflater.inflate(R.layout.life_one_picture_card,
					null);
		} else if (style == 1) {
			rootView = inflater.inflate(R.layout.life_timeline_one_picture,
					null);
		}
		imageWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 36)) / 3;
		bindViews();
	}

	private void bindViews() {
		container = (LinearLayout) rootView.findViewById(R.id.ll_last_read);
		titleView = (TextView) rootView.findViewById(R.id.tv_last_time);
		adLayout = (ETADLayout) rootView.findViewById(R.id.layout);
		titleView7 = (TextView) rootView.findViewById(R.id.tv_title);
		imageView = (ETNetworkImageView) rootView.findViewById(R.id.imageView);
		gdtImageView=(ImageView)rootView.findViewById(R.id.img_gdt);
		typeView = (TextView) rootView.findViewById(R.id.tv_type);
		subjectView=(TextView) rootView.findViewById(R.id.tv_subject);
		subtitleView = (TextView) rootView.findViewById(R.id.tv_subtitle);
		countView = (TextView) rootView.findViewById(R.id.tv_count);
		fromView = (TextView) rootView.findViewById(R.id.tv_from);
		deleteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_del);
		// Style 1 keeps the layout's own colours here; styles 1 and 3 also reset the title to
		// gray1 on every bind.
		if (style == 0 || style == 3) {
			titleView7.setTextColor(activity.getResources().getColor(
					R.color.gray1));
			countView.setTextColor(activity.getResources().getColor(
					R.color.gray3));
			fromView.setTextColor(activity.getResources()
					.getColor(R.color.gray3));
		} else if (style == 2) {
			titleView7.setTextColor(activity.getResources().getColor(
					R.color.color_D2D2D3));
			countView.setTextColor(activity.getResources().getColor(
					R.color.color_BABABA));
			fromView.setTextColor(activity.getResources().getColor(
					R.color.color_BABABA));
		}else if(style==4){
			titleView7.setTextColor(activity.getResources().getColor(
					R.color.white));
			countView.setTextColor(activity.getResources().getColor(
					R.color.white_70));
			fromView.setTextColor(activity.getResources()
					.getColor(R.color.white_70));
		}
		adLayout.setOnClickListener(this);
		adLayout.setOnDestroyListener(this);
		// A long press posts a TitledItem with the item id and source. Returning true consumes the
		// long press.
		adLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (item != null)
					EventBus.getDefault().post(
							new TitledItem(item.itemId, source));
				return true;
			}
		});

		deleteLayout.setOnClickListener(this);
		// container may be missing from the layout, so its listener is set only when it was found.
		if (container != null)
			container.setOnClickListener(this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		// 设置宽度
		params.width = imageWidth;
		// 设置高度 根据113:74的比例适配
		params.height = imageWidth * 74 / 113;
		UiUtils.applyStrokeStyle(subjectView, 2, activity.getResources().getColor(R.color.color_e14d31), activity.getResources().getColor(R.color.color_e14d31));
	}

	
	
	/**
	 * Must follow bindItem, because item is read without a null check. When an ad object is
	 * attached, its id is appended to extra through UiUtils.appendAdParam.
	 */
	public void setAdInfo(String moduleID, String pos, String extra) {
		if (item.touchItem != null) {
			String ext = UiUtils.appendAdParam(extra, item.touchItem.getId());
			adLayout.setAdPosition(moduleID, pos, ext);
		} else {
			adLayout.setAdPosition(moduleID, pos, extra);
		}
	}
	public void setNeedTongji(boolean isNeed) {
		adLayout.setIsNeedTongji(isNeed);
	}
	public void bindItem(FeedItem item, int itemType, int sourceType) {
		bindItemWithView(item, itemType, sourceType, adLayout);
	}

	/**
	 * dest is the view that is shown or hidden for ad results; bindItem passes adLayout itself.
	 */
	public void bindItemWithView(FeedItem item, int itemType, int sourceType,View dest) {
		// The title colour is reset first. For non-ad items in styles 1 and 3, it then turns
		// color_919191 when isRecentlyCached reports the item id.
		if (style == 3||style==1)
			titleView7.setTextColor(activity.getResources().getColor(
					R.color.gray1));

		if ( (!item.actionType.equals("gdt")) && (style == 3||style==1)){
			if (isRecentlyCached(""+item.itemId)) {
				titleView7.setTextColor(activity.getResources().getColor(R.color.color_919191));
			}
		}
		// The last-read header shows only for pinned items, with the time since readTime.
		if (container != null && titleView != null) {
			titleView
					.setText(formatTimeAgo(item.readTime) + activity.getString(R.string.str_last_read_time));
			container.setVisibility(item.pinned ? View.VISIBLE : View.GONE);
		}
		gdtImageView.setVisibility(View.GONE);
		imageView.setIsRecyclerView(loading);
		itemView=dest;
		this.itemType=itemType;
		// Binding the same ad item again only repeats the ad request, reusing the stored SDK
		// values, and skips the rest of the binding.
		if (this.item == item&&item.actionType.equals("gdt")) {
			if(gdtManager==null){
				gdtManager = AdManager.getInstance(activity);
			}
			gdtManager.request(this.item.touchItem, this,item.gdtSdk,item.sdkTypes);
		} else {
			this.item = item;
			adLayout.setAdParams(this.item.itemId, sourceType, this.item.isAnchor);
			adLayout.setThirdStats(item.thirdStatsView, item.thirdStatsClick);
			// A closeEnable of 0 hides the delete area but keeps its space.
			deleteLayout.setVisibility(item.closeEnable == 0 ? View.INVISIBLE
					: View.VISIBLE);
			if (item.actionType.equals("gdt")) {
				if(gdtManager==null){
					gdtManager = AdManager.getInstance(activity);
				}
				gdtManager.request(this.item.touchItem,this,item.gdtSdk,item.sdkTypes);
			}else{
				itemView.setVisibility(View.VISIBLE);
				if (item.isDownload == 1) {
					typeView.setVisibility(View.VISIBLE);
					typeView.setText(activity.getString(R.string.app_download));
				} else {
					typeView.setVisibility(View.GONE);
				}
				titleView7.setText(item.title);
				if (item.imageUrls != null && item.imageUrls.size() > 0) {
					imageView.setVisibility(View.VISIBLE);
					String url = item.imageUrls.get(0);
					imageView.loadImage(url, -1);
				} else {
					// Style 1 keeps the image's space when there is no URL; the other styles
					// collapse it.
					if (style == 1)
						imageView.setVisibility(View.INVISIBLE);
					else
						imageView.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(item.sourceName)) {
					// Clears the 8-character limit that bindAdData may have set on this reused
					// view.
					fromView.setFilters( new InputFilter[]{});
					fromView.setVisibility(View.VISIBLE);
					fromView.setText(item.sourceName);
				} else {
					fromView.setVisibility(View.GONE);
				}
			}
			// Runs for new ad items too. A subtitle of one or two characters goes to subtitleView
			// and longer text goes to countView, so "ab" shows in subtitleView and "abc" in
			// countView. With no subtitle, a positive showNum shows a formatted view count
			// instead.
			if (!TextUtils.isEmpty(item.subTitle)) {
				if(item.subTitle.length()<=2){
					subtitleView.setVisibility(View.VISIBLE);
					countView.setVisibility(View.GONE);
					subtitleView.setText(item.subTitle);
				}else{
					subtitleView.setVisibility(View.GONE);
					countView.setVisibility(View.VISIBLE);
					countView.setText(item.subTitle);
				}
			} else if (item.showNum > 0) {
				subtitleView.setVisibility(View.GONE);
				countView.setVisibility(View.VISIBLE);
				countView.setText(String.format(activity.getString(R.string.str_tag_see_num),
						UiUtils.formatCount(item.showNum)));
			} else {
				subtitleView.setVisibility(View.GONE);
				countView.setVisibility(View.GONE);
			}
			// subjectView's text is not set here; only its visibility follows subjectName.
			if(!TextUtils.isEmpty(item.subjectName)){
				subjectView.setVisibility(View.VISIBLE);
			}else{
				subjectView.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Reached from onAdLoaded, after bindItemWithView has created gdtManager. With no ad object
	 * the whole item view is hidden. Exceptions are logged and leave the views as they were.
	 */
	private void bindAdData() {
		try {
			if (item.touchItem != null) {
				// Styles 1 and 3 pass the list's scroll offsets as the top and bottom bounds. The
				// other styles pass 46dp plus the status bar height as the top and the screen
				// height as the bottom.
				if (style == 1 || style == 3)
					gdtManager.showAd(item.touchItem,adLayout,MainDataListController.scrollOffsetTop,MainDataListController.scrollOffsetBottom);
				else
					gdtManager.showAd(item.touchItem,adLayout,UiUtils.dipToPx(activity, 46) + UiUtils.getStatusBarHeight(activity),AppPaths.screenHeight);
				itemView.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(item.touchItem.getImageUrl())) {
					titleView7.setText(item.touchItem.getTitle());
				} else {
					titleView7.setText(item.touchItem.getTitle());
				}
				imageView.setVisibility(View.VISIBLE);
				String PriceText = item.touchItem.getPriceText();
				imageView.loadImage(item.touchItem.getImageUrl(), -1);
				// The extra marker image shows only when the ad's id is "gdt".
				if(item.touchItem.getId().equals("gdt")){
					gdtImageView.setVisibility(View.VISIBLE);
				}else{
					gdtImageView.setVisibility(View.GONE);
				}
				if (item.touchItem.isEnabled()) {
					typeView.setVisibility(View.VISIBLE);
					typeView.setText(activity.getString(R.string.app_download));
				} else {
					typeView.setVisibility(View.GONE);
				}
				// Ad titles in the source line are cut to 8 characters.
				fromView.setFilters( new InputFilter[]{new InputFilter.LengthFilter(8)});
				fromView.setVisibility(View.VISIBLE);
				fromView.setText(item.touchItem.getTitle());
			} else {
				itemView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == adLayout) {
			// Ad clicks are handed to AdManager and are not passed to cacheItem.
			if(item.actionType.equals("gdt")){
				if(gdtManager!=null&&item.touchItem!=null){
					gdtManager.bindAd(item.touchItem,adLayout);
				}
			}else{
				if (style == 3||style==1)
					titleView7.setTextColor(activity.getResources().getColor(
							R.color.color_919191));

				// Passes the id to cacheItem; bindItemWithView later asks isRecentlyCached about
				// the same id.
				cacheItem(""+item.itemId);
				if (item.isDownload == 1) {
					// Download items open at once only when the network type is "WIFI"; otherwise
					// the user must confirm in a dialog first.
					if (UiUtils.getNetworkType(activity).equals("WIFI")) {
						StatisticsHelper.trackFeedInfinite(activity,
								"read", "postClick");
						adLayout.openLifeItem(item);
					} else {
						showDownloadDialog();
					}
				} else {
					StatisticsHelper.trackFeedInfinite(activity,
							"read", "postClick");
					adLayout.openLifeItem(item);
				}
			}
		} else if (v == deleteLayout) {
			trackItemClick(item.itemId);
		}else if(v==container){
			postRefreshEvent();
		}
	}

	private void showDownloadDialog() {
		// The dialog is built once and reused. Its confirm button reads the item field when
		// tapped, so it opens whichever item was bound last.
		if (downloadDialog == null) {
			downloadDialog = new NoticeDialog(activity);
			downloadDialog.setTitle(R.string.notice2);
			downloadDialog.setMessageRes(R.string.str_downlod_dialog_msg);
			downloadDialog.setPositiveButton(activity.getString(R.string.str_downlod),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							StatisticsHelper.trackFeedInfinite(activity
									, "read", "postClick");
							adLayout.openLifeItem(item);
						}
					});
			downloadDialog.setNegativeButton(activity.getString(R.string.btn_cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							downloadDialog.dismiss();
						}
					});
		}
		downloadDialog.show();
	}

	
	
	public View getRoot() {
		return rootView;
	}

	@Override
	public void onAdLoaded(String gdtSdk,String sdkTypes,TouchableItem item) {
		if (this.item != null) {
			this.item.touchItem = item;
			this.item.gdtSdk=gdtSdk;
			this.item.sdkTypes=sdkTypes;
			bindAdData();
		}
	}

	@Override
	public void refresh() {
		if(gdtManager!=null){
			gdtManager.cancelAll(this);
		}
	}

	@Override
	public void release() {
		// Errors while freeing the image are only logged.
		try {
			imageView.releaseImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
