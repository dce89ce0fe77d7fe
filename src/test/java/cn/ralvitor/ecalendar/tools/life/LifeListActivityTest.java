package cn.ralvitor.ecalendar.tools.life;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The community list opens on the page and with the title it is given; a page it lacks opens the first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeListActivityTest {

    private static LifeListActivity open(int firstShowPos, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeListActivity.class)
                .putExtra("firstShowPos", firstShowPos).putExtra("title", title);
        return Robolectric.buildActivity(LifeListActivity.class, intent).setup().get();
    }

    @Test
    public void theGivenPageAndTitleShowAndAPageOutOfRangeFallsBackToTheFirst() {
        LifeListActivity circle = open(2, "同城生活");
        assertEquals(2, ((ViewPager) circle.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("同城生活", ((TextView) circle.findViewById(R.id.tv_title)).getText().toString());

        LifeListActivity wrong = open(7, null);
        assertEquals(0, ((ViewPager) wrong.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(wrong.getString(R.string.tool_life), ((TextView) wrong.findViewById(R.id.tv_title)).getText().toString());
    }
}
