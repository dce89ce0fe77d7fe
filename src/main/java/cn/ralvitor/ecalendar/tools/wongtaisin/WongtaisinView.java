/*
 * Runs a fortune-stick drawing screen. The user toggles four request buttons and then draws. The
 * draw picks a random stick from the almanac database on a worker thread while a shake animation,
 * with optional sound, plays on a full-screen mask. The worker saves the stick as a record and in
 * preferences, posts it on EventBus, then messages a weak handler, which delays the reveal until
 * about 1.5 s after the click. The day's first draw skips the account check; a repeat draw needs a
 * logged-in account and a successful sign-status check. A bottom banner is filled from an
 * ad-configured circle, and a same-day earlier result can redirect away from this screen at
 * construction.
 */
package cn.ralvitor.ecalendar.tools.wongtaisin;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.BeanHolder;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.FortuneSignBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.sign.SignManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.network.CircleInfoLoader;
import cn.ralvitor.ecalendar.tools.life.bean.pure.LifeCircleInfoBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.psea.sdk.PeacockManager;

import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WongtaisinView implements View.OnClickListener, HandlerUtils.MessageListener {
	private View rootView;
	private Button resultButton;
	private LinearLayout bottomLayout;
	private TextView circleNameView;
	private ETNetworkImageView avatar0, avatar1, avatar2;
	private TextView hotCountView;

	/**
	 * Source of stick ids; used only on the executor thread inside doDraw.
	 */
	private Random random = new Random();
	/**
	 * Set when a draw starts; the handler measures from it to pace the reveal.
	 */
	private long lastClickTime = 0;
	private ImageView animationView;
	private ImageView closeQianView;
	private ImageView closeIntroduceView;
	/**
	 * The four request toggles. The view array and selectStatus are parallel, indexed 0 to 3, and
	 * selectStatus is forwarded to the result screen.
	 */
	private TextView[] requestViews = new TextView[4];
	private boolean[] selectStatus = new boolean[4];
	private View clickZone;
	private RelativeLayout maskLayout;
	private RelativeLayout introduceLayout;
	private LinearLayout qianResultLayout;
	private TextView resultNameView;
	private TextView openQianView;
	private ImageView soundIcon;

	private HuangliDatabase calendarDb;
	/**
	 * qianId and drawTime are written by the draw worker thread and later read on the UI thread by
	 * openResult.
	 */
	private int qianId;
	private long drawTime;

	private Executor executor;
	private CalendarPreferences preferences;
	/**
	 * Read from the launching intent; only 0 lets checkLastResult redirect to the previous result.
	 */
	private int fromType = 0;

	private AdDex24Bean circleAdBean;

	private String title;

	/**
	 * Message codes passed from the draw worker to handlerMessage; MSG_SHOW_RESULT is the delayed
	 * reveal the handler sends itself.
	 */
	private final int MSG_RESULT_LOADED = 1001;
	private final int MSG_LOAD_FAILED = 1002;
	private final int MSG_SHOW_RESULT = 1003;

	private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

	private Activity activity;
	/**
	 * Gate that blocks a second draw while one is running; cleared on load failure, on closing the
	 * result, and by reset.
	 */
	private boolean isDrawing = false;

	private MediaPlayer mediaPlayer;

	private LifeCircleInfoBean circleInfo = new LifeCircleInfoBean();

	// 本次抽起的签
	private FortuneSignBean qianInfo;

	/**
	 * Lets onResume skip ad-view logging on the first resume only.
	 */
	private boolean isFirstShow = true;

	/**
	 * Preferences must be assigned before checkLastResult, because isDrawExpired reads them. The
	 * activity may already be finishing when initView runs, but the view is still built.
	 */
	public WongtaisinView(Activity activity) {
		this.activity = activity;
		fromType = activity.getIntent().getIntExtra("fromType", 0);
		title = activity.getIntent().getStringExtra("title");
		preferences = CalendarPreferences.getInstance(activity);
		executor = Executors.newCachedThreadPool();
		checkLastResult();
		calendarDb = HuangliDatabase.getInstance(activity);
		initView(activity);
	}

	public View getView() {
		return rootView;
	}

	private void initView(Activity activity) {
		// Inflated without a parent; the host attaches whatever getView returns.
		rootView = LayoutInflater.from(activity).inflate(R.layout.view_wongtaisin, null);
		resultButton = rootView.findViewById(R.id.btn_result);
		resultButton.setOnClickListener(this);
		requestViews[0] = rootView.findViewById(R.id.tv_request0);
		requestViews[1] = rootView.findViewById(R.id.tv_request1);
		requestViews[2] = rootView.findViewById(R.id.tv_request2);
		requestViews[3] = rootView.findViewById(R.id.tv_request3);
		bottomLayout = rootView.findViewById(R.id.ll_bottom);
		circleNameView = rootView.findViewById(R.id.tv_circle_name);
		avatar0 = rootView.findViewById(R.id.iv_avatar0);
		avatar1 = rootView.findViewById(R.id.iv_avatar1);
		avatar2 = rootView.findViewById(R.id.iv_avatar2);
		avatar0.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		avatar1.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		avatar2.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		hotCountView = rootView.findViewById(R.id.tv_hot_count);
		clickZone = rootView.findViewById(R.id.iv_click_zone);
		clickZone.setOnClickListener(this);
		animationView = rootView.findViewById(R.id.iv_animation);
		closeQianView = rootView.findViewById(R.id.iv_close_qian);
		closeQianView.setOnClickListener(this);
		closeIntroduceView = rootView.findViewById(R.id.iv_close_introduce);
		closeIntroduceView.setOnClickListener(this);
		// One mask hosts three mutually exclusive panels: the introduction, the shake animation
		// and the result.
		maskLayout = rootView.findViewById(R.id.rl_bg_black70);
		// swallow touches so views below the mask stay inactive
		maskLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		qianResultLayout = rootView.findViewById(R.id.ll_qian_result);
		introduceLayout = rootView.findViewById(R.id.rl_introduce);
		resultNameView = rootView.findViewById(R.id.tv_qian_result_name);
		openQianView = rootView.findViewById(R.id.tv_open_qian);
		openQianView.setOnClickListener(this);
		soundIcon = rootView.findViewById(R.id.iv_sound);
		soundIcon.setOnClickListener(this);
		refreshSoundIcon();
		// Every toggle starts unselected before the first refresh paints it.
		for (int i = 0; i < 4; i++) {
			selectStatus[i] = false;
			requestViews[i].setOnClickListener(this);
		}
		refreshRequestButtons();
		loadCircleAd();
	}

	/**
	 * Repaints all four toggles from selectStatus; it must be called after any change to the
	 * array.
	 */
	private void refreshRequestButtons() {
		for (int i = 0; i < 4; i++) {
			if (selectStatus[i]) {
				requestViews[i].setBackgroundResource(R.drawable.bg_qiu_qian_button_select);
				requestViews[i].setTextColor(activity.getResources().getColor(R.color.color_740000));
			} else {
				requestViews[i].setBackgroundResource(R.drawable.bg_qiu_qian_button_unselect);
				requestViews[i].setTextColor(activity.getResources().getColor(R.color.color_ef7360));
			}
		}
	}

	private void refreshSoundIcon() {
		soundIcon.setImageResource(preferences.isHuangDaXianPlaySoundWhileShake() ? R.drawable.icon_sound_on : R.drawable.icon_sound_off);
	}

	/**
	 * Clears all selections, hides the mask and allows a new draw.
	 */
	public void reset() {
		selectStatus = new boolean[] { false, false, false, false };
		refreshRequestButtons();
		maskLayout.setVisibility(View.GONE);
		isDrawing = false;
	}

	public View getMaskLayout() {
		return maskLayout;
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_RESULT:
			showResult();
			break;
		case MSG_LOAD_FAILED:
			// A failed lookup drops any stale result and reopens the draw gate, so the user can
			// try again.
			qianInfo = null;
			isDrawing = false;
			maskLayout.setVisibility(View.GONE);
			UiUtils.showToast(activity, "黄大仙今日休息,请稍后再来");
			break;
		case MSG_RESULT_LOADED:
			qianInfo = (FortuneSignBean) msg.obj;
			// Worked example: the query returns 400 ms after the click, so delta is 400, which is
			// below 2000, and the reveal is sent after 1100 ms, landing about 1500 ms after the
			// click. If the query took 2500 ms, the reveal is sent at once.
			long delta = System.currentTimeMillis() - lastClickTime;
			if (delta < 2000) {
				handler.sendEmptyMessageDelayed(MSG_SHOW_RESULT, 1500 - delta);
			} else {
				handler.sendEmptyMessage(MSG_SHOW_RESULT);
			}
			break;
		default:
			break;
		}
	}

	public void setDrawing(boolean isDrawing) {
		this.isDrawing = isDrawing;
	}

	/**
	 * Ignored while a draw is in progress.
	 */
	public void onDrawButtonClick() {
		if (!isDrawing) {
			// Drawing proceeds when no draw was made today, or when an account is logged in;
			// otherwise the login screen opens with a prompt.
			if (isDrawExpired() || !TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())) {
				requestDraw();
			} else {
				RegistAndLoginActivity.start2(activity, activity.getString(R.string.login_when_get_qian_again));
			}
		}
	}

	/**
	 * Flips the gate first, starts the animation, then runs the database lookup off the UI thread.
	 */
	private void doDraw() {
		isDrawing = true;
		PeacockEventLogger.logEvent("click", -1511, 2, 0, "", "");
		// runOnUiThread runs the animation directly when already on the UI thread and posts it
		// otherwise, so doDraw can be called from the sign-status callback.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startAnimation();
			}
		});
		// Recorded before the worker is queued, so the handler's delay counts from the user's
		// click.
		lastClickTime = System.currentTimeMillis();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// nextInt(100) gives 0 to 99, so stick ids run from 1 to 100 inclusive.
				qianId = random.nextInt(100) + 1;
				// Cursor columns 2 to 6 fill the bean's identity fields, and columns 7 to 16 fill
				// its ten slots in order.
				Cursor cursor = calendarDb.queryDaXianQian(qianId + "");
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						FortuneSignBean bean = new FortuneSignBean();
						bean.id = (cursor.getString(2));
						bean.name = (cursor.getString(3));
						bean.number = (cursor.getString(4));
						bean.detail = (cursor.getString(5));
						bean.category = (cursor.getString(6));
						bean.slots[0] = (cursor.getString(7));
						bean.slots[1] = (cursor.getString(8));
						bean.slots[2] = (cursor.getString(9));
						bean.slots[3] = (cursor.getString(10));
						bean.slots[4] = (cursor.getString(11));
						bean.slots[5] = (cursor.getString(12));
						bean.slots[6] = (cursor.getString(13));
						bean.slots[7] = (cursor.getString(14));
						bean.slots[8] = (cursor.getString(15));
						bean.slots[9] = (cursor.getString(16));
						// slotCount is given the stick id.
						bean.slotCount = qianId;
						WongTaiSinRecordItem item = WongTaiSinRecordItem.fromBean(bean);
						CalendarDatabase.getInstance(activity).addWongTaiSinRecord(item);

						// The user keys are written as well as the general keys.
						// getUserHuangDaXianQianTime feeds isDrawExpired, so after this write any
						// further draw today counts as a repeat draw.
						drawTime = System.currentTimeMillis();
						preferences.setUserHuangDaXianQianId(qianId);
						preferences.setUserHuangDaXianQianTime(drawTime);
						preferences.setHuangDaXianQianId(qianId);
						preferences.setHuangDaXianQianTime(drawTime);

						BeanHolder holder = new BeanHolder();
						holder.bean = bean;
						// Broadcasts the drawn bean to EventBus subscribers before the handler is
						// notified.
						EventBus.getDefault().post(holder);

						handler.obtainMessage(MSG_RESULT_LOADED, bean).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_LOAD_FAILED);
					}
					// Closed after reading, whether or not a row was found.
					cursor.close();
				} else {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}

			}
		});
	}

	/**
	 * A repeat draw today must pass the remote "LINGQIAN" status check; a first draw goes straight
	 * to doDraw.
	 */
	private void requestDraw() {
		if (!isDrawExpired()) {
			SignManager.getInstance(activity).fetchStatus("LINGQIAN", new SignManager.StatusCallback() {
				@Override
				public void onStatus(int status) {
					// Status 1000 starts the draw and shows a toast. Status 1001 shows a different
					// toast and does not draw. Any other status shows the network-error message.
					if (status == 1000) {
						doDraw();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UiUtils.showToast(activity, "本次求签消耗50积分");
							}
						});
					} else if (status == 1001) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UiUtils.showToast(activity, "积分不足,不能求签");
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UiUtils.showToast(activity, activity.getString(R.string.netException));
							}
						});
					}
				}
			});
		} else {
			doDraw();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This click listener is only attached in refreshCircleInfo, after a circle loaded
		// successfully, so circleInfo.data is filled by then.
		case R.id.ll_bottom:// 跳中求圈子的详情
			if (circleAdBean != null) {
				PeacockEventLogger.logEvent("click", circleAdBean.id, 2, 0, "", "");
			}
			Intent intent2 = new Intent(activity, LifeCycleDetailsActivity.class);
			intent2.putExtra("circle_id", "" + circleInfo.data.id);
			intent2.putExtra("circle_name", circleInfo.data.name);
			activity.startActivity(intent2);
			break;
		case R.id.iv_click_zone:
			showIntroduce();
			break;
		// Each toggle flips independently; any combination of the four may be selected.
		case R.id.tv_request0:
			selectStatus[0] = !selectStatus[0];
			refreshRequestButtons();
			break;
		case R.id.tv_request1:
			selectStatus[1] = !selectStatus[1];
			refreshRequestButtons();
			break;
		case R.id.tv_request2:
			selectStatus[2] = !selectStatus[2];
			refreshRequestButtons();
			break;
		case R.id.tv_request3:
			selectStatus[3] = !selectStatus[3];
			refreshRequestButtons();
			break;
		case R.id.btn_result:
			onDrawButtonClick();
			break;
		// The setting is persisted, and it is checked again on each later playSound call.
		case R.id.iv_sound:
			preferences.setHuangDaXianPlaySoundWhileShake(!preferences.isHuangDaXianPlaySoundWhileShake());
			refreshSoundIcon();
			break;
		// Opens the detail screen for the stick held in qianId.
		case R.id.tv_open_qian:
			openResult();
			PeacockEventLogger.logEvent("click", -1512, 2, 0, "", "");
			break;
		// Closing the result ends the draw, while closing the introduction leaves isDrawing
		// untouched, since the introduction does not start a draw.
		case R.id.iv_close_qian:
			maskLayout.setVisibility(View.GONE);
			isDrawing = false;
			break;
		case R.id.iv_close_introduce:
			maskLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the introduction panel on the shared mask and hides the other two panels.
	 */
	private void showIntroduce() {
		maskLayout.setVisibility(View.VISIBLE);
		animationView.setVisibility(View.GONE);
		qianResultLayout.setVisibility(View.GONE);
		introduceLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Passes the stick id, selections and draw time; the result comes back to the activity under
	 * request code 2000.
	 */
	private void openResult() {
		Intent intent = new Intent(activity, ResultActivity.class);
		intent.putExtra("qianId", qianId);
		intent.putExtra("selectStatus", selectStatus);
		intent.putExtra("time", drawTime);
		intent.putExtra("is_need_share", 1);
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra("title", title);
		}
		activity.startActivityForResult(intent, 2000);
	}

	/**
	 * When launched with fromType 0 and a user draw already exists today, this opens that result
	 * and finishes the activity.
	 */
	private void checkLastResult() {
		if (fromType == 0 && !isDrawExpired() && preferences.getUserHuangDaXianQianId() != -1) {
			Intent intent = new Intent(activity, ResultActivity.class);
			intent.putExtra("qianId", preferences.getUserHuangDaXianQianId());
			intent.putExtra("is_need_share", 1);
			if (!TextUtils.isEmpty(title)) {
				intent.putExtra("title", title);
			}
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/**
	 * A stored time of 0 means no draw was ever made, so it counts as expired; otherwise it is
	 * expired once the day changes.
	 */
	private boolean isDrawExpired() {
		long last = preferences.getUserHuangDaXianQianTime();
		return last == 0 ? true : UiUtils.isNotToday(last);
	}

	/**
	 * Uses only the first item of the ad list for slot 54. Its actionUrl is treated as the circle
	 * id. With no item or an empty id, the banner is left as inflated.
	 */
	private void loadCircleAd() {
		PeacockManager peacock = PeacockManager.getInstance(activity, AppPaths.EXIT_PAGE_DIR);
		ActionList list = ActionList.parseList(peacock.getCommonADJSONData(activity, 54, "lingqian_circle"), preferences);
		if (list != null && list.items.size() > 0) {
			circleAdBean = list.items.get(0);
			String id = circleAdBean.actionUrl;
			if (!TextUtils.isEmpty(id)) {
				CircleInfoLoader loader = new CircleInfoLoader(circleInfo);
				loader.setListener(new ApiCallbacks.LoadListener() {
					@Override
					public void onStart(Object o) {
					}

					@Override
					public void onCancel(Object o) {
					}

					@Override
					public void onError(Object o) {
						// A failed circle load hides the banner entirely.
						bottomLayout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(Object o) {
						refreshCircleInfo();
					}

					@Override
					public void onFinish(Object o) {
					}
				});
				loader.loadCircleInfo(activity, id);
			}
		}
	}

	/**
	 * Fills the banner from the loaded circle: its name, up to three avatars and a post count.
	 */
	private void refreshCircleInfo() {
		if (circleInfo == null) {
			bottomLayout.setVisibility(View.INVISIBLE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			bottomLayout.setOnClickListener(this);
			circleNameView.setText(circleInfo.data.name);
			int count = circleInfo.data.images.size();
			// Example: with 2 images, the else branch shows avatar0 and avatar1 and hides avatar2;
			// with 0 images, all three are hidden.
			if (count >= 3) {
				avatar0.setVisibility(View.VISIBLE);
				avatar1.setVisibility(View.VISIBLE);
				avatar2.setVisibility(View.VISIBLE);
				avatar0.loadImage(circleInfo.data.images.get(0).image, R.drawable.person_default);
				avatar1.loadImage(circleInfo.data.images.get(1).image, R.drawable.person_default);
				avatar2.loadImage(circleInfo.data.images.get(2).image, R.drawable.person_default);
			} else {
				if (count > 0) {
					avatar0.setVisibility(View.VISIBLE);
					avatar0.loadImage(circleInfo.data.images.get(0).image, R.drawable.person_default);
				} else {
					avatar0.setVisibility(View.GONE);
				}
				if (count > 1) {
					avatar1.setVisibility(View.VISIBLE);
					avatar1.loadImage(circleInfo.data.images.get(1).image, R.drawable.person_default);
				} else {
					avatar1.setVisibility(View.GONE);
				}
				if (count > 2) {
					avatar2.setVisibility(View.VISIBLE);
					avatar2.loadImage(circleInfo.data.images.get(2).image, R.drawable.person_default);
				} else {
					avatar2.setVisibility(View.GONE);
				}
			}
			// The count line appears only when the post count is positive.
			if (circleInfo.data.count > 0) {
				hotCountView.setVisibility(View.VISIBLE);
				hotCountView.setText(String.format(activity.getString(R.string.hot_post_count), UiUtils.formatCount
						(circleInfo.data.count)));
			} else {
				hotCountView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The cast requires iv_animation's drawable to be an AnimationDrawable.
	 */
	private void startAnimation() {
		maskLayout.setVisibility(View.VISIBLE);
		introduceLayout.setVisibility(View.GONE);
		qianResultLayout.setVisibility(View.GONE);
		animationView.setVisibility(View.VISIBLE);
		((AnimationDrawable) animationView.getDrawable()).start();
		playSound(true);
	}

	/**
	 * Does nothing when sound is off. Passing true restarts the asset from the beginning; passing
	 * false stops playback.
	 */
	private void playSound(boolean isOn) {
		if (preferences.isHuangDaXianPlaySoundWhileShake()) {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			try {
				if (isOn) {
					AssetFileDescriptor afd = activity.getAssets().openFd("wongtaisin.mp3");
					// reset returns a reused player to its idle state, because setDataSource is
					// only accepted from idle.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					mediaPlayer.prepare();
					mediaPlayer.start();
				} else {
					mediaPlayer.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
					} catch (IllegalStateException ignored) {
					}
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
	}

	/**
	 * Frees the player; safe to call when none exists.
	 */
	public void releaseSound() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Stops the shake, swaps in the result panel, fills the stick text if a result was loaded, and
	 * stops the sound.
	 */
	private void showResult() {
		((AnimationDrawable) animationView.getDrawable()).stop();
		animationView.clearAnimation();
		animationView.setVisibility(View.GONE);
		qianResultLayout.setVisibility(View.VISIBLE);
		if (qianInfo != null) {
			resultNameView.setText(qianInfo.getSignText());
		}
		playSound(false);
		PeacockEventLogger.logEvent("view", -1512, 2, 0, "", "");
	}

	/**
	 * Logs the page view on every resume. The banner's ad view is logged only from the second
	 * resume on, and only while the banner is visible.
	 */
	public void onResume() {
		PeacockEventLogger.logEvent("view", -1511, 2, 0, "", "");
		if (isFirstShow) {
			isFirstShow = false;
		} else {
			if (bottomLayout.getVisibility() == View.VISIBLE && circleAdBean != null) {
				PeacockEventLogger.logEvent("view", circleAdBean.id, 2, 0, "", "");
			}
		}
	}

}
