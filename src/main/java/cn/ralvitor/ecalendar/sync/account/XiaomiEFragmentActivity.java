/*
 * Base for screens built on the Xiaomi AuthorizeActivityBase that gives them the app's shared look
 * and behaviour. onCreate hides the title, makes the status bar transparent on KitKat and later,
 * and registers the activity with ApplicationManager; onDestroy removes it again. setContentView
 * wraps the layout in a MyGestureView, and a close gesture finishes the screen through
 * closeActivity. After setting content, subclasses call applyTheme on their root view to apply
 * window insets, the stored wallpaper or color, and the pressed-state button background. Analytics
 * page tracking follows onResume and onPause, and the overridable is... methods let subclasses
 * switch these features off.
 */
package cn.ralvitor.ecalendar.sync.account;

import com.analytics.agent.AnalyticsTracker;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.MyGestureView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import com.xiaomi.account.openauth.AuthorizeActivityBase;

import java.io.File;

public abstract class XiaomiEFragmentActivity extends AuthorizeActivityBase {

    protected CalendarSettings settingsManager = null;
    protected CalendarPreferences userPrefs = null;
    protected ApplicationManager appManager = null;
    private MyGestureView gestureView;
    private MyGestureView.GestureViewListener gestureListener = null;
    /**
     * Set in onCreate when the status bar is made transparent, and cleared by fitSystemWindows
     * after one use.
     */
    protected boolean needsFitWindows = false;
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before any content is set, so it runs here, before
        // the subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isTranslucentEnabled()) {
            // A translucent status bar needs KitKat (API 19) or later, so older devices keep the
            // default bar and needsFitWindows stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setStatusBarTransparent();
                needsFitWindows = true;
            }
        }
        settingsManager = CalendarSettings.getInstance(getApplicationContext());
        appManager = ApplicationManager.getInstance();
        appManager.addActivity(this);
        userPrefs = CalendarPreferences.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // With gestures on, the gesture view becomes the content root and the layout is inflated
        // into it. Otherwise the layout is set directly.
        if (isGestureEnabled()) {
            gestureView = new MyGestureView(this);
            // This calls the setContentView(View) overload, not this method, so there is no
            // recursion.
            setContentView(gestureView);
            gestureView.setMyGestureViewChanged(new MyGestureView.GestureViewListener() {
                @Override
                public void onGestureEvent(MyGestureView.GestureEventType type) {
                    if (gestureListener != null) {
                        gestureListener.onGestureEvent(type);
                    }
                    // A VIEWCLOSED gesture is passed to any registered listener first, then closes
                    // the screen through closeActivity, so onBeforeFinish runs.
                    if (type == MyGestureView.GestureEventType.VIEWCLOSED) {
                        closeActivity();
                    }
                }
            });
            gestureView.setAsGestureViewScale(getGestureScale());
            LayoutInflater.from(this).inflate(layoutResID, gestureView, true);
        } else {
            super.setContentView(layoutResID);
        }
    }

    public void fitSystemWindows(ViewGroup rootView) {
        // Takes effect only once, because the flag is cleared and later calls then do nothing.
        if (needsFitWindows) {
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
            needsFitWindows = false;
        }
    }

    public void applyBackground(ViewGroup rootView) {
        // Type 1 means a plain color. Any other type draws the stored bitmap.
        if (getBackgroundType() == 1) {
            rootView.setBackgroundColor(appManager.getBackgroundColor());
        } else {
            Bitmap bitmap = appManager.getBackgroundBitmap();
            if (AppPaths.state >= 16) {
                rootView.setBackground(new BitmapDrawable(bitmap));
            } else {
                rootView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    public void applyTheme(ViewGroup rootView) {
        fitSystemWindows(rootView);
        applyBackground(rootView);
        // Button styling walks the whole window decor view, not only the root view passed in.
        setViewSelector(getWindow().getDecorView().getRootView());
    }

    /**
     * Buttons in the normal state get a 3dp rounded COLOR_ACCENT background, and selected, focused
     * or pressed buttons get COLOR_PRIMARY. The order of the states matters, because
     * StateListDrawable uses the first state set that matches.
     */
    public void setViewSelector(View rootView) {
        GradientDrawable primary = new GradientDrawable();
        primary.setColor(AppPaths.COLOR_ACCENT);
        primary.setCornerRadius(UiUtils.dipToPx(this, 3.0f));

        GradientDrawable accent = new GradientDrawable();
        accent.setColor(AppPaths.COLOR_PRIMARY);
        accent.setCornerRadius(UiUtils.dipToPx(this, 3.0f));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-android.R.attr.state_focused,
            -android.R.attr.state_selected, -android.R.attr.state_pressed}, primary);
        stateListDrawable.addState(new int[]{-android.R.attr.state_focused,
            android.R.attr.state_selected, -android.R.attr.state_pressed}, accent);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed},
            accent);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, accent);
        applyButtonTheme(rootView, stateListDrawable);
    }

    private void applyButtonTheme(View rootView, StateListDrawable stateListDrawable) {
        // Recurses through every ViewGroup. Only leaf views tagged common_btn_theme receive the
        // drawable, and they all share the same StateListDrawable instance.
        if (rootView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                applyButtonTheme(((ViewGroup) rootView).getChildAt(i), stateListDrawable);
            }
        } else if ((rootView.getTag() != null && rootView.getTag().toString().equals("common_btn_theme"))) {
            if (Build.VERSION.SDK_INT > 16) {
                rootView.setBackground(stateListDrawable);
            } else {
                rootView.setBackgroundDrawable(stateListDrawable);
            }
        }
    }

    /**
     * Returns 1 (a color) unless an image is found. If ApplicationManager holds neither a bitmap
     * nor a color, a fallback image is chosen and stored, and the result is 0 for the alternate
     * image or 2 for the default background.
     */
    public int getBackgroundType() {
        int type = 1;
        try {
            Bitmap bitmap = appManager.getBackgroundBitmap();
            int wallpaperType = appManager.getBackgroundColor();
            // When a bitmap is stored, the view type saved in ApplicationManager is used.
            type = bitmap != null ? appManager.getViewType() : 1;

            if (bitmap == null && wallpaperType == 0) {
                Drawable bd = null;
                // The default background file is tried first, unless the user changed the default.
                // Next comes the alternate image, used only when the city key is non-empty and
                // does not start with bg_.
                if (!userPrefs.isUserChangeDefaultBg() && new File(AppPaths.DEFAULT_BG).exists()) {
                    bd = Drawable.createFromPath(AppPaths.DEFAULT_BG);
                }

                String path = settingsManager.getCityKey();
                boolean isImage = false;
                if (!TextUtils.isEmpty(path) && bd == null && !path.startsWith("bg_")) {
                    if (new File(AppPaths.FENG_IMAGE_ALT).exists()) {
                        bd = Drawable.createFromPath(AppPaths.FENG_IMAGE_ALT);
                        isImage = true;
                    }
                }

                int themeAlt = settingsManager.getThemeColorAlt();
                if (bd != null) {
                    // The cast expects the file to decode to a BitmapDrawable. Any exception is
                    // caught below and leaves the type at 1.
                    bitmap = ((BitmapDrawable) bd).getBitmap();
                }
                if (bitmap != null) {
                    type = isImage ? 0 : 2;
                } else {
                    type = 1;
                }
                // The result is stored even when no image was found, as type 1 with a null bitmap.
                appManager.setViewType(type);
                appManager.setWallpaper(bitmap, themeAlt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Page start and end are named after the concrete class. onPause and onResume are reported
        // whether or not isStatEnabled returns true.
        if (isStatEnabled()) {
            AnalyticsTracker.onPageEnd(getComponentName().getClassName());
        }
        AnalyticsTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isStatEnabled()) {
            AnalyticsTracker.onPageStart(getComponentName().getClassName());
        }
        AnalyticsTracker.onResume(this);
        // When AppPaths.enabled is set, enableBlur adds FLAG_SHOW_WHEN_LOCKED to the window
        // attributes object.
        if (AppPaths.enabled) {
            enableBlur();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the activity before the superclass teardown, undoing the addActivity call in
        // onCreate.
        appManager.removeActivity(this);
        super.onDestroy();
    }

    protected void onBeforeFinish() {
    }

    /**
     * Gives subclasses a step to run before finishing. Calling finish() directly skips
     * onBeforeFinish.
     */
    public void closeActivity() {
        onBeforeFinish();
        finish();
    }

    /**
     * Together with the three methods below, these are overridable switches for gesture wrapping,
     * gesture scale, analytics page tracking and translucency. All of them default to on, or to a
     * scale of 1.
     */
    public boolean isGestureEnabled() {
        return true;
    }

    public int getGestureScale() {
        return 1;
    }

    public boolean isStatEnabled() {
        return true;
    }

    protected boolean isTranslucentEnabled() {
        return true;
    }

    private void setStatusBarTransparent() {
        // On Lollipop and later, the translucent flag is cleared and the layout extends under a
        // fully transparent status bar that the app draws. On KitKat, the translucent-status flag
        // is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
        }
    }

    public void enableBlur() {
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
