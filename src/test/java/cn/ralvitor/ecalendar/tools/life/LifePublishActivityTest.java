package cn.ralvitor.ecalendar.tools.life;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.pubnotice.LoginPromptDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Writing a post: the send button asks for a login; for a user registered through the server it refuses a
 * text too short, and publishes to the server; "my posts" lists it. A shared picture is uploaded to the server and
 * posted with the text (short then allowed), and the post shows the picture the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifePublishActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @After
    public void signOut() {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("");
    }

    @Test
    public void sendChecksLoginAndTextThenPublishes() throws Exception {
        SyncSettings.getInstance(ServerRun.device()).setAccount("");
        final LifePublishActivity activity = Robolectric.buildActivity(LifePublishActivity.class).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.editText_content);
        content.setText("今天天气很好，出门散步去了");
        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginPromptDialog);
        ShadowDialog.getLatestDialog().dismiss();

        ServerRun.register("13700137000", "spring123");
        content.setText("你好"); // too short for a post without picture or topic: the app's own check
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.life_publish_error), ShadowToast.getTextOfLatestToast());

        content.setText("今天天气很好，出门散步去了");
        activity.findViewById(R.id.btn_ok).performClick();
        LifeTests.waitFor("the post is published", () -> activity.isFinishing());
        assertEquals(activity.getString(R.string.life_publish_success), ShadowToast.getTextOfLatestToast());

        final LifeMyThreadActivity mine = Robolectric.buildActivity(LifeMyThreadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LifeMyThreadActivity.class)).setup().get();
        LifeTests.waitFor("my posts list it", () -> LifeTests.texts(mine.findViewById(R.id.viewPager)).contains("今天天气很好，出门散步去了"));
    }

    @Test
    public void aSharedPictureIsUploadedAndPostedWithAShortText() throws Exception {
        ServerRun.register("13700137001", "spring123");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flower.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        byte[] bytes = Files.readAllBytes(picture.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifePublishActivity.class).putExtra("isLifeShare", true)
                .putExtra("shareImgPath", picture.getPath()).putExtra("shareContent", "楼下的花开了");
        final LifePublishActivity activity = Robolectric.buildActivity(LifePublishActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_ok).performClick(); // with a picture the text may be short
        LifeTests.waitFor("the post is published", () -> activity.isFinishing());

        LifeMyThreadActivity mine = Robolectric.buildActivity(LifeMyThreadActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.viewPager).findViewById(R.id.listView);
        LifeTests.waitFor("my posts list it", () -> LifeTests.texts(list).contains("楼下的花开了"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.imageView_1).performClick();
        String shown = ServerRun.started(ImageViewer.class).getStringArrayExtra("pic_paths")[0];
        try (InputStream in = new URL(shown).openStream()) {
            assertArrayEquals("the picture shown is the one uploaded", bytes, in.readAllBytes());
        }
    }
}
