package cn.ralvitor.ecalendar.tools.wongtaisin;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A drawn lot read from the almanac database: its words show, the chosen topic first and once. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private static String text(ResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawnLotShowsItsWordsWithTheChosenTopicFirst() throws Exception {
        new File(AppPaths.ROOT_DIR).mkdirs();
        new File(AppPaths.ROOT_DIR + "etouch_ecalendar.db").delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppPaths.ROOT_DIR + "etouch_ecalendar.db", null);
        db.execSQL("create table huangdaxianqian (id integer, num text, qianNum text, xiongJi text, title text, qianci text, beijing text,"
                + " liunian text, shiye text, caifu text, zishen text, jiating text, yinyuan text, yiju text, mingyu text, jiankan text, youyi text)");
        db.execSQL("insert into huangdaxianqian values (7, '7', '七', '上', '苏秦得志', '鲸鱼未化守江湖', '苏秦背景',"
                + " '流年平顺', '事业渐佳', '财来有方', '自身安康', '家宅和睦', '姻缘天定', '移居宜缓', '命运亨通', '健康无碍', '友谊长久')");
        db.close();
        HuangliDatabase.getInstance(RuntimeEnvironment.getApplication()).close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("qianId", 7).putExtra("selectStatus", new boolean[] {true, false, false, false});
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && !text(activity, R.id.tv_content).contains("签词"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("上签", text(activity, R.id.qian));
        assertEquals("第七签", text(activity, R.id.tv_qian_number));
        String content = text(activity, R.id.tv_content);
        assertTrue(content, content.contains("苏秦得志") && content.contains("鲸鱼未化守江湖") && content.contains("事业渐佳"));
        // the chosen topic comes first, once; the others follow the year's words
        assertEquals(content.indexOf("事业渐佳"), content.lastIndexOf("事业渐佳"));
        assertTrue(content.indexOf("事业渐佳") < content.indexOf("流年平顺"));
        assertTrue(content.indexOf("财来有方") > content.indexOf("流年平顺"));
    }
}
