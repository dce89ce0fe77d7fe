/*
 * Supplies list rows for a feed of FeedItem objects, choosing each row's kind from the item's
 * priority value. getView maps priorities 7, 8, 10, 11 and 17 to a holder class. It creates the
 * holder once per recycled row, stores it as the row's tag, then binds the item and an ad position
 * label built from the row index. Any other priority gets a bare placeholder View. setItems swaps
 * the backing list without calling notifyDataSetChanged, so the caller has to call it before the
 * list redraws.
 */
package cn.ralvitor.ecalendar.tools.astro;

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

public class AstroListAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<FeedItem> items = new ArrayList<FeedItem>();
	
	public AstroListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setItems(ArrayList<FeedItem> items) {
		// Keeps the caller's list itself. A null list makes getCount return 0 and getItem return
		// null.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		return items == null ? null : items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getItemViewType(int position) {
		// The priority doubles as the view type, so row recycling is keyed on it. ListView expects
		// every type to be below getViewTypeCount, which is 19.
		return items.get(position).priority;
	}

	@Override
	public int getViewTypeCount() {
		return 19;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		try {
			FeedItem item = (FeedItem) getItem(i);
			// The tag casts on recycled rows depend on the framework handing back only rows made
			// for the same view type.
			switch (getItemViewType(i)) {
			case 7:
				LifeOnePictureHolder seven;
				if (convertView == null) {
					seven = new LifeOnePictureHolder(activity, 2);
					convertView = seven.getRoot();
					convertView.setTag(seven);
				} else {
					seven = (LifeOnePictureHolder) convertView.getTag();
				}
				seven.bindItem(item, i, 5);
				// The label is "-1.3." followed by the 1-based row number, e.g. row index 4 gives
				// "-1.3.5".
				seven.setAdInfo(item.contentModel, "-1.3." + (i + 1), "");
				break;
			case 8:
				PictureCardView e_card;
				if (convertView == null) {
					e_card = new PictureCardView(activity, 2);
					convertView = e_card.getCardView();
					convertView.setTag(e_card);
				} else {
					e_card = (PictureCardView) convertView.getTag();
				}
				e_card.bind(item, i, 5);
				e_card.setAdData(item.contentModel, "-1.3." + (i + 1), "");
				break;
			case 10:
				LifeVideoView v_card;
				if (convertView == null) {
					v_card = new LifeVideoView(activity, 2);
					convertView = v_card.getView();
					convertView.setTag(v_card);
				} else {
					v_card = (LifeVideoView) convertView.getTag();
				}
				// Unlike the other cases, the video card gets only the bare 1-based number, e.g.
				// "3" for index 2, and it is configured before bind rather than after.
				v_card.setOpenInfo(item.contentModel, "" + (i + 1), "");
				v_card.bind(item, i, 5);
				break;
			case 11:
				LifeCardHolder c_card;
				if (convertView == null) {
					c_card = new LifeCardHolder(activity, 1, 2);
					convertView = c_card.getView();
					convertView.setTag(c_card);
				} else {
					c_card = (LifeCardHolder) convertView.getTag();
				}
				c_card.bind(item, i, 5);
				c_card.setAdPosition(item.contentModel, "-1.3." + (i + 1), "");
				break;
			case 17:
				LifeFooterHolder footer;
				if (convertView == null) {
					footer = new LifeFooterHolder(activity, 2);
					convertView = footer.getView();
					convertView.setTag(footer);
				} else {
					footer = (LifeFooterHolder) convertView.getTag();
				}

				footer.bind(item, i, 5);
				footer.setAdPosition(item.contentModel, "-1.3." + (i + 1), "");
				break;
			// Other priorities get an empty placeholder view, reusing the recycled one if present.
			default:
				if (convertView == null) {
					convertView = new View(activity);
				}
				break;
			}

		} catch (Exception e) {
			// A failure while building or binding is only logged, and whatever convertView holds
			// at that point is returned.
			e.printStackTrace();
		}
		return convertView;
	}
}
