/*
 * Shows a vertical stack of ad rows, one inflated row per AdDex24Bean, each with a title, the
 * advertiser text and an icon. Each row's ETADLayout is wired to open its ad when tapped. The host
 * decides visibility; FestivalHeadView hides this view when it has no ads.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;

public class FestivalDetailsADView extends LinearLayout implements View.OnClickListener {
	private Context context;

	public FestivalDetailsADView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public FestivalDetailsADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and as tall as the stacked
		// rows.
		this.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void setAds(ArrayList<AdDex24Bean> ads, boolean isTopAd) {
		// An empty or null list returns before removeAllViews, so the earlier rows stay; callers
		// hide the view instead.
		if (ads == null || ads.size() <= 0)
			return;
		removeAllViews();
		for (int i = 0; i < ads.size(); i++) {
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.festival_details_ad_item_view, null);
			TextView title = (TextView) convertView
					.findViewById(R.id.text_title);
			TextView desc = (TextView) convertView.findViewById(R.id.text_desc);
			ETNetworkImageView imageView = (ETNetworkImageView) convertView
					.findViewById(R.id.image_pic);
			ETADLayout adLayout = (ETADLayout) convertView
					.findViewById(R.id.et_ad);
			AdDex24Bean bean = ads.get(i);
			adLayout.setOnClickListener(new ADClickListener(bean, adLayout));
			title.setText(bean.title);
			desc.setText(bean.advertiser);
			imageView.loadImage(bean.iconUrl, -1);
			adLayout.setAdParams(bean.id, 22, bean.isAnchor);
			// The position string counts rows from 1 and is shifted by one when isTopAd is true:
			// the first row gets "-7.1" with isTopAd false and "-7.2" with it true.
			adLayout.setAdPosition("","-7."+((isTopAd?1:0)+1+i), "");
			addView(convertView);
		}

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Each listener holds its own bean, so a tap opens the ad of the row it was attached to; taps
	 * from any other view are ignored.
	 */
	class ADClickListener implements OnClickListener {
		private AdDex24Bean bean;
		private ETADLayout adLayout;

		public ADClickListener(AdDex24Bean bean, ETADLayout adLayout) {
			this.bean = bean;
			this.adLayout = adLayout;
		}

		@Override
		public void onClick(View v) {
			if (v == adLayout) {
				if (bean != null) {
					adLayout.openAd(bean);
				}
			}
		}

	}

}
