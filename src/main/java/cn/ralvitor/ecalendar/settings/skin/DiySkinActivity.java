/*
 * Shows a two-page ViewPager: page 0 holds a ThemeSettingFragment and page 1 a
 * SkinSettingFragment, with two tab buttons, two indicator lines and a title-bar button whose
 * action depends on the page shown. On page 0 that button opens DealImageActivity to pick a
 * picture, the picked file goes to the system crop action, and the cropped file is processed on a
 * worker thread: Palette extracts a theme color and the image is compressed. That thread, and the
 * custom fragment's change listener, both post message 32, which handlerMessage handles on the UI
 * thread by reapplying the theme to the root layout, tabs and title views. The static skinChanged
 * flag, set by SDCardSkinActivity, is read in onResume to reload the online page once.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;

import java.io.File;
import java.util.ArrayList;

public class DiySkinActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
    private ETIconButtonTextView backButton;
    private Button localThemeButton;

    private TextView titleView;
    /**
     * Indexed by customTabIndex (0) and onlineTabIndex (1), which match the order in which
     * onCreate adds the fragments to the list.
     */
    private Button[] tabButtons = new Button[2];
    private final int customTabIndex = 0;
    private final int onlineTabIndex = 1;

    private ViewPager viewPager;
    /**
     * Page order is fixed by the two adds in onCreate: index 0 is the custom fragment, index 1 the
     * online one; SkinPagerAdapter serves pages straight from this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private SkinSettingFragment onlineFragment;
    private ThemeSettingFragment customFragment;
    /**
     * Copied from AppPaths in onCreate; cropImage uses them for the crop aspect ratio and the
     * worker thread passes them to compressImageFile.
     */
    private float screenWidth;
    private float screenHeight;

    private LinearLayout rootLayout;

    /**
     * Mirrors the page on screen: set from the "type" extra in onCreate and updated in
     * onPageSelected; onClick and message 32 read it to pick the tab and button behavior.
     */
    private int currentIndex;
    private TextView indicatorLine1;
    private TextView indicatorLine2;

    private int themeColor;
    /**
     * Crop output target; the same file is later decoded for Palette and handed to
     * compressImageFile.
     */
    private String tempImagePath = AppPaths.TEMP_DIR + "tempFeng.jpg";
    private Uri tempImageUri = Uri.parse("file://" + tempImagePath);

    /**
     * Reset to false in onCreate; SDCardSkinActivity sets it after deleting or installing a skin,
     * and onResume clears it after reloading the online page.
     */
    public static boolean skinChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_skin);
        skinChanged = false;
        calendarSettings = CalendarSettings.getInstance(getApplicationContext());
        screenWidth = AppPaths.screenWidth;
        screenHeight = AppPaths.screenHeight;
        initViews();
        customFragment = new ThemeSettingFragment();
        // Sends message 32 so a change made in the custom fragment goes through the same refresh
        // path as a newly cropped image.
        customFragment.setOnSkinChangedListener(new ThemeSettingFragment.SkinChangeListener() {
            @Override
            public void onSkinChanged() {
                handler.sendEmptyMessage(32);
            }
        });
        onlineFragment = new SkinSettingFragment();
        fragments.add(customFragment);
        fragments.add(onlineFragment);
        // Picks the starting page, defaulting to 0; for any value other than 0 or 1, updateTabs
        // styles neither tab.
        currentIndex = getIntent().getIntExtra("type", 0);
        DiySkinActivity.SkinPagerAdapter pagerAdapter = new DiySkinActivity.SkinPagerAdapter
                (getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // Must be read before updateTabs, which paints the indicator lines and the selected tab
        // with it.
        themeColor = calendarSettings.getThemeColor();
        updateTabs(currentIndex);
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        setTheme(rootLayout);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        localThemeButton = (Button) findViewById(R.id.btn_theme_localTheme);
        localThemeButton.setOnClickListener(this);
        tabButtons[0] = (Button) findViewById(R.id.button1);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (Button) findViewById(R.id.button2);
        tabButtons[1].setOnClickListener(this);
        indicatorLine1 = (TextView) findViewById(R.id.tv_line1);
        indicatorLine2 = (TextView) findViewById(R.id.tv_line2);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps currentIndex and the tab styling in step with swipes; passes true to
        // setIsGestureViewEnable only on page 0.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateTabs(position);
                if (position == 0) {
                    setIsGestureViewEnable(true);
                } else {
                    setIsGestureViewEnable(false);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(titleView, this);
        UiUtils.applyTitleTheme(localThemeButton, this);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages can arrive after the activity starts finishing, for example from the crop
        // worker thread, so they are dropped then.
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 32:
                // Marks the user's background change in skinHelper, clears the wallpaper and
                // custom background, flags MainActivity for refresh, then rereads themeColor,
                // which pickThemeColorFromImage may have just changed, before restyling the tabs
                // and title views.
                skinHelper.setUserChangeDefaultBg(true);
                if (skinHelper.getNowAdBgSkinId() >= 0) {
                    skinHelper.setUserChangeAdSkinBg(skinHelper.getNowAdBgSkinId(), true);
                }
                appManager.setWallpaper(null, 0);
                MainActivity.needsRefresh = true;
                setTheme(rootLayout);
                appManager.setCustomBackground(null);
                themeColor = calendarSettings.getThemeColor();
                updateTabs(currentIndex);
                customFragment.refresh();

                UiUtils.applyTitleTheme(backButton, this);
                UiUtils.applyTitleTheme(titleView, this);
                UiUtils.applyTitleTheme(localThemeButton, this);
                break;
        }
    }

    /**
     * Built at construction with this activity as listener, so it exists before onCreate installs
     * the fragment listener; its messages are delivered to handlerMessage.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    /**
     * Shows only the selected page's indicator line, gives the selected tab themeColor at size 18
     * and the other tab gray at size 16, and sets the title-bar button's text for that page.
     */
    private void updateTabs(int index) {
        indicatorLine1.setBackgroundColor(themeColor);
        indicatorLine2.setBackgroundColor(themeColor);
        if (index == 0) {
            localThemeButton.setText(R.string.newtheme_zidingyi);
            indicatorLine1.setVisibility(View.VISIBLE);
            indicatorLine2.setVisibility(View.INVISIBLE);

            tabButtons[customTabIndex].setTextColor(themeColor);
            tabButtons[customTabIndex].setTextSize(18);
            tabButtons[onlineTabIndex].setTextColor(getResources().getColor(R.color.color_333333));
            tabButtons[onlineTabIndex].setTextSize(16);
        } else if (index == 1) {
            localThemeButton.setText(R.string.more_skin_13);
            indicatorLine2.setVisibility(View.VISIBLE);
            indicatorLine1.setVisibility(View.INVISIBLE);

            tabButtons[onlineTabIndex].setTextColor(themeColor);
            tabButtons[onlineTabIndex].setTextSize(18);
            tabButtons[customTabIndex].setTextColor(getResources().getColor(R.color.color_333333));
            tabButtons[customTabIndex].setTextSize(16);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            close();
        } else if (view == tabButtons[0]) {
            // Tapping the tab of the page already shown does nothing.
            if (currentIndex == 0) {
                return;
            }
            viewPager.setCurrentItem(0);
        } else if (view == tabButtons[1]) {
            if (currentIndex == 1) {
                return;
            }
            viewPager.setCurrentItem(1);
        } else if (view == localThemeButton) {
            // On page 0 the button starts the pick-and-crop flow with request code 0; on page 1 it
            // opens the local skin list.
            if (currentIndex == 0) {
                // The crop result is written to tempImagePath inside this folder, so it is created
                // first if absent.
                File directory = new File(AppPaths.TEMP_DIR);
                if (!directory.exists())
                    directory.mkdirs();

                Intent intent = new Intent(this, DealImageActivity.class);
                intent.putExtra("actionType", 2);
                intent.putExtra("only", true);
                this.startActivityForResult(intent, 0);
            } else {
                startActivity(new Intent(this, SDCardSkinActivity.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results skip all handling and go straight to super.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        switch (requestCode) {
            // Only the first path in the "pictures" list is cropped; a null intent or a null or
            // empty list ends the flow quietly.
            case 0:
                if (intent != null) {
                    ArrayList<String> pathList = intent.getStringArrayListExtra("pictures");
                    if (pathList != null && pathList.size() > 0) {
                        String sourcePath = pathList.get(0);
                        cropImage(sourcePath);
                    }
                }
                break;
            // Crop finished and the result is at tempImagePath; the worker thread posts message 32
            // only if color picking and compression both finish, otherwise the error, including
            // OutOfMemoryError, is only printed.
            case 1:
                // Records tempImagePath through setCityKey before the worker thread starts.
                calendarSettings.setCityKey(tempImagePath);
                new Thread() {
                    public void run() {
                        try {
                            pickThemeColorFromImage();
                            BitmapUtils bitmapUtils = new BitmapUtils();
                            // Passes AppPaths.FENG_IMAGE_ALT, the cropped file path and the screen
                            // size to compressImageFile.
                            bitmapUtils.compressImageFile(AppPaths.FENG_IMAGE_ALT, tempImagePath, screenWidth,
                                    screenHeight);
                            handler.sendEmptyMessage(32);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case 2:
                break;
        }
        // OK results also reach super after being handled here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Runs on the crop worker thread and decodes the whole cropped file; if Palette finds no
     * swatch at all, the current AppPaths.COLOR_PRIMARY is kept. For example, with no vibrant
     * swatch but a dark vibrant one, the dark vibrant RGB becomes the color.
     */
    private void pickThemeColorFromImage() {
        android.support.v7.graphics.Palette p = android.support.v7.graphics.Palette.from(BitmapFactory.decodeFile(tempImagePath)).generate();
        android.support.v7.graphics.Palette.Swatch vibrant = p.getVibrantSwatch();
        android.support.v7.graphics.Palette.Swatch vibrantDark = p.getDarkVibrantSwatch();
        android.support.v7.graphics.Palette.Swatch vibrantLight = p.getLightVibrantSwatch();
        android.support.v7.graphics.Palette.Swatch muted = p.getMutedSwatch();
        android.support.v7.graphics.Palette.Swatch mutedDark = p.getDarkMutedSwatch();
        android.support.v7.graphics.Palette.Swatch mutedLight = p.getLightMutedSwatch();
        // The first swatch found in this order becomes the theme color
        int color = AppPaths.COLOR_PRIMARY;
        if (vibrant != null) {
            color = vibrant.getRgb();
        } else if (vibrantDark != null) {
            color = vibrantDark.getRgb();
        } else if (vibrantLight != null) {
            color = vibrantLight.getRgb();
        } else if (muted != null) {
            color = muted.getRgb();
        } else if (mutedDark != null) {
            color = mutedDark.getRgb();
        } else if (mutedLight != null) {
            color = mutedLight.getRgb();
        }
        // The same hex string is stored as both theme colors and the static primary and accent
        // colors are updated; if conversion or saving throws, the static colors stay as they were.
        try {
            String colorStr = UiUtils.colorToHex(color);
            calendarSettings.setThemeColors(colorStr, colorStr);
            AppPaths.COLOR_PRIMARY = color;
            AppPaths.COLOR_ACCENT = color;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system crop action for a portrait aspect ratio matching the screen and a file
     * output at tempImageUri with request code 1; with return-data false the image comes back only
     * as that file. If no activity handles the intent, the exception is printed and nothing
     * follows.
     */
    public void cropImage(String filePath) {
        try {
            int width = (int) screenWidth;
            int height = (int) screenHeight;

            // Swaps to portrait: a 1920 by 1080 screen gives aspectX 1080 and aspectY 1920.
            if (width > height) {
                width = (int) screenHeight;
                height = (int) screenWidth;
            }

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.parse("file://" + filePath), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", width);
            intent.putExtra("aspectY", height);

            intent.putExtra("output", tempImageUri);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);

            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -113, 15, 0, "", "");
        // Reloads the online page at most once per change and clears the flag so later resumes do
        // not reload again.
        if (skinChanged && onlineFragment != null) {
            onlineFragment.reload();
            skinChanged = false;
        }
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Calls close() and still forwards the back key to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the prebuilt fragments by position, so page indexes always match the tab indexes
     * used in updateTabs and onClick.
     */
    public class SkinPagerAdapter extends FragmentPagerAdapter {

        public SkinPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
