/*
 * Builds an almanac news card from a list of feed items. Each item becomes a row from one of three
 * life-feed holder classes, chosen by the item's layout code, and each row is followed by a thin
 * divider. The view is inflated once in the constructor. bindData may be called repeatedly and
 * rebuilds the rows each time. Tapping the title or the create area opens the feed activity, and
 * each tap path records a different tracking call.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeCardHolder;
import cn.ralvitor.ecalendar.tools.life.LifeOnePictureHolder;
import cn.ralvitor.ecalendar.tools.life.PictureCardView;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;

public class AlmanacNewsCardView extends AlmanacBaseHolder implements View.OnClickListener{
	
	private ETADLayout adLayout;
	private View cardView;
	private LinearLayout titleLayout, contentLayout, createLayout;
	/**
	 * Shared by every divider row: full width, 1 pixel high, inset 15dp on each side, so
	 * createDivider only has to supply the color.
	 */
	private LinearLayout.LayoutParams params;
	private TextView titleView, moreView, seeMoreView;
	private ETNetworkImageView titleImage;
	
	/**
	 * Both fields are kept even when bindData returns early on an empty list.
	 */
	private ArrayList<FeedItem> items;
	private String source;

	
	public AlmanacNewsCardView(Activity ctx) {
		super(ctx);
		
		// Inflated with no parent, so the caller must add getCardView() to its own container.
		cardView = inflater.inflate(R.layout.almanac_zixun_card, null);
		initViews();
	}
	
	public View getCardView() {
		return cardView;
	}
	
	private void initViews() {
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params.leftMargin = UiUtils.dipToPx(activity, 15);
		params.rightMargin = UiUtils.dipToPx(activity, 15);
		
		adLayout = (ETADLayout) cardView.findViewById(R.id.et_layout);
		titleLayout = (LinearLayout) cardView.findViewById(R.id.ll_title);
		contentLayout = (LinearLayout) cardView.findViewById(R.id.ll_content);
		titleImage = (ETNetworkImageView) cardView.findViewById(R.id.img_title);
		seeMoreView = (TextView) cardView.findViewById(R.id.tv_see_more);
		titleView = (TextView) cardView.findViewById(R.id.tv_title);
		moreView = (TextView) cardView.findViewById(R.id.tv_more);
		createLayout = (LinearLayout) cardView.findViewById(R.id.ll_create);
		
		createLayout.setOnClickListener(this);
		titleLayout.setOnClickListener(this);
		
		// The see-more link is always hidden here, and bindData never shows it again.
		seeMoreView.setVisibility(View.GONE);
		adLayout.setAdParams(-11, 14, 0);
	}

	/**
	 * An empty or null list returns before removeAllViews, so rows from an earlier bind stay on
	 * screen. The id only decides whether the create area is visible.
	 */
	public void bindData(ArrayList<FeedItem> items, int id, String source) {
		try {
			this.items = items;
			this.source = source;
			if (items == null || items.size() <= 0) {
				return;
			}
			
			titleView.setText(activity.getString(R.string.almanac_zixun));
			titleImage.setBackgroundColor(AppPaths.COLOR_ACCENT);
			moreView.setText(activity.getString(R.string.more) + activity.getString(R.string.almanac_zixun));
			createLayout.setVisibility(id == 0 ? View.GONE : View.VISIBLE);
			
			// Clearing first keeps a second bind from stacking its rows under the first set.
			contentLayout.removeAllViews();
			LifeCardHolder holderOne;
			LifeOnePictureHolder holderTwo;
			PictureCardView holderThree;
			FeedItem item;
			
			for (int i = 0; i < items.size(); i++) {
				item = items.get(i);
				// Codes 100, 111 and 112 share LifeCardHolder, 101 uses LifeOnePictureHolder, and
				// 102 uses PictureCardView. Any other code adds neither a row nor a divider.
				// Because every row gets a trailing divider, the last row also ends with one.
				switch (item.layout) {
				case 100:
				case 111:
				case 112:
					holderOne = new LifeCardHolder(activity, 1, 0);
					holderOne.bind(item, i, 4);
					holderOne.setAdPosition(item.contentModel, "", "");
					// The holder is kept as the view's tag so it can be read back from the view.
					// Code 102 rows are added without a tag.
					holderOne.getView().setTag(holderOne);
					contentLayout.addView(holderOne.getView());
					contentLayout.addView(createDivider(), params);
					break;
				case 101:
					holderTwo = new LifeOnePictureHolder(activity, 0);
					holderTwo.bindItem(item, i, 4);
					holderTwo.setAdInfo(item.contentModel, "", "");
					holderTwo.getRoot().setTag(holderTwo);
					contentLayout.addView(holderTwo.getRoot());
					contentLayout.addView(createDivider(), params);
					break;
				case 102:
					holderThree = new PictureCardView(activity, 0);
					holderThree.bind(item, i, 4);
					holderThree.setAdData(item.contentModel, "", "");
					contentLayout.addView(holderThree.getCardView());
					contentLayout.addView(createDivider(), params);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View createDivider(){
		ImageView v = new ImageView(activity);
		v.setBackgroundColor(Color.parseColor("#efefef"));
		return v;
	}

	@Override
	public void onClick(View v) {
		// Both areas open the same activity. Only the create area logs a get_more event, and only
		// the title reports a click through adLayout.
		if (v == createLayout){
			Intent intent = new Intent(activity, LifeHuangLiFeedActivity.class);
			activity.startActivity(intent);
			PeacockEventLogger.logEvent("get_more", -12, 14, 0, "", "");
		} else if(v == titleLayout){
			Intent intent = new Intent(activity, LifeHuangLiFeedActivity.class);
			activity.startActivity(intent);
			adLayout.trackClick();

		}
	}

}
