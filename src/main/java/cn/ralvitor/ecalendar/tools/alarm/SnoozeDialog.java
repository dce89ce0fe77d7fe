/*
 * Shows a dialog with an on/off snooze row and a cyclic wheel of twelve labels, 05 to 60, and
 * reports the choice to an OnSnoozeSelectedListener when OK is tapped. setSnoozeMinutes sets the
 * check box and the wheel position, and updateSnoozeColor grays the wheel while snooze is off.
 * onClick toggles the row, reports the choice or dismisses. The value passed in and the value
 * reported are both wheel indices, 0 to 11, with -1 for no snooze.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.wheel.ArrayWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;
import cn.ralvitor.ecalendar.view.BaseDialog;

public class SnoozeDialog extends BaseDialog implements View.OnClickListener, HandlerUtils.MessageListener {
  private View contentView;
  private Context context;
  private final HandlerUtils.WeakHandler mHanlderLayer = new HandlerUtils.WeakHandler(this);

  private LinearLayout snoozeLayout;
  private CheckBox snoozeCheckBox;
  private LinearLayout skipLayout;
  private ETIconButtonTextView closeButton, okButton;
  private WheelView snoozeWheel;

  private OnSnoozeSelectedListener listener;
  /**
   * Wheel labels. The position in this array, not the label, is what setSnoozeMinutes takes and
   * the listener receives, so index 2 shows 15.
   */
  private String[] snoozeOptions = new String[] { "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60" };

  public SnoozeDialog(Context context) {
    super(context, R.style.no_background_dialog);
    this.context = context;
    contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_snooze, null);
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

    snoozeWheel = (WheelView) contentView.findViewById(R.id.wv_snooze);
    snoozeWheel.addChangingListener(wheelListener);
    snoozeWheel.setLabel(context.getResources().getString(R.string.shijian_fen));
    // Three rows are visible at once, and cyclic scrolling wraps from 60 back to 05.
    snoozeWheel.setVisibleItems(3);
    snoozeWheel.setCyclic(true);
    snoozeWheel.setAdapter(new ArrayWheelAdapter<String>(snoozeOptions));
    snoozeLayout = (LinearLayout) contentView.findViewById(R.id.ll_snooze);
    snoozeLayout.setOnClickListener(this);
    snoozeCheckBox = (CheckBox) contentView.findViewById(R.id.checkBox_snooze);
  }

  /**
   * 
   * @param snoozeMinutes
   *          -1 无贪睡
   */
  public void setSnoozeMinutes(int snoozeMinutes) {
    // A negative value turns snooze off with the wheel at index 0. A value of 12 or more turns
    // snooze on but also falls back to index 0. A value of 0 to 11 selects that index, so 3 shows
    // 20.
    if (snoozeMinutes < 0) {
      snoozeWheel.setCurrentItem(0);
      snoozeCheckBox.setChecked(false);
    } else if (snoozeMinutes >= snoozeOptions.length) {
      snoozeCheckBox.setChecked(true);
      snoozeWheel.setCurrentItem(0);
    } else {
      snoozeCheckBox.setChecked(true);
      snoozeWheel.setCurrentItem(snoozeMinutes);
    }
    // This runs after the check box is set, so the wheel color matches it.
    updateSnoozeColor();
  }

  private void updateSnoozeColor() {
    if (snoozeCheckBox.isChecked()) {
      snoozeWheel.setItemColor(AppPaths.COLOR_PRIMARY);
    } else {
      snoozeWheel.setItemColor(context.getResources().getColor(R.color.color_999999));
    }
  }

  /**
   * Its body is empty, so moving the wheel changes no state; the position is read only when OK is
   * tapped.
   */
  private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    }
  };

  public void setListener(OnSnoozeSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public void show() {

    super.show();
  }

  @Override
  public void dismiss() {

    super.dismiss();
  }

  @Override
  public void onClick(View v) {
    // Close and skip dismiss without notifying the listener.
    if (v == closeButton || v == skipLayout) {
      dismiss();
    } else if (v == okButton) {
      if (listener != null) {
        // Snooze off reports -1; otherwise the wheel index is reported, for example 11 when 60 is
        // shown.
        if (!snoozeCheckBox.isChecked()) {
          listener.onSnoozeSelected(-1);
        } else {
          listener.onSnoozeSelected(snoozeWheel.getCurrentItem());
        }
      }
      dismiss();
    } else if (v == snoozeLayout) {
      // Tapping the snooze row toggles the check box and recolors the wheel without moving it.
      snoozeCheckBox.setChecked(!snoozeCheckBox.isChecked());
      updateSnoozeColor();
    }
  }

  public interface OnSnoozeSelectedListener {
    void onSnoozeSelected(int snoozeMinute);
  }

  @Override
  public void handlerMessage(Message msg) {

    switch (msg.what) {
      default:
        break;
    }

  }
}
