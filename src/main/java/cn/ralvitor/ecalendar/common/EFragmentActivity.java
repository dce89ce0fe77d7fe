/*
 * Base activity that connects each screen to app-wide services. onCreate reads the widget and push
 * extras, may make the status bar transparent, and registers with the ApplicationManager;
 * onDestroy undoes that registration. setContentView wraps the subclass layout in a MyGestureView
 * whose close gesture finishes the activity, and can lay a PasswordView over it until the password
 * or a matching account result from onActivityResult removes it. setTheme picks the background
 * from ApplicationManager state through getBackgoundImage and restyles leaf views tagged
 * common_btn_theme. onResume and onPause pair the page enter/exit tracking with a screenshot
 * observer that sends new media-store images to the share screen.
 */
package cn.ralvitor.ecalendar.common;

import com.analytics.agent.AnalyticsTracker;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.push.PushIntentHelper;
import cn.ralvitor.ecalendar.settings.skin.TitleBarDrawable;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.locked.PasswordView;
import cn.ralvitor.ecalendar.tools.share.ShareScreenImageActivity;
import cn.psea.sdk.PeacockManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses change behaviour by overriding the boolean hooks below. The defaults turn on gesture
 * wrapping, skins, the transparent status bar, both kinds of tracking and screenshot sharing, and
 * leave the password overlay off.
 */
public abstract class EFragmentActivity extends FragmentActivity {
    protected CalendarSettings calendarSettings = null;
    protected CalendarPreferences skinHelper = null;
    private PasswordView lockView = null;
    protected ApplicationManager appManager = null;
    /**
     * Set true in onCreate and false as the first step of onDestroy, so code that runs later can
     * check whether teardown has begun.
     */
    protected boolean isAlive = true;
    private MyGestureView gestureView;
    private MyGestureView.GestureViewListener gestureListener = null;
    /**
     * True only when onCreate applied the transparent status bar. setThemeAttr reads it once and
     * clears it, so the system-window padding goes to a single parent.
     */
    protected boolean statusBarTranslucent = false;
    /**
     * Starts as an empty string, then takes the widget_value extra, which may be null when the
     * extras lack it.
     */
    private String widgetValue = "";
    private ScreenshotObserver screenshotObserver;

    /**
     * Read by finish(), together with isFromWidget, to decide whether to launch the push back
     * target.
     */
    public boolean isIntentFromPush = false;
    public boolean isRequestNetData = false;
    public boolean isFromWidget = false;
    private TitleBarDrawable skinDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The widget statistics event is sent only when the widget_value extra is non-empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            widgetValue = getIntent().getExtras().getString("widget_value");
            if (!TextUtils.isEmpty(widgetValue)) {
                StatisticsHelper.trackWidget(ApplicationManager.appContext, widgetValue);
            }
        }
        // requestWindowFeature must run before any content is set, so it comes before a subclass
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent-status flag needs API 19. On older versions this step is skipped and
        // statusBarTranslucent stays false, so setThemeAttr does nothing there.
        if (useTransparentStatusBar() && Build.VERSION.SDK_INT >= 19) {
            applyTransparentStatusBar();
            statusBarTranslucent = true;
        }
        calendarSettings = CalendarSettings.getInstance(this.getApplicationContext());
        isAlive = true;
        appManager = ApplicationManager.getInstance();
        // Paired with removeActivity in onDestroy. The same shared manager also holds
        // needsRefresh, the background state and the message handler used below.
        appManager.addActivity(this);
        skinHelper = CalendarPreferences.getInstance(this);
        Intent intent = getIntent();
        if (intent != null) {
            isFromWidget = intent.getBooleanExtra("isFromWidget", false);

            Bundle bundle = intent.getExtras();
            if (bundle != null)
                isIntentFromPush = bundle.getBoolean(PushIntentHelper.isIntentFromPushKey, false);
        }
        // Exceptions from the third-party SDK lifecycle hook are swallowed here and in onStart,
        // onResume, onStop and onDestroy, so the lifecycle continues either way.
        try {
            com.microquation.linkedme.android.LinkedME.getInstance().onActivityCreated(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // When gestures are used, MyGestureView becomes the content root and the subclass layout
        // is inflated into it. Otherwise the platform inflates the layout directly.
        if (isUseGestureView()) {
            gestureView = new MyGestureView(this);

            // Only the int overload is overridden, so this call goes to the View overload of the
            // superclass and does not recurse.
            setContentView(gestureView);
            gestureView.setMyGestureViewChanged(new MyGestureView.GestureViewListener() {
                @Override
                public void onGestureEvent(MyGestureView.GestureEventType gestureEventType) {
                    if (gestureListener != null) {
                        gestureListener.onGestureEvent(gestureEventType);
                    }
                    // The outside listener hears the event first. A VIEWCLOSED event then goes
                    // through close(), so onBeforeClose runs before finish.
                    if (gestureEventType == MyGestureView.GestureEventType.VIEWCLOSED) {
                        close();
                    }
                }

            });
            gestureView.setAsGestureViewScale(getAsGestureViewScale());
            LayoutInflater.from(this).inflate(layoutResID, gestureView, true);
        } else {
            super.setContentView(layoutResID);
        }
        // The overlay needs all three: the subclass opts in, locking is enabled, and the shared
        // needsRefresh flag is set. Unlocking clears needsRefresh, so later activities skip the
        // overlay until the flag is set again.
        if (isNeedUserInputPsw() && ApplicationManager.getInstance().getLockedManager().isLockEnabled()
                && appManager.needsRefresh) {
            lockView = new PasswordView(this, null);
            lockView.setPwdRightCallBack(new PasswordView.PwdRightCallback() {

                @Override
                public void onRight() {
                    if (lockView != null) {
                        appManager.needsRefresh = false;
                        ((ViewGroup) lockView.getParent()).removeView(lockView);
                        lockView = null;
                    }
                }
            });
            // The no-op listener makes the overlay clickable, so it takes touches instead of
            // passing them to the layout below.
            lockView.setOnClickListener(emptyClickListener);
            // addContentView stacks the overlay full-screen on top of the content set above, which
            // is why this has to follow the inflation.
            this.addContentView(lockView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Does nothing unless onCreate made the status bar translucent and no earlier call has used
     * the flag.
     */
    public void setThemeAttr(ViewGroup parent) {
        if (statusBarTranslucent) {
            parent.setFitsSystemWindows(true);
            parent.setClipToPadding(true);
            statusBarTranslucent = false;
        }
    }

    /**
     * getBackgoundImage returns 1 for colour mode. In that mode a skin drawable is built only when
     * skins are enabled and the city key starts with bg_skin_; otherwise only the colour is set.
     * Any other view type shows the cached background bitmap.
     */
    public void setThemeOnly(ViewGroup parent) {
        if (getBackgoundImage() == 1) {
            if (isSkinEnabled() && calendarSettings.getCityKey().startsWith("bg_skin_")) {
                // The drawable is kept in a field so onDestroy can recycle its bitmap.
                skinDrawable = new TitleBarDrawable(this, appManager.getBackgroundColor());
                skinDrawable.setBitmapVisible(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    parent.setBackground(skinDrawable);
                } else {
                    parent.setBackgroundDrawable(skinDrawable);
                }
                parent.setBackgroundColor(appManager.getBackgroundColor());
            } else {
                parent.setBackgroundDrawable(null);
                parent.setBackgroundColor(appManager.getBackgroundColor());
            }
        } else {
            Bitmap bitManager = appManager.getBackgroundBitmap();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                parent.setBackground(new BitmapDrawable(bitManager));
            } else {
                parent.setBackgroundDrawable(new BitmapDrawable(bitManager));
            }
        }
    }

    /**
     * Order: system-window padding, then the background, then the button selector over the whole
     * decor view tree.
     */
    public void setTheme(ViewGroup parent) {
        setThemeAttr(parent);
        setThemeOnly(parent);
        setViewSelector(getWindow().getDecorView().getRootView());
    }

    /**
     * StateListDrawable uses the first entry that matches. A pressed view fails the first three
     * entries, which all require not-pressed, and matches the fourth. A focused view that is not
     * pressed matches the third. Only an idle view gets the accent colour; the others get the
     * primary colour. Both shapes use 3dp corners.
     */
    public void setViewSelector(View view) {
        GradientDrawable bg_normal = new GradientDrawable();
        bg_normal.setColor(AppPaths.COLOR_ACCENT);
        bg_normal.setCornerRadius(UiUtils.dipToPx(this, 3));

        GradientDrawable bg_selected = new GradientDrawable();
        bg_selected.setColor(AppPaths.COLOR_PRIMARY);
        bg_selected.setCornerRadius(UiUtils.dipToPx(this, 3));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected,
                -android.R.attr.state_pressed}, bg_normal);
        stateListDrawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected,
                -android.R.attr.state_pressed}, bg_selected);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, bg_selected);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, bg_selected);

        applyButtonSelector(view, stateListDrawable);
    }

    /**
     * Walks the view tree depth-first. Only leaf views are styled, so a ViewGroup carrying the tag
     * is ignored. Every match gets its own copy of the drawable.
     */
    private void applyButtonSelector(View view, StateListDrawable stateListDrawable) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyButtonSelector(((ViewGroup) view).getChildAt(i), stateListDrawable);
            }
        } else {
            // Leaf views without a tag are skipped before toString is called.
            if (view.getTag() == null) return;
            if (view.getTag().toString().equals("common_btn_theme")) {
                // mutate() gives each button its own drawable state, so pressing one button does
                // not change the look of the others.
                Drawable background = stateListDrawable.getConstantState().newDrawable().mutate();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(background);
                } else {
                    view.setBackgroundDrawable(background);
                }
            }
        }
    }

    /**
     * With a cached bitmap, the stored view type is returned. Without one, the result is 1, unless
     * the background colour is also 0; then a fallback image is loaded and the type and wallpaper
     * are stored in appManager. Example: no bitmap, colour 0, the default background was not
     * changed by the user and its file exists → that image loads and flag stays false → type 2. If
     * the default file is absent and the city key is "abc" (not empty, no bg_ prefix) → the
     * alternate image is tried and flag is set → type 0 if it loads, else 1.
     */
    public int getBackgoundImage() {
        int viewType = 1;
        try {
            Bitmap bitManager = appManager.getBackgroundBitmap();
            int bgColorType = appManager.getBackgroundColor();
            if (bitManager != null) {
                viewType = appManager.getViewType();
            } else {
                viewType = 1;
            }
            if (bitManager == null && bgColorType == 0) {
                Drawable d = null;
                if (!skinHelper.isUserChangeDefaultBg() && new File(AppPaths.DEFAULT_BG).exists()) {
                    d = Drawable.createFromPath(AppPaths.DEFAULT_BG);
                }
                String code = calendarSettings.getCityKey();
                boolean flag = false;
                if (!TextUtils.isEmpty(code) && d == null && !code.startsWith("bg_")) {
                    if (new File(AppPaths.FENG_IMAGE_ALT).exists()) {
                        d = Drawable.createFromPath(AppPaths.FENG_IMAGE_ALT);
                    }
                    flag = true;
                }
                int alpha = calendarSettings.getThemeColorAlt();
                if (d != null) {
                    // A drawable that is not a BitmapDrawable throws here. The catch below then
                    // returns the 1 set earlier.
                    bitManager = ((BitmapDrawable) d).getBitmap();
                }
                if(bitManager != null){
                    viewType = flag ? 0 : 2;
                }else{
                    viewType = 1;
                }
                appManager.setViewType(viewType);
                appManager.setWallpaper(bitManager, alpha);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewType;
    }

    protected void onBeforeClose() {

    }

    /**
     * Both the gesture close and direct callers go through here. finish() alone does not call
     * onBeforeClose.
     */
    public void close() {
        onBeforeClose();
        finish();
    }

    /**
     * One second later, on the shared message handler, gestures are turned off only if
     * getTopActivityIndex() returns 0 at that moment.
     */
    protected void scheduleGestureDisable() {
        appManager.getMessageHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (appManager.getTopActivityIndex() == 0)
                    setIsGestureViewEnable(false);
            }
        }, 1000);
    }

    public boolean isNeedUserInputPsw() {
        return false;
    }

    /**
     * Does nothing when no gesture view was created, either because isUseGestureView is false or
     * because setContentView(int) has not run yet.
     */
    public void setIsGestureViewEnable(boolean b) {
        if (gestureView != null) {
            gestureView.setGestureViewEnable(b);
        }
    }

    public boolean isUseGestureView() {
        return true;
    }

    public boolean isGotoSlideGuide() {
        return false;
    }

    public int getAsGestureViewScale() {
        return 1;
    }

    /**
     * 是否对activity的使用时长进行监测
     *
     * @return false不监测，默认为true
     */
    public boolean openActivityDurationTrack() {
        return true;
    }

    public boolean openActivityPeacock() {
        return true;
    }

    protected boolean isSkinEnabled() {
        return true;
    }

    protected boolean useTransparentStatusBar() {
        return true;
    }

    /**
     * On API 21 and up, the layout extends under a status bar that the window paints transparent.
     * FLAG_TRANSLUCENT_STATUS is cleared first because while it is set, setStatusBarColor has no
     * visible effect. On API 19–20 the translucent flag is set instead.
     */
    private void applyTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(visibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // The flag is OR-ed into the attributes; setAttributes is what applies the change to
            // the window.
            attributes.flags |= bits;
            window.setAttributes(attributes);
        }
    }

    public void setWindowShowWhenLocked() {
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //为了防止在context上的点击事件
        }
    };

    public void setMyGestureViewChanged(MyGestureView.GestureViewListener gestureViewListener) {
        gestureListener = gestureViewListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10000 returns a uid. Only when it is non-empty and equals the signed-in sync
        // account is the lock reset and the overlay removed, the same way as on a correct
        // password. super still runs for every request code.
        if (10000 == requestCode) {
            if (data != null) {
                String uid = data.getStringExtra("uid");
                SyncSettings syncSettings = SyncSettings.getInstance(ApplicationManager.appContext);
                String loginId = syncSettings.getAccount();
                if (!TextUtils.isEmpty(uid) && uid.equals(loginId)) {
                    ApplicationManager.getInstance().getLockedManager().resetLock();
                    if (lockView != null) {
                        appManager.needsRefresh = false;
                        ((ViewGroup) lockView.getParent()).removeView(lockView);
                        lockView = null;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            com.microquation.linkedme.android.LinkedME.getInstance().onActivityStarted(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: the same event name with action "exit", then page end, then analytics
        // pause, then the screenshot observer is unregistered.
        if (openActivityPeacock()) {
            JSONObject args = new JSONObject();
            try {
                args.put("path", getComponentName().getClassName());
                args.put("action", "exit");
            } catch (JSONException e) {
                // A JSONException only prints the error; the event is still sent with whatever
                // fields were added.
                e.printStackTrace();
            }
            UiUtils.log("peacock---->args:" + args);
            PeacockManager.getInstance(this.getApplicationContext(), AppPaths.EXIT_PAGE_DIR).onEvent(this.getApplicationContext(), "act-access", args);
        }
        if (openActivityDurationTrack()) {
            AnalyticsTracker.onPageEnd(this.getComponentName().getClassName());
        }
        AnalyticsTracker.onPause(this);
        // The field holds the instance registered in the last onResume, so that same instance is
        // unregistered here.
        if (isScreenshotShare() && screenshotObserver != null) {
            getContentResolver().unregisterContentObserver(screenshotObserver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (openActivityPeacock()) {
            JSONObject args = new JSONObject();
            try {
                args.put("path", getComponentName().getClassName());
                args.put("action", "enter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiUtils.log("peacock---->args:" + args);
            PeacockManager.getInstance(this.getApplicationContext(), AppPaths.EXIT_PAGE_DIR).onEvent(this.getApplicationContext(), "act-access", args);
        }
        if (openActivityDurationTrack()) {
            AnalyticsTracker.onPageStart(this.getComponentName().getClassName());
        }
        AnalyticsTracker.onResume(this);
        // When AppPaths.enabled is set, the window is flagged to show over the lock screen on
        // every resume.
        if (AppPaths.enabled) {
            setWindowShowWhenLocked();
        }
        // A new observer is registered on each resume for the external images URI and all URIs
        // below it, and onPause removes it. With a null handler, onChange is not delivered on the
        // main thread, so the observer hops to the UI thread itself.
        if (isScreenshotShare()) {
            screenshotObserver = new ScreenshotObserver(null);
            getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver);
        }
        try {
            com.microquation.linkedme.android.LinkedME.getInstance().onActivityResumed(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown happens before super.onDestroy: the liveness flag, registration with the
        // manager, and the skin bitmap created in setThemeOnly.
        isAlive = false;
        appManager.removeActivity(this);
        if (skinDrawable != null) {
            skinDrawable.recycleBitmap();
        }
        super.onDestroy();
        try {
            com.microquation.linkedme.android.LinkedME.getInstance().onActivityDestroyed(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            com.microquation.linkedme.android.LinkedME.getInstance().onActivityStopped(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes getIntent(), which finish() passes to the push helper, return
        // the latest launch.
        setIntent(intent);
    }

    public boolean isNoticeRemindActivty() {
        return false;
    }

    @Override
    public void finish() {
        // A launch from a push that did not come from a widget opens the push back target before
        // this activity finishes.
        if (!isFromWidget) {
            if (isIntentFromPush) {
                PushIntentHelper.launchBackTarget(this, getIntent());
            }
        }
        super.finish();
    }

    public boolean isScreenshotShare() {
        return true;
    }

    private long lastShareTime = 0;

    /**
     * Changes within 5000 ms of the last share are ignored. After 1500 ms the file size is
     * checked: under 50000 bytes, this activity is captured and shared instead; otherwise the file
     * is shared by path. Example: an image at t=0 of 30000 bytes is checked at t=1.5s and goes to
     * shareScreenshot; a second change at t=3s is dropped.
     */
    public void showSharePopWindow(final Uri uri) {
        final String path = UiUtils.getPathFromUri(this, uri);
        if (!TextUtils.isEmpty(path) && System.currentTimeMillis() - lastShareTime > 5000) {
            lastShareTime = System.currentTimeMillis();
            final File file = new File(path);
            if (file.exists()) {
                UiUtils.log("file:" + file.length());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.log("file delay:" + file.length());
                        if (file.length() < 50000) {
                            shareScreenshot();
                        } else {
                            Intent intent = new Intent(EFragmentActivity.this,
                                    ShareScreenImageActivity.class);
                            intent.putExtra("image_url", path);
                            startActivity(intent);
                            EFragmentActivity.this.overridePendingTransition(-1, -1);
                        }
                    }
                }, 1500);
            }
        }
    }

    private void shareScreenshot() {
        // The temp file name uses the current time in milliseconds.
        String imagePath = AppPaths.TEMP_DIR + System.currentTimeMillis() + ".jpg";
        ScreenshotUtil.captureActivityToFile(this, imagePath);
        // Resets the 5000 ms window again, so it counts from the capture and not from the first
        // notice.
        lastShareTime = System.currentTimeMillis();
        Intent intent = new Intent(this, ShareScreenImageActivity.class);
        intent.putExtra("image_url", imagePath);
        startActivity(intent);
        this.overridePendingTransition(-1, -1);
    }

    class ScreenshotObserver extends ContentObserver {
        public ScreenshotObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            // Media-store callbacks arrive off the main thread, and showSharePopWindow starts
            // activities and creates a Handler, so the work is moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSharePopWindow(uri);
                }
            });
        }
    }
}
