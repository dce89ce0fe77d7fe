package cn.ralvitor.ecalendar.tools.dream;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.sync.ServerRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jallalor.mobi.market.download.DownloadMarketService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DreamActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void withoutTheDreamDataAndOfflineTheLoadFailsWithARetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        DreamActivity activity = Robolectric.buildActivity(DreamActivity.class).setup().get();
        assertEquals(activity.getString(R.string.netException), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.ll_load_failed).isShown());
        assertTrue(activity.findViewById(R.id.tv_reload).isShown());
    }

    @Test
    public void onWifiTheDreamBookIsFetchedSearchedAndADreamReadIsAmongTheRecentOnes() throws Exception {
        Context app = ServerRun.device(ConnectivityManager.TYPE_WIFI, "WIFI");
        new File(AppPaths.DREAM_DIR + "etouch_dream.db").delete();
        DreamActivity page = Robolectric.buildActivity(DreamActivity.class).setup().get();
        Intent[] download = new Intent[1];
        assertTrue(ClockRun.until(() -> (download[0] = shadowOf(page).getNextStartedService()) != null
                && download[0].getComponent().getClassName().equals(DownloadMarketService.class.getName())));
        Robolectric.buildService(DownloadMarketService.class, download[0]).create().startCommand(0, 1);
        // The book's four categories, three a row.
        LinearLayout categories = (LinearLayout) page.findViewById(R.id.ll_dream_type);
        assertTrue(ClockRun.until(() -> categories.getVisibility() == View.VISIBLE && categories.getChildCount() == 2));

        assertEquals(2, search("鱼").getAdapter().getCount());
        assertEquals(2, search("水").getAdapter().getCount());
        ListView none = search("飞机");
        assertEquals(View.GONE, none.getVisibility());

        // Reading a dream reports it; the dream page lists it among the recent ones.
        Intent read = new Intent(app, DreamResultActivity.class).putExtra("firstId", 2).putExtra("secondId", 202).putExtra("secondName", "梦见鱼");
        Robolectric.buildActivity(DreamResultActivity.class, read).setup();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        boolean listed = false;
        for (int attempt = 0; attempt < 3 && !listed; attempt++) {
            // the report goes out on its own thread: a page opened before it lands lists nothing yet
            DreamActivity again = Robolectric.buildActivity(DreamActivity.class).setup().get();
            LinearLayout recent = (LinearLayout) again.findViewById(R.id.ll_recent_dreams);
            listed = ClockRun.until(() -> recent.getChildCount() > 0
                    && ((TextView) recent.getChildAt(0).findViewById(R.id.tv0)).getText().toString().equals("梦见鱼"));
        }
        assertTrue(listed);
    }

    /** The search page's result list for a word, once searched (gone when nothing matched). */
    private static ListView search(String word) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DreamSearchActivity.class).putExtra("searchKey", word);
        DreamSearchActivity activity = Robolectric.buildActivity(DreamSearchActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_search_result);
        assertTrue(ClockRun.until(() -> list.getAdapter() != null || list.getVisibility() == View.GONE));
        return list;
    }
}
