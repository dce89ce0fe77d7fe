package cn.ralvitor.ecalendar.tools.astro;

import android.content.Intent;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AstroActivityTest {

    @Test
    public void aPersonsSignOpensAndSharingBeforeTheHoroscopeArrivesOnlyWarns() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AstroActivity.class)
                .putExtra("month", 3).putExtra("date", 25).putExtra("currentPerson", "小明");
        AstroActivity activity = Robolectric.buildActivity(AstroActivity.class, intent).setup().get();
        assertEquals("小明" + activity.getString(R.string.de) + activity.getString(R.string.xingzuo),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.btn_share).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.getDataFailed2), ShadowToast.getTextOfLatestToast());
    }
}
