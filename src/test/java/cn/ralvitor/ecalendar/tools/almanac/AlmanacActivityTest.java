package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlmanacActivityTest {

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
