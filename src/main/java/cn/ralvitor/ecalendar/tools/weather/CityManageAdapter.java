/*
 * Binds a list of City objects to rows of the adapter_add_city layout and switches each row
 * between a display mode (mode 0) and an edit mode (mode 1). Display mode shows an AQI badge, a
 * temperature range and a weather icon; edit mode shows edit and drag controls instead. setCities
 * supplies the list and the id of the highlighted city, and setMode switches modes and closes any
 * open delete button. Tapping a row's edit icon stores that city's parentId in selectedPosition
 * and redraws, so CityViewHolder.setSelectedState shows the delete text on that row alone. Tapping
 * delete reports the row position to the OnItemDeleteListener and moves the highlight if needed.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class CityManageAdapter extends BaseAdapter {

	/**
	 * Two edit-icon drawables: index 0 while the row's delete text is hidden, index 1 while it is
	 * showing.
	 */
	private int[] icons;
	private ArrayList<City> cities;
	/**
	 * Holds a city parentId, not a list index; the row whose city has this parentId gets the
	 * white_10 background, and it is -1 until setCities runs.
	 */
	private int selectedCityId;
	/**
	 * 0 is display mode and 1 is edit mode; getView checks only for 1, so any other value renders
	 * as display mode.
	 */
	private int mode = 0;
	private OnItemDeleteListener deleteListener;
	private Activity activity;
	/**
	 * AQI level names read from resources in the constructor and indexed by the level from
	 * UiUtils.getAqiLevel.
	 */
	private String[] environmentLevels;
	/**
	 * Despite its name, holds the parentId of the city whose delete text is open, or -1 when none
	 * is; CityViewHolder.setSelectedState compares against it.
	 */
	public int selectedPosition = -1;

	public CityManageAdapter(Activity activity) {
		selectedCityId = -1;
		icons = new int[2];
		environmentLevels = new String[0];
		icons[0] = R.drawable.iv_add_city_edit_icon;
		icons[1] = R.drawable.iv_add_city_edit_delete;
		this.activity = activity;
		environmentLevels = activity.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
	}

	/**
	 * Keeps the list by reference and does not notify; getCount reads cities directly, so this
	 * must be called before the adapter is attached, and callers notify after later changes.
	 */
	public void setCities(ArrayList<City> cities, int selectedCityId) {
		this.cities = cities;
		this.selectedCityId = selectedCityId;
	}

	public void setOnDeleteListener(OnItemDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Resetting selectedPosition closes any open delete button, so it does not reappear the next
	 * time edit mode is entered.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	public int getMode() {
		return mode;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CityViewHolder holder;
		// A recycled row already carries its holder in the tag, so each inflated row looks up its
		// views only once.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity)
					.inflate(R.layout.adapter_add_city, null);
			holder = new CityViewHolder();
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_root);
			holder.weatherLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_weather);
			holder.leftIconLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_left_icon);
			holder.rightIconLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_right_icon);
			holder.locationIcon = (ImageView) convertView
					.findViewById(R.id.iv_location);
			holder.editIcon = (ImageView) convertView
					.findViewById(R.id.iv_edit);
			holder.weatherIcon = (ImageView) convertView
					.findViewById(R.id.iv_weather);
			holder.dragIcon = (ImageView) convertView
					.findViewById(R.id.iv_drag);
			holder.cityText = (TextView) convertView
					.findViewById(R.id.tv_city);
			holder.environmentText = (TextView) convertView
					.findViewById(R.id.tv_env);
			holder.temperatureText = (TextView) convertView
					.findViewById(R.id.tv_temperature);
			holder.deleteText = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		// A position outside the current list leaves the row with whatever it showed before.
		if (cities.size() > 0 && position < cities.size()) {
			final City city = cities.get(position);
			
			// Levels 0 to 5 get a coloured badge; a higher level hides the badge, which also keeps
			// bindEnvironmentLevel inside its six cases.
			int level = UiUtils.getAqiLevel(city.extra);
			if(level < 6) {
			    bindEnvironmentLevel(holder.environmentText, level);
			} else {
			    holder.environmentText.setVisibility(View.GONE);
		    }
			// Builds the label from the timezone and letter fields: "3" and "12" give "3~12°C",
			// only "3" gives "3°C", and both empty give just "°C".
			String temperature = "";
			if(!TextUtils.isEmpty(city.timezone)) {
				temperature += city.timezone;
			}
			if(!TextUtils.isEmpty(city.letter)) {
				temperature += "~" + city.letter;
			}
			temperature += "°C";
			holder.temperatureText.setText(temperature);
			// rank is used directly as a drawable resource id.
			holder.weatherIcon.setImageResource(city.rank);
			UiUtils.setRoundBackground(holder.deleteText, UiUtils.dipToPx(activity, 10), 
					activity.getResources().getColor(R.color.color_fcb300), 
					activity.getResources().getColor(R.color.color_fcb300));
			String cityName = city.name;
						
			// Rows with selected set show the location icon and append the province unless it is
			// empty or equal to the name, so name A with province B reads "A,B".
			if (city.selected) {
				holder.setLocated(true);
				if(!TextUtils.isEmpty(city.province) && !TextUtils.equals(city.name, city.province)) {
					cityName += "," + city.province;
				}
			} else {
				holder.setLocated(false);
			}
			holder.cityText.setText(cityName);

			// setLocated has already run at this point, and setEditMode and setSelectedState both
			// depend on the editing flag it sets.
			if (mode == 1) {
				holder.setEditMode(true);
				holder.setSelectedState(city.parentId);
			} else {
				holder.setEditMode(false);
			}
			// The comparison uses parentId, so the highlight follows the city rather than its row
			// index.
			if (city.parentId == selectedCityId) {
				holder.rootLayout.setBackgroundColor(activity
						.getResources().getColor(R.color.white_10));
			} else {
				holder.rootLayout.setBackgroundColor(activity
						.getResources().getColor(R.color.trans));
			}

			holder.editIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the same city's edit icon twice closes its delete text again;
					// tapping another city's icon moves it there, since only one parentId is
					// stored.
					if (selectedPosition != city.parentId) {
						selectedPosition = city.parentId;
						notifyDataSetChanged();
					} else {
						selectedPosition = -1;
						notifyDataSetChanged();
					}
				}
			});
			holder.deleteText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener receives the adapter position, not the parentId.
					selectedPosition = -1;
					if (deleteListener != null) {
						deleteListener.onItemDelete(position);
					}
					// If the tapped city was the highlighted one, the highlight moves to whatever
					// city sits at index 0 once the listener returns; with an empty list
					// selectedCityId keeps its old value.
					if (selectedCityId == city.parentId) {
						if (cities.size() > 0) {
							selectedCityId = cities.get(0).parentId;
						}
					}
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	/**
	 * Sets the level name only when the resource array loaded, then colours the round background
	 * per level; a level outside 0 to 5 hides the view with GONE.
	 */
	private void bindEnvironmentLevel(TextView view, int level) {
		if(environmentLevels != null && environmentLevels.length > 0) {
		    view.setText(environmentLevels[level]);
		}
		switch(level) {
		case 0:
			view.setVisibility(View.VISIBLE);
			UiUtils.setRoundBackground(view, 2, activity.getResources().getColor(R.color.environment_good), 
					activity.getResources().getColor(R.color.environment_good));
			break;
		case 1:
			view.setVisibility(View.VISIBLE);
			UiUtils.setRoundBackground(view, 2, activity.getResources().getColor(R.color.environment_moderate), 
					activity.getResources().getColor(R.color.environment_moderate));
			break;
		case 2:
			view.setVisibility(View.VISIBLE);
			UiUtils.setRoundBackground(view, 2, activity.getResources().getColor(R.color.environment_lightly), 
					activity.getResources().getColor(R.color.environment_lightly));
			break;
		case 3:
			view.setVisibility(View.VISIBLE);
			UiUtils.setRoundBackground(view, 2, activity.getResources().getColor(R.color.environment_moderately), 
					activity.getResources().getColor(R.color.environment_moderately));
			break;
		case 4:
			view.setVisibility(View.VISIBLE);
			UiUtils.setRoundBackground(view, 2, activity.getResources().getColor(R.color.environment_heavily), 
					activity.getResources().getColor(R.color.environment_heavily));
			break;
		case 5:
			view.setVisibility(View.VISIBLE);
			UiUtils.setRoundBackground(view, 2, activity.getResources().getColor(R.color.environment_severely), 
					activity.getResources().getColor(R.color.environment_severely));
			break;
		default:
			view.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * A non-static inner class, so setSelectedState can read the adapter's selectedPosition and
	 * icons.
	 */
	public class CityViewHolder {
		public RelativeLayout rootLayout;
		public LinearLayout weatherLayout;
		public RelativeLayout leftIconLayout;
		public RelativeLayout rightIconLayout;
		public ImageView locationIcon;
		public ImageView editIcon;
		public ImageView weatherIcon;
		public ImageView dragIcon;
		public TextView cityText;
		public TextView environmentText;
		public TextView temperatureText;
		public TextView deleteText;
		/**
		 * Set by setLocated to the row's located state; setEditMode and setSelectedState read it
		 * to decide the location and drag icons for that row.
		 */
		public boolean editing = false;
		
		public void setLocated(boolean located) {
			editing = located;
			if(located) {
				locationIcon.setVisibility(View.VISIBLE);
				dragIcon.setVisibility(View.GONE);
			} else {
				locationIcon.setVisibility(View.GONE);
				dragIcon.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * In edit mode the weather block gives way to the right-hand icons and a located row also
		 * hides its location icon; leaving edit mode restores both.
		 */
		public void setEditMode(boolean editMode) {
			if(editMode) {
				if(editing) {
					locationIcon.setVisibility(View.GONE);
				}
				editIcon.setVisibility(View.VISIBLE);
				weatherLayout.setVisibility(View.GONE);
				rightIconLayout.setVisibility(View.VISIBLE);
			} else {
				if(editing) {
					locationIcon.setVisibility(View.VISIBLE);
				}
				editIcon.setVisibility(View.GONE);
				weatherLayout.setVisibility(View.VISIBLE);
				rightIconLayout.setVisibility(View.GONE);
			}
		}
		
		/**
		 * The argument is a city parentId: on a match with selectedPosition the delete text
		 * replaces the drag icon and the edit icon becomes icons[1]; otherwise the drag icon comes
		 * back only on rows that are not located.
		 */
		public void setSelectedState(int position) {
			if (position == selectedPosition) {
				deleteText.setVisibility(View.VISIBLE);
				dragIcon.setVisibility(View.GONE);
				editIcon.setImageResource(icons[1]);
			} else {
				deleteText.setVisibility(View.GONE);
				if (!editing) {
					dragIcon.setVisibility(View.VISIBLE);
				} else {
					dragIcon.setVisibility(View.GONE);
				}
				editIcon.setImageResource(icons[0]);
			}
		}
	}

	/**
	 * Called from the delete text's click, before the adapter resets its selection and redraws.
	 */
	public interface OnItemDeleteListener {
		public void onItemDelete(int position);
	}
}
