/*
 * Shows a list of AlmanacAdItem entries, each row an icon and a title inside an ETADLayout that
 * reports and opens the item's ad. setItems copies the given entries into the adapter's own list.
 * getView picks one of two row layouts by layoutType, fills the icon from a URL or a resource, and
 * wires the row click to open the item's bean.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ViewHolder;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;

public class AlmanacAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AlmanacAdItem> items = new ArrayList<AlmanacAdItem>();
    /** 1、2 对应不同的统计位置,2 使用另一种条目布局 */
    private int layoutType;

    public AlmanacAdapter(Context context, int layoutType) {
        super();
        this.context = context;
        this.layoutType = layoutType;
    }

    /**
     * Replaces the contents rather than keeping the caller's list, so later changes to the
     * argument do not reach the adapter.
     */
    public void setItems(ArrayList<AlmanacAdItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Any exception while binding is printed, and the method returns whatever v holds then,
        // which is still convertView if the failure comes before the holder's root view is taken.
        try {
            ViewHolder holder;
            if (layoutType == 2) {
                holder = ViewHolder.obtain(context, convertView, R.layout.view_almanac_item_ad_2);
            } else {
                holder = ViewHolder.obtain(context, convertView, R.layout.view_almanac_item_ad);
            }
            v = holder.getRootView();
            final ETADLayout layout = (ETADLayout) holder.findView(R.id.layout);
            ETNetworkImageView etiv_ad_ic = (ETNetworkImageView) holder.findView(R.id.etiv_ad_ic);
            TextView tv_ad_title = (TextView) holder.findView(R.id.tv_ad_title);
            final AlmanacAdItem item = (AlmanacAdItem) getItem(position);
            // An empty or null URL falls back to the bundled icon resource.
            if (TextUtils.isEmpty(item.imageUrl)) {
                etiv_ad_ic.setImageResource(item.iconRes);
            } else {
                etiv_ad_ic.loadImage(item.imageUrl, -1);
            }
            tv_ad_title.setText(item.title);
            if (item.adBean.id > 0) {
                layout.setAdParams(item.adBean.id, 4, item.adBean.isAnchor);
                layout.setTongjiInfo("", 1, 0);
                if (layoutType == 1) {
                    layout.setAdPosition("", "-1.2.5." + (position + 1), "");
                } else if (layoutType == 2) {
                    layout.setAdPosition("", "-2.3." + (position + 1), "");
                }
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout.openAd(item.adBean);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
