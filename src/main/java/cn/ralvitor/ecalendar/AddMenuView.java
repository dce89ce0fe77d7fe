/*
 * Drives a full-screen add menu overlay: the constructor inflates the layout, wires seven item
 * views and a background view, and prepares animation objects. toggleMenu builds the per-item
 * fly-in and fly-out sets on first use from the items' screen positions, then opens or closes the
 * menu. Both directions run through the handler, which starts one item, then posts itself a
 * message for the next index 50 ms later. The flags isAnimating and isOpen are shared across these
 * paths: open, close and item taps are ignored while isAnimating is set, and only the end
 * listeners clear it. Tapping an item plays a selection animation and, 200 ms later, starts the
 * matching editor activity and logs the click.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.alarm.AlarmSettingActivity;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddRecordActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddRichNoteActivity;
import cn.ralvitor.ecalendar.tools.notice.AddFestivalActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.main.PublicNoticeMainActivity;
import cn.ralvitor.ecalendar.tools.todo.TodoEditActivity;

public class AddMenuView implements View.OnClickListener {
	/**
	 * Message codes for the handler: 1 starts an item's fly-in and 2 its fly-out; they must match
	 * the case labels in handleMessage.
	 */
	private final int openMode = 1;
	private final int closeMode = 2;
	private ImageView closeIcon;
	private OnMenuOpenListener openListener;
	private OnMenuCloseListener closeListener;
	private Activity activity;
	private View rootView;
	private RelativeLayout contentLayout;
	private ImageView backgroundView;
	/**
	 * Seven menu entries. Indexes 0 to 5 take their icon and title from iconResIds and
	 * titleResIds, while index 6 is the separately styled entry that opens
	 * PublicNoticeMainActivity.
	 */
	private LinearLayout[] itemViews = new LinearLayout[7];
	private ImageView[] iconViews = new ImageView[6];
	private TextView[] titleViews = new TextView[6];
	private Animation rotateForward;
	private Animation rotateBackward;
	private Animation backgroundFadeIn;
	private Animation backgroundFadeOut;
	private Animation itemScaleIn;
	private Animation itemScaleOut;
	/**
	 * One set per item, created empty in initAnimations and filled once in toggleMenu; the same
	 * entries are reused on every open and close.
	 */
	private AnimationSet[] openAnimations = new AnimationSet[7];
	private AnimationSet[] closeAnimations = new AnimationSet[7];
	
	/**
	 * Parallel to titleResIds: entry i gives the icon and title of itemViews[i] for i from 0 to 5.
	 */
	private final int[] iconResIds = { R.drawable.main_add_icon_schedule,
			R.drawable.main_add_icon_note, R.drawable.main_add_icon_todo,
			R.drawable.main_add_icon_festival,
			R.drawable.main_add_icon_clock, R.drawable.main_add_icon_life };
	
	private final int[] titleResIds = { R.string.task_str,
			R.string.manager_login_jishi, R.string.manager_login_daiban,
			R.string.festival, R.string.catid_name7, R.string.lovelife };
	
	private int year;
	private int month;
	private int day;
	/**
	 * isAnimating blocks opens, closes and item taps until an end listener clears it. isOpen
	 * becomes true only after the last item's fly-in ends, and false only after the background
	 * fade-out ends.
	 */
	private boolean isAnimating;
	private boolean isOpen;
	/**
	 * Vertical start distances in pixels for the fly-in, computed once in toggleMenu; zero means
	 * they are not computed yet.
	 */
	private int firstRowOffset;
	private int secondRowOffset;
	/**
	 * Passed to openEditor from item taps; it is set to -1 here and not reassigned in this class,
	 * so those calls add no catId extra.
	 */
	private int catId;
	Handler handler;
	private Animation.AnimationListener openEndListener;
	private Animation.AnimationListener closeEndListener;
	private Animation.AnimationListener hideEndListener;
	/**
	 * Chooses the label logged with click events: 1 logs "-1", 0 logs "0", and any other value
	 * logs no event.
	 */
	private int sourceType;
	
	public static interface OnMenuOpenListener {
		
		public abstract void onMenuOpen();
	}
	
	public static interface OnMenuCloseListener {
		
		public abstract void onMenuClosed();
	}
	
	/**
	 * Returns the inflated overlay; it has to be attached to a window for the menu to show and for
	 * toggleMenu to measure item positions.
	 */
	public View getRootView() {
		return rootView;
	}
	
	public AddMenuView(Activity activity) {
		super();
		isAnimating = false;
		isOpen = false;
		firstRowOffset = 0;
		secondRowOffset = 0;
		catId = -1;
		// Animates the items one after another, 50 ms apart
		handler = new Handler() {
			// A Handler built without a Looper argument binds to the constructing thread's Looper,
			// so the constructor must run on a thread that has one, normally the UI thread.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// Opening walks the indexes upward: item i is shown and animated, and i+1
						// is scheduled 50 ms later, up to index 6. Example: the seven items start
						// at 0, 50, ... 300 ms, so the last 300 ms animation ends about 600 ms
						// after openMenu.
						int position1 = msg.arg1;
						itemViews[position1].clearAnimation();
						itemViews[position1].setVisibility(View.VISIBLE);
						// Only the last item to start gets openEndListener, so isOpen flips once
						// the whole cascade has finished.
						if (position1 == itemViews.length - 1) {
							openAnimations[position1]
									.setAnimationListener(openEndListener);
						}
						itemViews[position1]
								.startAnimation(openAnimations[position1]);
						if (position1 < itemViews.length - 1) {
							Message tmpMsg1 = handler.obtainMessage();
							tmpMsg1.what = openMode;
							tmpMsg1.arg1 = ++position1;
							handler.sendMessageDelayed(tmpMsg1, 50L);
						}
						break;
					
					case 2:
						// Closing walks downward from index 6 to 0, so the items collapse in
						// reverse order of their appearance.
						int position2 = msg.arg1;
						itemViews[position2].setVisibility(View.INVISIBLE);
						itemViews[position2]
								.startAnimation(closeAnimations[position2]);
						// Item 0 starts last, so its set carries closeEndListener, which hides the
						// content and starts the background fade-out.
						if (position2 == 0) {
							closeAnimations[position2]
									.setAnimationListener(closeEndListener);
						}
						if (position2 > 0) {
							Message tmpMsg2 = handler.obtainMessage();
							tmpMsg2.what = closeMode;
							tmpMsg2.arg1 = --position2;
							handler.sendMessageDelayed(tmpMsg2, 50L);
						}
						break;
				}
			}
		};
		
		// Runs when the last item's fly-in ends: it marks the menu open, unlocks input and makes
		// all seven items visible.
		openEndListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				isAnimating = false;
				isOpen = true;
				for (int i = 0; i < itemViews.length; i++) {
					itemViews[i].setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
		};
		
		// Runs when item 0's fly-out ends. The menu is not marked closed here; isAnimating and
		// isOpen are reset only when backgroundFadeOut finishes and calls hideEndListener.
		closeEndListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				for (int i = 0; i < itemViews.length; i++) {
					itemViews[i].setVisibility(View.INVISIBLE);
				}
				contentLayout.setVisibility(View.GONE);
				backgroundView.startAnimation(backgroundFadeOut);
				closeIcon.setVisibility(View.GONE);
				if (closeListener != null) {
					closeListener.onMenuClosed();
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
		};
		// Attached to backgroundFadeOut in initAnimations. It is the common end point of both
		// closeMenu and item selection, and the only place isOpen becomes false.
		hideEndListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				isAnimating = false;
				isOpen = false;
				backgroundView.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
		};
		sourceType = 0;
		this.activity = activity;
		// The three listeners above must exist before this call, because createFade stores
		// hideEndListener in backgroundFadeOut at that moment. Reversing the order would leave the
		// fade-out without a listener and isAnimating stuck at true.
		initAnimations();
		rootView = this.activity.getLayoutInflater().inflate(R.layout.main_add_view, null);
		initViews();
	}
	
	private void initViews() {
		closeIcon = ((ImageView) rootView.findViewById(R.id.iv_close));
		// From API 19 on, the close icon's top margin is set to the status bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeIcon
					.getLayoutParams();
			params.setMargins(0, UiUtils.getStatusBarHeight(activity), 0, 0);
			closeIcon.setLayoutParams(params);
		}
		contentLayout = ((RelativeLayout) rootView.findViewById(R.id.rl_content));
		itemViews[0] = ((LinearLayout) rootView.findViewById(R.id.item_0));
		itemViews[1] = ((LinearLayout) rootView.findViewById(R.id.item_1));
		itemViews[2] = ((LinearLayout) rootView.findViewById(R.id.item_2));
		itemViews[3] = ((LinearLayout) rootView.findViewById(R.id.item_3));
		itemViews[4] = ((LinearLayout) rootView.findViewById(R.id.item_4));
		itemViews[5] = ((LinearLayout) rootView.findViewById(R.id.item_5));
		// The seventh entry gets no icon or title from the arrays; instead
		// UiUtils.setBorderBackground styles it with color_82cc51 and a 22.5 dp value.
		itemViews[6] = ((LinearLayout) rootView.findViewById(R.id.ll_pub_notice));
		UiUtils.setBorderBackground(itemViews[6], 0, 0, 0, activity
				.getResources().getColor(R.color.color_82cc51), activity
				.getResources().getColor(R.color.color_82cc51), UiUtils.dipToPx(activity, 22.5F));
		itemViews[6].setOnClickListener(this);
		itemViews[6].setVisibility(View.INVISIBLE);
		// Items start INVISIBLE rather than GONE so they keep their layout slots; the handler
		// makes each one visible just before its fly-in.
		for (int i = 0; i < 6; i++) {
			itemViews[i].setOnClickListener(this);
			itemViews[i].setVisibility(View.INVISIBLE);
			iconViews[i] = ((ImageView) itemViews[i].findViewById(R.id.iv));
			titleViews[i] = ((TextView) itemViews[i].findViewById(R.id.tv_title));
			iconViews[i].setImageResource(iconResIds[i]);
			titleViews[i].setText(activity.getString(titleResIds[i]));
		}
		// The whole menu starts hidden; openMenu shows contentLayout and backgroundView again.
		contentLayout.setVisibility(View.GONE);
		backgroundView = ((ImageView) rootView.findViewById(R.id.iv_bg));
		backgroundView.setOnClickListener(this);
		backgroundView.setVisibility(View.GONE);
	}
	
	/**
	 * Builds the shared animations once. The per-item sets are only created empty here and get
	 * their children in toggleMenu, because their offsets depend on measured screen positions.
	 */
	private void initAnimations() {
		if (rotateForward == null) {
			rotateForward = createRotation(false);
		}
		if (rotateBackward == null) {
			rotateBackward = createRotation(true);
		}
		if (backgroundFadeIn == null) {
			backgroundFadeIn = createFade(false, null);
		}
		if (backgroundFadeOut == null) {
			backgroundFadeOut = createFade(true, hideEndListener);
		}
		if (itemScaleIn == null) {
			itemScaleIn = buildScaleAlphaSet(300L, true);
		}
		if (itemScaleOut == null) {
			itemScaleOut = buildScaleAlphaSet(300L, false);
		}
		for (int i = 0; i < itemViews.length; i++) {
			openAnimations[i] = new AnimationSet(true);
			closeAnimations[i] = new AnimationSet(true);
		}
	}
	
	/**
	 * Stores the date passed to the editors; until this is called, day is 0 and openEditor adds no
	 * date extras.
	 */
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	/**
	 * Opening only requires that no animation is running. It notifies openListener first, then
	 * fades the background in, starts the item cascade at index 0 and rotates the close icon.
	 */
	private void openMenu() {
		if (!isAnimating) {
			if (openListener != null) {
				openListener.onMenuOpen();
			}
			isAnimating = true;
			contentLayout.setVisibility(View.VISIBLE);
			backgroundView.setVisibility(View.VISIBLE);
			backgroundView.startAnimation(backgroundFadeIn);
			Message message = handler.obtainMessage();
			message.what = openMode;
			message.arg1 = 0;
			handler.sendMessage(message);
			showCloseButton();
		}
	}
	
	/**
	 * Closing also needs isOpen, so a close during the opening cascade is ignored; the cascade
	 * starts at the last index.
	 */
	private void closeMenu() {
		if (isOpen && !isAnimating) {
			isAnimating = true;
			Message message = handler.obtainMessage();
			message.what = closeMode;
			message.arg1 = itemViews.length - 1;
			handler.sendMessage(message);
			hideCloseButton();
		}
	}
	
	/**
	 * Returns true while the menu is open or animating, so the caller can treat the event as
	 * handled. It only starts a close when the menu is fully open, and closeMenu itself skips if
	 * an animation is running.
	 */
	public boolean dismissIfShowing() {
		boolean flag = isAnimating || isOpen;
		if (flag && isOpen) {
			closeMenu();
		}
		return flag;
	}
	
	/**
	 * Used for item taps: the tapped view grows to twice its size while fading, and every other
	 * item shrinks to nothing. When the tapped view's animation ends, the same teardown as
	 * closeEndListener runs, ending in backgroundFadeOut and hideEndListener; isAnimating stays
	 * true until then.
	 */
	private void animateSelection(final View view) {
		isAnimating = true;
		Animation animation = createScaleAlpha(true, 300L);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				contentLayout.setVisibility(View.GONE);
				backgroundView.startAnimation(backgroundFadeOut);
				closeIcon.setVisibility(View.GONE);
				if (closeListener != null) {
					closeListener.onMenuClosed();
				}
			}
		});
		view.startAnimation(animation);
		// The loop covers all seven items, including index 6; the tapped view is skipped because
		// it already runs its own animation.
		for (int i = 0; i <= 6; i++) {
			if (itemViews[i] != view) {
				Animation tmpAnimation = createScaleAlpha(false, 300L);
				itemViews[i].startAnimation(tmpAnimation);
			}
		}
	}
	
	private Animation createScaleAlpha(boolean flag, long duration) {
		return buildScaleAlphaSet(duration, flag);
	}
	
	/**
	 * Scales around the view's center from 1 to 2 when isScaleUp is set, otherwise from 1 to 0,
	 * while alpha always goes from 1 to 0. fillAfter keeps the faded end state after the animation
	 * so the view does not snap back.
	 */
	private static Animation buildScaleAlphaSet(long duration, boolean isScaleUp) {
		AnimationSet animationset = new AnimationSet(true);
		float scaleFrom = 1.0f;
		float scaleTo = isScaleUp ? 2.0f : 0.0f;
		Animation animation = new ScaleAnimation(scaleFrom, scaleTo, 
				scaleFrom, !isScaleUp ? 0.0f : 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationset.addAnimation(animation);
		animation = new AlphaAnimation(scaleFrom, 0.0f);
		animationset.addAnimation(animation);
		animationset.setDuration(duration);
		animationset.setInterpolator(new DecelerateInterpolator());
		animationset.setFillAfter(true);
		return animationset;
	}
	
	/**
	 * Rotates around the center between 0 and 135 degrees over 200 ms; isReverse swaps the ends,
	 * going from 135 back to 0.
	 */
	private static Animation createRotation(boolean isReverse) {
		float targetAngle = 135.0f;
		int rotation = RotateAnimation.RELATIVE_TO_SELF;
		RotateAnimation animation = new RotateAnimation(isReverse ? targetAngle
				: 0.0f, !isReverse ? targetAngle : 0.0f, rotation, 0.5f,
				rotation, 0.5f);
		animation.setStartOffset(0L);
		animation.setDuration(200L);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}
	
	/**
	 * flag true gives a fade-out from alpha 1 to 0, false a fade-in from 0 to 1. Both take 200 ms,
	 * and the given listener, which may be null, is attached.
	 */
	private static Animation createFade(boolean flag,
			Animation.AnimationListener animationListenerTmpl) {
		float f = 0.0F;
		float f1 = flag ? 1.0F : 0.0F;
		if (!flag)
			f = 1.0F;
		AlphaAnimation aniMationTmpl = new AlphaAnimation(f1, f);
		aniMationTmpl.setDuration(200L);
		aniMationTmpl.setInterpolator(new DecelerateInterpolator());
		aniMationTmpl.setAnimationListener(animationListenerTmpl);
		return aniMationTmpl;
	}
	
	public void toggleMenu() {
		// Build the item animations once, when the item positions are known
		if (firstRowOffset == 0) {
			// The offset is the distance from the item's top on screen to the screen height.
			// Example: screenHeight 1920 and item 0 at y 1200 give 720, so items 0 to 2 start 720
			// px below their slot; item 3 at y 1500 gives 420 for items 3 to 6.
			firstRowOffset = AppPaths.screenHeight -
					getScreenLocation(itemViews[0])[1];
			secondRowOffset = AppPaths.screenHeight -
					getScreenLocation(itemViews[3])[1];
			for (int i = 0; i < itemViews.length; i++) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
				// Type 1 is RELATIVE_TO_SELF, so the scaling pivots on the item's center.
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.0F, 1.0F,
						0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
				float offset = i < 3 ? firstRowOffset : (float) secondRowOffset;
				
				OvershootInterpolator interpolator = new OvershootInterpolator(
						1.0F);
				// The fly-in moves from offset pixels below back to the slot, overshooting
				// slightly with tension 1.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						0.0F, 0.0F, offset, 0.0F);
				openAnimations[i].addAnimation(scaleAnimation);
				openAnimations[i].addAnimation(alphaAnimation);
				openAnimations[i].addAnimation(translateAnimation);
				openAnimations[i].setDuration(300L);
				openAnimations[i].setInterpolator(interpolator);
				openAnimations[i].setFillAfter(true);
				alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
				scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 1,
						0.5F, 1, 0.5F);
				offset = i < 3 ? firstRowOffset : (float) secondRowOffset;
				AnticipateInterpolator anticipateinterpolator = new AnticipateInterpolator(
						1.0F);
				
				// The fly-out mirrors it: it moves from the slot down by the same offset while
				// shrinking and fading, with an anticipate interpolator that first pulls back
				// slightly.
				TranslateAnimation translateAnimation1 = new TranslateAnimation(
						0.0F, 0.0F, 0.0F, offset);
				closeAnimations[i].addAnimation(scaleAnimation);
				closeAnimations[i].addAnimation(alphaAnimation);
				closeAnimations[i].addAnimation(translateAnimation1);
				closeAnimations[i]
						.setInterpolator(anticipateinterpolator);
				closeAnimations[i].setDuration(300L);
				closeAnimations[i].setFillAfter(true);
			}
		}
		// The toggle decides by isOpen alone; during an animation both closeMenu and openMenu
		// ignore the call.
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
	
	/**
	 * A background tap closes the menu. An item tap starts the selection animation and, after 200
	 * ms, opens the target screen, so the launch overlaps the animation. Item taps during any
	 * animation are ignored.
	 */
	public void onClick(final View view) {
		if (view == backgroundView) {
			closeMenu();
			StatisticsHelper.trackHome(activity, "ugcAdd", "cancel");
		} else if (!isAnimating) {
			animateSelection(view);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The item-to-type mapping is not in index order: item 0 uses type 1, item 1
					// type 0, item 4 type 5 and item 5 type 4. Each branch also logs its own event
					// id, from -1103 to -1109.
					if (view == itemViews[0]) {
						openEditor(1, catId, year, month, day);
						StatisticsHelper.trackHome(activity, "ugcAdd", "scheduleClick");
						if (sourceType == 1) {
							PeacockEventLogger.logEvent("click", -1103, 22, 0, "-1", "");
						} else if (sourceType == 0) {
							PeacockEventLogger.logEvent("click", -1103, 22, 0, "0", "");
						}
					} else if (view == itemViews[1]) {
						openEditor(0, catId, year, month, day);
						StatisticsHelper.trackHome(activity, "ugcAdd", "noteClick");
						if (sourceType == 1) {
							PeacockEventLogger.logEvent("click", -1104, 22, 0, "-1", "");
						} else if (sourceType == 0) {
							PeacockEventLogger.logEvent("click", -1104, 22, 0, "0", "");
						}
					} else if (view == itemViews[2]) {
						openEditor(2, catId, year, month, day);
						StatisticsHelper.trackHome(activity, "ugcAdd", "todoClick");
						if (sourceType == 1) {
							PeacockEventLogger.logEvent("click", -1105, 22, 0, "-1", "");
						} else if (sourceType == 0) {
							PeacockEventLogger.logEvent("click", -1105, 22, 0, "0", "");
						}
					} else if (view == itemViews[3]) {
						openEditor(3, catId, year, month, day);
						StatisticsHelper.trackHome(activity, "ugcAdd", "festivalClick");
						if (sourceType == 1) {
							PeacockEventLogger.logEvent("click", -1106, 22, 0, "-1", "");
						} else if (sourceType == 0) {
							PeacockEventLogger.logEvent("click", -1106, 22, 0, "0", "");
						}
					} else if (view == itemViews[4]) {
						openEditor(5, catId, year, month, day);
						StatisticsHelper.trackHome(activity, "ugcAdd", "alarmClick");
						if (sourceType == 1) {
							PeacockEventLogger.logEvent("click", -1107, 22, 0, "-1", "");
						} else if (sourceType == 0) {
							PeacockEventLogger.logEvent("click", -1107, 22, 0, "0", "");
						}
					} else if (view == itemViews[5]) {
						openEditor(4, catId, year, month, day);
						StatisticsHelper.trackHome(activity, "ugcAdd", "lifeClick");
						if (sourceType == 1) {
							PeacockEventLogger.logEvent("click", -1108, 22, 0, "-1", "");
						} else if (sourceType == 0) {
							PeacockEventLogger.logEvent("click", -1108, 22, 0, "0", "");
						}
					} else if (view == itemViews[6]) {
						activity.startActivity(new Intent(activity, PublicNoticeMainActivity.class));
						if (sourceType == 1) {
							PeacockEventLogger.logEvent("click", -1109, 22, 0, "-1", "");
						} else if (sourceType == 0) {
							PeacockEventLogger.logEvent("click", -1109, 22, 0, "0", "");
						}
					}
				}
			}, 200L);
		}
	}
	
	/**
	 * Returns the view's x and y in screen pixels; toggleMenu uses the y.
	 */
	private int[] getScreenLocation(View view) {
		int[] result;
		result = new int[2];
		view.getLocationOnScreen(result);
		return result;
	}
	
	public void setOnMenuOpenListener(OnMenuOpenListener listener) {
		openListener = listener;
	}
	
	/**
	 * A catId below -2 is normalized to -1, and both -1 and -2 mean no catId extra. The date check
	 * reads the field day set by setDate, while the values put come from the parameters. Only
	 * types 0 and 1 carry catId, types 4 and 5 get no extras, and other type values start nothing.
	 */
	public void openEditor(int type, int catId, int year, int month, int date) {
		if (catId < -2) {
			catId = -1;
		}
		if (type == 0) {
			Intent i = new Intent(activity, AddRichNoteActivity.class);
			if (day != 0) {
				i.putExtra("year", year);
				i.putExtra("month", month);
				i.putExtra("date", date);
			}
			if (catId != -1 && catId != -2) {
				i.putExtra("catId", catId);
			}
			activity.startActivity(i);
		} else if (type == 1) {
			Intent i = new Intent(activity, AddRecordActivity.class);
			i.putExtra("type", 1);
			if (day != 0) {
				i.putExtra("year", year);
				i.putExtra("month", month);
				i.putExtra("date", date);
			}
			if (catId != -1 && catId != -2) {
				i.putExtra("catId", catId);
			}
			activity.startActivity(i);
		} else if (type == 2) {
			Intent i = new Intent(activity, TodoEditActivity.class);
			if (day != 0) {
				i.putExtra("year", year);
				i.putExtra("month", month);
				i.putExtra("date", date);
			}
			activity.startActivity(i);
		} else if (type == 3) {
			Intent i = new Intent(activity, AddFestivalActivity.class);
			if (day != 0) {
				i.putExtra("year", year);
				i.putExtra("month", month);
				i.putExtra("date", date);
			}
			activity.startActivity(i);
		} else if (type == 4) {
			Intent i = new Intent(activity, LifePublishActivity.class);
			activity.startActivity(i);
		} else if (type == 5) {
			Intent i = new Intent(activity, AlarmSettingActivity.class);
			activity.startActivity(i);
		}
	}
	
	/**
	 * Rotates the close icon to 135 degrees over 300 ms and holds it there. hideCloseButton plays
	 * the reverse, and the icon is hidden later by the close or selection end handler.
	 */
	private void showCloseButton() {
		if (closeIcon != null) {
			closeIcon.setVisibility(View.VISIBLE);
			Animation animation = new RotateAnimation(0.0F, 135.0F, 1, 0.5F, 1, 0.5F);
			animation.setDuration(300L);
			animation.setFillAfter(true);
			closeIcon.startAnimation(animation);
		}
	}
	
	private void hideCloseButton() {
		if (closeIcon != null) {
			Animation animation = new RotateAnimation(135.0F, 0.0F, 1, 0.5F, 1, 0.5F);
			animation.setDuration(300L);
			animation.setFillAfter(true);
			closeIcon.startAnimation(animation);
		}
	}
	
	public void setOnMenuCloseListener(OnMenuCloseListener listener) {
		closeListener = listener;
	}
	
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	
}
