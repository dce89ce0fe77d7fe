/*
 * Adapts a list of FeedItem objects to a list widget and picks a card holder by each item's
 * priority. getView reuses the holder kept in a recycled view's tag when there is one; otherwise
 * it builds a new holder and tags that holder's root view. The holder is then bound to the item
 * with its position and text size, and given the item's contentModel with a 1-based position
 * string. Priorities 7, 8, 9, 10, 11 and 17 have holders, and any other priority returns
 * convertView as it was given. setItems only swaps the list, so the caller must then call
 * notifyDataSetChanged.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.PictureCardView;
import cn.ralvitor.ecalendar.tools.life.LifeNoticeCard;
import cn.ralvitor.ecalendar.tools.life.LifeOnePictureHolder;
import cn.ralvitor.ecalendar.tools.life.LifeVideoView;
import cn.ralvitor.ecalendar.tools.life.LifeCardHolder;
import cn.ralvitor.ecalendar.tools.life.LifeFooterHolder;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;

public class LifeAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Replaced whole by setItems rather than copied; getCount reads it directly, so it must not be
     * null.
     */
    private ArrayList<FeedItem> items = new ArrayList<>();
    /**
     * Passed to every holder's bind call; the one-argument constructor keeps 14.
     */
    private int textSize = 14;

    public LifeAdapter(Activity activity, int textSize) {
        this.activity = activity;
        this.textSize = textSize;
    }

    public LifeAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<FeedItem> items) {
        this.items = items;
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
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The priority is used as the view type, so it must lie in 0..18 to fit getViewTypeCount;
        // recycled views are then offered back only to items with the same priority.
        return items.get(position).priority;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every priority value that items can carry.
        return 19;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position beyond the list returns convertView untouched.
        if (items.size() > position) {
            final FeedItem item = (FeedItem) getItem(position);
            switch (getItemViewType(position)) {
                case 7:
                    LifeOnePictureHolder holderSeven;
                    // A recycled view with no tag gets a new holder instead of a failed cast.
                    if (convertView == null || convertView.getTag() == null) {
                        holderSeven = new LifeOnePictureHolder(activity);
                        convertView = holderSeven.getRoot();
                        convertView.setTag(holderSeven);
                    } else {
                        holderSeven = (LifeOnePictureHolder) convertView.getTag();
                    }
                    holderSeven.bindItem(item, position, textSize);
                    // The position is made 1-based for the ad info, so row 0 reports "1".
                    holderSeven.setAdInfo(item.contentModel, (position + 1) + "", "");
                    break;
                case 11:
                    LifeCardHolder holdeEleven;
                    if(convertView == null || convertView.getTag() == null){
                        holdeEleven = new LifeCardHolder(activity, 1);
                        convertView = holdeEleven.getView();
                        convertView.setTag(holdeEleven);
                    }else{
                        holdeEleven = (LifeCardHolder) convertView.getTag();
                    }
                    holdeEleven.bind(item, position, textSize);
                    holdeEleven.setAdPosition(item.contentModel, (position + 1) + "", "");
                    break;
                case 10:
                    LifeVideoView holderVideo;
                    // Only convertView is checked here; a recycled view of type 10 came from this
                    // branch, so it already carries a LifeVideoView tag. In this branch the ad
                    // info is set before bind, the reverse of the other branches.
                    if (convertView == null) {
                        holderVideo = new LifeVideoView(activity);
                        convertView = holderVideo.getView();
                        convertView.setTag(holderVideo);
                    } else {
                        holderVideo = (LifeVideoView) convertView.getTag();
                    }
                    holderVideo.setOpenInfo(item.contentModel, (position + 1) + "", "");
                    holderVideo.bind(item, position, textSize);
                    break;
                case 8:
                    PictureCardView holderEight;
                    if (convertView == null || convertView.getTag() == null) {
                        holderEight = new PictureCardView(activity);
                        convertView = holderEight.getCardView();
                        convertView.setTag(holderEight);
                    } else {
                        holderEight = (PictureCardView) convertView.getTag();
                    }
                    holderEight.bind(item, position, textSize);
                    holderEight.setAdData(item.contentModel, (position + 1) + "", "");
                    break;
                case 9:
                    LifeNoticeCard holderNine;
                    if (convertView == null || convertView.getTag() == null) {
                        holderNine = new LifeNoticeCard(activity);
                        convertView = holderNine.getView();
                        convertView.setTag(holderNine);
                    } else {
                        holderNine = (LifeNoticeCard) convertView.getTag();
                    }
                    holderNine.bindData(item, position, textSize);
                    holderNine.setAdInfo(item.contentModel, (position + 1) + "", "");
                    break;
                case 17:
                    LifeFooterHolder footerHolder;
                    if(convertView == null || convertView.getTag() == null){
                        footerHolder = new LifeFooterHolder(activity, 0);
                        convertView = footerHolder.getView();
                        convertView.setTag(footerHolder);
                    }else{
                        footerHolder = (LifeFooterHolder) convertView.getTag();
                    }
                    footerHolder.bind(item, position, textSize);
                    footerHolder.setAdPosition(item.contentModel, (position + 1) + "", "");
                    break;
            }
        }
        return convertView;
    }

}
