/*
 * Turns the ListItem list of a reading page into ListView rows. Items of type 8 use a picture card
 * view, and every other item uses a one-picture holder. The constructor's type fixes the source
 * tag and the prefix of the position-based id passed to each row's ad info: 0 gives collect
 * values, 1 gives history values, and any other type leaves both null. The list given to setItems
 * is kept by reference, so callers change it and then call notifyDataSetChanged.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.event.ReadSource;
import cn.ralvitor.ecalendar.tools.life.ListItem;
import cn.ralvitor.ecalendar.tools.life.LifeOnePictureHolder;
import cn.ralvitor.ecalendar.tools.life.PictureCardView;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;

public class ReadingListAdapter extends BaseAdapter {
	protected ArrayList<ListItem> items = new ArrayList<>();
	protected Activity activity;
	protected String source;

	public ReadingListAdapter(Activity activity, int type) {
		this.activity = activity;
		String idPrefix = null;
		if (type == 0) {
			idPrefix = "-11.";
			source = ReadSource.COLLECT;
		} else if (type == 1) {
			idPrefix = "-12.";
			source = ReadSource.HISTORY;
		}
		this.idPrefix = idPrefix;
		moduleType = 26;
	}
	
	private String idPrefix;
	private int moduleType;

	public void setItems(ArrayList<ListItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Items with type 8 use the picture card layout; every other type uses LifeOnePictureHolder.
		// This must stay in line with getViewTypeCount.
		return items.get(position).type == 8 ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			switch (getItemViewType(position)) {
				case 0: {
					FeedItem feedItem1 = (FeedItem) items.get(position).data;
					LifeOnePictureHolder holderSeven;
					// A recycled view keeps its holder in its tag. The view type count of 2 makes
					// sure a recycled view reaching this branch carries this branch's holder type.
					if (convertView == null) {
						holderSeven = new LifeOnePictureHolder(activity, 3);
						convertView = holderSeven.getRoot();
						convertView.setTag(holderSeven);
					} else {
						holderSeven = (LifeOnePictureHolder) convertView.getTag();
					}
					holderSeven.setSource(source);
					holderSeven.bindItem(feedItem1, position, moduleType);
					// Ids are 1-based: on the collect list, position 0 gives "-11.1".
					holderSeven.setAdInfo(feedItem1.contentModel, idPrefix + (position + 1), "");
					break;
				}
				case 1: {
					FeedItem feedItem2 = (FeedItem) items.get(position).data;
					PictureCardView pictureCard;
					if (convertView == null) {
						pictureCard = new PictureCardView(activity, 3);
						convertView = pictureCard.getCardView();
						convertView.setTag(pictureCard);
					} else {
						pictureCard = (PictureCardView) convertView.getTag();
					}
					pictureCard.setSource(source);
					pictureCard.bind(feedItem2, position, moduleType);
					pictureCard.setAdData(feedItem2.contentModel, idPrefix + (position + 1), "");
					break;
				}
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
