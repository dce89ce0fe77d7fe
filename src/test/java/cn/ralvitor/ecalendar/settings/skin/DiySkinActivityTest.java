package cn.ralvitor.ecalendar.settings.skin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.FileHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.ServerRun;
import jallalor.mobi.market.download.DownloadMarketService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiySkinActivityTest {

    @Test
    public void aCroppedRedPictureMakesTheThemeRed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        File picture = new File(AppPaths.TEMP_DIR + "tempFeng.jpg");
        picture.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(230, 20, 20));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int before = AppPaths.COLOR_PRIMARY;

        DiySkinActivity activity = Robolectric.buildActivity(DiySkinActivity.class).setup().get();
        // The crop (request 1) came back: the picture's colours are read on a worker thread.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        for (int i = 0; i < 200 && AppPaths.COLOR_PRIMARY == before; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int theme = AppPaths.COLOR_PRIMARY;
        assertTrue(Color.red(theme) > 180 && Color.green(theme) < 70 && Color.blue(theme) < 70);
        assertEquals(picture.getPath(), CalendarSettings.getInstance(app).getCityKey());
        assertEquals(theme & 0xFFFFFF, CalendarSettings.getInstance(app).getThemeColorAlt() & 0xFFFFFF);
    }

    /** A skin's title bar picture that is already the bar's size (screen wide, 72dp high) is drawn. */
    @Test
    public void aTitleBarPictureAtTheBarsSizeIsDrawn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        CalendarSettings.getInstance(app).setCityKey("bg_skin_77");
        AppPaths.screenWidth = 480;
        File picture = new File(SkinImageCache.getSkinFilePath(app, "skin_img_titlebar_bg.jpg"));
        picture.getParentFile().mkdirs();
        Bitmap green = Bitmap.createBitmap(480, UiUtils.dipToPx(app, 72.0F), Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.rgb(20, 160, 90));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        TitleBarDrawable bar = new TitleBarDrawable(app, Color.WHITE);
        bar.setBitmapVisible(true);
        Bitmap screen = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        bar.setBounds(0, 0, 480, 400);
        bar.draw(new android.graphics.Canvas(screen));
        assertTrue(Color.green(screen.getPixel(10, 10)) > 120 && Color.red(screen.getPixel(10, 10)) < 60);
    }

    @Test
    public void thePresetTilesAndBothStylesShowAndATappedOneApplies() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        DiySkinActivity activity = Robolectric.buildActivity(DiySkinActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup presets = activity.findViewById(R.id.ll_theme);
        View tile = presets.getChildAt(1).findViewById(R.id.ll_item1); // the sixth preset, bg_konglan
        View full = activity.findViewById(R.id.rl_full);
        Rect seen = new Rect();
        assertTrue(tile.getGlobalVisibleRect(seen) && seen.height() > 20);
        assertTrue(activity.findViewById(R.id.rl_half).getGlobalVisibleRect(seen) && seen.height() > 20);
        assertTrue(full.getGlobalVisibleRect(seen) && seen.height() > 20);

        tile.performClick();
        full.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("bg_konglan", CalendarSettings.getInstance(app).getCityKey());
        assertEquals(1, CalendarSettings.getInstance(app).getLocationStatus());
        // the grid is drawn again with the picked tile ticked
        tile = presets.getChildAt(1).findViewById(R.id.ll_item1);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.iv_tick).getVisibility());
    }

    @Test
    public void aDownloadedOnlineThemeApplies() throws Exception {
        ServerRun.start();
        Context app = ServerRun.device(ConnectivityManager.TYPE_WIFI, "WIFI");
        DiySkinActivity activity = Robolectric.buildActivity(DiySkinActivity.class).setup().get();
        ViewGroup more = activity.findViewById(R.id.ll_download_theme);
        assertTrue(ServerRun.until(() -> more.getChildCount() > 0));
        more.getChildAt(0).findViewById(R.id.ll_item0).performClick(); // 更多主题's first: 青绿, id 11
        Intent download = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DownloadMarketService.class, download).create().startCommand(0, 1);

        assertTrue(ServerRun.until(() -> "bg_skin_11".equals(CalendarSettings.getInstance(app).getCityKey())));
        assertTrue(new File(AppPaths.BG_SKIN_DIR + "bg_skin_11/skin_img_titlebar_bg.jpg").exists());
        assertEquals(0x2E9E6B, CalendarSettings.getInstance(app).getThemeColorAlt() & 0xFFFFFF); // the skin ground
        ShadowLooper.idleMainLooper();
        int tab = ((android.widget.TextView) activity.findViewById(R.id.button1)).getCurrentTextColor();
        assertTrue("the selected tab reads on its white ground", Color.luminance(tab) < 0.5f);
    }

    @Test
    public void twoOnlineThemesDownloadedTogetherAreEachMarkedDownloaded() throws Exception {
        ServerRun.start();
        Context app = ServerRun.device(ConnectivityManager.TYPE_WIFI, "WIFI");
        FileHelper.deleteRecursively(AppPaths.BG_SKIN_DIR + "bg_skin_11");
        FileHelper.deleteRecursively(AppPaths.BG_SKIN_DIR + "bg_skin_12");
        try {
            DiySkinActivity activity = Robolectric.buildActivity(DiySkinActivity.class).setup().get();
            ViewGroup more = activity.findViewById(R.id.ll_download_theme);
            assertTrue(ServerRun.until(() -> more.getChildCount() > 0));
            more.getChildAt(0).findViewById(R.id.ll_item0).performClick(); // 青绿, id 11
            ShadowLooper.idleMainLooper();
            more.getChildAt(0).findViewById(R.id.ll_item1).performClick(); // 暮蓝, id 12, before 青绿 is done
            Intent download = shadowOf(activity).getNextStartedService();
            Robolectric.buildService(DownloadMarketService.class, download).create().startCommand(0, 1);

            CalendarPreferences prefs = CalendarPreferences.getInstance(app);
            assertTrue(ServerRun.until(() -> prefs.isDownloadTheme(11) && prefs.isDownloadTheme(12)));
            String key = CalendarSettings.getInstance(app).getCityKey();
            assertTrue(key, new File(AppPaths.BG_SKIN_DIR + key + "/skin_img_titlebar_bg.jpg").exists());
        } finally {
            FileHelper.deleteRecursively(AppPaths.BG_SKIN_DIR + "bg_skin_11");
            FileHelper.deleteRecursively(AppPaths.BG_SKIN_DIR + "bg_skin_12");
        }
    }
}
