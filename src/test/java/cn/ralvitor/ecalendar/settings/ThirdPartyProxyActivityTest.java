package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyProxyActivityTest {

    private static ThirdPartyProxyActivity proxy(String pkg, String activity) {
        Intent intent = new Intent().putExtra("packageName", pkg).putExtra("appActivityName", activity);
        ActivityController<ThirdPartyProxyActivity> c = Robolectric.buildActivity(ThirdPartyProxyActivity.class, intent).setup();
        c.windowFocusChanged(true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return c.get();
    }

    @Test
    public void theSearchEntryOpensThePageAndAnAppThatIsNotInstalledOpensNothing() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ThirdPartyProxyActivity search = proxy("baidu", "");
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getData().toString().startsWith("http://m.baidu.com?from="));
        assertTrue(search.isFinishing());

        ThirdPartyProxyActivity missing = proxy("com.example.absent", "com.example.absent.Main");
        // Nothing is aimed at: at most the empty intent, which a device refuses.
        Intent none = shadowOf(missing).getNextStartedActivity();
        assertTrue(none == null || (none.getComponent() == null && none.getAction() == null));
        assertTrue(missing.isFinishing());
    }
}
