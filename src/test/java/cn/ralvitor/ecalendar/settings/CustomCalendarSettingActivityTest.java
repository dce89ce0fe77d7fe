package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomCalendarSettingActivityTest {

    private static CustomCalendarSettingActivity open(Context app, String badge) {
        Intent i = new Intent(app, CustomCalendarSettingActivity.class).putExtra("personlize_num", badge);
        return Robolectric.buildActivity(CustomCalendarSettingActivity.class, i).setup().get();
    }

    @Test
    public void theBadgeCapsAtNinetyNineAndTheBackgroundEntryOpensTheSkinsAndClearsIt() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        // A count below one shows no badge.
        assertEquals(View.GONE, open(app, "-1").findViewById(R.id.tv_Personlize_num).getVisibility());

        CustomCalendarSettingActivity custom = open(app, "120");
        TextView badge = (TextView) custom.findViewById(R.id.tv_Personlize_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText().toString());
        custom.findViewById(R.id.layout_select0).performClick();
        Intent skins = shadowOf(custom).getNextStartedActivity();
        assertEquals(DiySkinActivity.class.getName(), skins.getComponent().getClassName());
        assertEquals(0, skins.getIntExtra("type", -1));
        assertEquals(View.GONE, badge.getVisibility());
    }
}
