/*
 * Shows one category of future records in a FutureListPanel, with the category name as the title.
 * The category starts from the catid intent extra, defaulting to -2. Tapping the title opens
 * NoteBookGroupActivity and applies the category it returns. Between onCreate and onDestroy the
 * activity listens on EventBus: ReminderItem events reload the list at once while it is resumed or
 * leave pendingRefresh set for onResume, and EventTag events for the shown category update the
 * title or reset the category.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CategoryNames;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookGroupActivity;

public class RecordFutureActivity extends EFragmentActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private TextView titleView;
    private ETIconButtonTextView backButton;
    private FutureListPanel listLoader = null;
    private int catId = -2;
    private String labelName = "";

    protected ApplicationManager appManager2 = null;
    /**
     * Set by a ReminderItem event that needs a reload; while the activity is not resumed, the
     * reload waits for onResume.
     */
    private boolean pendingRefresh = false;
    private boolean isResumed = false;

    @Override
    public void onDestroy() {

        if (listLoader != null) {
            listLoader.destroy();
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appManager2 = ApplicationManager.getInstance();

        // catId and labelName must be set before initViews, which builds the panel with catId and
        // shows labelName in the title.
        catId = getIntent().getIntExtra("catid", -2);
        labelName = CategoryNames.getCategoryName(ApplicationManager.appContext, catId, false);

        setContentView(R.layout.activty_future_record);
        initViews();
        // Registration comes after initViews, so event handlers find titleView and listLoader in
        // place.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {

        super.onResume();
        isResumed = true;
        if (listLoader != null) {
            listLoader.resume();
        }

        // Reloads any refresh left pending while paused; the flag itself is cleared only by a
        // later ReminderItem event.
        if (pendingRefresh && listLoader != null) {
            listLoader.reloadData("");
        }
    }

    @Override
    public void onPause() {
        isResumed = false;
        if (listLoader != null) {
            listLoader.pause();
        }
        super.onPause();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(labelName);
        backButton = (ETIconButtonTextView) findViewById(R.id.button1);
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

        listLoader = new FutureListPanel(this, true, catId);

        LinearLayout listArea = (LinearLayout) findViewById(R.id.ll_listArea);

        LinearLayout.LayoutParams lp_fill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        listArea.addView(listLoader.getView(), lp_fill);

        setTheme(rootLayout);
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.tv_arrow_down), this);
        UiUtils.applyTitleTheme(titleView,this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == titleView) {
            Intent intent = new Intent(this, NoteBookGroupActivity.class);
            intent.putExtra("type", "TASK");
            // Request code 105 is the one onActivityResult checks before reading the chosen
            // category.
            startActivityForResult(intent, 105);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 105) {
                if (data != null) {
                    // A missing catid extra falls back to the default category -2, and the panel
                    // is switched to the new category.
                    catId = data.getIntExtra("catid", -2);
                    labelName = data.getStringExtra("labelName");
                    titleView.setText(labelName);
                    if (listLoader != null) {
                        listLoader.setCategory(catId);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onEvent(ReminderItem item) {
        String name = getClass().getName();
        // An event whose text equals this activity's class name clears any pending refresh and
        // reloads nothing.
        if (item.text.equals(name)) {
            pendingRefresh = false;
        } else {
            // Type 0 asks for a reload only when shouldRefresh holds; every other type asks for
            // one.
            if (item.type == 0) {
                pendingRefresh = shouldRefresh(item);
            } else {
                pendingRefresh = true;
            }
            // While the activity is resumed, the reload happens now and the flag is cleared;
            // otherwise the flag stays set for onResume. For example, type 4 sets the flag, but
            // refreshFromEvent ignores type 4.
            if (isResumed && pendingRefresh) {
                refreshFromEvent(item);
                pendingRefresh = false;
            }
        }
    }

    public void onEvent(EventTag item) {
        // Only events for the category being shown matter; type 2 switches back to the default
        // category -2 before the title is refreshed (EventTag order 2: the group was deleted).
        if (item == null || item.id != catId) {
            return;
        }

        if (item.order == 2) {
            catId = -2;
            if (listLoader != null) {
                listLoader.setCategory(catId);
            }
        }
        // For any other order, catId is kept and only the title is read again from CategoryNames.
        labelName = CategoryNames.getCategoryName(RecordFutureActivity.this, catId, false);
        titleView.setText(labelName);
    }

    /**
     * True when year is 3, when year is 5 with a day other than 5001, or when day is 8001 in any
     * year. For example, year 5 with day 42 gives true, and year 5 with day 5001 gives false.
     */
    public boolean shouldRefresh(ReminderItem item) {
        return item.year == 3 || (item.year == 5 && item.day != 5001) || item.day == 8001;
    }

    public void refreshFromEvent(ReminderItem item) {
        // Type 0 reloads only under the shouldRefresh condition; types 1 to 3 and 7 to 10 always
        // reload, and any other type marks pendingRefresh yet reloads nothing.
        switch (item.type) {
            case 0:
                // Same test as shouldRefresh, written out again; changing one without the other
                // makes pendingRefresh and the actual reload disagree.
                if (item.year == 3 || (item.year == 5 && item.day != 5001) || item.day == 8001) {
                    listLoader.reloadData("");
                }
                break;
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                listLoader.reloadData("");
                break;
            default:
                break;
        }
    }

}
