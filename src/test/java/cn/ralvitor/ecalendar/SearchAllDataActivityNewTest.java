package cn.ralvitor.ecalendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.search.SearchBarView;

import static org.junit.Assert.assertTrue;

/** A saved note is found on the search screen by a word of its text, and lists as its text (a rich note keeps HTML). */
@RunWith(RobolectricTestRunner.class)
public class SearchAllDataActivityNewTest {

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Saves a note with this title, types the word into the search field and returns the result list once it shows 周末去西山爬山 (or after 3 s). */
    private static ListView search(String title, String word, StringBuilder shown) throws Exception {
        CalendarEvent note = new CalendarEvent();
        note.lineType = 1;
        note.title = title;
        note.note = "带上水和面包";
        note.isNormal = 1;
        note.syear = 2026;
        note.smonth = 5;
        note.sdate = 3;
        note.remindTime = System.currentTimeMillis();
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(note);

        SearchAllDataActivityNew activity = Robolectric.buildActivity(SearchAllDataActivityNew.class).setup().get();
        ((TextView) activity.findViewById(R.id.editText_search)).setText(word);
        ListView list = (ListView) activity.findViewById(R.id.lv_searchAllData);
        shown.append('|');
        for (int i = 0; i < 60 && shown.indexOf("|周末去西山爬山|") < 0; i++) {
            Thread.sleep(50); // the search runs on its own thread
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            shown.setLength(1);
            texts(list, shown);
        }
        return list;
    }

    @Test
    public void aSavedNoteIsFoundByAWordOfItsText() throws Exception {
        StringBuilder shown = new StringBuilder();
        ListView list = search("<div jallalor-format='limited'><p>周末去西山爬山</p></div>", "爬山", shown);
        assertTrue("shown: " + shown, list.getVisibility() == View.VISIBLE && shown.indexOf("|周末去西山爬山|") >= 0);
    }

    @Test
    public void aWordTypedWithATrailingSpaceStillFindsTheNote() throws Exception {
        StringBuilder shown = new StringBuilder();
        search("周末去西山爬山", "爬山 ", shown);
        assertTrue("shown: " + shown, shown.indexOf("|周末去西山爬山|") >= 0);
    }
}
