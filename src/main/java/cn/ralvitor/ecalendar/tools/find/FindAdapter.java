/*
 * Feeds a ListView with one row per FindSection, turning each section into a card view chosen by
 * the section's type string. getView asks createHolder for a card. Types starting with "user_" or
 * equal to "normal_welfare" get a ScrollAdCard, which is reused from a recycled view's tag when
 * one is there. "ads_big_pic" gets a new RollPicCard. Any other type, or a null section, yields a
 * zero-height TextView placeholder. setItems only replaces the list contents and does not call
 * notifyDataSetChanged itself.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FindAdapter extends BaseAdapter {

    /**
     * Owned list: setItems copies the caller's elements into it, so later changes to the caller's
     * list are not seen here.
     */
    private ArrayList<FindSection> items = new ArrayList<>();
    private Activity activity;
    /**
     * Handed to every ScrollAdCard this adapter creates.
     */
    private ListView listView;

    public FindAdapter(Activity context, ListView listView) {
        activity = context;
        this.listView = listView;
    }

    public void setItems(ArrayList<FindSection> items) {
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
        // Positions past the end return convertView untouched instead of throwing from items.get.
        if (position < getCount()) {
            try {
                FindCard card = createHolder(position, convertView, items.get(position));
                if (card != null) {
                    convertView = card.getCardView();
                } else {
                    // Only an untagged plain TextView can serve again as the placeholder; a
                    // recycled card view, or anything tagged, is replaced so a card never shows in
                    // an empty slot.
                    if (convertView == null || convertView.getTag() != null
                            || convertView.getClass() != TextView.class) {
                        TextView textView = new TextView(activity);
                        // Zero height makes the row take no space in the list.
                        textView.setHeight(0);
                        convertView = textView;
                    }
                }
            } catch (Exception e) {
                // On any failure the incoming convertView is returned as it came in.
                e.printStackTrace();
            }
        }
        return convertView;
    }

    public FindCard createHolder(int position, View convertView, FindSection section) {
        FindCard card = null;
        if (section != null) {
            if (section.type.startsWith("user_") || TextUtils.equals(section.type, "normal_welfare")) {
                // The recycled row's tag holds the card that built it, so the same ScrollAdCard is
                // rebound instead of inflating a new one.
                if (convertView != null && convertView.getTag() instanceof ScrollAdCard) {
                    card = (ScrollAdCard) convertView.getTag();
                } else {
                    card = new ScrollAdCard(activity, listView);
                }
            } else if (TextUtils.equals(section.type, "ads_big_pic")) {
                // Big-picture cards are never reused and are built fresh on every getView.
                card = new RollPicCard(activity, true);
            }
            if (card != null) {
                // Cards get a 1-based position, so list position 0 binds as 1.
                card.bind(section, position + 1);
            }
        }
        return card;
    }

}
