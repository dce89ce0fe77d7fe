/*
 * Shows the same selection list as the weather variant, but for the weekly status-bar entry. It
 * reuses the weather layouts and the weather_status_text_colors array, and stores the row position
 * minus one through CalendarSettings.setVersionCode. The adapter ticks the row whose index minus
 * one equals getVersionCode. A tap saves, cancels notification -90300 for the first row, returns
 * RESULT_OK and closes; onDestroy always broadcasts the weekly hide action.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class ConfigureStatusBarWeeklyActivity extends EFragmentActivity {

	private Context context;
	private CalendarSettings settings = null;
	private WeeklyColorListAdapter adapter = null;
	private LayoutInflater inflater;
	private ListView listView;

	/**
	 * Row labels shared with the weather screen; row i corresponds to stored value i - 1.
	 */
	private String[] statusTextColors;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_statusbar_weather);
		context = this;
		settings = CalendarSettings.getInstance(context);
		adapter = new WeeklyColorListAdapter();
		inflater = this.getLayoutInflater();
		Resources res = this.getResources();
		statusTextColors = res.getStringArray(R.array.weather_status_text_colors);
		listView = (ListView) findViewById(R.id.listView1);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row 0 stores -1, row 2 stores 1; getView compares against getVersionCode with
				// the same offset.
				settings.setVersionCode(position - 1);
				// The first entry stores -1 and removes the weekly notification
				if (position == 0) {
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(-90300);
				}
				ConfigureStatusBarWeeklyActivity.this.setResult(RESULT_OK);
				close();
			}
		});
	}

	class WeeklyColorListAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call, so between calls it holds whichever row was bound
		 * last.
		 */
		WeeklyViewHolder holder = null;

		@Override
		public int getCount() {
			return statusTextColors.length;
		}

		@Override
		public Object getItem(int arg0) {
			return statusTextColors[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			if (row == null) {
				holder = new WeeklyViewHolder();
				// Inflated without a parent, so the row is not attached here; the ListView
				// attaches the returned view.
				row = inflater.inflate(R.layout.configure_statusbar_weather_item, null);
				holder.textView = (TextView) row.findViewById(R.id.textView1);
				holder.checkBox = (CheckBox) row.findViewById(R.id.checkBox1);
				row.setTag(holder);
			} else {
				holder = (WeeklyViewHolder) row.getTag();
			}
			holder.textView.setText(statusTextColors[position]);
			// Both states are set explicitly because recycled rows carry the previous row's tick.
			if (settings.getVersionCode() == position - 1) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			return row;
		}

		class WeeklyViewHolder {
			TextView textView;
			CheckBox checkBox;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, including when the user leaves without choosing.
		Intent intent = new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification");
		ConfigureStatusBarWeeklyActivity.this.sendBroadcast(intent);
	}
}
