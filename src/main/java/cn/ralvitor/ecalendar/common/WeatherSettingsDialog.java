/*
 * Shows a screen-wide dialog with a title, a message, four accent-colored cycle views and up to
 * two buttons. Both buttons start hidden. setPositiveButton and setNegativeButton show a button
 * with its label and store its listener. onClick runs the matching listener and then dismisses, so
 * listeners never need to close the dialog.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.view.CycleView;

public class WeatherSettingsDialog extends Dialog implements
		View.OnClickListener {
	private Context context;
	private LinearLayout rootView;
	private CycleView cycleView1;
	private CycleView cycleView2;
	private CycleView cycleView3;
	private CycleView cycleView4;
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton, negativeButton;
	private View.OnClickListener positiveListener = null,
			negativeListener = null;
	/**
	 * No method in this class changes this, so any touch reaching onTouchEvent closes the dialog.
	 */
	private boolean dismissOnTouch = true;
	public WeatherSettingsDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so layout params are set in code before setContentView.
		rootView = (LinearLayout) inflater.inflate(R.layout.weather_settings_dialog, null);
		cycleView1 = (CycleView) rootView.findViewById(R.id.cv_cycle_1);
		cycleView2 = (CycleView) rootView.findViewById(R.id.cv_cycle_2);
		cycleView3 = (CycleView) rootView.findViewById(R.id.cv_cycle_3);
		cycleView4 = (CycleView) rootView.findViewById(R.id.cv_cycle_4);
		cycleView1.setColor(DisplayConstants.COLOR_ACCENT);
		cycleView2.setColor(DisplayConstants.COLOR_ACCENT);
		cycleView3.setColor(DisplayConstants.COLOR_ACCENT);
		cycleView4.setColor(DisplayConstants.COLOR_ACCENT);

		titleView = (TextView) rootView.findViewById(R.id.textView1);
		titleView.setTextColor(DisplayConstants.COLOR_PRIMARY);
		messageView = (TextView) rootView.findViewById(R.id.textView2);

		positiveButton = (Button) rootView.findViewById(R.id.button1);
		positiveButton.setTextColor(DisplayConstants.COLOR_PRIMARY);
		negativeButton = (Button) rootView.findViewById(R.id.button2);
		// Buttons stay hidden until a setter supplies a label and listener.
		positiveButton.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);

		DisplayMetrics metric = this.context.getResources()
				.getDisplayMetrics();
		// Width equals the screen width in pixels; height wraps the content.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(metric.widthPixels,ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(rootView);
	}
	
	/**
	 * Only this int overload goes to the custom title view; setTitle(CharSequence) still reaches
	 * Dialog's own title.
	 */
	@Override
	public void setTitle(int titleId) {
		titleView.setText(context.getResources().getString(titleId));
	}

	
	public void setPositiveButton(String title, View.OnClickListener listener) {
		positiveListener = listener;
		positiveButton.setVisibility(View.VISIBLE);
		// A null label shows as an empty button.
		positiveButton.setText(title==null?"":title);
		positiveButton.setOnClickListener(this);
	}

	public void setNegativeButton(String title, View.OnClickListener listener) {
		negativeListener = listener;
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText(title==null?"":title);
		negativeButton.setOnClickListener(this);
	}

	/**
	 * The dialog is dismissed after any click, even when the button's listener is null.
	 */
	@Override
	public void onClick(View v) {
		if(v==positiveButton){
			if(positiveListener!=null){
				positiveListener.onClick(v);
			}
		}else if(v==negativeButton){
			if(negativeListener!=null){
				negativeListener.onClick(v);
			}
		}
		dismiss();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Dialog receives touches here that no child view consumed, such as taps outside the
		// content.
		if (dismissOnTouch) {
			dismiss();
		}
		return super.onTouchEvent(event);
	}
}
