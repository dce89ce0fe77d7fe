/*
 * Hosts the gesture-unlock layout as an embeddable view instead of a full screen, checking each
 * finished pattern against the application's locked manager. The pattern listener drives the
 * outcome. A match switches the lock view to Correct, notifies the optional PwdRightCallback and
 * shows an unlocked toast. A miss switches to Wrong, shows a shaking tip or a too-short toast, and
 * clears the pattern 800 ms later through hideRunnable. The forget link opens a relogin dialog
 * that starts ReLoginActivity on the host activity, so the relogin result is delivered to that
 * activity rather than to this view.
 */
package cn.ralvitor.ecalendar.tools.locked;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.ReLoginActivity;

import java.util.List;

public class PasswordView extends LinearLayout implements View.OnClickListener {
    private LockPatternView lockPatternView;
    public TextView tipText;

    private LinearLayout rootLayout;
    private View contentView;
    private Activity activity;
    private TextView forgetView;
    private Animation shakeAnimation;
    private PwdRightCallback rightCallback;


    /**
     * The context must be an Activity that is also an EFragmentActivity, because the constructor
     * casts it to apply the theme to the root layout.
     */
    public PasswordView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        // The layout is inflated with no parent, so it gets no layout params from inflation; the
        // addView call at the end supplies MATCH_PARENT in both directions.
        contentView = activity.getLayoutInflater().inflate(R.layout.gesturepassword_unlock, null);
        // Hides the linearLayout1 section of the shared unlock layout, which the standalone unlock
        // activity leaves visible.
        contentView.findViewById(R.id.linearLayout1).setVisibility(GONE);
        lockPatternView = (LockPatternView) contentView.findViewById(R.id.gesturepwd_unlock_lockview);
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(true);
        tipText = (TextView) contentView.findViewById(R.id.gesturepwd_unlock_text);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.gesturepwd_root);
        ((EFragmentActivity) activity).setThemeOnly(rootLayout);
        forgetView = (TextView) contentView.findViewById(R.id.gesturepwd_forget);
        forgetView.setOnClickListener(this);
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake_x);


        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


    }

    // Clears the drawn pattern after a wrong attempt
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    protected LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels a pending clear left over from a wrong attempt, so a new stroke started
            // within the 800 ms window is not wiped while it is being drawn.
            lockPatternView.removeCallbacks(hideRunnable);
            c();
        }

        private void c() {
        }

        @Override
        public void onPatternCleared() {
            lockPatternView.removeCallbacks(hideRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern != null) {
                if (ApplicationManager.getInstance().getLockedManager().checkPattern(pattern)) {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    // The callback is optional and is set through setPwdRightCallBack; if none was
                    // set, a correct pattern only shows the toast. Nothing clears the pattern
                    // here, so it stays drawn in Correct mode.
                    if (rightCallback != null) {
                        rightCallback.onRight();
                    }
                    UiUtils.showToast(ApplicationManager.appContext, ApplicationManager.appContext.getResources().getString(R.string.gesture_password_unlocked));


                } else {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // The length decides the feedback: a wrong pattern of 4 or more cells shows
                    // the yellow shaking tip, while one of 3 cells gets only the too-short toast.
                    // Either way the clear below is scheduled.
                    if (pattern.size() >= 4) {
                        tipText.setVisibility(VISIBLE);
                        tipText.setText(getResources().getString(R.string.gesture_password_password_password_worng));
                        tipText.setTextColor(getResources().getColor(R.color.text_l_yellow));
                        tipText.startAnimation(shakeAnimation);


                    } else {
                        UiUtils.showToast(ApplicationManager.appContext, ApplicationManager.appContext.getResources().getString(R.string.lockpattern_recording_incorrect_too_short));

                    }
                    lockPatternView.postDelayed(hideRunnable, 800);
                }
            }
        }
    };
    private CountDownTimer countDownTimer = null;

    public void setPwdRightCallBack(PwdRightCallback callback) {
        rightCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (v == forgetView) {
            NoticeDialog dialog = new NoticeDialog(activity);
            dialog.setTitle(R.string.notice2);
            dialog.setMessageText(activity.getString(R.string.dialog_login_locked_forget));
            dialog.setPositiveButton(activity.getString(R.string.relogin), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ReLoginActivity.class);
                    // Request code 10000 is started on the host activity, so the relogin result
                    // goes to that activity's onActivityResult and not to this view.
                    activity.startActivityForResult(intent, 10000);
                }
            });
            dialog.setNegativeButton(activity.getString(R.string.btn_cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.show();
        }
    }

    /**
     * Lets the host react when a drawn pattern matches the stored one.
     */
    public static interface PwdRightCallback {
        void onRight();
    }
}
