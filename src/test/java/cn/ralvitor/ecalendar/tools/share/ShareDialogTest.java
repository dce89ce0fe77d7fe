package cn.ralvitor.ecalendar.tools.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The share dialog as the screens use it: content set, dialog shown, a channel tapped. Copy link
 * puts the link on the clipboard; WeChat, which is not installed here, says so.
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
}
