package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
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
import static org.robolectric.Shadows.shadowOf;

/** A post's page: the post handed over stays shown when the server fails; a broken one leaves the retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeDetailsActivityTest {

    private static LifeDetailsActivity open(String objString) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, LifeDetailsActivity.class).putExtra("objstring", objString);
        LifeDetailsActivity activity = Robolectric.buildActivity(LifeDetailsActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.findViewById(R.id.loading).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aHandedOverPostStaysWhenTheServerFailsAndABrokenOneOffersTheRetry() throws Exception {
        LifeDetailsActivity shown = open("{\"id\":5,\"type\":\"PHOTO\",\"title\":\"雨后\",\"content\":\"彩虹\",\"user\":{\"nick\":\"小林\"}}");
        assertEquals("雨后", ((TextView) shown.findViewById(R.id.text_title)).getText().toString());
        assertEquals("小林", ((TextView) shown.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("彩虹", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.rl_empty).getVisibility());

        LifeDetailsActivity broken = open("{\"id\":5,\"type\":");
        assertEquals(View.VISIBLE, broken.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.GONE, broken.findViewById(R.id.rl_bottom).getVisibility());
    }
}
