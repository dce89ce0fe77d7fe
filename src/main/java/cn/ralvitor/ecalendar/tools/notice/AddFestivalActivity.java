/*
 * Runs the screen for adding a birthday, memorial day or countdown by swapping three fragments in
 * one container and sharing a single date-time picker that slides up from the bottom. The
 * sub-category extra picks the starting type. Each fragment is created on first show with the same
 * argument bundle and reports date taps through AddFestivalListener. The picker's result goes back
 * through DateTimeListener to the fragment matching currentType, after a future-date check for
 * birthdays. Keyboard state is inferred from root layout resizes and relayed via uiHandler, so a
 * picker requested while the keyboard is up appears only after the layout grows back.
 */
package cn.ralvitor.ecalendar.tools.notice;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EGuideDataFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.SharedData;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.event.StateFlag;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.life.LifePublishRelativeLayout;

import java.util.Calendar;

public class AddFestivalActivity extends EGuideDataFragmentActivity implements View.OnClickListener {
	/**
	 * Default 1003 maps to TYPE_BIRTHDAY in typeFromSubCat; initData overwrites it from the
	 * intent.
	 */
	public int subCatId = 1003;
	private BirthdayEditFragment birthdayFragment;
	private AddMemorialFragment memorialFragment;
	private AddCountdownFragment countdownFragment;
	private RelativeLayout birthdayToggle, memorialToggle, countdownToggle;
	private TextView birthTitle, memorialTitle, countdownTitle;
	private ImageView birthIcon, memorialIcon, countdownIcon;
	private DateTimePickerView dateTimePicker;
	private LinearLayout dateTimeContainer;
	private Animation showAnimation, hideAnimation;
	private FrameLayout transparentLayer;
	private ETIconButtonTextView backButton, saveButton;
	private ViewGroup indicator;
	private TextView navTitle;
	private final int TYPE_BIRTHDAY = 1;
	private final int TYPE_MEMORIAL = 2;
	private final int TYPE_COUNTDOWN = 3;
	/**
	 * Selects which fragment is shown, which fragment receives picker results, and which one is
	 * validated and saved.
	 */
	private int currentType = TYPE_BIRTHDAY;
	private boolean keyboardShown = false;
	private Context appContext;
	/** when date time picker appearing, keyboard is hiding. */
	private boolean pendingShow = false;
	private NoticeDialog tipDialog = null;
	private Bundle fragmentArgs = new Bundle();
	/**
	 * Handles message 101 from the resize listener: arg1 1 means the root grew (keyboard gone), 2
	 * means it shrank (keyboard up).
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 101 :
					// arg1 == 1: keyboard hidden
					if (msg.arg1 == 1) {
						if (pendingShow) {
							pendingShow = false;
							setDateTimeVisible(true);
						}
					} else {
						// When the keyboard appears the picker is hidden at once, without the hide
						// animation.
						dateTimeContainer.setVisibility(View.GONE);
					}
					break;
			}
		}
	};
	/**
	 * Fragments call this when their date field is tapped. It fills the shared picker and shows
	 * it, or defers showing it until the keyboard hides.
	 */
	AddFestivalListener dateSelectListener = new AddFestivalListener() {

		@Override
		public void onDateSelected(int year, int month, int day, int hour, int min, int solarFlag, boolean isLeapMonth, int regionFlag) {
			// The picker is built once and reused for every type and every later tap.
			if (dateTimePicker == null) {
				dateTimePicker = new DateTimePickerView(AddFestivalActivity.this);
				dateTimePicker.setDateTimeListener(dateTimeListener);
				dateTimeContainer.removeAllViews();
				dateTimeContainer.addView(dateTimePicker);
			}
			Calendar today = Calendar.getInstance();
			// solarFlag 1 selects the solar calendar. A year of 0 marks an unknown year, and the
			// picker then starts at the current year.
			dateTimePicker.setValues(solarFlag == 1, // solar or lunar
										true,
										year == 0, // unknown year
										isLeapMonth, year == 0 ? today.get(Calendar.YEAR) : year, // solar/lunar
												// year
										month, // solar/lunar month
										day, // solar/lunar day
										hour, // hour
										min, // minute
 regionFlag,
	true);
			dateTimePicker.setSelectPosition(1);

			// Hides every fragment's keyboard. The resize that follows sends arg1 1, and uiHandler
			// then shows the picker because pendingShow is set.
			if (keyboardShown) {
				// show the picker once the keyboard is hidden
				AddFestivalActivity.this.cancelFragments();
				pendingShow = true;
			} else {
				setDateTimeVisible(true);
			}

		}
	};

	/**
	 * Receives the picker's confirmed value and forwards it to the fragment for currentType,
	 * passing 0 as the year when the year is unknown and solar as 1, lunar as 0.
	 */
	DateTimePickerView.DateTimeListener dateTimeListener = new DateTimePickerView.DateTimeListener() {

		@Override
		public void onDateTimeSelected(boolean isSolar, boolean isUnknownYear, int year, int month, int day, int hour, int min, int hourflag) {

			if (currentType == TYPE_BIRTHDAY) {
				// An unknown year skips the future-date check and passes year 0.
				if (isUnknownYear) {
					if (birthdayFragment != null)
						birthdayFragment.updateDateTime(0, month, day, hour, min, isSolar ? 1 : 0, hourflag);
					setDateTimeVisible(false);
				} else {
					Calendar todayCalendar = Calendar.getInstance();
					int selectYear;
					int selectMonth;
					int selectDay;
					// A lunar choice is converted to solar only for the comparison below. hourflag
					// == 1 is passed as the last argument of nongliToGongli.
					if (!isSolar) {
						CnNongLiManager nongliManager = new CnNongLiManager();
						long[] solarDate = nongliManager.nongliToGongli(year, month,
								day, hourflag == 1);
						selectYear = (int)solarDate[0];
						selectMonth = (int)solarDate[1];
						selectDay = (int)solarDate[2];
					} else {
						selectYear = year;
						selectMonth = month;
						selectDay = day;
					}
					// Packs the date as year*10000 + month*100 + day so integer order matches date
					// order. For example, any day of month 2 (Y*10000+2xx) exceeds any day of
					// month 1 (at most Y*10000+131) of the same year.
					int intSelectDate = selectYear * 10000 + selectMonth * 100 + selectDay;
					
					// show alert and cancel
					int intCurrentDate = todayCalendar.get(Calendar.YEAR)
							* 10000 + (todayCalendar.get(Calendar.MONTH) + 1) * 100 + todayCalendar.get(Calendar.DAY_OF_MONTH);
				
					// A future birth date only shows a toast and leaves the picker open. Otherwise
					// the fragment gets the picker's own values, which are lunar if lunar was
					// chosen, not the converted solar date.
					if (intCurrentDate < intSelectDate) {
						UiUtils.showToast(appContext, "出生日期不能超过今天哦");
					} else {
						// set value
						if (birthdayFragment != null)
							birthdayFragment.updateDateTime(year, month, day, hour, min, isSolar ? 1 : 0, hourflag);
						setDateTimeVisible(false);
					}
				}
			} else if (currentType == TYPE_MEMORIAL) {
				if (memorialFragment != null)
					memorialFragment.onDateSelected(isUnknownYear ? 0 : year, month, day, hour, min, isSolar ? 1 : 0, hourflag);
				setDateTimeVisible(false);
			} else if (currentType == TYPE_COUNTDOWN) {
				if (countdownFragment != null)
					countdownFragment.onDateChanged(isUnknownYear ? 0 : year, month, day, hour, min, isSolar ? 1 : 0, hourflag);
				setDateTimeVisible(false);
			}
		}

		@Override
		public void onCancel() {
			setDateTimeVisible(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this.getApplicationContext();
		setContentView(R.layout.activity_add_festival);
		// initData must run before initState because it sets currentType and fills fragmentArgs,
		// which the fragments receive when first shown. initViews must also precede initState,
		// since initState touches the tab and title views.
		initData();
		initViews();
		initState();
	}

	/**
	 * read the intent extras and load the picker animations
	 * */
	private void initData() {
		// Intent extras: sub_catid picks the type; year, month and date default to 0 and are
		// handed to the fragments as arguments.
		subCatId = getIntent().getIntExtra("sub_catid", 1003);
		currentType = typeFromSubCat(subCatId);
		fragmentArgs.putInt("year", getIntent().getIntExtra("year", 0));
		fragmentArgs.putInt("month", getIntent().getIntExtra("month", 0));
		fragmentArgs.putInt("date", getIntent().getIntExtra("date", 0));
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		// Both picker animations are forced to 300 ms regardless of the resource's duration.
		showAnimation.setDuration(300);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
		hideAnimation.setDuration(300);
	}

	private void initState() {
		highlightType(currentType);
		// hasPreload and preloadData are inherited. In guide mode the fragments get isGuideAdd,
		// and the title replaces the type tabs.
		if (hasPreload && preloadData != null) {
			updateNavTitle(currentType);
			fragmentArgs.putBoolean("isGuideAdd", true);
		} else {
			// A catid extra of -1 counts as absent. Any other value is passed to the fragments and
			// also switches the header to a fixed title.
			int categoryId = getIntent().getIntExtra("catid", -1);
			if (categoryId != -1) {
				fragmentArgs.putInt("catid", categoryId);
				updateNavTitle(currentType);
			}
		}
		showFragment(currentType);
	}

	/**
	 * Each fragment is created once and shares the same fragmentArgs Bundle and
	 * dateSelectListener. Showing an existing fragment again moves focus to its name or title
	 * field instead.
	 */
	private void showFragment(int type) {
		String fragmentTAG = "";
		Fragment fragment = null;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (type == TYPE_BIRTHDAY) {
			if (birthdayFragment == null) {
				birthdayFragment = new BirthdayEditFragment();
				birthdayFragment.setArguments(fragmentArgs);
				birthdayFragment.setListener(dateSelectListener);
			} else {
				birthdayFragment.focusName();
			}
			fragmentTAG = "addBirthdayFragment";
			fragment = birthdayFragment;
		} else if (type == TYPE_MEMORIAL) {
			if (memorialFragment == null) {
				memorialFragment = new AddMemorialFragment();
				memorialFragment.setArguments(fragmentArgs);
				memorialFragment.setListener(dateSelectListener);
			} else {
				memorialFragment.focusTitle();
			}
			fragmentTAG = "addMemorialFragment";
			fragment = memorialFragment;
		} else if (type == TYPE_COUNTDOWN) {
			if (countdownFragment == null) {
				countdownFragment = new AddCountdownFragment();
				countdownFragment.setArguments(fragmentArgs);
				countdownFragment.setListener(dateSelectListener);
			} else {
				countdownFragment.focusTitle();
			}
			fragmentTAG = "addCountdownFragment";
			fragment = countdownFragment;
		}
		// Each switch replaces the container content and pushes a back-stack entry.
		// commitAllowingStateLoss lets the commit go through even after the state has been saved.
		ft.replace(R.id.ll_contains, fragment, fragmentTAG);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	private void updateNavTitle(int type) {
		// Hides the three-way type indicator, so the type can no longer be switched by tapping a
		// tab.
		indicator.setVisibility(View.GONE);
		navTitle.setVisibility(View.VISIBLE);
		if (type == TYPE_BIRTHDAY) {
			navTitle.setText("编辑生日");
		} else if (type == TYPE_MEMORIAL) {
			navTitle.setText("编辑纪念日");
		} else if (type == TYPE_COUNTDOWN) {
			navTitle.setText("编辑倒数日");
		}
	}

	/**
	 * 1003 gives birthday, 1004 memorial and 1005 countdown; any other value falls back to
	 * birthday.
	 */
	private int typeFromSubCat(int catid) {
		int returnValue = TYPE_BIRTHDAY;
		if (1003 == catid) {// 生日
			returnValue = TYPE_BIRTHDAY;
		} else if (1005 == catid) {
			returnValue = TYPE_COUNTDOWN;
		} else if (1004 == catid) {
			returnValue = TYPE_MEMORIAL;
		}
		return returnValue;
	}

	private void initViews() {
		LifePublishRelativeLayout rootView = (LifePublishRelativeLayout) findViewById(R.id.rl_root);
		setTheme(rootView);
		rootView.setResizeableScrollViewListener(new LifePublishRelativeLayout.OnResizeListener() {

			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				int state;
				// A shrinking height is read as the keyboard opening (state 2, keyboardShown
				// true). An equal or larger height counts as closing (state 1).
				if (h < oldh) {
					state = 2;
					keyboardShown = true;
				} else {
					keyboardShown = false;
					state = 1;
				}
				// The state is posted through uiHandler rather than acted on inside the resize
				// callback.
				uiHandler.obtainMessage(101, state, 0).sendToTarget();
			}
		});
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		saveButton = (ETIconButtonTextView) findViewById(R.id.btn_save);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		birthdayToggle = (RelativeLayout) findViewById(R.id.ll_togglebutton_1);
		memorialToggle = (RelativeLayout) findViewById(R.id.ll_togglebutton_2);
		countdownToggle = (RelativeLayout) findViewById(R.id.ll_togglebutton_3);
		birthdayToggle.setOnClickListener(this);
		memorialToggle.setOnClickListener(this);
		countdownToggle.setOnClickListener(this);
		birthTitle = (TextView) findViewById(R.id.text_title_bir);
		birthIcon = (ImageView) findViewById(R.id.imageView_bir);
		countdownTitle = (TextView) findViewById(R.id.text_title_countdown);
		countdownIcon = (ImageView) findViewById(R.id.imageView_countdown);
		memorialTitle = (TextView) findViewById(R.id.text_title_memorial);
		memorialIcon = (ImageView) findViewById(R.id.imageView_memorial);
		dateTimeContainer = (LinearLayout) findViewById(R.id.ll_date_time);
		transparentLayer = (FrameLayout) findViewById(R.id.fl_trans);
		transparentLayer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the transparent layer while the picker is up confirms the current
				// picker value through notifyResult, then hides the picker.
				if (dateTimeContainer.getVisibility() == View.VISIBLE) {
					if (dateTimePicker != null) {
						dateTimePicker.notifyResult();
					}
					setDateTimeVisible(false);
				}
				// Returns false so the touch still reaches the views underneath.
				return false;
			}
		});
		indicator = (ViewGroup) findViewById(R.id.ll_indicator);
		navTitle = (TextView) findViewById(R.id.tv_nav_title);
		applySkin();
	}

	private void applySkin() {
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme(saveButton, this);
		UiUtils.applyTitleTheme(navTitle, this);
		UiUtils.applyTitleTheme(memorialTitle, this);
		UiUtils.applyTitleTheme(countdownTitle, this);
		UiUtils.applyTitleTheme(birthTitle, this);
		int colorIcon = appContext.getResources().getColor(R.color.white);
		String style = CalendarSettings.getInstance(appContext).getCityKey();
		if (style.toLowerCase().startsWith("bg_skin_"))
			colorIcon = appContext.getResources().getColor(R.color.white);

		birthIcon.setBackgroundColor(colorIcon);

		countdownIcon.setBackgroundColor(colorIcon);
		memorialIcon.setBackgroundColor(colorIcon);
	}

	@Override
	public void onClick(View v) {
		// Back asks the current fragment for an unsaved-changes message. A non-empty message opens
		// the save dialog instead of closing.
		if (v == backButton) {
			String text = null;
			if (currentType == TYPE_BIRTHDAY) {
				text = birthdayFragment.getUnsavedTipMessage();
				if (!TextUtils.isEmpty(text)) {
					showSaveDialog(text);
					return;
				}
			} else if (currentType == TYPE_MEMORIAL) {
				text = memorialFragment.getUnsavedWarning();
				if (!TextUtils.isEmpty(text)) {
					showSaveDialog(text);
					return;
				}
			} else if (currentType == TYPE_COUNTDOWN) {
				text = countdownFragment.getUnsavedWarning();
				if (!TextUtils.isEmpty(text)) {
					showSaveDialog(text);
					return;
				}
			}
			close();
		} else if (v == saveButton) {
			// Before saving, the picker is hidden and every keyboard is dismissed.
			if (dateTimeContainer.getVisibility() == View.VISIBLE)
				setDateTimeVisible(false);
			cancelFragments();
			// savedId stays 0 when the current fragment is null, so the guide cleanup below is
			// skipped while RESULT_OK is still set.
			long savedId = 0;
			if (currentType == TYPE_BIRTHDAY) {
				if (birthdayFragment != null) {
					// An empty name or title opens the input dialog and aborts the save. For
					// birthdays, an invalid phone shows a toast instead.
					if (birthdayFragment.isNameEmpty()) {
						showInputDialog();
						return;
					} else if (!birthdayFragment.isPhoneValid()) {
						UiUtils.showToast(appContext, R.string.phone_invalid);
						return;
					} else {
						savedId = birthdayFragment.saveFestival();
					}
				}
			} else if (currentType == TYPE_MEMORIAL) {
				if (memorialFragment != null) {
					if (memorialFragment.isTitleEmpty()) {
						showInputDialog();
						return;
					} else {
						savedId = memorialFragment.saveEvent();
					}
				}
			} else if (currentType == TYPE_COUNTDOWN) {
				if (countdownFragment != null) {
					if (countdownFragment.isTitleEmpty()) {
						showInputDialog();
						return;
					} else {
						savedId = countdownFragment.saveEvent();
					}
				}
			}

			// After a successful save in guide mode, the shared preload data is cleared and, if
			// guideId is not -1, a StateFlag for it is posted on EventBus.
			if (savedId > 0 && hasPreload && preloadData != null) {
				SharedData.preloadData = null;
				if (guideId != -1) {
					EventBus.getDefault().post(new StateFlag(guideId));
				}
			}
			setResult(RESULT_OK);
			close();
		} else if (v == birthdayToggle) {
			switchType(TYPE_BIRTHDAY);
		} else if (v == memorialToggle) {
			switchType(TYPE_MEMORIAL);
		} else if (v == countdownToggle) {
			switchType(TYPE_COUNTDOWN);
		}
	}

	/**
	 * 弹出名字未填写提示
	 */
	private void showInputDialog() {
		// One NoticeDialog is reused by this method and by showSaveDialog; each call resets its
		// title, buttons and message.
		if (tipDialog == null)
			tipDialog = new NoticeDialog(this);
		tipDialog.setTitle(R.string.birth_dialog_title);
		tipDialog.setPositiveButton(getString(R.string.birth_input), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positive button sends focus back to the empty field of the current type; the
				// negative button closes the screen.
				if (currentType == TYPE_BIRTHDAY) {
					if (birthdayFragment != null)
						birthdayFragment.focusName();
				} else if (currentType == TYPE_MEMORIAL) {
					if (memorialFragment != null)
						memorialFragment.focusTitle();
				} else if (currentType == TYPE_COUNTDOWN) {
					if (countdownFragment != null)
						countdownFragment.focusTitle();
				}
			}
		});
		tipDialog.setNegativeButton(getString(R.string.birth_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		if (currentType == TYPE_BIRTHDAY)
			tipDialog.setMessageText(getString(R.string.birth_tip));
		else if (currentType == TYPE_MEMORIAL)
			tipDialog.setMessageText(getString(R.string.birth_mem));
		else if (currentType == TYPE_COUNTDOWN)
			tipDialog.setMessageText(getString(R.string.birth_cnt));
		tipDialog.show();
	}

	private void showSaveDialog(String text) {
		if (tipDialog == null)
			tipDialog = new NoticeDialog(this);
		tipDialog.setTitle(R.string.wenxintishi);
		tipDialog.setMessageText(text);
		tipDialog.setPositiveButton(getString(R.string.note_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving from the dialog reruns the whole save-button path, including validation.
				AddFestivalActivity.this.onClick(saveButton);
			}
		});
		tipDialog.setNegativeButton(getString(R.string.giveUp), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Giving up calls finish() directly instead of close().
				finish();
			}
		});
		tipDialog.show();
	}

	/**
	 * Does nothing when the type is unchanged. An unrecognised type leaves currentType as it was
	 * but still rehighlights and reshows the current fragment.
	 */
	public void switchType(int type) {
		if (currentType != type) {
			if (type == TYPE_BIRTHDAY) {
				currentType = TYPE_BIRTHDAY;
			} else if (type == TYPE_MEMORIAL) {
				currentType = TYPE_MEMORIAL;
			} else if (type == TYPE_COUNTDOWN) {
				currentType = TYPE_COUNTDOWN;
			}
			highlightType(currentType);
			showFragment(currentType);
		}
	}

	private void highlightType(int type) {
		if (type == TYPE_BIRTHDAY)
			updateTabStyle(birthTitle, birthIcon);
		else if (type == TYPE_MEMORIAL)
			updateTabStyle(memorialTitle, memorialIcon);
		else if (type == TYPE_COUNTDOWN)
			updateTabStyle(countdownTitle, countdownIcon);
	}

	/**
	 * The matching title gets 18dip and full opacity and the others get 16dip and 0.8 alpha. Only
	 * the matching underline icon stays visible.
	 */
	private void updateTabStyle(TextView title, ImageView iconLine) {
		if (birthTitle == title) {
			birthTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			com.nineoldandroids.view.ViewHelper.setAlpha(birthTitle, 1f);
		} else {
			birthTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			com.nineoldandroids.view.ViewHelper.setAlpha(birthTitle, 0.8f);
		}
		if (countdownTitle == title) {
			countdownTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			com.nineoldandroids.view.ViewHelper.setAlpha(countdownTitle, 1f);
		} else {
			countdownTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			com.nineoldandroids.view.ViewHelper.setAlpha(countdownTitle, 0.8f);
		}
		if (memorialTitle == title) {
			memorialTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			com.nineoldandroids.view.ViewHelper.setAlpha(memorialTitle, 1f);
		} else {
			memorialTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			com.nineoldandroids.view.ViewHelper.setAlpha(memorialTitle, 0.8f);
		}
		if (birthIcon == iconLine)
			birthIcon.setVisibility(View.VISIBLE);
		else
			birthIcon.setVisibility(View.GONE);
		if (countdownIcon == iconLine)
			countdownIcon.setVisibility(View.VISIBLE);
		else
			countdownIcon.setVisibility(View.GONE);
		if (memorialIcon == iconLine)
			memorialIcon.setVisibility(View.VISIBLE);
		else
			memorialIcon.setVisibility(View.GONE);
	}

	private void setDateTimeVisible(boolean show) {
		if (show) {
			// The animation is attached before the visibility change so that the container slides
			// in or out.
			dateTimeContainer.setAnimation(showAnimation);
			dateTimeContainer.setVisibility(View.VISIBLE);
		} else {
			dateTimeContainer.setAnimation(hideAnimation);
			dateTimeContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Dismisses the keyboard of every created fragment, not just the current one.
	 */
	private void cancelFragments() {
		if (birthdayFragment != null)
			birthdayFragment.hideKeyboard();
		if (memorialFragment != null)
			memorialFragment.hideKeyboard();
		if (countdownFragment != null)
			countdownFragment.hideKeyboard();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resut = true;
		// Back is always consumed: it first hides an open picker, and only a second press closes
		// the screen. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dateTimeContainer.getVisibility() == View.VISIBLE) {
				setDateTimeVisible(false);
			} else {
				close();
			}
		} else {
			resut = super.onKeyDown(keyCode, event);
		}
		return resut;
	}

	@Override
	public boolean isUseGestureView() {
		return false;
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		// Keyboards are dismissed before the screen closes.
		cancelFragments();
	}

	/**
	 * solarFlag 1 means solar; a year of 0 means the year is unknown.
	 */
	public interface AddFestivalListener {
		public void onDateSelected(int year, int month, int day, int hour,
				int minute, int solarFlag, boolean isLeapMonth, int regionFlag);
	}

	@Override
	protected boolean useTransparentStatusBar() {
		return true;
	}

}
