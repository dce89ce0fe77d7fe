/*
 * Launch activity that shows a SplashView and reports where the app was opened from. onCreate
 * initializes push before super.onCreate and sets the status-bar style by API level. It then sends
 * an "app-start" event to PeacockManager, plus one StatisticsHelper call, chosen from the
 * "from_class_name" extra and the start-activity flag. Later lifecycle callbacks hand over to the
 * SplashView: back-key exit tracking, a pending jump resumed on restart or focus, and pausing the
 * ad on destroy.
 */
package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.WeatherNoticeManager;
import cn.ralvitor.ecalendar.push.GetuiPushService;
import cn.ralvitor.ecalendar.push.PushHelper;
import cn.ralvitor.ecalendar.push.PushIntentHelper;
import cn.ralvitor.ecalendar.push.PushIntentService;
import cn.ralvitor.ecalendar.remind.AlarmRemindActivity;
import cn.ralvitor.ecalendar.service.NotificationService;
import cn.ralvitor.ecalendar.service.NotificationServiceAlmanac;
import cn.ralvitor.ecalendar.service.NotificationServiceWeekly;
import cn.ralvitor.ecalendar.widget.NewWidget_Month;
import cn.ralvitor.ecalendar.widget.WeatherTrendWidget4x4;
import cn.ralvitor.ecalendar.widget.myWidget;
import cn.ralvitor.ecalendar.widget.myWidget1x1;
import cn.ralvitor.ecalendar.widget.myWidget_Month;
import cn.ralvitor.ecalendar.widget.myWidget_weather;
import cn.ralvitor.ecalendar.widget.myWidget_weather2;
import cn.ralvitor.ecalendar.widget.myWidget_weather4x1;
import cn.psea.sdk.PeacockManager;

import com.igexin.sdk.PushManager;

public class ECalendar extends EFragmentActivity{

	/**
	 * Intent extra key holding the class name of whatever launched this activity; onCreate
	 * compares its value against widget, notification, reminder and push class names.
	 */
	public static String fromClassNameKey = "from_class_name";
	private SplashView contentView;
	/**
	 * If the extras are missing, the read at 188 fails and this stays "", which reaches the final
	 * else and is reported as an app-icon launch. If the extras exist without the key, the value
	 * becomes null, and the first equals call throws into the catch, which reports the same thing.
	 */
	private String fromClassName = "";

	/**
	 * Initializes the push SDK and registers its message service, using the
	 * application context.
	 */
	private void initPush(){
		// 个推初始化
		PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);

		// 个推第三方消息透传，需要开发者自己实现IntentService
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);
	}

    /**
     * Returns false, and onCreate applies its own status-bar handling through
     * applyTransparentStatusBar instead.
     */
    @Override
    protected boolean useTransparentStatusBar(){
        return false;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Below KitKat, FLAG_FULLSCREEN is cleared before super.onCreate. From KitKat on, the
		// window is made translucent or transparent after it.
		boolean useTransparentStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if(!useTransparentStatusBar) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initPush();
		super.onCreate(savedInstanceState);
		if(useTransparentStatusBar) applyTransparentStatusBar();
		// The splash view is the whole content and is kept so that the key and lifecycle callbacks
		// can reach it.
		contentView = new SplashView(null,this);
		setContentView(contentView);
		try {
			 fromClassName = getIntent().getExtras().getString(fromClassNameKey);
		} catch (Exception e) {
		}
		// ----------------PeacockManager 数据上报------------------- //
		PeacockManager peacockManager = PeacockManager.getInstance(ApplicationManager.appContext, AppPaths.EXIT_PAGE_DIR);
		try {
			// The flag picks the module prefix: 2 or 3 gives weather, 100 gives ugc, and anything
			// else, including a missing extra (0), gives calendar. Example: flag 2 from
			// myWidget_weather sends "plugin_weather_widget_4" and tracks "weather_widget_4".
			int startActivityFlag = getIntent().getIntExtra(SplashView.startActivityKey, 0);

			String launcherPage = "calendar";
			String startModuleBoard = "plugin_calendar";

            if(startActivityFlag == 2 || startActivityFlag == 3){
				launcherPage = "weather";
				startModuleBoard = "plugin_weather";
			}else if(startActivityFlag == 100){
				launcherPage = "ugc";
				startModuleBoard = "plugin_ugc";
			}

			// Each widget class maps to a fixed suffix from _widget_1 to _widget_8, combined with
			// the module prefix chosen above.
			if(fromClassName.equals(myWidget.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start",
						StatisticsHelper.buildStartJson(startModuleBoard + "_widget_1"));
				StatisticsHelper.trackWidget(ApplicationManager.appContext, launcherPage + "_widget_1");
			}else if(fromClassName.equals(myWidget1x1.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start",
						StatisticsHelper.buildStartJson(startModuleBoard + "_widget_2"));
				StatisticsHelper.trackWidget(ApplicationManager.appContext, launcherPage + "_widget_2");
			}else if(fromClassName.equals(myWidget_Month.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start",
						StatisticsHelper.buildStartJson(startModuleBoard + "_widget_3"));
				StatisticsHelper.trackWidget(ApplicationManager.appContext, launcherPage + "_widget_3");
			}else if(fromClassName.equals(myWidget_weather.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start",
						StatisticsHelper.buildStartJson(startModuleBoard + "_widget_4"));
				StatisticsHelper.trackWidget(ApplicationManager.appContext, launcherPage + "_widget_4");
			}else if(fromClassName.equals(myWidget_weather2.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start",
						StatisticsHelper.buildStartJson(startModuleBoard + "_widget_5"));
				StatisticsHelper.trackWidget(ApplicationManager.appContext, launcherPage + "_widget_5");
			}else if(fromClassName.equals(myWidget_weather4x1.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start",
						StatisticsHelper.buildStartJson(startModuleBoard + "_widget_6"));
				StatisticsHelper.trackWidget(ApplicationManager.appContext, launcherPage + "_widget_6");
			}else if(fromClassName.equals(NewWidget_Month.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start",
						StatisticsHelper.buildStartJson(startModuleBoard + "_widget_7"));
				StatisticsHelper.trackWidget(ApplicationManager.appContext, launcherPage + "_widget_7");
			}else if(fromClassName.equals(WeatherTrendWidget4x4.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start",
						StatisticsHelper.buildStartJson(startModuleBoard + "_widget_8"));
				StatisticsHelper.trackWidget(ApplicationManager.appContext, launcherPage + "_widget_8");
			}else if(fromClassName.equals(NotificationService.class.getName())){
				// A launch from NotificationService counts as a weather push when the
				// weather-notice extra is true, and as the status-bar weather entry otherwise.
				if(getIntent().getBooleanExtra(NotificationService.weatherNoticeExtra, false)){
					peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("push_weather"));
					StatisticsHelper.trackLaunch(ApplicationManager.appContext,"notification","weather");
				}else{
					peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("statusbar_weather"));
					StatisticsHelper.trackLaunch(ApplicationManager.appContext,"statusbar","weather");
				}

			}else if(fromClassName.equals(NotificationServiceWeekly.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("statusbar_week"));
				StatisticsHelper.trackLaunch(ApplicationManager.appContext,"statusbar","week");
			}else if(fromClassName.equals(WeatherNoticeManager.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("push_weather"));
				StatisticsHelper.trackLaunch(ApplicationManager.appContext,"notification","weather");
			}else if(fromClassName.equals(AlarmRemindActivity.class.getName() + "_ugc")){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("reminder_ugc"));
				StatisticsHelper.trackLaunch(ApplicationManager.appContext,"reminder","ugc");
			}else if(fromClassName.equals(AlarmRemindActivity.class.getName() + "_festival")){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("reminder_festival"));
				StatisticsHelper.trackLaunch(ApplicationManager.appContext,"reminder","festival");
			}else if(fromClassName.equals(PushHelper.class.getName())){
				//推送消息的大数据显示统计在此
				int pushType = getIntent().getIntExtra(PushIntentHelper.tagKey, -1);
				if(pushType == 1 || pushType == 8){
					peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("push_interaction"));
					StatisticsHelper.trackLaunch(ApplicationManager.appContext,"notification","post");
				}else if(pushType == 4){
					peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("push_weather"));
					StatisticsHelper.trackLaunch(ApplicationManager.appContext,"notification","post");
				}else{
					peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("push_post"));
					StatisticsHelper.trackLaunch(ApplicationManager.appContext,"notification","post");
				}
			}else if(fromClassName.equals(NotificationServiceAlmanac.class.getName())){
				peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("statusbar_almanac"));
				StatisticsHelper.trackLaunch(ApplicationManager.appContext,"statusbar","almanac");
			}else{
				peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("app_icon"));
				StatisticsHelper.trackLaunch(ApplicationManager.appContext,"app","shortcut");
			}
		} catch (Exception e) {
			// Any exception while classifying the launch still sends exactly one app-icon report.
			peacockManager.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("app_icon"));
			StatisticsHelper.trackLaunch(ApplicationManager.appContext,"app","shortcut");
		}
	}

	@Override
	public boolean isUseGestureView() {
		return false;
	}

	/**
	 * Replaces the stored intent so later getIntent calls see the new one. The launch statistics
	 * in onCreate are not sent again.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Called only on KitKat and above. From Lollipop on, it clears the translucent flags, lays
	 * content out under the status bar and paints the bar transparent. On KitKat alone, it sets
	 * FLAG_TRANSLUCENT_STATUS.
	 */
	private void applyTransparentStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before the normal back handling, the splash timeout is cancelled. If the ad was skipped,
		// the exit is tracked as "content" or "ad", and the view is marked as exiting. Returning
		// super keeps the default back behavior.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			//按返回键也退出应用
			contentView.cancelTimeout();
			if (contentView.adSkipped) {
				if (contentView.localContentShown) {
					StatisticsHelper.trackSplashExit(this, "content");
				} else {
					StatisticsHelper.trackSplashExit(this, "ad");
				}
			}
			contentView.setIsExit(true);

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A jump deferred by the splash view is resumed when the activity comes back to the front.
		if (null != contentView && contentView.pendingJump) {
			contentView.onReadyToJump();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Also resumes a deferred jump when window focus returns, which can occur alongside
		// onRestart.
		if (hasFocus && null != contentView && contentView.pendingJump) {
			contentView.onReadyToJump();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != contentView) {
			// Pauses the splash ad once the activity is destroyed.
			contentView.pauseAd();
		}
	}
}
