/*
 * Feeds a ListView with a mixed list of ListItem entries, each drawn by a card class chosen from
 * the entry's type field. getView uses the type to pick the card and builds it once when no
 * recycled view is offered, keeping the card object in the view's tag. On reuse it reads the card
 * back from the tag and rebinds it with the item's data, cast to the class that card expects.
 * setItems replaces the list with a copy, and getCount, getItem and getItemViewType all read that
 * list.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.Item;
import cn.ralvitor.ecalendar.tools.life.AlmanacCardView;
import cn.ralvitor.ecalendar.tools.life.LifeBannerView;
import cn.ralvitor.ecalendar.tools.life.LifeWeatherView;
import cn.ralvitor.ecalendar.tools.life.ListItem;
import cn.ralvitor.ecalendar.tools.life.NoticeTimelineView;
import cn.ralvitor.ecalendar.tools.life.TimelineAdView;
import cn.ralvitor.ecalendar.tools.life.TimelineNoticeCard;
import cn.ralvitor.ecalendar.tools.life.TimelineWeatherView;
import cn.ralvitor.ecalendar.tools.life.TodoTimelineView;
import cn.ralvitor.ecalendar.tools.life.WeatherTimelineView;
import cn.ralvitor.ecalendar.tools.life.bean.FeedSection;

import java.util.ArrayList;

import org.json.JSONObject;

public class LifeItemAdapter extends BaseAdapter{

	/**
	 * Holds the entries shown; setItems swaps in a new list rather than changing this one in
	 * place.
	 */
	private ArrayList<ListItem> items = new ArrayList<>();
	private final Activity activity;
	public LifeItemAdapter(Activity activity){
		this.activity = activity;
	}
	/**
	 * set the feed items to view
	 */
	public void setItems(ArrayList<ListItem> items) {
		// Copying means later changes to the caller's list do not reach the adapter until setItems
		// is called again.
		ArrayList<ListItem> throNet = new ArrayList<>();
		throNet.addAll(items);
		this.items = throNet;
	}
	/**
	 * get the current info flow of item
	 */
	public ArrayList<ListItem> getItems(){
		// Returns the adapter's own list, not a copy, so changes made through it change what the
		// adapter holds.
		return items == null ? new ArrayList<>() : items;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when entries before it are added or
		// removed.
		return position;
	}
	@Override
	public int getViewTypeCount() {
		// ListView sizes its recycling pools from this, so every ListItem.type must fall in 0 to
		// 18.
		return 19;
	}
	@Override
	public int getItemViewType(int position) {
		// Recycling is kept per type, so a convertView handed to getView always came from an item
		// of the same type, which keeps the tag casts below matching.
		return items.get(position).type;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For positions past the end, convertView is returned untouched.
		if(position < items.size()){
			try{
				// Types with no case, such as 6 to 8, fall to default and hand convertView back as
				// given.
				switch (getItemViewType(position)) {
				case 0:
					// Type 0 renders as an empty zero-height TextView and binds no data.
					if (convertView == null) {
						TextView view = new TextView(activity);
						view.setHeight(0);
						convertView = view;
					}
					break;
				case 1:
					WeatherTimelineView mWeatherView;
					// Each case follows the same pattern: a fresh view gets a new card stored in
					// its tag, a recycled one gives its card back from the tag, and then the card
					// is bound to this position's data.
					if(convertView == null){
						mWeatherView = new WeatherTimelineView(activity);
						convertView = mWeatherView.getRoot();
						convertView.setTag(mWeatherView);
					}else{
						mWeatherView = (WeatherTimelineView) convertView.getTag();
					}
					// Type 1 needs its data to be a JSONObject; any other class throws
					// ClassCastException, which the catch below absorbs.
					mWeatherView.setData((JSONObject) items.get(position).data,position);
					break;
				case 2:
					AlmanacCardView mAlmanacView;
					if (convertView == null) {
						mAlmanacView = new AlmanacCardView(activity);
						convertView = mAlmanacView.getRoot();
						convertView.setTag(mAlmanacView);
					}else{
						mAlmanacView = (AlmanacCardView) convertView.getTag();
					}
					mAlmanacView.setData((JSONObject) items.get(position).data,position);
					break;
				case 3:
					TimelineWeatherView weatherView ;
					if (convertView == null) {
						weatherView = new TimelineWeatherView(activity);
						convertView = weatherView.getRoot();
						convertView.setTag(weatherView);
					}else{
						weatherView = (TimelineWeatherView) convertView.getTag();
					}
					weatherView.showWeather((JSONObject) items.get(position).data,position);
					break;
				case 4:
					TodoTimelineView todoView;
					if (convertView == null) {
						todoView = new TodoTimelineView(activity);
						convertView = todoView.getRoot();
						convertView.setTag(todoView);
					}else{
						todoView = (TodoTimelineView) convertView.getTag();
					}
					ListItem item = items.get(position);
					// Type 4 passes the item's selected flag along with its list data.
					todoView.setData((ArrayList) item.data, item.selected);
					break;
				case 5:
					LifeBannerView bannerView;
					if (convertView == null) {
						bannerView = new LifeBannerView(activity);
						convertView = bannerView.getRoot();
						convertView.setTag(bannerView);
					}else{
						bannerView = (LifeBannerView) convertView.getTag();
					}
					bannerView.bindCard((FeedSection)items.get(position).data,position);
					break;
				case 9:
					FeedSection data = (FeedSection) items.get(position).data;
					TimelineNoticeCard noticeCardView ;
					if (convertView == null) {
						noticeCardView = new TimelineNoticeCard(activity);
						convertView = noticeCardView.getRootView();
						convertView.setTag(noticeCardView);
					}else{
						noticeCardView = (TimelineNoticeCard) convertView.getTag();
					}
					noticeCardView.bindData(data);
					break;
				case 12:
					NoticeTimelineView noticeView;
					if (convertView == null) {
						noticeView = new NoticeTimelineView(activity);
						convertView = noticeView.getRoot();
						convertView.setTag(noticeView);
					}else{
					 noticeView = (NoticeTimelineView) convertView.getTag();
					}
					noticeView.setDataToView((ArrayList) items.get(position).data);
					break;
				case 13: {
					FeedSection arr = (FeedSection) items.get(position).data;
					TimelineAdView adview;
					if (convertView == null) {
						// Types 13 and 14 share TimelineAdView and differ only in the constructor
						// argument, 1 here and 0 for type 14; separate types keep the two variants
						// in separate recycling pools.
						adview = new TimelineAdView(activity, 1);
						convertView = adview.getRoot();
						convertView.setTag(adview);
					} else {
						adview = (TimelineAdView) convertView.getTag();
					}
					adview.setData(arr);
					break;
				}
				case 14:{
					FeedSection arr = (FeedSection) items.get(position).data;
					TimelineAdView adview;
					if (convertView == null) {
						adview = new TimelineAdView(activity, 0);
						convertView = adview.getRoot();
						convertView.setTag(adview);
					} else {
						adview = (TimelineAdView) convertView.getTag();
					}
					adview.setData(arr);
					break;
				}
				case 16:
					LifeWeatherView lifeWeatherView ;
					if (convertView == null) {
						lifeWeatherView = new LifeWeatherView(activity);
						convertView = lifeWeatherView.getRoot();
						convertView.setTag(lifeWeatherView);
					}else{
						lifeWeatherView = (LifeWeatherView) convertView.getTag();
					}
					lifeWeatherView.setDataToView((Item)items.get(position).data);
					break;
				default:
					break;
				}
			
			}catch(Exception e){
				// A failure while creating or binding is only printed, and the view is still
				// returned, possibly still showing an earlier item's content.
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored instead of being passed on to BaseAdapter.
		if (observer != null) 
			super.unregisterDataSetObserver(observer);
	}
}
