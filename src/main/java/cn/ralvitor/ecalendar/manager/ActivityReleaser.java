/*
 * Static helpers for activity-level chores, sharing the CalendarPreferences flags as state.
 * release clears input method manager references to a destroyed activity's views. showLoginNotice
 * shows a reminder dialog only when no sync account is set and the add-data notice is still
 * enabled. postAddDataEvent and showRatingDialog both act only when the need-grade flag is set and
 * the grade count is at least 5. showRatingDialog clears that flag before it shows its dialog, so
 * later calls of either method return early until the flag is set again.
 */
package cn.ralvitor.ecalendar.manager;

import de.greenrobot.event.EventBus;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ThreeButtonDialog;
import cn.ralvitor.ecalendar.event.AddDataEvent;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;

public class ActivityReleaser {
    /**
     * Called when an activity is destroyed: the input method service keeps a reference to the
     * last focused view of a window, which would hold the whole activity; those references are
     * dropped when they belong to this activity.
     */
    public static void release(android.app.Activity activity) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // Each name is tried on its own: a missing field or an access failure throws, the throw is
        // swallowed, and the loop goes on to the next name.
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                java.lang.reflect.Field f = android.view.inputmethod.InputMethodManager.class.getDeclaredField(name);
                f.setAccessible(true);
                Object v = f.get(imm);
                // A field is cleared only when its view's context is this very activity, so a view
                // that belongs to another window is left in place.
                if (v instanceof View && ((View) v).getContext() == activity) f.set(imm, null);
            } catch (Throwable ignored) {
            }
        }
    }

    public static void showLoginNotice(final Context context) {
        final SyncSettings syncSettings = SyncSettings.getInstance(context);

        if (!TextUtils.isEmpty(syncSettings.getAccount())) {
            return;
        }

        final CalendarPreferences prefs = CalendarPreferences.getInstance(context);

        if (!prefs.isShowAddDataDialog()) {
            return;
        }

        // The dialog is built on the application context and given a system alert window type, so
        // it is not attached to the calling activity's window.
        final Dialog dialog = new Dialog(context.getApplicationContext(), R.style.no_background_dialog);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        // The throwaway LinearLayout parent only supplies layout params to the inflated root
        // without attaching it; those params are passed on to setContentView below.
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.notice_data_dialog,
                new LinearLayout(context), false);

        TextView textView1 = (TextView) dialogView.findViewById(R.id.textView1);
        TextView textView2 = (TextView) dialogView.findViewById(R.id.textView2);
        Button button1 = (Button) dialogView.findViewById(R.id.button1);
        Button button2 = (Button) dialogView.findViewById(R.id.button2);

        textView1.setText(context.getResources().getString(R.string.notice));
        textView2.setText(context.getResources().getString(R.string.notice_addData));
        button1.setText(context.getResources().getString(R.string.notice_loginNow));
        button2.setText(context.getResources().getString(R.string.notice_later));
        final CheckBox ckb = (CheckBox) dialogView.findViewById(R.id.ckb_notice_dialog_set);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is checked again at click time, so the login screen opens only if it
                // is still empty. NEW_TASK is needed because the context may not be an activity.
                if (TextUtils.isEmpty(syncSettings.getAccount())) {
                    Intent intent = new Intent(context, RegistAndLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                // When the checkbox is ticked, either button turns the notice off, and later calls
                // return at the isShowAddDataDialog check.
                if (ckb.isChecked()) {
                    prefs.setShowAddDataDialog(false);
                }

                dialog.cancel();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ckb.isChecked()) {
                    prefs.setShowAddDataDialog(false);
                }

                dialog.cancel();
            }
        });

        dialog.setContentView(dialogView, dialogView.getLayoutParams());

        dialog.show();
    }

    /**
     * The gate is the same as in showRatingDialog: e.g. a grade count of 4 returns, and 5 or more
     * posts the event while the flag is still set.
     */
    public static void postAddDataEvent(EFragmentActivity activity) {
        if (!CalendarPreferences.getInstance(activity).isNeedGrade()
                || CalendarPreferences.getInstance(activity).getGradeNum() < 5) {
            return;
        }

        EventBus.getDefault().post(new AddDataEvent());
    }

    public static void showRatingDialog(final EFragmentActivity activity) {
        if (!CalendarPreferences.getInstance(activity).isNeedGrade()
                || CalendarPreferences.getInstance(activity).getGradeNum() < 5) {
            return;
        }

        // The flag is cleared before the dialog is shown, so it is already off even if the user
        // closes the dialog without choosing a button.
        CalendarPreferences.getInstance(activity).setNeedGrade(false);

        ThreeButtonDialog dialog = new ThreeButtonDialog(activity);

        dialog.setFirstButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When no app handles the market URI, startActivity throws, and the catch
                    // shows a toast instead.
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    UiUtils.showToast(ApplicationManager.appContext, activity.getString(R.string.sorry_has_no_market));
                    e.printStackTrace();
                }
            }
        });

        dialog.setSecondButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LifePublishActivity.class);
                intent.putExtra("flag", 1);
                activity.startActivity(intent);
            }
        });

        // The close button's listener does nothing.
        dialog.setCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        dialog.show();
    }
}
