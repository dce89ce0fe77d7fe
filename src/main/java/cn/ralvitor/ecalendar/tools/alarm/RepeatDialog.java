/*
 * Shows a list of repeat modes with a footer row of seven day toggles, and converts between the
 * mode and the repeat, week-bitmap and skip-holiday values an alarm uses. The footer is visible
 * only for the custom mode. setRepeatState maps incoming values to a list position in repeatType,
 * refreshRepeatView redraws the list and footer from repeatType and weekChecked, and notifyResult
 * maps them back when OK is tapped. The list adapter reads repeatLabels and repeatType on each
 * redraw, so both must be set before the list is drawn.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.view.BaseDialog;

/**
 * Dialog for picking a repeat mode. Its list positions are 0 single, 1 every day, 2 Monday to
 * Friday, 3 statutory work days and 4 custom, and it returns repeat, a week bitmap and a skip-holiday flag.
 */
public class RepeatDialog extends BaseDialog implements View.OnClickListener, HandlerUtils.MessageListener {
  private View contentView;
  private Context context;
  private final HandlerUtils.WeakHandler mHanlderLayer = new HandlerUtils.WeakHandler(this);

  private LinearLayout skipLayout;
  private ETIconButtonTextView closeButton, okButton;
  private ListView listView;
  private RepeatAdapter adapter;
  private String repeatLabels[];
  /**
   * Selected list position, 0 to 4. Starting at 2 preselects Monday to Friday until setRepeatState
   * is called.
   */
  private int repeatType = 2;
  private TextView[] weekTexts = new TextView[7];
  /**
   * One flag per day button, index 0 first. The flags are kept across mode changes, so returning
   * to custom shows the last bits set.
   */
  private boolean[] weekChecked = new boolean[] { false, false, false, false, false, false, false };
  private View footerView;
  private OnRepeatSelectedListener listener;

  public RepeatDialog(Context context) {
    super(context, R.style.no_background_dialog);
    this.context = context;
    contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_repeat, null);
    contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    initViews();
    setContentView(contentView);
    // Runs after initViews because refreshRepeatView needs listView and footerView, and the labels
    // must be loaded before the adapter's getCount reads them.
    loadRepeatOptions();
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
    listView = (ListView) contentView.findViewById(R.id.listView);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row is part of the list and follows the labels, so positions beyond 4 are
        // ignored rather than taken as a repeat type.
        if (position < 0 || position > 4)
          return;

        repeatType = position;
        refreshRepeatView();
      }
    });

    footerView = LayoutInflater.from(context).inflate(R.layout.dialog_select_repeat_foot, null);
    weekTexts[0] = (TextView) footerView.findViewById(R.id.text_week_0);
    weekTexts[1] = (TextView) footerView.findViewById(R.id.text_week_1);
    weekTexts[2] = (TextView) footerView.findViewById(R.id.text_week_2);
    weekTexts[3] = (TextView) footerView.findViewById(R.id.text_week_3);
    weekTexts[4] = (TextView) footerView.findViewById(R.id.text_week_4);
    weekTexts[5] = (TextView) footerView.findViewById(R.id.text_week_5);
    weekTexts[6] = (TextView) footerView.findViewById(R.id.text_week_6);
    for (int i = 0; i < weekTexts.length; i++) {
      weekTexts[i].setOnClickListener(this);
    }

    // The footer is attached before any adapter is set, as older ListView versions require, and it
    // stays hidden until custom is chosen.
    listView.addFooterView(footerView);
    footerView.setVisibility(View.GONE);
  }

  private void loadRepeatOptions() {
    repeatLabels = context.getResources().getStringArray(R.array.alarm_select_new);
    refreshRepeatView();
  }

  private void refreshRepeatView() {
    // The adapter is created on the first call and only notified on later calls; either way
    // getView reads the current repeatType.
    if (adapter == null) {
      adapter = new RepeatAdapter();
      listView.setAdapter(adapter);
    } else {
      adapter.notifyDataSetChanged();
    }
    // Only the custom mode shows the day row, and its buttons are redrawn from weekChecked each
    // time the row appears.
    if (repeatType == 4) {
      footerView.setVisibility(View.VISIBLE);
      updateWeekButtons();
    } else {
      footerView.setVisibility(View.GONE);
    }
  }

  /**
   * Checked days get an accent border and fills with white text; unchecked days get a gray2
   * border, white and f7f7f7 fills and gray5 text.
   */
  private void updateWeekButtons() {
    for (int i = 0; i < weekTexts.length; i++) {
      if (weekChecked[i]) {
        UiUtils.setBorderBackground(weekTexts[i], 1, AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT,
            AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT, UiUtils.dipToPx(context, 4));
        weekTexts[i].setTextColor(context.getResources().getColor(R.color.white));
      } else {
        UiUtils.setBorderBackground(weekTexts[i], 1, context.getResources().getColor(R.color.gray2),
            context.getResources().getColor(R.color.gray2), context.getResources().getColor(R.color.white),
            context.getResources().getColor(R.color.color_f7f7f7), UiUtils.dipToPx(context, 4));
        weekTexts[i].setTextColor(context.getResources().getColor(R.color.gray5));
      }
    }
  }

  /**
   * 
   * @param repeat
   *          0 单次
   * @param weekFlag
   *          周一到周日 位图选择
   * @param nongliRepeat
   *          1 法定工作日（跳过节假日）
   */
  public void setRepeatState(int repeat, int weekFlag, int nongliRepeat) {
    // The skip-holiday flag wins over the other arguments. A repeat of 0 or an empty bitmap means single.
    // 127 (all seven bits) means every day and 124 means Monday to Friday; any other bitmap opens
    // custom with its bits shown.
    if (nongliRepeat == 1) {
      repeatType = 3;
    } else if (repeat == 0) {
      repeatType = 0;
    } else if (weekFlag == 127) {
      repeatType = 1;
    } else if (weekFlag == 0) {
      repeatType = 0;
    } else if (weekFlag == 124) {
      repeatType = 2;
    } else {
      // Only this branch rewrites weekChecked from the bitmap; the other branches keep the
      // previous day flags. For example, 42 is neither 0, 124 nor 127, so it opens custom with its
      // set bits marking the day buttons.
      repeatType = 4;
      String binaryStr = UiUtils.intToBinary(weekFlag);
      weekChecked = UiUtils.binaryStringToBooleans(binaryStr);
    }
    refreshRepeatView();
  }

  public void setListener(OnRepeatSelectedListener listener) {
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
    // Close and skip dismiss without calling the listener.
    if (v == closeButton || v == skipLayout) {
      dismiss();
    } else if (v == okButton) {
      notifyResult();
      dismiss();
    } else {
      // Any other clicked view is matched against the seven day buttons, and only the matching one
      // is toggled before the row is redrawn. List rows go through the item listener, not through
      // this method.
      for (int i = 0; i < weekTexts.length; i++) {
        if (v == weekTexts[i]) {
          weekChecked[i] = !weekChecked[i];
          updateWeekButtons();
          return;
        }
      }
    }
  }

  private void notifyResult() {
    if (listener != null) {
      // The defaults 0, 0, 0 stand for a single alarm, and they are what a repeatType outside 0 to
      // 4 would report.
      int repeat = 0;
      int flag = 0;
      int isNongli = 0;
      if (repeatType == 0) {// 单次
        repeat = 0;
        flag = 0;
      } else if (repeatType == 1) {// 每天
        repeat = 3;
        flag = 127;
      } else if (repeatType == 2) {// 周一到周五
        repeat = 3;
        flag = 124;
      } else if (repeatType == 3) {// 法定工作日
        // Work days are reported with the every-day bitmap 127 and isNongli (the alarm's
        // skip_holiday) set to 1.
        repeat = 3;
        flag = 127;
        isNongli = 1;
      } else if (repeatType == 4) {// 自定义
        // The string lists weekChecked from index 0 to 6, so Monday to Friday checked gives
        // 1111100, which binaryToInt turns into the flag.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weekChecked.length; i++) {
          if (weekChecked[i]) {
            sb.append("1");
          } else {
            sb.append("0");
          }
        }
        flag = UiUtils.binaryToInt(sb.toString());
        // A custom selection with no day checked is reported as single, with repeat 0 and flag 0.
        if (flag == 0) {
          repeat = 0;
        } else {
          repeat = 3;
        }
      }
      listener.onRepeatSelected(repeat, flag, isNongli);
    }
  }

  public interface OnRepeatSelectedListener {
    void onRepeatSelected(int repeat, int flag, int isNongli);
  }

  /**
   * Draws one row per label. The row whose position equals repeatType shows gray5 text, a checked
   * circle and the flag image; the others show 999999 text and neither.
   */
  class RepeatAdapter extends BaseAdapter {
    /**
     * Shared across getView calls; it only holds the holder of the row currently being bound.
     */
    RepeatViewHolder holder;

    @Override
    public int getCount() {
      return repeatLabels.length;
    }

    @Override
    public Object getItem(int position) {
      return repeatLabels[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // New rows are inflated once and keep their holder in the tag, and recycled rows reuse that
      // holder.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.adapter_selelct_repeat, null);
        holder = new RepeatViewHolder();
        holder.descText = (TextView) convertView.findViewById(R.id.text_desc);
        holder.selectView = (RepeatStatusCircleView) convertView.findViewById(R.id.image_select);
        holder.flagImage = (ImageView) convertView.findViewById(R.id.image_flag);
        convertView.setTag(holder);
      } else {
        holder = (RepeatViewHolder) convertView.getTag();
      }
      holder.descText.setText(repeatLabels[position]);
      if (repeatType == position) {
        holder.descText.setTextColor(context.getResources().getColor(R.color.gray5));
        holder.selectView.setIsChecked(true);
        holder.flagImage.setVisibility(View.VISIBLE);
      } else {
        holder.descText.setTextColor(context.getResources().getColor(R.color.color_999999));
        holder.selectView.setIsChecked(false);
        holder.flagImage.setVisibility(View.GONE);
      }
      return convertView;
    }

    class RepeatViewHolder {
      TextView descText;
      RepeatStatusCircleView selectView;
      ImageView flagImage;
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
