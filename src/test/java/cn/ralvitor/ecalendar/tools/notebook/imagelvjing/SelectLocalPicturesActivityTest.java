package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Adding pictures to a note: the picker lists the phone's pictures and hands the chosen one back. */
@RunWith(RobolectricTestRunner.class)
public class SelectLocalPicturesActivityTest {

    static String photo;

    /** The phone's picture library: one picture in the "Camera" folder. */
    public static class PhoneGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if (column.startsWith("COUNT")) row[i] = 1;
                else if (column.equals("bucket_display_name")) row[i] = "Camera";
                else if (column.equals("_data")) row[i] = photo;
                else if (column.equals("_display_name")) row[i] = "photo.jpg";
                else if (column.equals("_id")) row[i] = 1L;
                else row[i] = 0;
            }
            c.addRow(row);
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aChosenPictureGoesBackToTheNote() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo = file.getPath();
        Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

        // The note's picture button opens DealImageActivity for local pictures (actionType 2).
        Intent deal = new Intent(RuntimeEnvironment.getApplication(), DealImageActivity.class).putExtra("actionType", 2);
        DealImageActivity dealer = Robolectric.buildActivity(DealImageActivity.class, deal).setup().get();
        Intent pick = shadowOf(dealer).getNextStartedActivityForResult().intent;
        SelectLocalPicturesActivity picker = Robolectric.buildActivity(SelectLocalPicturesActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.gridView1);
        for (int i = 0; i < 60 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 3); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // the camera and drawing tiles come first, then the pictures
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.layout_complete).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(dealer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(dealer).getResultCode());
        ArrayList<String> chosen = shadowOf(dealer).getResultIntent().getStringArrayListExtra("pictures");
        assertEquals(1, chosen.size());
        assertEquals(photo, chosen.get(0));
    }
}
