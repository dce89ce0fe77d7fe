package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlmanacModernChineseActivityTest {

    /** The almanac database for 2024-02-10 (甲辰 day of the 丙寅 month): what the day suits. */
    private static void makeAlmanacDatabase() {
        new File(AppPaths.ROOT_DIR).mkdirs();
        new File(AppPaths.ROOT_DIR + "etouch_ecalendar.db").delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppPaths.ROOT_DIR + "etouch_ecalendar.db", null);
        db.execSQL("create table huangli2012 (jx integer, gz integer, ji text, yi text)");
        db.execSQL("insert into huangli2012 values (?, ?, ?, ?)", new Object[]{4, 40, "动土 破土", "祭祀 出行"});
        db.execSQL("create table huanglibaihua (key text, value text)");
        db.execSQL("insert into huanglibaihua values (?, ?)", new Object[]{"祭祀", "祭拜祖先或神明"});
        db.close();
        HuangliDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    private static String allText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(allText(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void showsTheTenItemsOfTheDayWithWhatItSuitsAndItsClash() {
        makeAlmanacDatabase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlmanacModernChineseActivity.class)
                .putExtra("year", 2024).putExtra("month", 2).putExtra("date", 10);
        AlmanacModernChineseActivity activity = Robolectric.buildActivity(AlmanacModernChineseActivity.class, intent).setup().get();

        LinearLayout content = (LinearLayout) activity.findViewById(R.id.ll_content);
        assertEquals(10, content.getChildCount());
        String text = allText(content);
        assertTrue(text, text.contains("宜忌") && text.contains("祭祀") && text.contains("祭拜祖先或神明"));
        assertTrue(text, text.contains("动土"));
        assertTrue(text, text.contains("冲狗煞南"));
        assertTrue(text, text.contains("门鸡栖房内东"));
        assertEquals(10, ((LinearLayout) activity.findViewById(R.id.ll_right_nav)).getChildAt(0) instanceof ViewGroup
                ? ((ViewGroup) ((LinearLayout) activity.findViewById(R.id.ll_right_nav)).getChildAt(0)).getChildCount() : 0);
    }

    @Test
    public void withoutTheDatabaseAnItemWithNoExplanationSaysNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlmanacModernChineseActivity.class)
                .putExtra("year", 2024).putExtra("month", 2).putExtra("date", 10);
        AlmanacModernChineseActivity activity = Robolectric.buildActivity(AlmanacModernChineseActivity.class, intent).setup().get();

        String text = allText(activity.findViewById(R.id.ll_content));
        assertTrue(text, text.contains("冲狗煞南"));
        assertTrue(text, text.contains("无"));
    }
}
