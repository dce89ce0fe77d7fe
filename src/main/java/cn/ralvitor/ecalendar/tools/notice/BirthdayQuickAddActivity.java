/*
 * Runs a four-tab screen for quickly adding the user's own, mother's, father's and a friend's
 * birthday as recurring calendar events. initBirthdays fills one FestivalItemBean per tab, and
 * selectTab copies the chosen bean into the title, phone and date inputs. readForm copies the
 * inputs back, and saveBirthday inserts the bean into CalendarDatabase. Tabs share currentIndex,
 * birthdays and doneFlags, with index 0 to 3 meaning self, mom, father, friend in every parallel
 * array. Picking a contact round-trips through SelectContactActivity with request code 2001, and
 * the first returned contact fills the current tab.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.tools.task.SelectContactActivity;
import com.nineoldandroids.view.ViewHelper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayQuickAddActivity extends EFragmentActivity
		implements View.OnClickListener {
	private Context context;
	private Activity activity;
	private RelativeLayout[] tabLayouts = new RelativeLayout[4];
	private ImageView[] tabImages = new ImageView[4];
	private TextView[] tabTexts = new TextView[4];
	/**
	 * Marks tabs already saved; a saved tab can't be selected again and is dimmed.
	 */
	private Boolean[] doneFlags = {false, false, false, false};
	/**
	 * The three id arrays are parallel and their length drives the loop in initViews, so all three
	 * must stay at four entries to match the other arrays.
	 */
	private int[] tabLayouts_id = {R.id.rl_self, R.id.rl_mom, R.id.rl_father, R.id.rl_friend};
	private int[] tabImages_id = {R.id.image_self_select, R.id.image_mom_select,
			R.id.image_father_select, R.id.image_friend_select};
	private int[] tabTexts_id = {R.id.tv_self, R.id.tv_mom, R.id.tv_father, R.id.tv_friend};
	/**
	 * One bean per tab keeps edits in memory while the user moves between tabs, even when a tab is
	 * left without saving.
	 */
	private FestivalItemBean[] birthdays = new FestivalItemBean[4];
	private String[] defaultTitles = {"我的生日", "妈妈的生日", "爸爸的生日", "朋友的生日"};
	/**
	 * Index of the tab whose bean is shown in the form; selectTab is the main place that changes
	 * it.
	 */
	private int currentIndex = 0;
	private DatePickerView datePicker;
	private EditText titleEdit;
	private EditText phoneEdit;
	private Button doneButton;
	private ImageView topImage;
	private TextView backView;
	private TextView importContactView;
	private NoticeDialog warnDialog;
	private NoticeDialog infoDialog;
	private FrameLayout contentLayout;
	private ImageView infoIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = BirthdayQuickAddActivity.this;
		this.context = getApplicationContext();
		setContentView(R.layout.activity_birth_quick_add);
		initBirthdays();
		initViews();
	}

	/**
	 * Each bean starts on today's month, day and hour at minute 0 with advance 0; only the year
	 * and relation are then set per tab.
	 */
	private void initBirthdays() {
		for (int i = 0; i < 4; i++) {
			birthdays[i] = new FestivalItemBean();
			birthdays[i].birthdayFestivalBean = new DataFestival4BirBean();
			birthdays[0].isNormal = 1;
			Calendar c = Calendar.getInstance();
			birthdays[i].syear = c.get(Calendar.YEAR);
			birthdays[i].smonth = c.get(Calendar.MONTH) + 1;
			birthdays[i].sdate = c.get(Calendar.DAY_OF_MONTH);
			birthdays[i].shour = c.get(Calendar.HOUR_OF_DAY);
			birthdays[i].sminute = 0;
			birthdays[i].advance = 0;
			birthdays[i].birthdayFestivalBean.advances = new long[]{0L, 86400L};
		}
		birthdays[0].title = defaultTitles[0];
		// Placeholder birth years shown until the user picks a date.
		birthdays[0].syear = 1987;
		birthdays[0].birthdayFestivalBean.role.relation_desc = "自己";
		birthdays[1].title = defaultTitles[1];
		birthdays[1].syear = 1960;
		birthdays[1].birthdayFestivalBean.role.relation_desc = "妈妈";
		birthdays[1].birthdayFestivalBean.role.sex = 0;
		birthdays[2].title = defaultTitles[2];
		birthdays[2].syear = 1960;
		birthdays[2].birthdayFestivalBean.role.relation_desc = "爸爸";
		birthdays[2].birthdayFestivalBean.role.sex = 1;
		birthdays[3].title = defaultTitles[3];
		birthdays[3].syear = 1987;
		birthdays[3].birthdayFestivalBean.role.relation_desc = "朋友";
	}

	private void initViews() {
		final ViewGroup root = findViewById(R.id.rl_root2);
		setThemeAttr(root);
		// Returning false leaves touch events unconsumed, so child views still receive them.
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		titleEdit = (EditText) findViewById(R.id.et_title);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		backView = (TextView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		topImage = (ImageView) findViewById(R.id.iv_top);
		// Banner height is 7/15 of screen width, e.g. a 1080 px wide screen gives 1080 * 7 / 15 =
		// 504 px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				AppPaths.screenWidth, AppPaths.screenWidth * 7 / 15);
		topImage.setLayoutParams(lp);
		doneButton = (Button) findViewById(R.id.btn_done);
		doneButton.setOnClickListener(this);
		UiUtils.setRoundBackground(doneButton, 1, AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT,
				AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT, UiUtils.dipToPx(context, 4.0F));
		doneButton.setTextColor(Color.WHITE);
		for (int i = 0; i < tabLayouts_id.length; i++) {
			tabTexts[i] = (TextView) findViewById(tabTexts_id[i]);
			tabImages[i] = (ImageView) findViewById(tabImages_id[i]);
			tabLayouts[i] = (RelativeLayout) findViewById(tabLayouts_id[i]);
			// The tag carries the tab index into the shared click listener below.
			tabLayouts[i].setTag(i);
			tabLayouts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					// Tapping the current tab or a tab already saved does nothing.
					if (pos == currentIndex) {
						return;
					}
					if (doneFlags[pos]) {
						return;
					}
					// Unsaved edits trigger a prompt; otherwise the switch happens at once.
					if (isFormChanged(birthdays[currentIndex])) {
						if (warnDialog == null) {
							warnDialog = new NoticeDialog(BirthdayQuickAddActivity.this.activity);
							warnDialog.setTitleText(context.getString(R.string.warn));
							warnDialog.setMessageText(context.getString(R.string.save_birth_warning));
						}
						// Listeners are set again on every tap because they capture this tap's
						// pos, while the dialog itself is built only once.
						warnDialog.setNegativeButton(context.getString(R.string.zanbu), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Keeps the edits in the bean without saving, so returning to this
								// tab shows them again.
								readForm(birthdays[currentIndex]);
								currentIndex = pos;
								selectTab(currentIndex);
							}
						});
						warnDialog.setPositiveButton(context.getString(R.string.hao), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String phone = phoneEdit.getText().toString().trim();
								// An empty phone is allowed; only a non-empty phone that fails
								// isPhoneNumber blocks saving.
								if (!TextUtils.isEmpty(phone) && !UiUtils.isPhoneNumber(phone)) {
									UiUtils.focusEditText(phoneEdit);
									phoneEdit.setSelection(phone.length());
									UiUtils.showToast(context, R.string.phone_invalid);
									return;
								}
								readForm(birthdays[currentIndex]);
								applyDefaultTitle();
								saveBirthday(birthdays[currentIndex]);
								doneFlags[currentIndex] = true;
								ViewHelper.setAlpha(tabLayouts[currentIndex], 0.4f);
								int index = -1;
								// Searches forward from the current tab with wraparound for the
								// next unsaved one, e.g. current 3 with flags {false, true, true,
								// true} gives j=1, tmp=(3+1)%4=0.
								for (int j = 1; j < doneFlags.length; j++) {
									int tmp = (currentIndex + j) % doneFlags.length;
									if (!doneFlags[tmp]) {
										index = tmp;
										break;
									}
								}
								if (index >= 0) {
									currentIndex = index;
									selectTab(currentIndex);
								} else {
									BirthdayQuickAddActivity.this.activity.finish();
								}
								// These last lines switch to the tapped tab pos, whichever tab the
								// search above picked.
								currentIndex = pos;
								selectTab(currentIndex);
							}
						});
						warnDialog.show();
					} else {
						currentIndex = pos;
						selectTab(currentIndex);
					}
				}
			});
		}
		// Its starting date is replaced through setFestival whenever a tab is selected.
		datePicker = new DatePickerView(activity, false, true,
				false, true, 2000, 1, 1);
		contentLayout = (FrameLayout) findViewById(R.id.fl_content);
		contentLayout.addView(datePicker.getView());

		infoIcon = (ImageView) findViewById(R.id.view_info);
		infoIcon.setImageBitmap(UiUtils.tintBitmap(UiUtils.drawableToBitmap(activity.getResources().getDrawable(R.drawable.red_question)), AppPaths.COLOR_ACCENT));
		infoIcon.setOnClickListener(this);
		importContactView = (TextView) findViewById(R.id.tv_import_contact);
		int radius = UiUtils.dipToPx(ApplicationManager.appContext, 3.0F);
		UiUtils.setBorderBackground(importContactView, 1, AppPaths.COLOR_PRIMARY, AppPaths.COLOR_PRIMARY, Color.WHITE, Color.WHITE, radius, radius, radius, radius);
		importContactView.setTextColor(AppPaths.COLOR_PRIMARY);
		importContactView.setOnClickListener(this);
		// Selecting tab 0 fills the form for the first time; the inputs stay empty until then.
		selectTab(0);
	}

	/**
	 * Both title and role.phone must be non-null, since their lengths place the cursor at the end
	 * of the text.
	 */
	private void fillForm(FestivalItemBean bean) {
		titleEdit.setText(bean.title);
		titleEdit.setSelection(bean.title.length());
		phoneEdit.setText(bean.birthdayFestivalBean.role.phone);
		phoneEdit.setSelection(bean.birthdayFestivalBean.role.phone.length());
	}

	/**
	 * Repaints every tab, loads the chosen bean into the inputs and the date picker, and swaps the
	 * info icon and the contact import link.
	 */
	private void selectTab(int pos) {
		currentIndex = pos;
		for (int i = 0; i < tabLayouts.length; i++) {
			RelativeLayout layout = tabLayouts[i];
			TextView textView = tabTexts[i];
			ImageView imageView = tabImages[i];
			if (currentIndex == i) {
				textView.setTextColor(context.getResources().getColor(R.color.color_222222));
				imageView.setImageResource(R.drawable.btn_guide_selected);
			} else {
				textView.setTextColor(context.getResources().getColor(R.color.color_999999));
				imageView.setImageResource(R.drawable.btn_guide_notselected);
				// Saved tabs that aren't selected show at 0.6 alpha, so the 0.4 set right after
				// saving becomes 0.6 once another tab is selected.
				if (doneFlags[i]) {
					ViewHelper.setAlpha(layout, 0.6f);
				} else {
					ViewHelper.setAlpha(layout, 1);
				}
			}
		}

		if (currentIndex < 4) {
			StringBuilder sb = new StringBuilder();
			// The button label is the save text followed by the tab's default title, whatever the
			// user typed as title.
			sb.append(activity.getString(R.string.note_save)).append(defaultTitles[currentIndex]);
			doneButton.setText(sb);
			//fill inputs
			fillForm(birthdays[currentIndex]);
			datePicker.setFestival(birthdays[currentIndex]);
		}
		// The self tab gets an explanation of phone usage instead of contact import.
		if (currentIndex == 0) {
			infoIcon.setVisibility(View.VISIBLE);
			importContactView.setVisibility(View.GONE);
		} else {
			//显示读取联系人选项
			infoIcon.setVisibility(View.GONE);
			importContactView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Counterpart of fillForm plus the date picker; isFormChanged compares the same fields, so a
	 * field added here should be added there too.
	 */
	private void readForm(FestivalItemBean bean) {
		bean.title = titleEdit.getText().toString().trim();
		bean.birthdayFestivalBean.role.phone = phoneEdit.getText().toString().trim();
		// When a picked contact exists and its normalized phone differs from the typed phone, the
		// contact's phone is stored in normalized form.
		if (!TextUtils.isEmpty(bean.birthdayFestivalBean.peoples.phone) && !bean.birthdayFestivalBean.role.phone.equals(UiUtils.normalizePhone(bean.birthdayFestivalBean.peoples.phone))) {
			bean.birthdayFestivalBean.peoples.phone = UiUtils.normalizePhone(bean.birthdayFestivalBean.peoples.phone);
		}
		// The picker's array is read as calendar type in [0], then year, month and day.
		int[] date = datePicker.getSelectedDate();
		bean.isNormal = date[0];
		bean.syear = date[1];
		bean.smonth = date[2];
		bean.sdate = date[3];
	}

	/**
	 * Reports a change if the trimmed title or phone differs from the bean or any of the four date
	 * values differs; an unchanged form allows switching tabs without a prompt.
	 */
	private boolean isFormChanged(FestivalItemBean fesBean) {
		if (fesBean.title.equals(titleEdit.getText().toString().trim())
				&& fesBean.birthdayFestivalBean.role.phone.equals(phoneEdit.getText().toString().trim())) {
			int[] date = datePicker.getSelectedDate();
			if (fesBean.isNormal == date[0] && fesBean.syear == date[1] && fesBean.smonth == date[2] && fesBean.sdate == date[3]) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * A title left at the tab's default is shortened to the bare relation word before saving, e.g.
	 * tab 1's default title becomes its mother word.
	 */
	private void applyDefaultTitle() {
		switch (currentIndex) {
			case 0:
				if (birthdays[0].title.equals(defaultTitles[0])) {
					birthdays[0].title = "我";
				}
				break;
			case 1:
				if (birthdays[1].title.equals(defaultTitles[1])) {
					birthdays[1].title = "妈妈";
				}
				break;
			case 2:
				if (birthdays[2].title.equals(defaultTitles[2])) {
					birthdays[2].title = "爸爸";
				}
				break;
			case 3:
				if (birthdays[3].title.equals(defaultTitles[3])) {
					birthdays[3].title = "朋友";
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.view_info:
				if (infoDialog == null) {
					infoDialog = new NoticeDialog(BirthdayQuickAddActivity.this.activity);
					infoDialog.setTitleText(context.getString(R.string.phone_usage_title));
					infoDialog.setMessageText(context.getString(R.string.phone_usage_content));
					infoDialog.setPositiveButton(context.getString(R.string.btn_ok), null);
				}
				infoDialog.show();
				break;
			case R.id.tv_import_contact:
				pickContact(birthdays[currentIndex]);
				break;
			case R.id.btn_done:
				// Same check, save and advance steps as the positive button of the switch prompt,
				// but the form moves only to the next unsaved tab.
				String phone = phoneEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(phone) && !UiUtils.isPhoneNumber(phone)) {
					UiUtils.focusEditText(phoneEdit);
					phoneEdit.setSelection(phone.length());
					UiUtils.showToast(context, R.string.phone_invalid);
					break;
				}
				readForm(birthdays[currentIndex]);
				applyDefaultTitle();
				saveBirthday(birthdays[currentIndex]);
				doneFlags[currentIndex] = true;
				ViewHelper.setAlpha(tabLayouts[currentIndex], 0.4f);
				int index = -1;
				for (int j = 1; j < doneFlags.length; j++) {
					int tmp = (currentIndex + j) % doneFlags.length;
					if (!doneFlags[tmp]) {
						index = tmp;
						break;
					}
				}
				// With every tab saved the activity closes; otherwise the next unsaved tab opens.
				if (index >= 0) {
					currentIndex = index;
					selectTab(currentIndex);
				} else {
					BirthdayQuickAddActivity.this.activity.finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 保存生日
	 *
	 * @param fes the birthday to save
	 */
	public long saveBirthday(FestivalItemBean fes) {
		// Fills the bean's sync, type, reminder and recurrence fields, then inserts it and
		// notifies listeners of the change; the result comes from insertEvent.
		long rtn;
		Calendar c = Calendar.getInstance();
		fes.tx = System.currentTimeMillis();
		fes.isSyn = 0;
		fes.lineType = 2;
		fes.flag = 5;

		// Calendar months are 0-based, so smonth 5 (May) becomes 4 here.
		c.set(fes.syear, fes.smonth - 1, fes.sdate,
				fes.shour, fes.sminute);
		fes.remindTime = c.getTimeInMillis();

		// The notice time is the event time minus advance (seconds). The beans here set
		// advance to 0, so the notice time equals the birthday time.
		c.setTimeInMillis(c.getTimeInMillis() - fes.advance * 1000);
		fes.nyear = c.get(Calendar.YEAR);
		fes.nmonth = c.get(Calendar.MONTH) + 1;
		fes.ndate = c.get(Calendar.DAY_OF_MONTH);
		fes.nhour = c.get(Calendar.HOUR_OF_DAY);
		fes.nminute = c.get(Calendar.MINUTE); // 设置成实际显示的提醒时间
		// subCatId 1003 matches the catid passed to SelectContactActivity in pickContact.
		fes.cycle = 1;
		fes.cycleWeek = 0;
		fes.subCatId = 1003;

		// data is serialized after all fields are set, so it reflects the notice time and cycle
		// computed above.
		fes.data = fes.getFestivalDataStr();

		rtn = CalendarDatabase.getInstance(context).insertEvent(fes);
		// Listeners receive the bean's id, flag, lineType and subCatId.
		RefreshManager.getInstance(activity).notifyChange(fes.id,
				fes.flag, fes.lineType, fes.subCatId);

		return rtn;
	}

	@Override
	protected boolean useTransparentStatusBar() {
		return true;
	}

	/**
	 * Starts the contact picker for request code 2001, passing the current contact as a
	 * one-element JSON array when it has a phone, or an empty string otherwise.
	 */
	private void pickContact(FestivalItemBean birthdayBean) {
		boolean hasPhone = false;
		if (birthdayBean.birthdayFestivalBean != null && birthdayBean.birthdayFestivalBean.peoples != null && !TextUtils.isEmpty(birthdayBean.birthdayFestivalBean.peoples.phone)) {
			hasPhone = true;
		}
		if (hasPhone) {
			Intent intent = new Intent(activity, SelectContactActivity.class);
			JSONArray arr = new JSONArray();
			if (birthdayBean.birthdayFestivalBean.peoples != null) {
				// A failure to build the object is only printed, and the picker then receives an
				// empty array.
				JSONObject obj = new JSONObject();
				try {
					obj.put("name", birthdayBean.birthdayFestivalBean.peoples.name);
					obj.put("icon", birthdayBean.birthdayFestivalBean.peoples.icon);
					obj.put("phone", birthdayBean.birthdayFestivalBean.peoples.phone);
					obj.put("email", birthdayBean.birthdayFestivalBean.peoples.email);
					arr.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			intent.putExtra("contacts", arr.toString());
			intent.putExtra("catid", "1003");
			startActivityForResult(intent, 2001);
		} else {
			Intent intent = new Intent(activity, SelectContactActivity.class);
			intent.putExtra("catid", "1003");
			intent.putExtra("contacts", "");
			startActivityForResult(intent, 2001);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 2001) {
				// Only the first returned contact is used; extra entries are ignored.
				final String result = data.getStringExtra("contacts");
				try {
					JSONArray array = new JSONArray(result);
					if (currentIndex < 4) {
						FestivalItemBean frag = birthdays[currentIndex];
						// The previous contact is cleared first, so fields missing from the new
						// object stay cleared.
						frag.birthdayFestivalBean.peoples.clear();
						if (array.length() > 0) {
							try {
								JSONObject obj = array.getJSONObject(0);
								if (obj.has("icon")) {
									frag.birthdayFestivalBean.peoples.icon = obj.optString("icon");
								}
								if (obj.has("phone")) {
									frag.birthdayFestivalBean.peoples.phone = obj.optString("phone");
									// The form's phone takes the normalized contact number, which
									// readForm later compares against when saving.
									frag.birthdayFestivalBean.role.phone = UiUtils.normalizePhone(frag.birthdayFestivalBean.peoples.phone);
								}
								if (obj.has("name")) {
									frag.birthdayFestivalBean.peoples.name = obj.optString("name");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// An empty selection also clears the phone shown in the form.
							frag.birthdayFestivalBean.role.phone = "";
						}
						// fillForm rewrites both inputs from the bean, so the title field shows
						// the bean's stored title.
						fillForm(frag);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
