package cn.ralvitor.ecalendar.tools.locked;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码界面：先绘制一次（至少 4 个点），再绘制一次确认，两次一致才保存并返回 RESULT_OK。
 * 上方的 3x3 小图预览第一次绘制的手势。
 */
public class CreateGesturePasswordActivity extends EFragmentActivity implements View.OnClickListener {
	private static final int MIN_CELLS = 4;

	private LockPatternView lockPatternView;
	private TextView tipText;
	private TextView resetView;
	private ETIconButtonTextView backView;
	private View[] previewViews = new View[9];
	private Animation shakeAnimation;

	/** The first drawing, or null while it is still to be drawn. */
	private List<LockPatternView.Cell> firstPattern;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		lockPatternView.setOnPatternListener(patternListener);
		lockPatternView.setTactileFeedbackEnabled(true);
		tipText = (TextView) findViewById(R.id.gesturepwd_create_text);
		resetView = (TextView) findViewById(R.id.reset_btn);
		resetView.setOnClickListener(this);
		backView = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		int[] previewIds = {R.id.gesturepwd_setting_preview_0, R.id.gesturepwd_setting_preview_1,
				R.id.gesturepwd_setting_preview_2, R.id.gesturepwd_setting_preview_3,
				R.id.gesturepwd_setting_preview_4, R.id.gesturepwd_setting_preview_5,
				R.id.gesturepwd_setting_preview_6, R.id.gesturepwd_setting_preview_7,
				R.id.gesturepwd_setting_preview_8};
		for (int i = 0; i < previewIds.length; i++) {
			previewViews[i] = findViewById(previewIds[i]);
		}
		setTheme((LinearLayout) findViewById(R.id.gesturepwd_root));
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		UiUtils.applyTitleTheme(backView, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
		restart();
	}

	/** Back to the first drawing. */
	private void restart() {
		firstPattern = null;
		lockPatternView.clearPattern();
		tipText.setText(R.string.gesture_password_password_set);
		tipText.setTextColor(getResources().getColor(R.color.black));
		resetView.setVisibility(View.INVISIBLE);
		updatePreview(null);
	}

	private void updatePreview(List<LockPatternView.Cell> pattern) {
		for (View v : previewViews) {
			v.setBackgroundColor(Color.LTGRAY);
		}
		if (pattern != null) {
			for (LockPatternView.Cell cell : pattern) {
				previewViews[cell.row * 3 + cell.column].setBackgroundColor(AppPaths.COLOR_PRIMARY);
			}
		}
	}

	private Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			lockPatternView.clearPattern();
		}
	};

	private void showError(int textRes) {
		lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		tipText.setText(textRes);
		tipText.setTextColor(getResources().getColor(R.color.text_l_yellow));
		tipText.startAnimation(shakeAnimation);
		lockPatternView.postDelayed(clearRunnable, 800);
	}

	protected LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {
		@Override
		public void onPatternStart() {
			lockPatternView.removeCallbacks(clearRunnable);
		}

		@Override
		public void onPatternCleared() {
			lockPatternView.removeCallbacks(clearRunnable);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null) {
				return;
			}
			if (firstPattern == null) {
				if (pattern.size() < MIN_CELLS) {
					showError(R.string.lockpattern_recording_incorrect_too_short);
					return;
				}
				firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
				updatePreview(firstPattern);
				tipText.setText(R.string.lockpattern_need_to_confirm);
				tipText.setTextColor(getResources().getColor(R.color.black));
				resetView.setVisibility(View.VISIBLE);
				lockPatternView.clearPattern();
			} else if (firstPattern.equals(pattern)) {
				if (!ApplicationManager.getInstance().getLockedManager().saveLockPattern(pattern)) {
					showError(R.string.save_fail);
					return;
				}
				UiUtils.showToast(CreateGesturePasswordActivity.this,
						getString(R.string.set_pwd_success));
				setResult(RESULT_OK);
				finish();
			} else {
				showError(R.string.settings_noteBook_pswNotEquals);
			}
		}
	};

	@Override
	public boolean isUseGestureView() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == resetView) {
			restart();
		} else if (v == backView) {
			finish();
		}
	}
}
