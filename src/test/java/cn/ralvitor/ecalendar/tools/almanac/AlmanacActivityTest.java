package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.weather.FortuneQuery;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day's almanac from the database the app unpacked at its start, and the page's entries. */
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
        SettledPreferences.of(app).setHuangLiFeedInfoNew(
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

    @Test
    public void theNewsCardsMoreLinkOpensTheNewsList() throws Exception {
        AlmanacActivity activity = Robolectric.buildActivity(AlmanacActivity.class).setup().get();
        assertTrue(ClockRun.until(() -> shows(activity.findViewById(R.id.ll_huangli_zixun), "更多黄历资讯")));
        // a tap on the link lands on the row that takes the click
        ((View) activity.findViewById(R.id.tv_more).getParent()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LifeHuangLiFeedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aKeptFortuneWithoutTheUsersPartShowsTheDaysDescriptionOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HistoryCacheManager cache = HistoryCacheManager.getInstance(app);
        cache.saveHistory("AlmanacView_YUNSHI", "{\"status\":1000,\"data\":{\"user_fortune\":"
                + "{\"info\":{\"description\":\"今天的运势不错\",\"luckyAdvice\":\"多喝热水\"}}}}", System.currentTimeMillis());
        try {
            AlmanacActivity activity = Robolectric.buildActivity(AlmanacActivity.class).setup().get();
            assertEquals("今天的运势不错", text(activity, R.id.tv_today_desc));
            assertEquals("多喝热水", text(activity, R.id.tv_today_comment));
        } finally {
            cache.deleteHistory("AlmanacView_YUNSHI");
        }
    }

    private static String text(AlmanacActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theDaysAlmanacShowsWhatItSuitsItsClashGodsAndTaboos() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlmanacActivity.class)
                .putExtra("year", 2024).putExtra("month", 2).putExtra("date", 10);
        AlmanacActivity activity = Robolectric.buildActivity(AlmanacActivity.class, intent).setup().get();

        // 甲辰, a 满 day of the 寅 month; 甲不开仓 puts 开仓 among the taboos
        assertEquals("祭祀 祈福 斋醮 嫁娶 开市 交易 立券 纳财 出行 裁衣", text(activity, R.id.tx_yi));
        assertEquals("求医 动土 破土 安葬 上梁 开仓", text(activity, R.id.tx_ji));
        assertEquals("金匮", text(activity, R.id.tx_jishen));
        assertEquals("无", text(activity, R.id.tx_xiongshen));
        assertEquals("冲狗(戊戌)煞南", text(activity, R.id.tx_chongsha));
        assertEquals("覆灯火", text(activity, R.id.tx_wuxing));
        assertEquals("门鸡栖房\n内东", text(activity, R.id.tx_taishen));
        assertEquals("甲不开仓财物耗散\n辰不哭泣必主重丧", text(activity, R.id.tx_pengzu));

        activity.findViewById(R.id.img_next_date).performClick();
        // 乙巳, a 平 day; 巳不远行 puts 出行 among the taboos
        assertEquals("祭祀 修造 盖屋 安门 裁衣 会亲友 扫舍", text(activity, R.id.tx_yi));
        assertEquals("祈福 求嗣 开渠 开市 嫁娶 栽种 出行", text(activity, R.id.tx_ji));
        assertEquals("天德", text(activity, R.id.tx_jishen));
        assertEquals("月刑 月害\n天罡", text(activity, R.id.tx_xiongshen));
    }

    @Test
    public void theEntriesShowAndOpenTheCompassTheGoodDaySearchAndTheDetails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlmanacActivity.class)
                .putExtra("year", 2024).putExtra("month", 2).putExtra("date", 10);
        AlmanacActivity activity = Robolectric.buildActivity(AlmanacActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        for (int id : new int[] {R.id.rl_almanac_info, R.id.layout_compass, R.id.ll_wuxing, R.id.ll_jiri_search,
                R.id.ll_almanac_fanyi}) {
            assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).getHeight() > 0);
        }

        activity.findViewById(R.id.layout_compass).performClick();
        Intent compass = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), compass.getComponent().getClassName());
        assertEquals("财神—东北", compass.getStringArrayExtra("zhushen")[0]);

        activity.findViewById(R.id.ll_jiri_search).performClick();
        assertEquals(QueryYiJiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.ll_wuxing).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlmanacModernChineseActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("jumpToItem", 0));
    }
}
