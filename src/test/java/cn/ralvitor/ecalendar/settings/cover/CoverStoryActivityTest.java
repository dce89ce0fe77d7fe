package cn.ralvitor.ecalendar.settings.cover;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.sync.ServerRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

    @Test
    public void aLongPressOnACoverWithAnActionOnlyAsksToSaveThePicture() {
        ServerRun.device();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoverStoryItemView card = new CoverStoryItemView(activity);
        CoverStoryItem story = new CoverStoryItem();
        story.cover = "http://img.example/cover.jpg";
        story.actionType = "post";
        story.actionUrl = "123";
        card.setData(story);
        activity.setContentView(card);
        ShadowLooper.idleMainLooper();

        View image = card.findViewById(R.id.rl_image);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
