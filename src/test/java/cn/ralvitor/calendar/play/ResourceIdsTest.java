package cn.ralvitor.calendar.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import cn.ralvitor.ecalendar.tools.CompassGodView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceIdsTest {

    @Test
    public void everyPinnedViewIdIsTheResourceTablesId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Field f : ResourceIds.ViewIds.class.getFields()) {
            int pinned = f.getInt(null);
            assertEquals(f.getName(), pinned, R.id.class.getField(f.getName()).getInt(null));
            assertEquals(f.getName(), context.getResources().getResourceEntryName(pinned));
        }
    }

    @Test
    public void aViewReadsItsStyleableThroughResourceIds() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleContentColor, "#ff0000")
                .addAttribute(R.attr.viewRingWidth, "2px")
                .build();
        CompassGodView view = new CompassGodView(RuntimeEnvironment.getApplication(), attrs);
        view.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
    }
}
