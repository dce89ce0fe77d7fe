/*
 * Shows recommended people as a grid of fixed-size cells, each with an avatar, nick, fan count and
 * gender icon, and lets the user toggle a selection mark on each person. The public items list is
 * the adapter's backing data: addItems appends to it, and notifyDataChanged redraws after outside
 * edits. Each tap flips the person's flag between 0 and 1, shows or hides the mark, and reports
 * the change to the select listener.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.PeopleItemCopy;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;

public class RecommendFocusView {
    private FragmentActivity activity;
    private View rootView;
    private GridView gridView;
    private RecommendAdapter adapter;
    private RecommendSelectListener selectListener; // 监听选择事件
    /**
     * Backing list for the grid. Flag 0 means unselected, and any other value shows the selection
     * mark.
     */
    public ArrayList<PeopleItemCopy> items = new ArrayList<>(); // 推荐列表数据
    /**
     * Cell size in pixels, applied only when a cell view is first inflated. setItemSize therefore
     * has to be called before the grid builds its cells, and recycled cells keep the size they
     * were built with.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Index 0 is used for sex 0 and index 1 for sex 1.
     */
    private int[] genderIcons = {R.drawable.icon_sex_female, R.drawable.icon_sex_male};

    public RecommendFocusView(FragmentActivity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_life_focus_recommend_page, null);
        gridView = (GridView) rootView.findViewById(R.id.gv_focus);

        adapter = new RecommendAdapter();
        gridView.setAdapter(adapter);
    }

    public View getView() {
        return rootView;
    }

    public void setSelectListener(RecommendSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Lets callers redraw after they edit items directly.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemSize(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * A null list is ignored, and duplicates are not filtered out.
     */
    public void addItems(ArrayList<PeopleItemCopy> items) {
        if (items != null) {
            this.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    public class RecommendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the person; getView reads the person from items.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RecommendItemHolder itemHolder;
            // Layout and sizing are set up only on first inflation; a recycled view gets its
            // holder back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_life_focus_recommend_item, null);
                itemHolder = new RecommendItemHolder();
                itemHolder.avatarView = (ETNetworkImageView) convertView.findViewById(R.id.iv_avatar);
                itemHolder.avatarView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
                itemHolder.selectedView = (ETNetworkImageView) convertView.findViewById(R.id.iv_selected);
                itemHolder.selectedView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
                itemHolder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                itemHolder.descView.setWidth(itemWidth);
                itemHolder.genderView = (ImageView) convertView.findViewById(R.id.iv_gender);
                itemHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                itemHolder.countView.setWidth(itemWidth);

                // Heights of 126dp and above keep both the given height and the layout's own
                // margins.
                int height = itemHeight;
                // 高度不足126dp时分两种情况调整布局
                // 情况一：高度大于110dp，头像按差值下移
                // 情况二：其余情况高度取105dp，并调整文字间距
                if (itemHeight < UiUtils.dipToPx(activity, 126)) {
                    if (itemHeight > UiUtils.dipToPx(activity, 110)) {
                        height = itemHeight;

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.avatarView
                                .getLayoutParams();
                        // Example at a density of 2: an itemHeight of 240px against 110dp = 220px
                        // gives the avatar a 20px top margin.
                        int top = itemHeight - UiUtils.dipToPx(activity, 110);
                        layoutParams.setMargins(0, top, 0, 0);
                        itemHolder.avatarView.setLayoutParams(layoutParams);
                    } else {
                        // At a density of 2 this fixes the cell at 210px even when itemHeight is
                        // lower, such as 200px. The name and count get top margins of 10px and
                        // 4px.
                        height = UiUtils.dipToPx(activity, 105);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.descView
                                .getLayoutParams();
                        layoutParams.setMargins(0, UiUtils.dipToPx(activity, 5), 0, 0);
                        itemHolder.descView.setLayoutParams(layoutParams);
                        layoutParams = (RelativeLayout.LayoutParams) itemHolder.countView.getLayoutParams();
                        layoutParams.setMargins(0, UiUtils.dipToPx(activity, 2), 0, 0);
                        itemHolder.countView.setLayoutParams(layoutParams);
                        layoutParams = (RelativeLayout.LayoutParams) itemHolder.avatarView.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        itemHolder.avatarView.setLayoutParams(layoutParams);
                    }
                }
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, height));
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (RecommendItemHolder) convertView.getTag();
            }
            // Binding runs on every call, so a recycled cell shows the current person's data and
            // selection mark.
            final PeopleItemCopy item = items.get(position);
            itemHolder.avatarView.loadImage(item.avatar, R.drawable.person_default);
            itemHolder.descView.setText(item.nick);
            itemHolder.countView.setText(UiUtils.formatCount(item.stats.fansCount) + activity.getString(R.string.fans));

            // Any sex value other than 0 or 1 hides the icon.
            if (item.sex == 0) {
                itemHolder.genderView.setVisibility(View.VISIBLE);
                itemHolder.genderView.setImageResource(genderIcons[0]);
            } else if (item.sex == 1) {
                itemHolder.genderView.setVisibility(View.VISIBLE);
                itemHolder.genderView.setImageResource(genderIcons[1]);
            } else {
                itemHolder.genderView.setVisibility(View.GONE);
            }

            if (item.flag == 0) {
                itemHolder.selectedView.setVisibility(View.GONE);
            } else {
                itemHolder.selectedView.setVisibility(View.VISIBLE);
            }
            // A new listener is set on each bind, so it toggles the person now at this position;
            // the item it reports is the one bound here.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling changes only the flag and the mark's visibility, without notifying
                    // the adapter.
                    if (RecommendFocusView.this.items.get(position).flag == 0) {
                        itemHolder.selectedView.setVisibility(View.VISIBLE);
                        RecommendFocusView.this.items.get(position).flag = 1;
                        if (selectListener != null) {
                            selectListener.onItemSelected(item);
                        }
                    } else {
                        itemHolder.selectedView.setVisibility(View.GONE);
                        RecommendFocusView.this.items.get(position).flag = 0;
                        if (selectListener != null) {
                            selectListener.onItemDeselected(item);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    public class RecommendItemHolder {
        public ETNetworkImageView avatarView;
        public ETNetworkImageView selectedView;
        public TextView descView;
        public ImageView genderView;
        public TextView countView;
    }

    /**
     * Called after each tap with the tapped person; nothing is reported when no listener is set.
     */
    public interface RecommendSelectListener {
        void onItemSelected(PeopleItemCopy item);

        void onItemDeselected(PeopleItemCopy item);
    }
}
