package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page opened in the app: the title from the launch shows, a page that asks for the user id
 * is loaded with the signed user parameters added, and "noShare=1" hides the share button.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void aPageThatNeedsTheUserIsLoadedWithTheSignedUserParameters() {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("user1");
        String page = "http://www.example/act?noShare=1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webUrl", page).putExtra("webTitle", "活动").putExtra("requireUserid", 1);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("活动", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_share).getVisibility());
        String loaded = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page + "&ssyid="));
        assertTrue(loaded, loaded.contains("&ssyts=") && loaded.contains("&ssysign="));
    }
}
