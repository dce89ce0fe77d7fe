package cn.ralvitor.ecalendar.tools.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CardBean;
import cn.ralvitor.ecalendar.tools.tag.helper.ItemMoveListener;
import cn.ralvitor.ecalendar.tools.tag.helper.ItemTouchViewHolder;

import java.util.Collections;
import java.util.List;

/**
 * 频道管理的网格：位置 0 是“我的频道”标题（类型 0），接着已关注的频道（类型 1），再是“更多频道”标题
 * （类型 2）和未关注的频道（类型 3）。
 * 点已关注的频道报 OnItemClickListener（位置为已关注列表中的下标），点它右上的“×”取消关注；
 * 点未关注的频道加关注；长按 dragState 为 1 的已关注频道可拖动排序。
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

    public static final int TYPE_FOLLOW_HEADER = 0;
    public static final int TYPE_FOLLOW = 1;
    public static final int TYPE_UNFOLLOW_HEADER = 2;
    public static final int TYPE_UNFOLLOW = 3;

    public interface OnChannelChangeListener {
        void onTabFollow(CardBean tabBean);

        void onTabUnfollow(CardBean tabBean);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final ItemTouchHelper itemTouchHelper;
    private final List<CardBean> followedTabs;
    private final List<CardBean> unfollowedTabs;
    private final int selectedId;
    private OnItemClickListener itemClickListener;
    private OnChannelChangeListener changeListener;

    /**
     * @param context 实现 OnChannelChangeListener 时，关注的变化报给它
     * @param tagId   当前所在频道的 id，它显示为选中色
     */
    public ChannelAdapter(Context context, ItemTouchHelper itemTouchHelper, List<CardBean> followedTabs,
                          List<CardBean> unfollowedTabs, int tagId) {
        this.context = context;
        this.itemTouchHelper = itemTouchHelper;
        this.followedTabs = followedTabs;
        this.unfollowedTabs = unfollowedTabs;
        this.selectedId = tagId;
        if (context instanceof OnChannelChangeListener) {
            changeListener = (OnChannelChangeListener) context;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return followedTabs.size() + unfollowedTabs.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int followed = followedTabs.size();
        if (position == 0) {
            return TYPE_FOLLOW_HEADER;
        } else if (position <= followed) {
            return TYPE_FOLLOW;
        } else if (position == followed + 1) {
            return TYPE_UNFOLLOW_HEADER;
        }
        return TYPE_UNFOLLOW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOLLOW_HEADER || viewType == TYPE_UNFOLLOW_HEADER) {
            TextView title = new TextView(context);
            title.setPadding(dp(12), dp(16), dp(12), dp(8));
            title.setTextColor(Color.DKGRAY);
            title.setTextSize(15);
            return new HeaderHolder(title);
        }
        return new TabHolder(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_FOLLOW_HEADER) {
            ((TextView) holder.itemView).setText("我的频道  长按拖动排序");
        } else if (type == TYPE_UNFOLLOW_HEADER) {
            ((TextView) holder.itemView).setText("更多频道  点击添加");
        } else {
            final TabHolder tab = (TabHolder) holder;
            final boolean followed = type == TYPE_FOLLOW;
            CardBean bean = followed ? followedTabs.get(position - 1) : unfollowedTabs.get(position - followedTabs.size() - 2);
            tab.bind(bean, followed);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (getItemViewType(fromPosition) != TYPE_FOLLOW || getItemViewType(toPosition) != TYPE_FOLLOW) {
            return;
        }
        CardBean target = followedTabs.get(toPosition - 1);
        if (target.dragState != 1) {
            return;
        }
        Collections.swap(followedTabs, fromPosition - 1, toPosition - 1);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void follow(int position) {
        CardBean bean = unfollowedTabs.remove(position - followedTabs.size() - 2);
        followedTabs.add(bean);
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onTabFollow(bean);
        }
    }

    private void unfollow(int position) {
        CardBean bean = followedTabs.remove(position - 1);
        unfollowedTabs.add(0, bean);
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onTabUnfollow(bean);
        }
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private class TabHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener,
            View.OnLongClickListener {
        private final TextView nameText;
        private final TextView removeText;
        private final GradientDrawable background = new GradientDrawable();
        private boolean followed;
        private CardBean bean;

        TabHolder(Context context) {
            super(new android.widget.FrameLayout(context));
            android.widget.FrameLayout frame = (android.widget.FrameLayout) itemView;
            frame.setPadding(dp(6), dp(6), dp(6), dp(6));
            nameText = new TextView(context);
            nameText.setGravity(Gravity.CENTER);
            nameText.setPadding(0, dp(8), 0, dp(8));
            nameText.setSingleLine(true);
            background.setCornerRadius(dp(4));
            nameText.setBackground(background);
            frame.addView(nameText, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            removeText = new TextView(context);
            removeText.setText("×");
            removeText.setTextColor(Color.GRAY);
            frame.addView(removeText, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            nameText.setOnClickListener(this);
            nameText.setOnLongClickListener(this);
            removeText.setOnClickListener(this);
        }

        void bind(CardBean bean, boolean followed) {
            this.bean = bean;
            this.followed = followed;
            nameText.setText(followed ? bean.name : "+ " + bean.name);
            nameText.setTextColor(followed && bean.id == selectedId ? Color.rgb(0xE0, 0x4A, 0x3C) : Color.BLACK);
            background.setColor(followed ? Color.rgb(0xF2, 0xF2, 0xF2) : Color.WHITE);
            background.setStroke(1, Color.LTGRAY);
            // 不能拖动的频道（dragState 不为 1）也不能取消关注
            removeText.setVisibility(followed && bean.dragState == 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v == removeText) {
                unfollow(position);
            } else if (followed) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemView, position - 1);
                }
            } else {
                follow(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (followed && bean.dragState == 1 && itemTouchHelper != null) {
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }

        @Override
        public void onItemSelected() {
            background.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        }

        @Override
        public void onItemClear() {
            background.setColor(Color.rgb(0xF2, 0xF2, 0xF2));
        }
    }
}
