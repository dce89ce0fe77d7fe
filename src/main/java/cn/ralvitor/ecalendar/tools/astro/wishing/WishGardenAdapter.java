package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

/**
 * Rows of a garden: the flower of each wish with its text below. In the viewer's own garden the
 * new praise badge shows on each flower; elsewhere it stays hidden.
 */
public class WishGardenAdapter extends BaseAdapter {
	private Activity activity;
	private boolean isMine;
	private int from;
	private ArrayList<Wish> wishes = new ArrayList<Wish>();

	/** from: 0 a garden of wishes, 1 the garden home's recommendations. */
	public WishGardenAdapter(Activity activity, boolean isMine, int from) {
		this.activity = activity;
		this.isMine = isMine;
		this.from = from;
	}

	public void setWishes(ArrayList<Wish> wishes) {
		this.wishes = wishes;
	}

	@Override
	public int getCount() {
		return wishes == null ? 0 : wishes.size();
	}

	@Override
	public Object getItem(int position) {
		return wishes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.VERTICAL);
			holder.head = new WishHeadView(activity, false);
			row.addView(holder.head);
			holder.content = new TextView(activity);
			holder.content.setTextSize(15);
			holder.content.setTextColor(activity.getResources().getColor(R.color.gray1));
			int padding = UiUtils.dipToPx(activity, 12);
			holder.content.setPadding(padding, padding / 2, padding, padding);
			row.addView(holder.content);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		Wish wish = wishes.get(position);
		holder.head.setData(wish);
		if (!isMine) {
			holder.head.setNewPraiseNumVisible(false);
		}
		String text = wish.content;
		if (from == 1 && wish.nickName.length() > 0) {
			text = wish.nickName + "：" + text;
		}
		holder.content.setText(text);
		return convertView;
	}

	private static class Holder {
		WishHeadView head;
		TextView content;
	}
}
