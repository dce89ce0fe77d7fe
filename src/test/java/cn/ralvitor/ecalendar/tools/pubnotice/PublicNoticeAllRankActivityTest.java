package cn.ralvitor.ecalendar.tools.pubnotice;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.data.PointInfo;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cn.ralvitor.ecalendar.sync.ServerRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A punch on a notice's page is counted, and its rank (type 0, the total tab) lists the user with it. */
@RunWith(RobolectricTestRunner.class)
public class PublicNoticeAllRankActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    private static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = what.call();
            if (result != null) return result;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return null;
    }

    /** The texts shown under v, one a line. */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    public void aPunchIsCountedAndTheRankListsTheUserWithIt() throws Exception {
        // Another user punched first.
        ServerRun.device();
        ServerRun.register("13900000021", "secret12");
        AtomicReference<PointInfo> first = new AtomicReference<>();
        PublicNoticeManager.getInstance(RuntimeEnvironment.getApplication()).fetchChallenge(101, 0, (ok, info, code) -> first.set(info));
        assertEquals(1, await(first::get).times);

        ServerRun.register("13900000022", "secret12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticeDetailActivity.class).putExtra("id", 101L);
        PublicNoticeDetailActivity detail = Robolectric.buildActivity(PublicNoticeDetailActivity.class, intent).setup().get();
        TextView doText = detail.findViewById(R.id.tv_do);
        assertNotNull(await(() -> "立即打卡".contentEquals(doText.getText()) ? true : null));
        detail.findViewById(R.id.rl_do).performClick();
        // Joined and punched: the page, loaded again, counts the punch.
        assertNotNull(await(() -> "已打卡".contentEquals(doText.getText()) ? true : null));
        assertEquals("已连续打卡1天", ((TextView) detail.findViewById(R.id.tv_act_text)).getText().toString());

        intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticeAllRankActivity.class).putExtra("id", 101L).putExtra("type", 0);
        PublicNoticeAllRankActivity rank = Robolectric.buildActivity(PublicNoticeAllRankActivity.class, intent).setup().get();
        ViewPager pager = rank.findViewById(R.id.viewpager);
        // The user's own entry heads the page (rank 2: the same points, punched later), then both in order
        // (named by their phones, the middle hidden).
        String listed = "139****0022\n+10分\n139****0021\n+10分\n139****0022\n+10分\n";
        assertNotNull(texts(pager), await(() -> texts(pager).contains(listed) ? true : null));
    }
}
