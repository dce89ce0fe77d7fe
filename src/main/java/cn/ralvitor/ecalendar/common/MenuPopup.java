/*
 * Shows text items in a dropdown PopupWindow under an anchor view, passes a tapped item to the
 * caller's listener, then dismisses the window. The constructor inflates the layout, sizes the
 * window and copies the strings into the list the adapter reads, so showAt works straight after
 * construction. Each row shows its text and an icon hidden on the last row.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MenuPopup {
	private ListView listView;
	private Activity activity;
	private PopupWindow popupWindow;
	/**
	 * Forwards the tap to the caller's listener, which must be non-null, then dismisses the
	 * window.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			userListener.onItemClick(arg0, arg1, arg2, arg3);
			popupWindow.dismiss();
		}
	};
	private MenuAdapter adapter;
	private AdapterView.OnItemClickListener userListener;
	private View menuView;
	private final int itemHeight;
	/**
	 * In dp; converted to pixels as itemPadding.
	 */
	private final int padding = 8; 
	public MenuPopup(Activity activity, String[] menu, AdapterView.OnItemClickListener listener){
		this.activity = activity;
		userListener = listener;
        menuView = activity.getLayoutInflater().inflate(R.layout.view_menu_popup, null);
        listView = (ListView) menuView.findViewById(R.id.menuList);
        listView.setOnItemClickListener(itemClickListener);
        itemHeight = UiUtils.dipToPx(activity.getApplicationContext(), 48);
        itemPadding = UiUtils.dipToPx(activity.getApplicationContext(), padding);
        // Width is 160 dp. Height is itemHeight per item plus itemPadding, so three items give 3 ×
        // 48 dp + 8 dp = 152 dp.
        popupWindow = new PopupWindow(menuView,UiUtils.dipToPx(activity.getApplicationContext(), 160),itemHeight*menu.length+itemPadding);
        // A background drawable lets outside touches and back presses dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Replaces the list set by the field initializer, because initializers run before the
        // constructor body whatever their place in the source.
        cities = new ArrayList<String>(Arrays.asList(menu));
    	adapter = new MenuAdapter();
    	listView.setAdapter(adapter);
	}
	private final int itemPadding;
	public void showAt(View v){
		popupWindow.showAsDropDown(v);
	}
	
	private ArrayList<String> cities = new ArrayList<String>();
    class ViewHolder{
    	ImageView icon;
    	TextView title;
    }
    
    class MenuAdapter extends BaseAdapter {
    	LayoutInflater inflater;
    	public MenuAdapter(){
    		super();
    	}
		public int getCount() {
			return cities.size();
		}

		public Object getItem(int position) {
			return cities.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(activity);
			View v;
			ViewHolder holder;
			// Reuses recycled rows and their holders to avoid repeated findViewById calls.
			if (convertView == null) {
				v = inflater.inflate(R.layout.item_menu_popup, null);
				holder = new MenuPopup.ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.TextView01);
				holder.icon = (ImageView) v.findViewById(R.id.imageView1);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (MenuPopup.ViewHolder) v.getTag();
			}
			
			String item = cities.get(position);
			
			holder.title.setText(item);
			// 最后一项不显示分隔图标
			holder.icon.setVisibility(position>cities.size()-2?View.GONE:View.VISIBLE);
			return v;
		}
    	
    }
}
