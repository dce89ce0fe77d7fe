/*
 * Renders one public-notice row from an ExtendedItem: itemTitle holds the numeric notice id,
 * location the title, sourceUrl the body text and extra the image URL. bindData fills the row and
 * builds the statistics position string, which onClick sends along when it opens the detail
 * screen. A long press asks to delete the notice when no account is signed in, or to unsubscribe
 * otherwise. The dialog's result comes back through handler as a success or failure toast. One
 * instance can be rebound, since bindData overwrites bean and statPosition.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ExtendedItem;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.PublicNoticePunchView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.pubnotice.control.NoticeDialogs;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class PublicNoticeItemView implements View.OnClickListener, View.OnLongClickListener {
    private Activity activity;

    private View rootView;
    private ETADLayout adLayout;
    private ExtendedItem bean;
    /**
     * Statistics position built by bindData, for example "-5.1.3"; it is null until the first
     * bind.
     */
    private String statPosition;

    private TextView titleView;
    private TextView contentView;
    private PublicNoticePunchView punchView;
    private TextView timeView;
    private TextView dateDesView;
    private ETNetworkImageView imageView;
    private ImageView finishIcon;
    private TextView punchText;
    private LinearLayout timeLayout;

    public PublicNoticeItemView(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.mine_public_notice_item, null);
        adLayout = rootView.findViewById(R.id.et_ad);
        adLayout.setOnClickListener(this);
        adLayout.setOnLongClickListener(this);
        titleView = rootView.findViewById(R.id.textView_title);
        contentView = rootView.findViewById(R.id.textView_content);
        punchView = rootView.findViewById(R.id.public_punch_view);
        timeView = rootView.findViewById(R.id.text_time);
        dateDesView = rootView.findViewById(R.id.text_date_des);
        imageView = rootView.findViewById(R.id.iv_image);
        imageView.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
        imageView.setImageRoundedPixel(8);
        finishIcon = rootView.findViewById(R.id.image_finish);
        timeLayout = rootView.findViewById(R.id.ll_time);
        punchText = rootView.findViewById(R.id.text_punch);
        // Styled once here; bindData only toggles the label's visibility.
        UiUtils.setBorderBackground(punchText, 1, activity.getResources().getColor(R.color.color_C0C0C0), activity.getResources().getColor(R.color.color_C0C0C0),
                activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), UiUtils.dipToPx(activity, 2));
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Opens the detail screen only when a bean is bound and itemTitle parses as a long. A
        // parse failure or any other exception is swallowed, so a bad id makes the tap do nothing.
        // The id is also sent cast to int, which keeps only its low 32 bits when the id exceeds
        // the int range.
        if (v == adLayout) {
            try {
                if (bean != null) {
                    long noticeId = Long.parseLong(bean.itemTitle);
                    Intent intent = new Intent(activity, PublicNoticeDetailActivity.class);
                    intent.putExtra("id", noticeId);
                    intent.putExtra("md", 24);
                    intent.putExtra("ad_item_id", (int) noticeId);
                    intent.putExtra("pos", statPosition);
                    intent.putExtra("c_m", bean.label);
                    activity.startActivity(intent);
                    PeacockEventLogger.logEvent("click", (int) noticeId,
                            24, 0, statPosition, "", bean.label);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Turns dialog results into toasts: 1000 for success and 1001 for failure, both sent by the
     * long-press callbacks. Built with the no-argument constructor, it runs handleMessage on the
     * looper of the thread that constructs this view, whichever thread calls onResult.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    UiUtils.showToast(activity, activity.getString(R.string.unsubscribe_success));
                    break;
                case 1001:
                    UiUtils.showToast(activity, activity.getString(R.string.unsubscribe_failed_retry));
                    break;
            }
        }
    };

    /**
     * Fills every widget from bean. A null bean hides the whole row and returns without clearing
     * the previously bound bean. position is zero-based and becomes the one-based last part of
     * statPosition.
     */
    public void bindData(final ExtendedItem bean, int position) {
        if (bean != null) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
            return;
        }

        this.bean = bean;
        // The date label shows only for selected items of type 0, 1 or 2. Types 0 and 1 use the
        // gray text colour and type 2 the lighter finished colour. Any other type hides the time
        // row even when the item is selected.
        if (this.bean.isSelected) {
            timeLayout.setVisibility(View.VISIBLE);
            if (this.bean.type == 0) {
                dateDesView.setTextColor(activity.getResources().getColor(R.color.gray5));
                dateDesView.setText(activity.getResources().getString(R.string.today));
            } else if (this.bean.type == 1) {
                dateDesView.setTextColor(activity.getResources().getColor(R.color.gray5));
                dateDesView.setText(activity.getResources().getString(R.string.public_notice_feature));
            } else if (this.bean.type == 2) {
                dateDesView.setTextColor(activity.getResources().getColor(R.color.color_D4D4D4));
                dateDesView.setText(activity.getResources().getString(R.string.public_notice_finish));
            } else {
                timeLayout.setVisibility(View.GONE);
            }
        } else {
            timeLayout.setVisibility(View.GONE);
        }

        // The finished badge follows type 2 alone, whatever isSelected is.
        if (this.bean.type == 2) {
            finishIcon.setVisibility(View.VISIBLE);
        } else {
            finishIcon.setVisibility(View.GONE);
        }
        // -1 is passed in the placeholder position instead of a drawable id.
        imageView.loadImage(this.bean.extra, -1);
        if (this.bean.type == 1) {
            Calendar todayCalendar = Calendar.getInstance();
            StringBuilder builder = new StringBuilder();
            // For type 1, the start year is passed as 0 when it equals the current calendar year,
            // and repeatInterval == 1 goes in as the last flag. A space and the two-digit
            // endYear:endMonth pair follow. Other types show only that pair.
            builder.append(NotebookTextUtil.formatDate(this.bean.startYear == todayCalendar.get(Calendar.YEAR) ? 0 : this.bean.startYear,
                    this.bean.startMonth, this.bean.startDay, this.bean.repeatInterval == 1));
            builder.append(" ");
            builder.append(UiUtils.formatTwoDigits(this.bean.endYear));
            builder.append(":");
            builder.append(UiUtils.formatTwoDigits(this.bean.endMonth));
            timeView.setText(builder.toString());
        } else {
            timeView.setText(UiUtils.formatTwoDigits(this.bean.endYear) + ":" + UiUtils.formatTwoDigits(this.bean.endMonth));
        }

        // Punch progress shows only when repeatFlag is 1 and both lastModified and startMinute are
        // positive. description is parsed as a JSON array and stays null when empty or malformed;
        // setPunchData receives that null. Repeat flag 2 and every other value hide the view.
        if (this.bean.repeatFlag == 1) {
            JSONArray array = null;
            if (!TextUtils.isEmpty(this.bean.description)) {
                try {
                    array = new JSONArray(this.bean.description);
                } catch (JSONException e) {
                    e.printStackTrace();
                    array = null;
                }
            }

            if (this.bean.lastModified > 0 && this.bean.startMinute > 0) {
                punchView.setVisibility(View.VISIBLE);
                punchView.setPunchData(array, this.bean.lastModified, this.bean.startMinute, this.bean.status);
            } else {
                punchView.setVisibility(View.GONE);
            }

        } else if (this.bean.repeatFlag == 2) {
            punchView.setVisibility(View.GONE);
        } else {
            punchView.setVisibility(View.GONE);
        }

        // isHidden true shows the punch label; false hides it.
        if (this.bean.isHidden) {
            punchText.setVisibility(View.VISIBLE);
        } else {
            punchText.setVisibility(View.GONE);
        }

        // An empty location falls back to the generic public-notice title string.
        if (TextUtils.isEmpty(this.bean.location)) {
            this.titleView.setText(activity.getResources().getString(R.string.public_notice));
        } else {
            this.titleView.setText(this.bean.location);
        }

        if (!TextUtils.isEmpty(this.bean.sourceUrl)) {
            contentView.setText(this.bean.sourceUrl);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        // Type 2 uses the "-5.2." prefix and every other type "-5.1."; position 0 with type 2
        // gives "-5.2.1".
        if (bean.type == 2) {
            statPosition = "-5.2." + (position + 1);
        } else {
            statPosition = "-5.1." + (position + 1);
        }
        // Gives the ad layout the notice id (cast to int) and the stats position for its own
        // tracking. A non-numeric itemTitle skips this silently, leaving the layout with values
        // from any earlier bind.
        try {
            long noticeId = Long.parseLong(bean.itemTitle);
            adLayout.setAdParams((int) noticeId, 24, 0);
            adLayout.setAdPosition(bean.label, statPosition, "");
        } catch (Exception ignored) {

        }
    }

    /**
     * Both dialogs go through the shared PublicNoticeManager. Returns true for the row even when
     * parsing fails, so the press is consumed and no click follows. Any other view returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == adLayout) {
            try {
                if (bean != null) {
                    final long noticeId = Long.parseLong(bean.itemTitle);
                    String account = SyncSettings.getInstance(activity).getAccount();
                    if (TextUtils.isEmpty(account)) {
                        NoticeDialogs.showDeleteConfirm(activity, noticeId, bean.location,
                                PublicNoticeManager.getInstance(activity),
                                new PublicNoticeManager.ResultCallback() {
                                    @Override
                                    public void onResult(boolean succeed) {
                                        // Maps the boolean result onto handler's success or
                                        // failure code rather than showing the toast from here.
                                        handler.sendEmptyMessage(succeed ? 1000 : 1001);
                                    }
                                });
                    } else {
                        NoticeDialogs.showUnsubscribeConfirm(activity, noticeId, bean.location,
                                PublicNoticeManager.getInstance(activity),
                                new PublicNoticeManager.ResultCallback() {
                                    @Override
                                    public void onResult(boolean succeed) {
                                        handler.sendEmptyMessage(succeed ? 1000 : 1001);
                                    }
                                });
                    }
                }
            } catch (Exception ignored) {

            }
            return true;
        }
        return false;
    }
}
