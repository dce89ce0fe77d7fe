package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProtocolActivityTest {

    private static final String AGREEMENT = "http://static.calendar.example/apps/official/agreement.html";

    @Test
    public void theAgreementThatFailsToLoadIsLoadedAgainOnATap() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.text_user_xieyi).performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(UserProtocolActivity.class.getName(), open.getComponent().getClassName());

        UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class, open).setup().get();
        WebView web = (WebView) protocol.findViewById(R.id.etwebview_user);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(AGREEMENT, shadow.getLastLoadedUrl());
        View noData = protocol.findViewById(R.id.ll_nodata);
        // The server can't be reached: the page reports an error and the no-data view shows.
        shadow.getWebViewClient().onReceivedError(web, -2, "host lookup", AGREEMENT);
        assertEquals(View.VISIBLE, noData.getVisibility());
        web.loadUrl("about:blank");
        noData.performClick();
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(AGREEMENT, shadow.getLastLoadedUrl());
    }
}
