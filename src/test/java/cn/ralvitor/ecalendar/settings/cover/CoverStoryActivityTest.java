package cn.ralvitor.ecalendar.settings.cover;

import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.sync.ServerRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoverStoryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @Test
    public void theCoverStoriesOfTheServerShowOnTheCoverStoryPage() throws Exception {
        ServerRun.device();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_cover_story).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(CoverStoryActivity.class.getName(), open.getComponent().getClassName());

        CoverStoryActivity cover = Robolectric.buildActivity(CoverStoryActivity.class, open).setup().get();
        TextView title = (TextView) cover.findViewById(R.id.text_title);
        // the first of data/cover_stories.json
        assertTrue(ServerRun.until(() -> "3月20日 春分：昼夜平分的日子".equals(title.getText().toString())));
    }
}
