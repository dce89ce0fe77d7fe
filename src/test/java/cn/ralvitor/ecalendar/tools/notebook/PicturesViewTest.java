package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;

/** The picture grid of a note or post: rows of thumbnails, the add tile ("") last. */
@RunWith(RobolectricTestRunner.class)
public class PicturesViewTest {

    private static ArrayList<String> pictures(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add("/sdcard/p" + i + ".jpg");
        }
        list.add("");
        return list;
    }

    private static PicturesView view(int columns, ArrayList<String> pictures, int visibleCount) {
        PicturesView view = new PicturesView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setPictures(columns, pictures, visibleCount, true);
        return view;
    }

    /** The thumbnails shown, row by row. */
    private static int shown(PicturesView view) {
        int shown = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) view.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getVisibility() == View.VISIBLE && row.getChildAt(j).getVisibility() == View.VISIBLE) {
                    shown++;
                }
            }
        }
        return shown;
    }

    private static void delete(PicturesView view, int row, int column) {
        ((ViewGroup) view.getChildAt(row)).getChildAt(column).findViewById(R.id.btn_delete).performClick();
    }

    @Test
    public void picturesSetAgainReplaceTheEarlierRows() {
        PicturesView view = view(2, pictures(4), 12);
        view.setPictures(2, pictures(1), 12, true);
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void picturesInFullRowsPastTheVisibleCountAreHidden() {
        assertEquals(1, shown(view(2, pictures(4), 1)));
    }

    @Test
    public void deletingAShownPictureRevealsTheFirstHiddenOne() {
        PicturesView view = view(5, pictures(4), 2);
        delete(view, 0, 0);
        assertEquals(2, shown(view));
    }

    @Test
    public void deletingAPictureWithNoneToShowRevealsNothing() {
        PicturesView view = view(5, new ArrayList<>(Collections.singletonList("/sdcard/p0.jpg")), 0);
        delete(view, 0, 0);
        assertEquals(0, shown(view));
    }
}
