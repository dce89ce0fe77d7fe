package cn.ralvitor.ecalendar.tools.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The share dialog as the screens use it: content set, dialog shown, a channel tapped. Copy link
 * puts the link on the clipboard; other apps get it through the system share; WeChat, which is not installed here, says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private static void runShare(int slot) throws InterruptedException {
        ShareDialog.shareState.switches.get(slot).worker.join(5000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void copyLinkPutsTheLinkOnTheClipboard() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.shareText("早起打卡", "坚持21天", "", "http://calendar.example/s/1");
        dialog.show();
        dialog.copyLayout.performClick();
        runShare(6);

        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://calendar.example/s/1", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void weChatNotInstalledIsTold() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.shareText("早起打卡", "坚持21天", "", "http://calendar.example/s/1");
        dialog.show();
        dialog.wxFriendLayout.performClick();
        runShare(1);

        assertEquals(activity.getString(R.string.WXNotInstalled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppsGetTheTextAndLinkThroughTheSystemShare() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.shareText("早起打卡", "坚持21天", "", "http://calendar.example/s/1");
        dialog.show();
        dialog.otherLayout.performClick();
        runShare(7);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("坚持21天 链接：http://calendar.example/s/1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
