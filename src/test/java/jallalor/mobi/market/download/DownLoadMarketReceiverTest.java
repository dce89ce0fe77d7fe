package jallalor.mobi.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system's "package added" broadcast opens an app the market downloaded, once; others are left alone. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadMarketReceiverTest {

    private static void installed(Application app, String pkg) {
        for (String category : new String[] {Intent.CATEGORY_INFO, Intent.CATEGORY_LAUNCHER}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(pkg), info);
        }
        new DownLoadMarketReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void aDownloadedAppIsOpenedOnItsFirstInstallOnly() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadDatabase.getInstance(app).addRecord("http://apps.example/b.apk", "com.example.b", 7, "promo", 1000L, 0);

        installed(app, "com.example.other");
        assertNull(shadowOf(app).getNextStartedActivity());

        installed(app, "com.example.b");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.b", opened.getComponent().getPackageName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        installed(app, "com.example.b");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
