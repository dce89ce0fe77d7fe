package cn.ralvitor.ecalendar.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void fiveQuickTapsOnTheLogoOpenTheDebugInfoAndTheNetworkCheck() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View check = activity.findViewById(R.id.ll_check);
        View logo = activity.findViewById(R.id.imageView2);
        assertEquals(View.GONE, check.getVisibility());
        for (int i = 0; i < 4; i++) logo.performClick();
        assertEquals(View.GONE, check.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        logo.performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("信息", ((android.widget.TextView) info.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        assertEquals(NetCheckActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
