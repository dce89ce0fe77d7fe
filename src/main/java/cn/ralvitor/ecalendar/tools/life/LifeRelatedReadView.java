/*
 * Builds a vertical block of related-reading cards from the first RelatedReadBean in a list,
 * followed by a tool row and, when the group has more items, a "see all" row. bindData rebuilds
 * the cards inside one LinearLayout that callers get from getLayout and can reuse across binds.
 * Each item's content model is parsed to JSON, given the group's mold id and passed to its card as
 * ad data, while the first item's project and table go into the parameters sent with the "see all"
 * link.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.RelatedReadBean;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeRelatedReadView {

	private Activity activity;
	private LinearLayout layout;
	
	public LifeRelatedReadView(Activity activity) {
		super();
		this.activity = activity;
		initLayout();
	}
	
	private void initLayout(){
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void bindData(ArrayList<RelatedReadBean> beans, final String tid, final int adItemId){
		buildItems(beans, tid, adItemId);
	}
	
	private void buildItems(ArrayList<RelatedReadBean> beans, final String tid, final int adItemId){
		// An empty list leaves the previous cards in place. A non-empty one clears them even when
		// its first group has no items, and then the block stays empty.
		if(beans.size() > 0){
			layout.removeAllViews();
			// Only the first group is shown; any further beans are ignored.
			final RelatedReadBean bean = beans.get(0);
			// Shared by the "see all" click and its log event; it is filled while the items are
			// built, before any click can read it.
			final JSONObject params = new JSONObject();
			if(bean.items.size() > 0){
				LayoutInflater lif = LayoutInflater.from(activity);
				View moreLayout = lif.inflate(R.layout.layout_more_read, null);
				LinearLayout mLayout = (LinearLayout) moreLayout.findViewById(R.id.ll_related);
				try {
					params.put("mold_id", bean.moldId);
					params.put("md", 12);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				TextView line = new TextView(activity);
				line.setBackgroundColor(activity.getResources().getColor(R.color.color_efefef));
				line.setHeight(1);
				mLayout.addView(line);
				// The cast works only after addView, which gives the line LinearLayout parameters;
				// the top divider is then indented 15dp on each side.
				LinearLayout.LayoutParams layoutParamsLine = (LinearLayout.LayoutParams) line.getLayoutParams();
				layoutParamsLine.leftMargin = UiUtils.dipToPx(activity, 15);
				layoutParamsLine.rightMargin = UiUtils.dipToPx(activity, 15);
				for(int j = 0; j < bean.items.size(); j ++){
					final int index = j;
					// Card position string, for example "1.1.3" for the third item.
					String pos = "1.1."+ (index + 1);
					FeedItem item = bean.items.get(j);
					JSONObject contentObj;
					String c_m = "";
					try {
						// If the content model fails to parse, c_m stays empty and no project or
						// table is copied from this item.
						contentObj = new JSONObject(item.contentModel);
						if(!contentObj.has("mold_id")){
							contentObj.put("mold_id", bean.moldId);
						}
						// Only the first item supplies project and table to the "see all"
						// parameters.
						if(j == 0){
							if(contentObj.has("project")){
								params.put("project", contentObj.optString("project"));
							}
							if(contentObj.has("table")){
								params.put("table", contentObj.optString("table"));
							}
						}
						c_m = contentObj.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					item.closeEnable = 0;
					// The card type comes from item.layout: 100 card, 101 single picture, 102
					// picture card, 105 notice, and 113 either a single picture for "gdt" actions
					// or a user-read view. Any other value adds only a divider. Tracking is turned
					// on only for positive item ids.
					if (item.layout == 100) {
						LifeCardHolder holder = new LifeCardHolder(activity, 1);
						holder.bind(item, j, 12);
						holder.setAdPosition(""+c_m, pos, "");
						mLayout.addView(holder.getView());
					}else if (item.layout == 101) {
						LifeOnePictureHolder holderSeven = new LifeOnePictureHolder(activity);
						holderSeven.bindItem(item, j, 12);
						holderSeven.setAdInfo(""+c_m, pos, "");
						holderSeven.setNeedTongji(item.itemId > 0);
						mLayout.addView(holderSeven.getRoot());
					}else if(item.layout == 102){
						PictureCardView hv = new PictureCardView(activity);
						hv.bind(item, j, 12);
						hv.setAdData(""+c_m, pos, "");
						hv.setNeedTongji(item.itemId > 0);
						mLayout.addView(hv.getCardView());
					}else if(item.layout == 105){
						LifeNoticeCard noticeCard = new LifeNoticeCard(activity);
						noticeCard.bindData(item, j, 12);
						noticeCard.setAdInfo(""+c_m, pos, "");
						noticeCard.setTongjiEnabled(item.itemId > 0);
						mLayout.addView(noticeCard.getView());
					}else if(item.layout == 113){
						if (item.actionType.equals("gdt")) {
							LifeOnePictureHolder holderSeven = new LifeOnePictureHolder(activity);
							holderSeven.bindItem(item, j, 12);
							holderSeven.setAdInfo(""+c_m, pos, "");
							holderSeven.setNeedTongji(item.itemId > 0);
							mLayout.addView(holderSeven.getRoot());
						} else {
							LifeUserReadView mUserReadView = new LifeUserReadView(activity);
							mUserReadView.bind(item, 12);
							mUserReadView.setAdParams("" + c_m, pos, "");
							mUserReadView.setNeedTongji(item.itemId > 0);
							mLayout.addView(mUserReadView.getView());
						}
					}
					
					TextView line2 = new TextView(activity);
					line2.setBackgroundColor(activity.getResources().getColor(R.color.color_efefef));
					line2.setHeight(1);
					mLayout.addView(line2);
					// Dividers between items are indented 15dp; the one after the last item keeps
					// the full width.
					if(j != bean.items.size() - 1){
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line2.getLayoutParams();
						layoutParams.leftMargin = UiUtils.dipToPx(activity, 15);
						layoutParams.rightMargin = UiUtils.dipToPx(activity, 15);
					}
				}
				layout.addView(mLayout);
				
				// The tool row uses section 0, so its positions read "1.1.n".
				LifeToolView toolsView = new LifeToolView(activity, 0, tid, adItemId);
				layout.addView(toolsView.getView());
				
				// hasMore adds a 45dp tappable row that opens the full related-reading list at
				// index 0 with this group's ids and the collected parameters, and logs a get_more
				// event.
				if(bean.hasMore){
					LinearLayout llBottom = new LinearLayout(activity);
					llBottom.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(activity, 45)));
					llBottom.setBackgroundResource(R.drawable.selector_list_bg);
					llBottom.setGravity(Gravity.CENTER);
					llBottom.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(activity);
					textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dipToPx(activity, 28)));
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					textView.setText(activity.getString(R.string.see_all));
					textView.setTextColor(activity.getResources().getColor(R.color.color_999999));

					llBottom.addView(textView);
					
					ImageView imageView = new ImageView(activity);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(UiUtils.dipToPx(activity, 5), 0, 0, 0);
					imageView.setLayoutParams(layoutParams);
					imageView.setImageResource(R.drawable.ico_narrow_arrow_right);
					llBottom.addView(imageView);
					
					llBottom.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, LifeRelatedReadActivity.class);
							intent.putExtra("tid", tid);
							intent.putExtra("mold_id", bean.moldId);
							intent.putExtra("mold_name", bean.moldName);
							intent.putExtra("index", 0);
							intent.putExtra("ad_item_id", adItemId);
							intent.putExtra("c_m", ""+params);
							activity.startActivity(intent);
							PeacockEventLogger.logEvent("get_more", -1201, 12, 0, "", "", "" + params);
						}
					});
					layout.addView(llBottom);
				}
			}
		}
	}

	public LinearLayout getLayout() {
		return layout;
	}
	
}
