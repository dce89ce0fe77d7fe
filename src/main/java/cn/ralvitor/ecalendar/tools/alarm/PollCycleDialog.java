/*
 * Dialog with a looping number wheel for choosing how many days a rotation has. setCycleRange
 * fills the wheel with min to max and preselects an item, so it must be called before the dialog
 * is shown. The OK button passes the wheel's item index, not the number shown, to the listener and
 * then closes. The close button and the skip area close the dialog without calling the listener.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;
import cn.ralvitor.ecalendar.view.BaseDialog;

public class PollCycleDialog extends BaseDialog implements View.OnClickListener, HandlerUtils.MessageListener {

	private LinearLayout skipLayout;
	private Context context;
	private View contentView;
	private ETIconButtonTextView closeButton;
	private ETIconButtonTextView okButton;
	private WheelView cycleWheel;
	private CycleSelectListener selectListener;


	public PollCycleDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_poll_cycle, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		initViews();
		setContentView(contentView);
	}

	private void initViews() {
		setRootLayout((LinearLayout) contentView.findViewById(R.id.ll_root));
		closeButton = (ETIconButtonTextView) contentView.findViewById(R.id.image_close);
		closeButton.setOnClickListener(this);
		okButton = (ETIconButtonTextView) contentView.findViewById(R.id.image_ok);
		okButton.setOnClickListener(this);
		closeButton.setTextColor(AppPaths.COLOR_PRIMARY);
		okButton.setTextColor(AppPaths.COLOR_PRIMARY);
		skipLayout = (LinearLayout) contentView.findViewById(R.id.ll_skip);
		skipLayout.setOnClickListener(this);

		cycleWheel = (WheelView) contentView.findViewById(R.id.cycle);
		cycleWheel.addChangingListener(wheelListener);
		cycleWheel.setLabel(context.getResources().getString(R.string.tian));
		cycleWheel.setVisibleItems(3);
		// Cyclic means scrolling past 30 wraps round to 02.
		cycleWheel.setCyclic(true);
	}
	
	public void setSelectListener(CycleSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public interface CycleSelectListener {
		public void onSelected(int cycle);
	}

	/**
	 * pitch is an index counted from min, not a value. With min 2, max 30 and pitch 2 the wheel
	 * shows "04". A pitch outside 0 to max-min leaves the wheel's current item as it was.
	 */
	public void setCycleRange(int max,int min,int pitch){
		cycleWheel.setAdapter(new NumericWheelAdapter(min, max, "%02d"));
		if(pitch<=max-min&&pitch>=0){
			cycleWheel.setCurrentItem(pitch);
		}
	}
	
	
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);

	private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

		}
	};

	@Override
	public void onClick(View v) {
		if (v == closeButton || v == skipLayout) {
			dismiss();
		} else if (v == okButton) {
			if (selectListener != null) {
				// The caller gets the item index, so it must add min back to get the day count.
				selectListener.onSelected(cycleWheel.getCurrentItem());
			}
			dismiss();
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}
}
