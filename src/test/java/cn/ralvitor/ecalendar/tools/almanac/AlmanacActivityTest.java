package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.weather.FortuneQuery;

import org.junit.BeforeClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlmanacActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theDaysFortuneForTheUsersBirthdayAndTheAlmanacsArticlesShow() throws Exception {
        Context app = ServerRun.device();
        CalendarPreferences.getInstance(app).setHuangLiFeedInfoNew(
                "{\"name\":\"小明\",\"sex\":1,\"normal\":1,\"birthDate\":\"19900315\",\"birthTime\":\"0800\"}");
        AlmanacActivity activity = Robolectric.buildActivity(AlmanacActivity.class).setup().get();

        FortuneBean[] kept = new FortuneBean[1];
        assertTrue(ClockRun.until(() -> (kept[0] = new FortuneQuery(app).loadCached(false)) != null
                && kept[0].user != null && "19900315".equals(kept[0].user.born)));
        assertTrue(ClockRun.until(() -> text(activity, R.id.tv_caiwei).equals(kept[0].info.wealthPosition)));
        assertEquals(kept[0].info.luckyColor, text(activity, R.id.tv_jise));
        assertTrue(ClockRun.until(() -> shows(activity.findViewById(R.id.ll_huangli_zixun), "冬至吃饺子还是汤圆？南北习俗大不同")));
        // The people whose fortune is nearest the day's score.
        assertTrue(ClockRun.until(() -> shows(activity.getWindow().getDecorView(), "和你今日运势最接近的人")));
    }

    private static String text(AlmanacActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theDaysAlmanacShowsWhatItSuitsItsClashGodsAndTaboos() {
        new File(AppPaths.ROOT_DIR).mkdirs();
        new File(AppPaths.ROOT_DIR + "etouch_ecalendar.db").delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppPaths.ROOT_DIR + "etouch_ecalendar.db", null);
        db.execSQL("create table huangli2012 (jx integer, gz integer, ji text, yi text)");
        db.execSQL("insert into huangli2012 values (?, ?, ?, ?)", new Object[]{4, 40, "动土 破土", "祭祀 出行"});
        db.close();
        HuangliDatabase.getInstance(RuntimeEnvironment.getApplication()).close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlmanacActivity.class)
                .putExtra("year", 2024).putExtra("month", 2).putExtra("date", 10);
        AlmanacActivity activity = Robolectric.buildActivity(AlmanacActivity.class, intent).setup().get();

        assertEquals("祭祀 出行", text(activity, R.id.tx_yi));
        assertEquals("动土 破土", text(activity, R.id.tx_ji));
        assertEquals("冲狗(戊戌)煞南", text(activity, R.id.tx_chongsha));
        assertEquals("覆灯火", text(activity, R.id.tx_wuxing));
        assertEquals("门鸡栖房\n内东", text(activity, R.id.tx_taishen));
        assertEquals("甲不开仓财物耗散\n辰不哭泣必主重丧", text(activity, R.id.tx_pengzu));
    }
}
