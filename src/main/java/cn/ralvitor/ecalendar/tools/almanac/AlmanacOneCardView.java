/*
 * Shows one action item as a card with an icon, a title, an optional subtitle and an optional
 * action button. bindData keeps the whole list but reads only its first entry. A tap on the card
 * or the button opens that same first entry through the ad layout, so binding must happen before
 * clicks do anything.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class AlmanacOneCardView extends AlmanacBaseHolder implements View.OnClickListener {
	
	private View cardView;
	private TextView titleView;
	private ETNetworkImageView image;
	private TextView countView;
	private TextView useView;
	private ActionList data;
	private ETADLayout layout;
	
	public AlmanacOneCardView(Activity ctx) {
		super(ctx);
		
		// Inflated with no parent; callers attach getCardView() themselves.
		cardView = inflater.inflate(R.layout.almanac_one_card, null);
		initViews();
	}

	private void initViews(){
		layout = (ETADLayout)cardView.findViewById(R.id.layout);
		image = (ETNetworkImageView)cardView.findViewById(R.id.imageView);
		titleView = (TextView)cardView.findViewById(R.id.tv_item_title);
		countView = (TextView)cardView.findViewById(R.id.tv_count);
		useView = (TextView)cardView.findViewById(R.id.tv_use);
		
		// Gives the action button a bordered background built from the e04d31 and white color
		// resources, sized with a 4dp value.
		UiUtils.setBorderBackground(useView, 
                2, activity.getResources().getColor(R.color.color_e04d31),
                activity.getResources().getColor(R.color.color_e04d31),
                activity.getResources().getColor(R.color.white),
                activity.getResources().getColor(R.color.white), UiUtils.dipToPx(activity, 4));
		
		useView.setOnClickListener(this);
		layout.setOnClickListener(this);
	}
	
	public View getCardView() {
		return cardView;
	}
	
	/**
	 * The bean is stored before the length check, so binding an empty bean still replaces the data
	 * a later click reads. The views, however, keep what an earlier bind showed. The ad position
	 * is 1-based: position 0 gives "-1.4.1".
	 */
	public void bindData(ActionList bean, int position){
		this.data = bean;
		int len = bean == null ? 0 : bean.items.size();
		if(len<1) return;
		AdDex24Bean item = bean.items.get(0);
		
		layout.setAdParams(item.id, 4, item.isAnchor);
		layout.setAdPosition("", "-1.4." + (position+1), "");
		image.loadImage(item.iconUrl, -1);
		titleView.setText(item.title);
		
		// Subtitle and action text each collapse their view when empty, so the layout shrinks
		// instead of showing a blank row.
		if(!TextUtils.isEmpty(item.subtitle)){
			countView.setVisibility(View.VISIBLE);
			countView.setText(item.subtitle);
		} else {
			countView.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(item.actionTitle)){
			useView.setVisibility(View.VISIBLE);
			useView.setText(item.actionTitle);
		} else {
			useView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Reads data again at click time, so a click after an empty bind returns without opening
		// anything.
		if(v==useView || v==layout){
			int len = data == null ? 0 : data.items.size();
			if(len<1) return;
			
			AdDex24Bean ad = data.items.get(0);
			layout.openAd(ad);
		}
	}
}
