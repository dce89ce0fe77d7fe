package cn.ralvitor.ecalendar.tools.share;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.settings.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screenshot's share screen over the screen it was taken on: it shows the channels, and a channel
 * closes it and shares from that screen; with no screen behind it, it closes at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class ShareScreenImageActivityTest {

    /** Opens the share screen with a screenshot picture. */
    private static ShareScreenImageActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File shot = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, ShareScreenImageActivity.class).putExtra("image_url", shot.getPath());
        return Robolectric.buildActivity(ShareScreenImageActivity.class, intent).setup().get();
    }

    @Test
    public void theSystemShareChannelSharesFromThePreviousScreen() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShareScreenImageActivity activity = open();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.ll_other).isShown());

        activity.findViewById(R.id.ll_other).performClick();
        assertTrue(activity.isFinishing());
        ShareDialog.shareState.switches.get(7).worker.join(5000);
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(about).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
    }

    @Test
    public void withNoPreviousScreenTheShareScreenCloses() throws Exception {
        assertTrue(open().isFinishing());
    }
}
