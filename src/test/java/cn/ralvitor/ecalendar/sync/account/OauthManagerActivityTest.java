package cn.ralvitor.ecalendar.sync.account;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OauthManagerActivityTest {

    @Test
    public void qqSignInWithoutAQqClientEndsCancelledAndStoresNoToken() {
        ApplicationManager.appContext = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OauthManagerActivity.class);
        intent.putExtra("oauthType", 2);
        OauthManagerActivity activity = Robolectric.buildActivity(OauthManagerActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new SnsAccountManager(activity).isAuthorized(SnsAccountManager.WX_TOKEN_KEY));
    }

    @Test
    public void weiboSignInOpensItsPageAndARefusalEndsCancelled() {
        ApplicationManager.appContext = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OauthManagerActivity.class);
        intent.putExtra("oauthType", 1);
        OauthManagerActivity activity = Robolectric.buildActivity(OauthManagerActivity.class, intent).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize"));
        assertFalse(activity.isFinishing());

        // the page sends the user back without a code
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://client.app.example/oauth/sina_callback?error=access_denied");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(new SnsAccountManager(activity).isAuthorized(SnsAccountManager.SINA_TOKEN_KEY));
    }
}
