/*
 * Shows one cyclic wheel of labels from the noticeCycles3 array. The selected item index is kept
 * in the public interval field and passed to OnIntervalChangeListener. The starting index comes
 * from newInstance through the fragment arguments. The listener is called without a null check,
 * both while building the view and on every wheel change, so setOnIntervalChangeListener must be
 * called before the view is created.
 */
package cn.ralvitor.ecalendar.tools.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.tools.wheel.ArrayWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

public class IntervalFragment extends BaseFragment {
	private View rootView;

	private WheelView wheel;

	public int interval;

	private OnIntervalChangeListener listener;

	private String[] labels;

	public IntervalFragment()  {
	}

	public static IntervalFragment newInstance(int interval) {
		IntervalFragment f = new IntervalFragment();

		Bundle args = new Bundle();
		args.putInt("interval", interval);
		f.setArguments(args);

		return f;
	}

	public void setOnIntervalChangeListener(OnIntervalChangeListener l) {
		this.listener = l;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle == null)
			return;
		// Keeps the default of 0 when no arguments were set.
		interval = bundle.getInt("interval");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_date_interval, container,
				false);
		initViews();
		return rootView;
	}

	private void initViews() {
		labels = getActivity().getApplicationContext().getResources()
				.getStringArray(R.array.noticeCycles3);
		// Reports the starting interval straight away, even before the wheel exists.
		listener.onIntervalChanged(interval);

		wheel = (WheelView) rootView.findViewById(R.id.wv_newst_date);
		wheel.setAdapter(new ArrayWheelAdapter<String>(labels));
		wheel.setCyclic(true);
		wheel.setVisibleItems(3);
		// interval is used as an index into labels, so it needs to lie between 0 and labels.length
		// - 1.
		wheel.setCurrentItem(interval);
		bindWheel();
	}

	private void bindWheel() {
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				interval = newValue;
				// Qualified with the outer class because the local variable named listener shadows
				// the field.
				IntervalFragment.this.listener.onIntervalChanged(interval);
			}
		};
		wheel.addChangingListener(listener);
	}

	public interface OnIntervalChangeListener {
		void onIntervalChanged(int interval);
	}
}
