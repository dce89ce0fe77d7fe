/*
 * Supplies list rows for one tab's feed. Each FeedItem's layout code picks one of five holder
 * classes, and each holder is reused through the row view's tag. Every bound row also gets the
 * item's content JSON, with a mold_id filled in, and a dotted id built from the page index and row
 * position. Items are replaced as a whole through setItems, and the adapter keeps only that list
 * and the identifiers given at construction.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class LifeTabAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so getCount works before setItems is called.
	 */
	private ArrayList<FeedItem> items = new ArrayList<FeedItem>();
	private int pageIndex;
	private String tabName;
	private Activity activity;
	private int pageId;
	private int moldId;
	public LifeTabAdapter(Activity activity,String tabName,int pageIndex,int moldId,int pageId){
		this.activity = activity;
		this.pageIndex=pageIndex;
		this.tabName = tabName;
		this.moldId = moldId;
		this.pageId = pageId;
	}
	/**
	 * Stores the caller's list reference, so the list must not be null, since getCount calls size
	 * on it.
	 */
	public void setItems(ArrayList<FeedItem> items) {
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public int getItemViewType(int position){
		// Maps layout codes to view-type indices 0 to 4. For example, 105 gives 3, and an unknown
		// code such as 110 falls back to 1, the one-picture row.
		int type = 1;
		switch(items.get(position).layout){
		case 100:
			type=0;
			break;
		case 101:
			type = 1;
			break;
		case 102:
			type =2;
			break;
		case 105:
			type =3;
			break;
		case 113:
			type =4;
			break;
		default:
			type=1;
		}
		return type;
	}
	@Override
	public int getViewTypeCount(){
		// Must equal the number of distinct indices getItemViewType can return, which is five (0
		// through 4), or view recycling breaks.
		return 5;
	}

	@Override
	public View getView(int arg0,View convertView,ViewGroup arg2){
		// When the position is beyond the list, the recycled view is returned unchanged.
		if(items.size()>arg0){
			FeedItem item = (FeedItem) getItem(arg0);
			// Uses 1-based page and row numbers: page index 0 and row 2 give "-2.1.3".
			String tongjiId =  "-2." + (pageIndex + 1) + "." + (arg0+1);
			String result = "";
			// Adds the adapter's moldId only when the item has none. If the content does not
			// parse, the holders get an empty string.
			try{
				JSONObject jsonObject = new JSONObject(item.contentModel);
				if(!jsonObject.has("mold_id")){
					jsonObject.put("mold_id", moldId);
				}
				result = jsonObject + "";
			} catch (Exception e) {
				result = "";
			}
			switch(getItemViewType(arg0)){
			case 0:
				LifeCardHolder holder;
				// A view without a tag cannot be reused, so a new holder is built and stored in
				// the tag for later recycling.
				if(convertView==null||convertView.getTag()==null){
					holder = new LifeCardHolder(activity, 1);
        			convertView = holder.getView();
        			convertView.setTag(holder);
				}else{
					holder = (LifeCardHolder) convertView.getTag();
				}
				holder.bind(item,arg0,12);
				holder.setAdPosition(result,tongjiId,"");
				break;
			case 1:
				LifeOnePictureHolder holderSeven;
				if(convertView==null||convertView.getTag()==null){
					holderSeven = new LifeOnePictureHolder(activity);
        			convertView = holderSeven.getRoot();
        			convertView.setTag(holderSeven);
				}else{
					holderSeven = (LifeOnePictureHolder) convertView.getTag();
				}
				holderSeven.bindItem(item,arg0,12);
				holderSeven.setAdInfo(result,tongjiId,"");
				// Tracking is enabled only when the item has a positive itemId.
				holderSeven.setNeedTongji(item.itemId > 0);
				break;
			case 2:
				PictureCardView cardView;
				if(convertView==null||convertView.getTag()==null){
					cardView = new PictureCardView(activity);
        			convertView = cardView.getCardView();
        			convertView.setTag(cardView);
				}else{
					cardView = (PictureCardView) convertView.getTag();
				}
				cardView.bind(item,arg0,12);
				cardView.setAdData(result,tongjiId,"");
				cardView.setNeedTongji(item.itemId > 0);
				break;
			case 3:
				LifeNoticeCard noticeCard;
	            if (convertView != null && convertView.getTag() != null) {
	            	noticeCard = (LifeNoticeCard) convertView.getTag();
	            } else {
	            	noticeCard = new LifeNoticeCard(activity);
	            	convertView = noticeCard.getView();
	            	convertView.setTag(noticeCard);
	            }
	            noticeCard.bindData(item, arg0,12);
	            noticeCard.setAdInfo(result,tongjiId,"");
	            noticeCard.setTongjiEnabled(item.itemId > 0);
				break;
			case 4:
				LifeUserReadView userReadView;
	            if (convertView != null && convertView.getTag() != null) {
	            	userReadView = (LifeUserReadView) convertView.getTag();
	            } else {
	            	userReadView = new LifeUserReadView(activity);
	            	convertView = userReadView.getView();
	            }
	            userReadView.bind(item,12);
	            userReadView.setAdParams(result,tongjiId,"");
	            userReadView.setNeedTongji(item.itemId > 0);
				break;
			default:
				break;
			}
		}
		return convertView;
	}
	

	
}
