package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of a special subject's list: each ListItem's style picks the card (the same cards as
 * the subject's head items), bound to its FeedItem; source is the page tag, the stats carry the
 * subject id.
 */
public class SpecialSubjectListAdapter extends BaseAdapter {
    private static final int MODULE = 25;
    private final Activity activity;
    private final String tag;
    private final JSONObject extras = new JSONObject();
    private ArrayList<ListItem> items = new ArrayList<>();

    public SpecialSubjectListAdapter(Activity activity, String tag, String subjectId) {
        this.activity = activity;
        this.tag = tag;
        try {
            extras.put("subject_id", subjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItems(ArrayList<ListItem> items) {
        this.items = items == null ? new ArrayList<ListItem>() : items;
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
    public int getViewTypeCount() {
        return 19;
    }

    @Override
    public int getItemViewType(int position) {
        int style = items.get(position).style;
        return style >= 0 && style < 19 ? style : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem listItem = items.get(position);
        FeedItem item = (FeedItem) listItem.data;
        String pos = "-3." + (position + 1);
        Object holder = convertView == null ? null : convertView.getTag();
        switch (listItem.style) {
            case 6:
            case 11: {
                LifeCardHolder card = holder instanceof LifeCardHolder ? (LifeCardHolder) holder
                    : new LifeCardHolder(activity, listItem.style == 6 ? 0 : 1);
                card.setSource(tag);
                card.bind(item, position, MODULE);
                card.setAdPosition(item.contentModel, pos, "" + extras);
                convertView = card.getView();
                convertView.setTag(card);
                break;
            }
            case 7: {
                LifeOnePictureHolder seven = holder instanceof LifeOnePictureHolder ? (LifeOnePictureHolder) holder
                    : new LifeOnePictureHolder(activity);
                seven.setSource(tag);
                seven.bindItem(item, position, MODULE);
                seven.setAdInfo(item.contentModel, pos, "" + extras);
                convertView = seven.getRoot();
                convertView.setTag(seven);
                break;
            }
            case 8: {
                PictureCardView picture = holder instanceof PictureCardView ? (PictureCardView) holder
                    : new PictureCardView(activity);
                picture.setSource(tag);
                picture.bind(item, position, MODULE);
                picture.setAdData(item.contentModel, pos, "" + extras);
                convertView = picture.getCardView();
                convertView.setTag(picture);
                break;
            }
            case 10: {
                LifeVideoView video = holder instanceof LifeVideoView ? (LifeVideoView) holder
                    : new LifeVideoView(activity);
                video.setSource(tag);
                video.setOpenInfo(item.contentModel, pos, "" + extras);
                video.bind(item, position, MODULE);
                convertView = video.getView();
                convertView.setTag(video);
                break;
            }
            case 15: {
                LifeNoticeCard notice = holder instanceof LifeNoticeCard ? (LifeNoticeCard) holder
                    : new LifeNoticeCard(activity);
                notice.setSource(tag);
                notice.bindData(item, position, MODULE);
                notice.setAdInfo(item.contentModel, pos, "" + extras);
                convertView = notice.getView();
                convertView.setTag(notice);
                break;
            }
            case 17: {
                LifeFooterHolder footer = holder instanceof LifeFooterHolder ? (LifeFooterHolder) holder
                    : new LifeFooterHolder(activity);
                footer.setSource(tag);
                footer.bind(item, position, MODULE);
                footer.setAdPosition(item.contentModel, pos, "" + extras);
                convertView = footer.getView();
                convertView.setTag(footer);
                break;
            }
            default:
                convertView = new View(activity);
                break;
        }
        return convertView;
    }
}
