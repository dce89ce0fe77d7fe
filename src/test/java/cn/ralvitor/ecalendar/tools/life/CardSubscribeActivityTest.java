package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The card manager, offline: the built-in cards still show, and taking the almanac off is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class CardSubscribeActivityTest {

    /** The list row (a direct child of the list) that holds a TextView with this text, or null. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void offlineTheBuiltInCardsShowAndTheAlmanacCanBeTakenOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, CardSubscribeActivity.class).putExtra("title", "卡片管理");
        CardSubscribeActivity activity = Robolectric.buildActivity(CardSubscribeActivity.class, intent).setup().visible().get();
        assertEquals("卡片管理", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.drag_list);
        View almanac = null;
        for (int i = 0; i < 100 && almanac == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            almanac = row(list, activity.getString(R.string.icon3));
        }
        assertNotNull("the almanac card is listed", almanac);
        assertNotNull(row(list, activity.getString(R.string.card_sub)));

        almanac.findViewById(R.id.fl_sub).performClick();
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertFalse(CalendarPreferences.getInstance(app).isShowAlmanacInMyday());
        assertNotNull("the almanac moved to the cards not subscribed", row(list, activity.getString(R.string.card_un_sub)));
    }
}
