/*
 * Shows a dialog where the user picks one of four poll types and an optional hour-and-minute
 * notice time, then reports both to an OnTimeSelectedListener when OK is tapped. setTime loads a
 * type and a minutes-of-day value into the pollType and timeMinutes fields. syncWheels and
 * updateTypeButtons redraw the wheels, the notice check box and the type buttons from those
 * fields, and onClick rewrites them as well. A negative timeMinutes stands for no notice time and
 * is shown with the check box cleared.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;
import cn.ralvitor.ecalendar.view.BaseDialog;

import java.util.Calendar;

public class PollTypeTimeDialog extends BaseDialog implements View.OnClickListener, HandlerUtils.MessageListener {
  private View contentView;
  private Context context;
  private final HandlerUtils.WeakHandler mHanlderLayer = new HandlerUtils.WeakHandler(this);

  private LinearLayout noticeLayout;
  private CheckBox noticeCheckBox;
  private LinearLayout skipLayout;
  private ETIconButtonTextView closeButton, okButton;
  private WheelView hourWheel, minuteWheel;
  private TextView titleText, type0Text, type1Text, type2Text, type3Text;
  /**
   * Selected type button, 0 to 3; setTime clamps any other value to 0.
   */
  private int pollType = 0;
  /**
   * Minutes since midnight for the notice time, or negative when the notice is off; for example
   * 450 is 07:30.
   */
  private int timeMinutes;
  private OnTimeSelectedListener listener;

  public PollTypeTimeDialog(Context context) {
    super(context, R.style.no_background_dialog);
    this.context = context;
    contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_poll_type_time, null);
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
    titleText = (TextView) contentView.findViewById(R.id.text_title);

    type0Text = (TextView) contentView.findViewById(R.id.text_type_0);
    type0Text.setOnClickListener(this);
    type1Text = (TextView) contentView.findViewById(R.id.text_type_1);
    type1Text.setOnClickListener(this);
    type2Text = (TextView) contentView.findViewById(R.id.text_type_2);
    type2Text.setOnClickListener(this);
    type3Text = (TextView) contentView.findViewById(R.id.text_type_3);
    type3Text.setOnClickListener(this);

    hourWheel = (WheelView) contentView.findViewById(R.id.wv_hour);
    hourWheel.init();
    hourWheel.setCyclic(true);
    // Both adapters start at 0, so a wheel's current item index equals the hour or minute it
    // shows. This lets syncWheels and onClick convert between indices and minutes directly.
    hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
    minuteWheel = (WheelView) contentView.findViewById(R.id.wv_min);
    minuteWheel.setCyclic(true);
    minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
    hourWheel.setLabel(context.getString(R.string.shijian_shi));
    minuteWheel.setLabel(context.getString(R.string.shijian_fen));
    noticeLayout = (LinearLayout) contentView.findViewById(R.id.ll_notice);
    noticeLayout.setOnClickListener(this);
    noticeCheckBox = (CheckBox) contentView.findViewById(R.id.checkBox_notice);

  }

  public void setTitle(String text) {
    titleText.setText(text);
  }

  public void setListener(OnTimeSelectedListener listener) {
    this.listener = listener;
  }

  /**
   * Loads the state to show. Only the type is range-checked: a type such as 5 becomes 0, while
   * minutes are handed to syncWheels as given.
   */
  public void setTime(int type, int minutes) {
    this.pollType = type;
    this.timeMinutes = minutes;
    if (this.pollType < 0 || this.pollType > 3) {
      this.pollType = 0;
    }
    updateTypeButtons();
    syncWheels();
  }

  /**
   * Positions the wheels and the notice check box from timeMinutes. A negative value shows the
   * current clock time with the notice unchecked, so turning the notice on starts from now.
   * Otherwise 930 gives hour 930/60 = 15 and minute 930%60 = 30, with the notice checked.
   */
  private void syncWheels() {
    if (timeMinutes < 0) {
      Calendar c = Calendar.getInstance();
      hourWheel.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
      minuteWheel.setCurrentItem(c.get(Calendar.MINUTE));

      noticeCheckBox.setChecked(false);
    } else {
      hourWheel.setCurrentItem(timeMinutes / 60);
      minuteWheel.setCurrentItem(timeMinutes % 60);
      noticeCheckBox.setChecked(true);
    }
    // Wheel colors follow the check box, so they are refreshed only after it has been set.
    updateWheelColors();
  }

  /**
   * Draws the four type buttons. The one equal to pollType gets an accent border and fills with
   * white text; the rest get a gray2 border, white and f7f7f7 fills and gray5 text, all with a 4
   * dp corner radius. The four blocks differ only in the view and the compared index.
   */
  private void updateTypeButtons() {
    UiUtils.setBorderBackground(type0Text, 1,
        pollType == 0 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.gray2),
        pollType == 0 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.gray2),
        pollType == 0 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.white),
        pollType == 0 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.color_f7f7f7),
        UiUtils.dipToPx(context, 4));
    type0Text.setTextColor(pollType == 0 ? context.getResources().getColor(R.color.white)
        : context.getResources().getColor(R.color.gray5));

    UiUtils.setBorderBackground(type1Text, 1,
        pollType == 1 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.gray2),
        pollType == 1 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.gray2),
        pollType == 1 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.white),
        pollType == 1 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.color_f7f7f7),
        UiUtils.dipToPx(context, 4));
    type1Text.setTextColor(pollType == 1 ? context.getResources().getColor(R.color.white)
        : context.getResources().getColor(R.color.gray5));

    UiUtils.setBorderBackground(type2Text, 1,
        pollType == 2 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.gray2),
        pollType == 2 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.gray2),
        pollType == 2 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.white),
        pollType == 2 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.color_f7f7f7),
        UiUtils.dipToPx(context, 4));
    type2Text.setTextColor(pollType == 2 ? context.getResources().getColor(R.color.white)
        : context.getResources().getColor(R.color.gray5));

    UiUtils.setBorderBackground(type3Text, 1,
        pollType == 3 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.gray2),
        pollType == 3 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.gray2),
        pollType == 3 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.white),
        pollType == 3 ? AppPaths.COLOR_ACCENT : context.getResources().getColor(R.color.color_f7f7f7),
        UiUtils.dipToPx(context, 4));
    type3Text.setTextColor(pollType == 3 ? context.getResources().getColor(R.color.white)
        : context.getResources().getColor(R.color.gray5));
  }

  /**
   * Wheel items use the primary color while the notice is on and gray 999999 while it is off; call
   * this after any change to the check box.
   */
  private void updateWheelColors() {
    if (noticeCheckBox.isChecked()) {
      hourWheel.setItemColor(AppPaths.COLOR_PRIMARY);
      minuteWheel.setItemColor(AppPaths.COLOR_PRIMARY);
    } else {
      hourWheel.setItemColor(context.getResources().getColor(R.color.color_999999));
      minuteWheel.setItemColor(context.getResources().getColor(R.color.color_999999));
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

  @Override
  public void onClick(View v) {
    // Close and the skip area dismiss without notifying the listener, so the caller keeps its
    // previous values.
    if (v == closeButton || v == skipLayout) {
      dismiss();
    } else if (v == okButton) {
      // Without a listener, OK only dismisses and timeMinutes is left unchanged.
      if (listener != null) {
        if (noticeCheckBox.isChecked()) {
          // Wheel indices equal hour and minute, so 08:05 gives 8*60+5 = 485; an unchecked notice
          // reports -1 instead.
          timeMinutes = hourWheel.getCurrentItem() * 60 + minuteWheel.getCurrentItem();
        } else {
          timeMinutes = -1;
        }
        listener.onTimeSelected(pollType, timeMinutes);
      }
      dismiss();
    } else if (v == type0Text) {
      // Choosing a different type loads its preset time and rewrites the wheels. Tapping the
      // already selected type does nothing, so the user's wheel edits are kept.
      if (pollType != 0) {
        pollType = 0;
        updateTypeButtons();
        // Type 0 preset is 7*60+30 = 450, that is 07:30 with the notice on.
        timeMinutes = 7 * 60 + 30;
        syncWheels();
      }
    } else if (v == type1Text) {
      if (pollType != 1) {
        pollType = 1;
        updateTypeButtons();
        // Type 1 preset is 930, that is 15:30.
        timeMinutes = 15 * 60 + 30;
        syncWheels();
      }
    } else if (v == type2Text) {
      if (pollType != 2) {
        pollType = 2;
        updateTypeButtons();
        // Type 2 preset is 1410, that is 23:30.
        timeMinutes = 23 * 60 + 30;
        syncWheels();
      }
    } else if (v == type3Text) {
      if (pollType != 3) {
        pollType = 3;
        updateTypeButtons();
        // Type 3 has no preset time: -1 turns the notice off, and syncWheels shows the current
        // clock time.
        timeMinutes = -1;
        syncWheels();
      }
    } else if (v == noticeLayout) {
      // Tapping the notice row toggles the check box and recolors the wheels; the wheel positions
      // stay as they are.
      noticeCheckBox.setChecked(!noticeCheckBox.isChecked());
      updateWheelColors();
    }
  }

  /**
   * Receives the chosen type, 0 to 3, and minutes since midnight, or -1 when the notice is off.
   */
  public interface OnTimeSelectedListener {
    void onTimeSelected(int pollType, int minutes);
  }

  @Override
  public void handlerMessage(Message msg) {

    switch (msg.what) {
      default:
        break;
    }

  }
}
