package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's page: offline its posts report the failure; the tabs switch between posts and comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeMyThreadActivityTest {

    /** The view with this id and text under root, or null. */
    private static TextView find(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void offlineThePostsFailAndTheTabsSwitch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, LifeMyThreadActivity.class).putExtra("userKey", "u-1001");
        LifeMyThreadActivity activity = Robolectric.buildActivity(LifeMyThreadActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.textView_tab1).isSelected());

        String failed = activity.getString(R.string.getDataFailed2);
        TextView empty = null;
        for (int i = 0; i < 60 && empty == null; i++) {
            ShadowLooper.idleMainLooper();
            empty = find(activity.getWindow().getDecorView(), R.id.tv_nodata, failed);
            if (empty == null) Thread.sleep(50);
        }
        assertTrue("the posts tab shows the failure", empty != null && empty.isShown());

        activity.findViewById(R.id.textView_tab2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.textView_tab2).isSelected());
        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
