package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note's picture viewer: deleting the shown picture (after the confirm dialog) leaves the rest
 * and hands the deleted picture's place back to the note.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewer2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String picture(String name) throws Exception {
        File png = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return png.getAbsolutePath();
    }

    @Test
    public void aDeletedPictureIsHandedBackToTheNote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewer2.class)
                .putExtra("pic_paths", new String[]{picture("a.png"), picture("b.png")})
                .putExtra("isAddData", true).putExtra("position", 1);
        ImageViewer2 viewer = Robolectric.buildActivity(ImageViewer2.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView count = (TextView) viewer.findViewById(R.id.textView_count);
        assertEquals("2/2", count.getText().toString());

        viewer.findViewById(R.id.iv_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1/1", count.getText().toString());

        viewer.findViewById(R.id.tv_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(new ArrayList<>(Collections.singletonList(1)),
                shadowOf(viewer).getResultIntent().getIntegerArrayListExtra("DelPositionArray"));
    }
}
