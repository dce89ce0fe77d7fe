/*
 * Lets the user pick one entry from the weather_status_text_colors array for the status-bar
 * weather display. The choice is stored through CalendarSettings.setLaunchCount as the row
 * position minus one. The adapter reads the same setting back to tick the matching row, so the
 * stored value and the row index stay one apart both ways. A tap saves the choice, cancels the
 * notification when the first row is picked, returns RESULT_OK and closes; destroying the activity
 * always sends a broadcast.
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

public class ConfigureStatusBarWeatherActivity extends EFragmentActivity {

	private Context context;
	private CalendarSettings settings = null;
	private ColorListAdapter adapter = null;
	private LayoutInflater inflater;
	private ListView listView;

	/**
	 * Row labels: the array length is the row count, and row i corresponds to stored value i - 1.
	 */
	private String[] statusTextColors;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_statusbar_weather);
		context = this;
		settings = CalendarSettings.getInstance(context);
		adapter = new ColorListAdapter();
		inflater = this.getLayoutInflater();
		Resources res = this.getResources();
		statusTextColors = res.getStringArray(R.array.weather_status_text_colors);
		listView = (ListView) findViewById(R.id.listView1);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row 0 maps to -1 and row 3 to 2; getView applies the same offset when it ticks
				// the saved row.
				settings.setLaunchCount(position - 1);
				// The first entry stores -1 and removes the weather notification
				if (position == 0) {
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Only notification id -90000 is cancelled; other rows leave any posted
					// notification alone.
					manager.cancel(-90000);
				}
				ConfigureStatusBarWeatherActivity.this.setResult(RESULT_OK);
				close();
			}
		});
	}

	class ColorListAdapter extends BaseAdapter {
		/**
		 * One holder shared across calls and reassigned in each getView, so it only reflects the
		 * row being bound right now.
		 */
		ViewHolder holder = null;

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
				holder = new ViewHolder();
				row = inflater.inflate(R.layout.configure_statusbar_weather_item, null);
				holder.textView = (TextView) row.findViewById(R.id.textView1);
				holder.checkBox = (CheckBox) row.findViewById(R.id.checkBox1);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			holder.textView.setText(statusTextColors[position]);
			// Both branches set the box because a recycled row keeps its old checked state; with a
			// stored 2, only row 3 is ticked.
			if (settings.getLaunchCount() == position - 1) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			return row;
		}

		class ViewHolder {
			TextView textView;
			CheckBox checkBox;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, whether or not a row was tapped.
		Intent intent = new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideNotification");
		ConfigureStatusBarWeatherActivity.this.sendBroadcast(intent);
	}
}
