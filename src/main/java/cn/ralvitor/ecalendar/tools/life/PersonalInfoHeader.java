/*
 * Builds and fills the profile header of a user's thread page. The constructor inflates the
 * layout, looks up the views, wires clicks and sets the skin-dependent cover and avatar defaults.
 * setData then copies a LifePersonalInfoResponseBean into the views and stores it with the
 * computed astroIndex. onClick reads that stored state to open the focus or fans list, the avatar
 * viewer, settings or login, and the astro pages. Before setData, these clicks do nothing; only
 * the expert badge acts. Avatar loading feeds setBlurredCover, which uses a cached blurred copy of
 * the avatar as the cover.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.LifePersonalInfoResponseBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.settings.skin.SkinImageCache;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.astro.AstroActivity;
import cn.ralvitor.ecalendar.tools.astro.AstroPairActivity;
import cn.ralvitor.ecalendar.tools.life.focus.LifeFocusAndFansActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class PersonalInfoHeader implements View.OnClickListener {
	/**
	 * Returns the header inflated in the constructor, so it is available from construction onward.
	 */
	public View getView() {
		return headView;
	}

	private View headView;
	private Activity activity;
	private CalendarSettings skinManager;

	private TextView commentsText;
	private TextView fansText;
	private TextView focusText;
	private LinearLayout fansLayout;
	private LinearLayout focusLayout;
	private TextView nickNameText;
	private ETADLayout avatarLayout;
	private ETNetworkImageView avatarImage;
	private ImageView genderImage;
	private TextView cityText;
	private ETNetworkImageView coverImage;
	private ETADLayout astroLayout;
	private TextView astroText;
	private TextView astroTipsText;
	private ImageView expertImage;
	private GifImageView vipImage;

	private LifePersonalInfoResponseBean personalInfo;
	/**
	 * Index into the astro_name string array. It stays 0 until setData computes it, and the
	 * rl_astro click passes it on as astroPosition.
	 */
	private int astroIndex = 0;

	public PersonalInfoHeader(Activity activity) {
		this.activity = activity;
		// Inflated with no parent, so the view's layout params come from whatever container adds
		// it.
		headView = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.view_life_my_thread_head, null);
		skinManager = CalendarSettings.getInstance(activity);

		commentsText = (TextView) headView.findViewById(R.id.text_comments);
		fansText = (TextView) headView.findViewById(R.id.text_fans);
		focusText = (TextView) headView.findViewById(R.id.text_focus);
		fansLayout = (LinearLayout) headView.findViewById(R.id.ll_fans);
		fansLayout.setOnClickListener(this);
		focusLayout = (LinearLayout) headView.findViewById(R.id.ll_focus);
		focusLayout.setOnClickListener(this);
		nickNameText = (TextView) headView.findViewById(R.id.text_nickName);
		avatarLayout = (ETADLayout) headView.findViewById(R.id.et_avatar);
		avatarImage = (ETNetworkImageView) headView.findViewById(R.id.image_avatar);
		avatarImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		avatarImage.setOnClickListener(this);
		genderImage = (ImageView) headView.findViewById(R.id.iv_gender);
		cityText = (TextView) headView.findViewById(R.id.tv_city);
		coverImage = (ETNetworkImageView) headView.findViewById(R.id.iv_cover);
		// A city key with the bg_skin_ prefix loads the cover and avatar from skin files, with the
		// built-in drawables as fallbacks. Any other key sets the drawables directly.
		if (skinManager.getCityKey().startsWith("bg_skin_")) {
			coverImage.loadImageRefresh(SkinImageCache.getSkinFilePath(activity, "skin_img_avatar_bg.jpg"), R.drawable.skin_background_avatar_background);
			avatarImage.loadImageRefresh(SkinImageCache.getSkinFilePath(activity, "skin_img_avatar_avatar.png"), R.drawable.home_touxiang);
		} else {
			coverImage.setBackgroundResource(R.drawable.skin_background_avatar_background);
			avatarImage.setImageResource(R.drawable.home_touxiang);
		}
		astroLayout = (ETADLayout) headView.findViewById(R.id.rl_astro);
		astroLayout.setOnClickListener(this);
		astroText = (TextView) headView.findViewById(R.id.text_astro);
		astroTipsText = (TextView) headView.findViewById(R.id.text_astro_tips);
		expertImage = (ImageView) headView.findViewById(R.id.iv_daren);
		expertImage.setOnClickListener(this);
		vipImage = (GifImageView) headView.findViewById(R.id.iv_vip);

	}

	public void setData(LifePersonalInfoResponseBean bean) {
		// A null bean leaves the views and the stored info unchanged.
		if (bean != null) {
			personalInfo = bean;
			// The avatar's load result decides the cover. On success the loaded bitmap is blurred.
			// On failure, for the user's own profile only, a random local logo is shown and
			// blurred, provided its resource id is not -1.
			avatarImage.loadImage(personalInfo.data.avatar, R.drawable.home_touxiang, new ETNetImageView.OnImageLoadListener() {

				@Override
				public void onLoadSuccess(ETNetImageView view) {
					if (avatarImage.getImageBitmap() != null) {
						// The key is the avatar URL from its last slash onward, slash included,
						// plus "_blur". An avatar ending in /abc.png gives "/abc.png_blur", so
						// each distinct file name gets its own cached cover.
						String key = personalInfo.data.avatar.substring(personalInfo.data.avatar.lastIndexOf("/")) + "_blur";
						setBlurredCover(avatarImage.getImageBitmap(), key);
					}
				}

				@Override
				public void onLoadFailed(ETNetImageView view, String url) {
					if (personalInfo.data.isSelf) {
						AccountPreferences accountPreferences = AccountPreferences.getInstance(activity);
						if (accountPreferences.getRandomLogoResId() != -1) {
							avatarImage.setImageResource(accountPreferences.getRandomLogoResId());
							// Local logos are keyed by index with a local_ prefix. Their keys
							// therefore differ from URL-based keys, which begin with a slash.
							String key = "local_" + accountPreferences.getLogoIndex() + "_blur";
							setBlurredCover(BitmapFactory.decodeResource(activity.getResources(), accountPreferences.getRandomLogoResId()), key);
						}
					}
				}
			});

			if (personalInfo.data.isSelf) {
				avatarLayout.setAdParams(-1012, 7, 0);
			}

			nickNameText.setText(personalInfo.data.nick_name);
			// sex 1 shows the male icon and 0 the female icon. Any other value hides the icon.
			if (personalInfo.data.sex == 1) {
				genderImage.setVisibility(View.VISIBLE);
				genderImage.setImageResource(R.drawable.icon_sex_male);
			} else if (personalInfo.data.sex == 0) {
				genderImage.setVisibility(View.VISIBLE);
				genderImage.setImageResource(R.drawable.icon_sex_female);
			} else {
				genderImage.setVisibility(View.GONE);
			}

			// Without a stats object, the three counters keep whatever text they already had.
			if (this.personalInfo.data.stats != null) {
				fansText.setText("" + UiUtils.formatCount(this.personalInfo.data.stats.fansCount));
				focusText.setText("" + UiUtils.formatCount(this.personalInfo.data.stats.attentionCount));
				commentsText.setText("" + UiUtils.formatCount(this.personalInfo.data.stats.praiseCount));
			}


			if (TextUtils.isEmpty(this.personalInfo.data.city)) {
				cityText.setVisibility(View.GONE);
			} else {
				cityText.setVisibility(View.VISIBLE);
				cityText.setText(this.personalInfo.data.city);
			}


			// Any exception while reading the birthday or picking the name hides the astro row.
			// This covers an unparseable string and an index outside astro_name.
			try {
				if (TextUtils.isEmpty(personalInfo.data.birthday)) {
					astroLayout.setVisibility(View.GONE);
				} else {
					astroLayout.setVisibility(View.VISIBLE);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					formatter.parse(personalInfo.data.birthday);
					// After parse, the formatter's own calendar holds the parsed fields. MONTH
					// counts from 0, hence the +1.
					Calendar calendar = formatter.getCalendar();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					// birthdayType 1 uses the parsed date as is. Any other type first passes it
					// through nongliToGongli and reads year, month and day from elements 0, 1 and
					// 2 of the result.
					if (personalInfo.data.birthdayType == 1) {

						// An invalid year hides the row. The index and the texts below are still
						// set, but they stay inside the hidden row.
						if (!UiUtils.isValidYear(year)) {
							astroLayout.setVisibility(View.GONE);
						}
						astroIndex = UiUtils.getAstroIndex(month, day);
					} else {
						CnNongLiManager nongLiManager = new CnNongLiManager();
						long[] solar = nongLiManager.nongliToGongli(year, month, day, false);
						if (!UiUtils.isValidYear((int) solar[0])) {
							astroLayout.setVisibility(View.GONE);
						}
						astroIndex = UiUtils.getAstroIndex((int) solar[1], (int) solar[2]);
					}
					String[] astros = activity.getResources().getStringArray(R.array.astro_name);
					astroText.setText(astros[astroIndex]);
					// Own and other profiles get different tip texts, matching the two pages the
					// rl_astro click opens.
					if (personalInfo.data.isSelf) {
						astroTipsText.setText(activity.getResources().getString(R.string.xingzuo));
					} else {
						astroTipsText.setText(activity.getResources().getString(R.string.personal_pair));
					}
				}
			} catch (Exception e) {
				astroLayout.setVisibility(View.GONE);
			}

			updateBadges(bean.data.vip_status, bean.data.expert_status);
		}
	}

	/**
	 * Each badge is visible only when its status equals 1; any other value hides it. This method
	 * can be called alone to refresh the badges without a full setData.
	 */
	public void updateBadges(int vipStatus, int expertStatus) {
		if (vipStatus == 1) {
			vipImage.setVisibility(View.VISIBLE);
		} else {
			vipImage.setVisibility(View.GONE);
		}
		if (expertStatus == 1) {
			expertImage.setVisibility(View.VISIBLE);
		} else {
			expertImage.setVisibility(View.GONE);
		}
	}

	/**
	 * The blurred cover is cached in TEMP_DIR under the MD5 of the key. A cached file is decoded
	 * directly. Otherwise the bitmap goes through scaleDown with 10 and fastBlur with 8, and the
	 * result is saved before use. Any exception restores the default cover drawable.
	 */
	private void setBlurredCover(Bitmap bitmap, String url) {
		try {
			String name = UiUtils.md5(url.getBytes());
			String path = AppPaths.TEMP_DIR + name;
			Bitmap blurredBitmap;
			if (BitmapUtils.fileExists(path)) {
				blurredBitmap = BitmapFactory.decodeFile(path);
			} else {
				Bitmap originBitmap = BitmapUtils.scaleDown(bitmap, 10);
				blurredBitmap = BitmapUtils.fastBlur(originBitmap, 8, true);
				BitmapUtils.saveBitmap(blurredBitmap, path);
			}
			coverImage.setImageBitmap(blurredBitmap);
		} catch (Exception e) {
			coverImage.setImageResource(R.drawable.skin_background_avatar_background);
			e.printStackTrace();
		}
	}

	public LifePersonalInfoResponseBean getPersonalInfo() {
		return personalInfo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_daren:
			PeacockEventLogger.logEvent("click", -1021, 7, 0, "", "");
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("webUrl", "http://link.example/t/4248241");
			activity.startActivity(intent);
			break;
		case R.id.image_avatar:
			// On the own profile, the avatar opens settings when logged in and login otherwise. On
			// another user's profile it opens the image viewer on the avatar URL, but only when
			// that URL is non-empty.
			if (personalInfo != null) {
				if (personalInfo.data.isSelf) {
					if (LoginStateChecker.isLoggedIn(activity)) {
						Intent iintent = new Intent(activity, UserInfoSettingsActivity.class);
						activity.startActivity(iintent);
					} else {
						Intent iintent = new Intent(activity, RegistAndLoginActivity.class);
						activity.startActivity(iintent);
					}
					PeacockEventLogger.logEvent("click", -1012, 7, 0, "", "");
				} else if (!TextUtils.isEmpty(personalInfo.data.avatar)) {
					try {
						Intent iintent = new Intent(activity, ImageViewer.class);
						iintent.putExtra("pic_paths", new String[] { personalInfo.data.avatar });
						iintent.putExtra("position", 0);
						activity.startActivity(iintent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.ll_focus:
			if (personalInfo != null) {
				// Focus and fans share one flow. Viewing one's own profile while logged out goes
				// to login. Otherwise the list opens only with a non-empty userKey, using pos_type
				// 0 for focus and 1 for fans.
				if (personalInfo.data.isSelf && !LoginStateChecker.isLoggedIn(activity)) {
					Intent iintent = new Intent(activity, RegistAndLoginActivity.class);
					activity.startActivity(iintent);
				} else {
					if (!TextUtils.isEmpty(personalInfo.data.userKey)) {
						Intent iintent = new Intent(activity, LifeFocusAndFansActivity.class);
						iintent.putExtra("userKey", personalInfo.data.userKey);
						iintent.putExtra("userName", nickNameText.getText());
						iintent.putExtra("pos_type", 0);// 0关注，1粉丝
						activity.startActivity(iintent);
					}
				}
			}
			break;
		case R.id.ll_fans:
			if (personalInfo != null) {
				if (personalInfo.data.isSelf && !LoginStateChecker.isLoggedIn(activity)) {
					Intent iintent = new Intent(activity, RegistAndLoginActivity.class);
					activity.startActivity(iintent);
				} else {
					if (!TextUtils.isEmpty(personalInfo.data.userKey)) {
						Intent iintent = new Intent(activity, LifeFocusAndFansActivity.class);
						iintent.putExtra("userKey", personalInfo.data.userKey);
						iintent.putExtra("userName", nickNameText.getText());
						iintent.putExtra("pos_type", 1);// 0关注，1粉丝
						activity.startActivity(iintent);
					}
				}
			}
			break;
		case R.id.rl_astro:
			if (personalInfo != null){
				// Another user's astro row opens the pairing page with type 1 and a JSON userInfo
				// holding sex, name, avatar and astroIndex. A JSON error only skips the remaining
				// fields.
				if (! personalInfo.data.isSelf) {
					Intent intent1 = new Intent(activity, AstroPairActivity.class);
					JSONObject obj = new JSONObject();
					try {
						obj.put("sex", personalInfo.data.sex);
						obj.put("name", personalInfo.data.nick_name);
						obj.put("avatar", personalInfo.data.avatar);
						obj.put("astroPosition", astroIndex);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent1.putExtra("type", 1);
					intent1.putExtra("userInfo", obj.toString());
					activity.startActivity(intent1);
					PeacockEventLogger.logEvent("click", -1025, 7, 0, "", "");
				}else {
					Intent intent1 = new Intent(activity,AstroActivity.class);
					try {
						// Repeats setData's birthday reading. The month and date extras are added
						// only for a valid year. Any failure is swallowed, so AstroActivity still
						// opens with just currentPerson.
						if (!TextUtils.isEmpty(personalInfo.data.birthday)){
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
							formatter.parse(personalInfo.data.birthday);
							Calendar calendar = formatter.getCalendar();
							int year = calendar.get(Calendar.YEAR);
							int month = calendar.get(Calendar.MONTH) + 1;
							int day = calendar.get(Calendar.DAY_OF_MONTH);
							if (personalInfo.data.birthdayType == 1) {
								if (UiUtils.isValidYear(year)){
									intent1.putExtra("month",month);
									intent1.putExtra("date",day);
								}
							}else {
								CnNongLiManager nongLiManager = new CnNongLiManager();
								long[] solar = nongLiManager.nongliToGongli(year, month, day, false);
								if (UiUtils.isValidYear((int) solar[0])){
									intent1.putExtra("month",(int)solar[1]);
									intent1.putExtra("date",(int)solar[2]);
								}
							}
						}
					} catch (Exception e){
					}
					intent1.putExtra("currentPerson",personalInfo.data.nick_name);
					activity.startActivity(intent1);
					PeacockEventLogger.logEvent("click", -1013, 7, 0, "", "");
				}
			}
			break;
		default:
			break;
		}
	}
}
