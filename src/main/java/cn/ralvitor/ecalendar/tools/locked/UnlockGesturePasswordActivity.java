/*
 * Asks for the stored gesture pattern, either to unlock or, when the isReset extra is true, to
 * confirm the user before a new pattern is created. A correct pattern in unlock mode clears
 * ApplicationManager's needsRefresh flag and returns RESULT_OK. In reset mode it opens
 * CreateGesturePasswordActivity instead and finishes. Wrong patterns get a shaking tip or a
 * too-short toast, then are cleared after 800 ms. The forget link offers a relogin through
 * ReLoginActivity (request 10000). onActivityResult accepts that relogin only when the returned
 * uid matches the current sync account, and then either finishes with RESULT_OK or opens pattern
 * creation (request 10001).
 */
package cn.ralvitor.ecalendar.tools.locked;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.ReLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import java.util.List;

/**
 * 
 * 解锁手势密码界面
 * 
 *
 */
public class UnlockGesturePasswordActivity extends EFragmentActivity implements View.OnClickListener
{
	private LockPatternView lockPatternView;
	private TextView tipText;
	private LinearLayout rootLayout;
	private ETIconButtonTextView backView;
	private Animation shakeAnimation;

	private CountDownTimer countDownTimer = null;

	private TextView forgetView;

	private boolean isReset = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);
		// The flag is read from the intent extra with a default of false. It chooses both the
		// prompt text below and what a correct pattern or a successful relogin leads to.
		isReset = getIntent().getBooleanExtra("isReset", false);
		lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		lockPatternView.setOnPatternListener(patternListener);
		lockPatternView.setTactileFeedbackEnabled(true);
		tipText = (TextView) findViewById(R.id.gesturepwd_unlock_text);

		forgetView = (TextView) findViewById(R.id.gesturepwd_forget);
		forgetView.setOnClickListener(this);

		rootLayout = (LinearLayout) findViewById(R.id.gesturepwd_root);
		setTheme(rootLayout);
		backView = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		if (isReset) {
			tipText.setText(getString(R.string.gesture_password_password_reset));
		} else {
			tipText.setText(getString(R.string.gesture_password_password_set));
		}
		UiUtils.applyTitleTheme(backView, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);

	}

	// Clears the drawn pattern after a wrong attempt
	private Runnable hideRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			lockPatternView.clearPattern();
		}
	};

	protected LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener()
	{

		@Override
		public void onPatternStart()
		{
			// Drops any pending clear from a previous wrong attempt, so the new stroke is not
			// erased partway through.
			lockPatternView.removeCallbacks(hideRunnable);
			c();
		}

		private void c()
		{
		}

		@Override
		public void onPatternCleared()
		{
			lockPatternView.removeCallbacks(hideRunnable);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
		{

		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern)
		{
			if (pattern != null) {
				if (ApplicationManager.getInstance().getLockedManager().checkPattern(pattern)) {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
					// In unlock mode, the caller receives RESULT_OK. In reset mode, creation
					// starts without a request code and this screen finishes at once, so no result
					// is set for its caller.
					if (!isReset) {
						ApplicationManager.getInstance().needsRefresh = false;
						setResult(RESULT_OK);
						finish();
					} else {
						Intent intent1 = new Intent(UnlockGesturePasswordActivity.this,
								CreateGesturePasswordActivity.class);
						startActivity(intent1);
						finish();
					}
				} else {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// For example, a wrong 5-cell pattern shows the yellow shaking tip, while a
					// wrong 3-cell pattern only shows the too-short toast. Both paths reach the
					// delayed clear.
					if (pattern.size() >= 4) {
						tipText.setText(getResources().getString(R.string.gesture_password_password_password_worng));
						tipText.setTextColor(getResources().getColor(R.color.text_l_yellow));
						tipText.startAnimation(shakeAnimation);
					} else {
						UiUtils.showToast(UnlockGesturePasswordActivity.this, getResources().getString(
								R.string.lockpattern_recording_incorrect_too_short));
					}
					lockPatternView.postDelayed(hideRunnable, 800);
				}
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

	}

	@Override
	public boolean isUseGestureView()
	{
		// Answers false to the base activity's isUseGestureView query for this screen.
		return false;
	}

	@Override
	public void onClick(View v)
	{
		if (v == forgetView) {
			NoticeDialog dialog = new NoticeDialog(UnlockGesturePasswordActivity.this);
			dialog.setTitle(R.string.notice2);
			dialog.setMessageText(UnlockGesturePasswordActivity.this.getString(R.string.dialog_login_locked_forget));
			dialog.setPositiveButton(UnlockGesturePasswordActivity.this.getString(R.string.relogin),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(UnlockGesturePasswordActivity.this, ReLoginActivity.class);
							startActivityForResult(intent, 10000);
						}
					});
			dialog.setNegativeButton(UnlockGesturePasswordActivity.this.getString(R.string.btn_cancel),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{

						}
					});
			dialog.show();
		} else if (v == backView) {
			// Back finishes without calling setResult, so a caller that started this screen for a
			// result sees it as cancelled rather than unlocked.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is the value of RESULT_OK. A cancelled relogin or creation screen falls through, and
		// this screen stays open.
		if (-1 == resultCode) {
			if (10000 == requestCode) {
				String uid = data.getStringExtra("uid");
				String current_uid = SyncSettings.getInstance(ApplicationManager.appContext).getAccount();
				// The relogin counts only when it returns the same account uid that SyncSettings
				// holds. An empty uid or a different account leaves the screen open and locked.
				if (!TextUtils.isEmpty(uid) && uid.equals(current_uid)) {
					if (isReset) {
						Intent intent1 = new Intent(this, CreateGesturePasswordActivity.class);
						// Unlike the pattern path, creation is started for result 10001 here, so
						// this screen stays underneath until creation reports RESULT_OK.
						startActivityForResult(intent1, 10001);
					} else {
						ApplicationManager.getInstance().needsRefresh = false;
						setResult(RESULT_OK);
						finish();
					}
				}
			} else if (10001 == requestCode) {

				// Creation returned RESULT_OK, so the reset flow is complete. This screen closes
				// without setting its own result.
				finish();
			}
		}
	}
}
