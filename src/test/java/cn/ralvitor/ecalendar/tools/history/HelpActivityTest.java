package cn.ralvitor.ecalendar.tools.history;

import android.webkit.WebView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.settings.FeedBackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void loadsTheHelpPageLeadsToFeedbackAndBackCloses() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView1);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://www.help-site.example/s_html/question.html?ver="));

        activity.findViewById(R.id.btn_feedback_new).performClick();
        assertEquals(FeedBackListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
