/*
 * Shows a grid of up to 12 tool slots in three rows of four and reacts to taps on them. The
 * constructor inflates the layout and caches each slot's icon, title, red dot and content views in
 * parallel arrays, where slot i sits in row i / 4. bindData makes rows visible by column count,
 * fills the slots from a FindItem list, sets each slot's statistics position, and hides the unused
 * slots. onClick maps the tapped layout back to its slot index, records and saves the use, opens
 * the target, and clears a shown red dot. The last bound list is shared between bindData and
 * onClick.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindCardView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private LinearLayout rowFirst;
    private LinearLayout rowSecond;
    private LinearLayout rowThird;
    /**
     * All five arrays are indexed alike: index i is the slot in row i / 4, column i % 4, matching
     * the et_ad_row_col ids.
     */
    private ETADLayout[] adLayouts = new ETADLayout[12];
    private ETNetworkImageView[] icons = new ETNetworkImageView[12];
    private CustomCircleView[] redPoints = new CustomCircleView[12];
    private TextView[] titles = new TextView[12];
    private LinearLayout[] contents = new LinearLayout[12];
    /**
     * The list last passed to bindData; bindData compares it by identity and onClick reads it to
     * find the tapped item.
     */
    private ArrayList<FindItem> items;
    private CalendarPreferences settingsManager;

    public FindCardView(Activity context) {
        super(context);
        this.activity = context;
        settingsManager = CalendarPreferences.getInstance(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.find_card_item, this);
        rowFirst = (LinearLayout) view.findViewById(R.id.ll_operate_0);
        rowSecond = (LinearLayout) view.findViewById(R.id.ll_operate_1);
        rowThird = (LinearLayout) view.findViewById(R.id.ll_operate_2);
        adLayouts[0] = (ETADLayout) view.findViewById(R.id.et_ad_0_0);
        adLayouts[1] = (ETADLayout) view.findViewById(R.id.et_ad_0_1);
        adLayouts[2] = (ETADLayout) view.findViewById(R.id.et_ad_0_2);
        adLayouts[3] = (ETADLayout) view.findViewById(R.id.et_ad_0_3);
        adLayouts[4] = (ETADLayout) view.findViewById(R.id.et_ad_1_0);
        adLayouts[5] = (ETADLayout) view.findViewById(R.id.et_ad_1_1);
        adLayouts[6] = (ETADLayout) view.findViewById(R.id.et_ad_1_2);
        adLayouts[7] = (ETADLayout) view.findViewById(R.id.et_ad_1_3);
        adLayouts[8] = (ETADLayout) view.findViewById(R.id.et_ad_2_0);
        adLayouts[9] = (ETADLayout) view.findViewById(R.id.et_ad_2_1);
        adLayouts[10] = (ETADLayout) view.findViewById(R.id.et_ad_2_2);
        adLayouts[11] = (ETADLayout) view.findViewById(R.id.et_ad_2_3);
        // Each slot layout must contain the icon, title, red dot and content children, or the
        // later calls on these arrays fail.
        for (int i = 0; i < adLayouts.length; i++) {
            icons[i] = (ETNetworkImageView) adLayouts[i].findViewById(R.id.iv_icon);
            titles[i] = (TextView) adLayouts[i].findViewById(R.id.tv_title);
            redPoints[i] = (CustomCircleView) adLayouts[i].findViewById(R.id.ccv_red_point);
            contents[i] = (LinearLayout) adLayouts[i].findViewById(R.id.ll_content);
            adLayouts[i].setOnClickListener(this);
        }
    }

    /**
     * Recolors every red dot for the current city key without rebinding data; the festival keys
     * get the light color and all others the alert color, the same rule bindData applies.
     */
    public void updateTheme() {
        if (redPoints != null && redPoints.length > 0) {
            String keyName = CalendarSettings.getInstance(activity).getCityKey().toLowerCase();
            for (int i = 0; i < redPoints.length; i++) {
                if (redPoints[i] != null) {
                    if (keyName.equals("bg_spring_festival_2017") || keyName.equals("bg_spring_festival_2017_single")) {
                        redPoints[i].setRoundColor(activity.getResources().getColor(R.color.color_7FAEF8));
                    } else {
                        redPoints[i].setRoundColor(AppPaths.COLOR_ALERT);
                    }
                }
            }
        }
    }

    /**
     * rows is used only in the statistics position string; columns picks how many rows show; page
     * offsets the slot numbers in that string.
     */
    public void bindData(ArrayList<FindItem> items, int rows, int columns, String type, int page) {
        if (items == null) {
            return;
        }
        if (items.size() <= 0) {
            return;
        }
        // Handing in the same list instance again is a no-op, so changes made inside that list are
        // not redrawn by this call.
        if (this.items == items) {
            return;
        }
        this.items = items;
        // Row count follows columns: up to 4 shows one row, 5 to 8 two, more shows all three; for
        // example columns 6 shows rows one and two.
        if (columns <= 4) {
            rowFirst.setVisibility(View.VISIBLE);
            rowSecond.setVisibility(View.GONE);
            rowThird.setVisibility(View.GONE);
        } else if (columns <= 8) {
            rowFirst.setVisibility(View.VISIBLE);
            rowSecond.setVisibility(View.VISIBLE);
            rowThird.setVisibility(View.GONE);
        } else {
            rowFirst.setVisibility(View.VISIBLE);
            rowSecond.setVisibility(View.VISIBLE);
            rowThird.setVisibility(View.VISIBLE);
        }
        String key = CalendarSettings.getInstance(activity).getCityKey().toLowerCase();
        int count = items.size();
        // Items past the twelfth are ignored, since there are only 12 slots.
        for (int i = 0; i < count && i < 12; i++) {
            adLayouts[i].setVisibility(VISIBLE);
            FindItem item = items.get(i);
            // update margins of the first and last rows
            if (i == 0) {
                LinearLayout.LayoutParams lp = (LayoutParams) rowFirst.getLayoutParams();
                lp.topMargin = UiUtils.dipToPx(activity, 9f);
            }
            // The row holding the last item is (count - 1) / 4; for count 6, index 5 / 4 = 1 picks
            // the second row, which gets the bottom margin. With more than 12 items the loop stops
            // before count - 1, so no bottom margin is set.
            if (i == count - 1) {
                LinearLayout.LayoutParams lp = null;
                if ((count - 1) / 4 == 0) {
                    lp = (LayoutParams) rowFirst.getLayoutParams();
                } else if ((count - 1) / 4 == 1) {
                    lp = (LayoutParams) rowSecond.getLayoutParams();
                } else if ((count - 1) / 4 == 2) {
                    lp = (LayoutParams) rowThird.getLayoutParams();
                }
                if (lp != null) {
                    lp.bottomMargin = UiUtils.dipToPx(activity, 9f);
                }
            }
            contents[i].setVisibility(View.VISIBLE);
            icons[i].loadImage(item.bean.iconUrl, item.iconRes);
            if (!TextUtils.isEmpty(item.bean.title)) {
                titles[i].setVisibility(View.VISIBLE);
                titles[i].setText(item.bean.title);
            } else {
                titles[i].setVisibility(View.INVISIBLE);
            }
            // Same color rule as updateTheme, applied here so a fresh bind matches the current
            // theme.
            if (key.equals("bg_spring_festival_2017") || key.equals("bg_spring_festival_2017_single")) {
                redPoints[i].setRoundColor(activity.getResources().getColor(R.color.color_7FAEF8));
            } else {
                redPoints[i].setRoundColor(AppPaths.COLOR_ALERT);
            }
            // The red dot shows only when the item's reminder was found due when the item was
            // built.
            if (item.highlighted) {
                redPoints[i].setVisibility(View.VISIBLE);
            } else {
                redPoints[i].setVisibility(View.GONE);
            }

            // An id of -1 leaves the slot without ad and statistics parameters.
            if (item.bean.id != -1) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("key", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                adLayouts[i].setAdParams(item.bean.id, 2, item.bean.isAnchor);
                // The last part is the 1-based slot number across pages: page 1, columns 8, i 0
                // gives page * columns + i + 1 = 9, so with rows 2 the string is "-1.2.9".
                adLayouts[i].setAdPosition("",
                        "-1." + rows + "." + (page * columns + i + 1), obj.toString());
                adLayouts[i].setTongjiInfo("", 1, 0);

            }
        }
        // Unused slots stay INVISIBLE so the row keeps its spacing; with 12 or more items this
        // loop does not run.
        for (int i = count; i < 12; i++) {
            adLayouts[i].setVisibility(INVISIBLE);
            contents[i].setVisibility(View.GONE);
        }
    }

    public View getCardView() {
        return this;
    }

    @Override
    public void onClick(View view) {
        // Finds which slot was tapped by comparing the view against each cached layout.
        for (int i = 0; i < adLayouts.length; i++) {
            if (view == adLayouts[i]) {
                // A tap on a slot beyond the bound list does nothing.
                if (items != null && i < items.size()) {
                    FindItem item = items.get(i);
                    StatisticsHelper.trackLife(activity, item.bean.key, "" + i);
                    // The use is saved on a background thread before the target opens.
                    FindUtils.saveItemAsync(item.bean);
                    adLayouts[i].openAd(item.bean);
                    if (item.highlighted) {
                        redPoints[i].setVisibility(View.GONE);
                        // Clears the flag on the list item too, so a later onClick on the same
                        // list leaves the dot hidden and skips this branch.
                        items.get(i).highlighted = false;
                        // Storing the record's own remind time marks it as dismissed, which
                        // isReminderDue checks against.
                        settingsManager.setToolsRed(item.bean.id, item.bean.redRemindTime);
                        // The cast requires this card to live in MainActivity; any other activity
                        // throws ClassCastException here.
                        MainActivity ecalendarTableTabActivity = (MainActivity) activity;
                        ecalendarTableTabActivity.updateRedPoint();
                    }
                }
                break;
            }
        }
    }
}
