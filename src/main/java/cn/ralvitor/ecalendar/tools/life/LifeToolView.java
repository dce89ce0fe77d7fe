/*
 * Shows a row of up to five tool shortcuts, loaded as ad data through the Peacock SDK, and hides
 * itself when there are none. The constructor loads and binds at once, so getView returns a view
 * that is already filled. Each shortcut fills an ETADLayout slot from the layout, gets a rounded
 * tint in the accent colour and opens its ad entry when clicked.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeToolView {

	private Activity activity;
	private View rootView;
	private int section;
	private String tid;
	private int adItemId;
	/**
	 * Stays null when parsing returns null, and bindTools treats that as empty.
	 */
	public ArrayList<AdDex24Bean> items;
	
	public LifeToolView(Activity activity, int section, String tid, int adItemId) {
		super();
		this.activity = activity;
		this.section = section;
		this.tid = tid;
		this.adItemId = adItemId;
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(activity);
		rootView = inflater.inflate(R.layout.layout_life_tool, null);
		PeacockManager peacockManager = PeacockManager.getInstance(activity.getApplicationContext(), AppPaths.EXIT_PAGE_DIR);
		String json = peacockManager.getCommonADJSONData(activity, 45, "tool");
		ActionList items = ActionList.parseList(json, CalendarPreferences.getInstance(activity));
		if(items != null){
			this.items = items.items;
		}
		bindTools();
	}
	
	private void bindTools(){
		try {
			if(items != null && items.size() > 0){
				rootView.setVisibility(View.VISIBLE);
				ETADLayout[] adLayouts = new ETADLayout[5];
				TextView[] textViews = new TextView[5];
				adLayouts[0] = (ETADLayout) rootView.findViewById(R.id.layout0);
				adLayouts[1] = (ETADLayout) rootView.findViewById(R.id.layout1);
				adLayouts[2] = (ETADLayout) rootView.findViewById(R.id.layout2);
				adLayouts[3] = (ETADLayout) rootView.findViewById(R.id.layout3);
				adLayouts[4] = (ETADLayout) rootView.findViewById(R.id.layout4);
				final JSONObject params = new JSONObject();
				try {
					params.put("mold_id", 3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the first five items get a slot; with fewer items, the remaining slots are
				// left as inflated.
				int count = items.size() > 5 ? 5 : items.size();
				int key = AppPaths.COLOR_ACCENT;
				// The green and blue variables hold each other's channel, and the argb calls swap
				// them back, so the tint keeps the accent colour's real channels: 153 alpha (60%)
				// for the stroke and 26 alpha (about 10%) for the fill.
				int red = Color.red(key);
				int green = Color.blue(key);
				int blue = Color.green(key);
				GradientDrawable drawable = new GradientDrawable();
				drawable.setStroke(1, Color.argb(153, red, blue, green));
				drawable.setCornerRadius(UiUtils.dipToPx(activity, 3));
				drawable.setColor(Color.argb(26, red, blue, green));
				
				for(int i = 0; i < count; i++){
					final AdDex24Bean bean = items.get(i);
					// For example, section 0 and the third item give "1.1.3".
					String pageIndex = "1." + (section +1) + "." + (i +1);
					textViews[i] = (TextView) adLayouts[i].findViewById(R.id.tv_name);
					if (Build.VERSION.SDK_INT > 16) {
						// One drawable instance is set on every label.
						textViews[i].setBackground(drawable);
					} else {
						textViews[i].setBackgroundDrawable(drawable);
					}
					textViews[i].setTextColor(AppPaths.COLOR_PRIMARY);
					textViews[i].setText(bean.title);
					adLayouts[i].setAdParams(bean.id, 12, bean.isAnchor);
					adLayouts[i].setAdPosition(""+params, pageIndex, "");
					adLayouts[i].setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							((ETADLayout)arg0).openAd(bean);
						}
					});
				}
				
			}else{
				rootView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any exception stops binding partway through and is only printed.
			e.printStackTrace();
		}
	}
	
	public View getView(){
		return rootView;
	}
}
