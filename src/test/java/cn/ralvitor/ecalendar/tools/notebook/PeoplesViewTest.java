package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.data.Peoples;

import static org.junit.Assert.assertEquals;

/** The people grid of a schedule: rows of tiles, one per invited person. */
@RunWith(RobolectricTestRunner.class)
public class PeoplesViewTest {

    private static ArrayList<Peoples> peoples(int count) {
        ArrayList<Peoples> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Peoples p = new Peoples();
            p.name = "人" + i;
            p.phone = "1380013800" + i;
            list.add(p);
        }
        return list;
    }

    private static PeoplesView view(int columns, int count, int visibleCount) {
        PeoplesView view = new PeoplesView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setPeoples(columns, peoples(count), visibleCount);
        return view;
    }

    /** The tiles shown, row by row. */
    private static int shown(PeoplesView view) {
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

    private static void delete(PeoplesView view, int row, int column) {
        ((ViewGroup) view.getChildAt(row)).getChildAt(column).findViewById(R.id.btn_delete).performClick();
    }

    @Test
    public void peopleSetAgainReplaceTheEarlierRows() {
        PeoplesView view = new PeoplesView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setPeoples(5, peoples(7), 10);
        view.setPeoples(5, peoples(3), 10);
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void tilesInFullRowsPastTheVisibleCountAreHidden() {
        assertEquals(1, shown(view(2, 5, 1)));
    }

    @Test
    public void deletingAShownTileRevealsTheFirstHiddenOne() {
        PeoplesView view = view(5, 5, 2);
        delete(view, 0, 0);
        assertEquals(2, shown(view));
    }

    @Test
    public void deletingATileWithNoneToShowRevealsNothing() {
        PeoplesView view = view(5, 1, 0);
        delete(view, 0, 0);
        assertEquals(0, shown(view));
    }
}
