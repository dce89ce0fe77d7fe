/*
 * Shows HeadSwitchAdapter's logo grid in a dialog. Tapping a cell reports its grid position to the
 * listener and then closes the dialog. selectPosition marks which cell shows the selection flag.
 * Touches that reach the dialog itself close it while autoDismiss is set. The content is the
 * screen width minus 100 dp wide.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class AstroSwitchDialog extends Dialog{

	private Activity activity;

	/** auto dismiss dialog when click outside */
	private boolean autoDismiss = true;

	private HeadSwitchAdapter adapter;

	private OnHeadSelectedListener listener;

	public AstroSwitchDialog(Activity act, OnHeadSelectedListener listener) {
		super(act, R.style.no_background_dialog);
		this.activity = act;
		 this.listener = listener;
		 adapter = new HeadSwitchAdapter(activity);
		//create the grid view
		LinearLayout layout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.astro_switch_dialog, null);
		GridView mGridView = (GridView) layout.findViewById(R.id.gridview);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener runs before dismiss, with a position from 0 to 11 in the adapter's
				// headLogos order.
				AstroSwitchDialog.this.listener.onHeadSelected(position);
				dismiss();
			}
		});
		//get screen size
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		setContentView(layout, new ViewGroup.LayoutParams(screenWidth - UiUtils.dipToPx(act, 100f), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void selectPosition(int position){
		// No refresh is requested here, so calling this before show makes the grid draw the flag
		// when it first builds its cells.
		adapter.setSelectedIndex(position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent receives touches the content did not consume, such as those outside
		// the window. autoDismiss is never reassigned, so these touches always dismiss.
		if (autoDismiss) this.dismiss();
		return super.onTouchEvent(event);
	}

	public interface OnHeadSelectedListener{
		public void onHeadSelected(int position);
	}
}
