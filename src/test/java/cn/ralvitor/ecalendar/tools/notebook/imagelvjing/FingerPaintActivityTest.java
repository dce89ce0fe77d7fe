package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doodle screen: a stroke drawn and saved comes back to the caller as a picture file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerPaintActivityTest {

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aDrawnStrokeIsSavedAsAPicture() {
        FingerPaintActivity activity = Robolectric.buildActivity(FingerPaintActivity.class).setup().get();
        View paper = activity.findViewById(R.id.my_view);
        touch(paper, MotionEvent.ACTION_DOWN, 20, 100);
        for (int x = 30; x <= 200; x += 10) {
            touch(paper, MotionEvent.ACTION_MOVE, x, 100);
        }
        touch(paper, MotionEvent.ACTION_UP, 200, 100);

        activity.findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        File saved = new File(result.getStringExtra("filePath"));
        assertTrue(saved.isFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // black ink where the stroke ran, white paper elsewhere
        assertTrue(Color.red(picture.getPixel(100, 100)) < 100);
        assertTrue(Color.red(picture.getPixel(100, 300)) > 200);
    }
}
