/*
 * Feeds a ListView with FeedItem cards, choosing one of five holder classes from each item's
 * priority and recycling that holder through the row view's tag. Each holder receives the item,
 * its position and the constant 13, plus a position string built from the row index.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.LifeCardHolder;
import cn.ralvitor.ecalendar.tools.life.LifeFooterHolder;
import cn.ralvitor.ecalendar.tools.life.LifeOnePictureHolder;
import cn.ralvitor.ecalendar.tools.life.LifeVideoView;
import cn.ralvitor.ecalendar.tools.life.PictureCardView;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;

public class LifeItemAdapter extends BaseAdapter {
	protected ArrayList<FeedItem> items = new ArrayList<FeedItem>();
	protected Activity context;

	public LifeItemAdapter(Activity context) {
		this.context = context;
	}

	/**
	 * Replaces the list by reference without notifying, so callers call notifyDataSetChanged;
	 * getCount and getItem tolerate null.
	 */
	public void setItems(ArrayList<FeedItem> items) {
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

	/**
	 * priority doubles as the view type, so it must lie in 0 to 18 to fit getViewTypeCount; the
	 * list recycles only rows of the same type, which keeps each tag cast matching its case.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).priority;
	}

	@Override
	public int getViewTypeCount() {
		return 19;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final FeedItem item = (FeedItem) getItem(position);
			// Types other than 7, 8, 10, 11 and 17 bind nothing and hand back convertView as
			// received.
			switch (getItemViewType(position)) {
			case 8:
				PictureCardView hodler10;
				if (convertView == null) {
					hodler10 = new PictureCardView(context, 4);
					convertView = hodler10.getCardView();
					convertView.setTag(hodler10);
				} else {
					hodler10 = (PictureCardView) convertView.getTag();
				}
				hodler10.bind(item, position, 13);
				// The position string counts from one, so row 0 gives "-1.3.1"; the video card
				// gets the bare number instead.
				hodler10.setAdData(item.contentModel, "-1.3." + (position + 1),
						"");
				break;
			case 11:
				LifeCardHolder oneBinding;
				if (convertView == null) {
					oneBinding = new LifeCardHolder(context, 1, 4);
					convertView = oneBinding.getView();
					convertView.setTag(oneBinding);
				} else {
					oneBinding = (LifeCardHolder) convertView.getTag();
				}
				oneBinding.bind(item, position, 13);
				oneBinding.setAdPosition(item.contentModel, "-1.3." + (position + 1), "");
				break;
			case 10:
				LifeVideoView holder13;
				if (convertView == null) {
					holder13 = new LifeVideoView(context, 4);
					convertView = holder13.getView();
					convertView.setTag(holder13);
				} else {
					holder13 = (LifeVideoView) convertView.getTag();
				}
				holder13.setOpenInfo(item.contentModel, (position + 1) + "", "");
				holder13.bind(item, position, 13);
				break;
			case 7:
				LifeOnePictureHolder holder7;
				if (convertView == null) {
					holder7 = new LifeOnePictureHolder(context, 4);
					convertView = holder7.getRoot();
					convertView.setTag(holder7);
				} else {
					holder7 = (LifeOnePictureHolder) convertView.getTag();
				}
				holder7.bindItem(item, position, 13);
				holder7.setAdInfo(item.contentModel, "-1.3." + (position + 1), "");
				break;
			case 17:
				LifeFooterHolder holder15;
				if (convertView == null) {
					holder15 = new LifeFooterHolder(context, 4);
					convertView = holder15.getView();
					convertView.setTag(holder15);
				} else {
					holder15 = (LifeFooterHolder) convertView.getTag();
				}
				holder15.bind(item, position, 13);
				holder15.setAdPosition(item.contentModel, "-1.3." + (position + 1), "");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
