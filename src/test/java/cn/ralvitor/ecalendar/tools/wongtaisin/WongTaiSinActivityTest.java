package cn.ralvitor.ecalendar.tools.wongtaisin;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WongTaiSinActivityTest {

    @Test
    public void withNoLotDrawnTodayTheTempleIsShownAndItsIntroductionOpens() {
        WongTaiSinActivity activity = Robolectric.buildActivity(WongTaiSinActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.iv_click_zone).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_introduce).getVisibility());
    }

    @Test
    public void aDrawsShakePlaysItsSound() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        WongTaiSinActivity activity = Robolectric.buildActivity(WongTaiSinActivity.class).setup().get();
        activity.findViewById(R.id.btn_result).performClick();
        // the view keeps its player only when the sound asset opened and played
        MediaPlayer player = (MediaPlayer) field(field(activity, "presenter"), "mediaPlayer");
        assertTrue(player != null && player.isPlaying());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void aLotAlreadyDrawnTodayIsShownAgainInsteadOfANewDraw() {
        CalendarPreferences prefs = SettledPreferences.of(RuntimeEnvironment.getApplication());
        prefs.setUserHuangDaXianQianId(7);
        prefs.setUserHuangDaXianQianTime(System.currentTimeMillis());

        WongTaiSinActivity activity = Robolectric.buildActivity(WongTaiSinActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("qianId", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDrawShakesAndGivesALotOfTheAlmanacDatabaseWithItsWords() throws Exception {
        WongTaiSinActivity activity = Robolectric.buildActivity(WongTaiSinActivity.class).setup().get();
        activity.findViewById(R.id.btn_result).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_animation).getVisibility());
        TextView name = (TextView) activity.findViewById(R.id.tv_qian_result_name);
        for (int i = 0; i < 50 && name.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        activity.findViewById(R.id.tv_open_qian).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        int qianId = next.getIntExtra("qianId", -1);
        assertTrue(qianId >= 1 && qianId <= 100);
        // the lot the database gives for the drawn number (the app unpacked it at its start)
        Cursor lot = HuangliDatabase.getInstance(activity).queryDaXianQian(qianId + "");
        assertTrue(lot.moveToFirst());
        assertEquals(lot.getString(3) + "签", name.getText().toString());

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        TextView content = (TextView) result.findViewById(R.id.tv_content);
        for (int i = 0; i < 50 && !content.getText().toString().contains(lot.getString(5)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(content.getText().toString(), content.getText().toString().contains(lot.getString(4))
                && content.getText().toString().contains(lot.getString(5)));
        lot.close();
    }
}
