package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseAppActivityTest {

    private static void launcherApp(Context app, String pkg, String label) {
        ResolveInfo app1 = new ResolveInfo();
        app1.nonLocalizedLabel = label;
        app1.activityInfo = new ActivityInfo();
        app1.activityInfo.packageName = pkg;
        app1.activityInfo.name = pkg + ".Main";
        app1.activityInfo.applicationInfo = new ApplicationInfo();
        app1.activityInfo.applicationInfo.packageName = pkg;
        Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, app1);
    }

    @Test
    public void theAppPickedForTheWidgetTapIsStoredAndShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        launcherApp(app, "com.example.clock", "时钟");
        launcherApp(app, "com.example.notes", "记事本");
        WeatherNotificationSettingActivity parent =
                Robolectric.buildActivity(WeatherNotificationSettingActivity.class).setup().get();
        parent.findViewById(R.id.ll_weatherWidgetClick).performClick();
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(ChooseAppActivity.class.getName(), next.intent.getComponent().getClassName());

        ChooseAppActivity choose = Robolectric.buildActivity(ChooseAppActivity.class, next.intent).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.filder_listView1);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int notes = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("记事本".equals(((ChooseAppActivity.AppInfo) list.getAdapter().getItem(i)).label)) notes = i;
        }
        list.performItemClick(list.getAdapter().getView(notes, null, list), notes, notes);
        ShadowActivity result = shadowOf(choose);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("com.example.notes", CalendarSettings.getInstance(app).getThemeStyle());
        shadowOf(parent).receiveResult(next.intent, result.getResultCode(), result.getResultIntent());
        assertEquals("记事本", ((TextView) parent.findViewById(R.id.textView_weatherWidgetClick)).getText().toString());
    }
}
