package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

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

    @Test
    public void peopleSetAgainReplaceTheEarlierRows() {
        PeoplesView view = new PeoplesView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setPeoples(5, peoples(7), 10);
        view.setPeoples(5, peoples(3), 10);
        assertEquals(1, view.getChildCount());
    }
}
