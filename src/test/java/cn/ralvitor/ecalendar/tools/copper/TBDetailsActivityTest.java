package cn.ralvitor.ecalendar.tools.copper;

import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TBDetailsActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void detailsTheServerRefusesSignedOutShowTheFailureTip() throws Exception {
        TBDetailsActivity activity = Robolectric.buildActivity(TBDetailsActivity.class).setup().get();
        View empty = activity.findViewById(R.id.ll_empty);
        TextView tips = (TextView) activity.findViewById(R.id.tv_empty_tips);
        for (int i = 0; i < 100 && tips.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.getDataFailed2), tips.getText().toString());
    }
}
