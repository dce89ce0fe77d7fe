/*
 * Lists the status bar text color choices read from a string array and records the chosen one as a
 * theme index in CalendarSettings. List row p maps to theme index p - 1, so the first row stores
 * -1. The adapter draws each row with a check box that is set when its index matches the stored
 * value. Choosing a row saves it, returns RESULT_OK and closes; on destroy a broadcast is sent.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;

public class ConfigureStatusBarAlmanacActivity extends EFragmentActivity {
	private String[] weatherColors;
	private Context context;
	private CalendarSettings settings = null;
	private WeatherColorAdapter adapter = null;
	private ListView listView;
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_statusbar_weather);
		context = this;
		settings = CalendarSettings.getInstance(context);
		adapter = new WeatherColorAdapter();
		inflater = getLayoutInflater();
		
		// The array is loaded before prepareViews attaches the adapter, since getCount reads its
		// length.
		weatherColors = getResources().getStringArray(R.array.weather_status_text_colors);
		prepareViews();
	}

	private void prepareViews() {
		listView = (ListView)findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row p stores index p - 1: tapping the third row (position 2) stores 1.
				settings.setThemeIndex(position - 1);
				// The first row stores -1 and also cancels the notification with id -90600.
				if (position == 0){
					NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(-90600);
				}
				setResult(RESULT_OK);
				close();
			}
		});
	}
	
	class WeatherColorAdapter extends BaseAdapter{
		class ViewHolder{
			TextView label;
			CheckBox checkBox;
		}
		
		/**
		 * Single holder reused across rows; getView sets it from the recycled view's tag or from a
		 * newly inflated row before using it.
		 */
		ViewHolder viewHolder = null;
		@Override
		public int getCount() {
			return weatherColors.length;
		}

		@Override
		public Object getItem(int position) {
			return weatherColors[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null){
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.configure_statusbar_weather_item, null);
				viewHolder.label = (TextView)v.findViewById(R.id.textView1);
				viewHolder.checkBox = (CheckBox)v.findViewById(R.id.checkBox1);
				v.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)v.getTag();
			}
			
			viewHolder.label.setText(weatherColors[position]);
			// The row whose position minus one equals the stored index is checked, and every other
			// row is unchecked so recycled views do not keep an old check.
			if (settings.getThemeIndex() == (position - 1)){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}	
			
			return v;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent each time the screen is destroyed, whether or not a choice was made.
		Intent stateintent = new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification");
		sendBroadcast(stateintent);
	}
}
