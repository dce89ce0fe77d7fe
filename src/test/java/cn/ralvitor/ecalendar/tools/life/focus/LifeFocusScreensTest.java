package cn.ralvitor.ecalendar.tools.life.focus;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** Follows and fans, and finding people to follow: with no server each list says it failed; an empty search finds nobody. */
@RunWith(RobolectricTestRunner.class)
public class LifeFocusScreensTest {

    private static int countShown(View v, String text) {
        if (!v.isShown()) return 0;
        int n = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += countShown(((ViewGroup) v).getChildAt(i), text);
        }
        return n;
    }

    private static int waitForShown(View root, String text, int count) throws InterruptedException {
        for (int i = 0; i < 100 && countShown(root, text) < count; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return countShown(root, text);
    }

    @Test
    public void bothListsOfAUserSayTheyFailed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeFocusAndFansActivity.class)
                .putExtra("userKey", "k-1").putExtra("userName", "小明");
        LifeFocusAndFansActivity activity = Robolectric.buildActivity(LifeFocusAndFansActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("小明", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, waitForShown(root, activity.getString(R.string.load_failed), 2));
    }

    @Test
    public void theRecommendationFailsAndAnEmptySearchFindsNobody() throws Exception {
        FocusPersonActivity activity = Robolectric.buildActivity(FocusPersonActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(1, waitForShown(root, activity.getString(R.string.load_failed), 1));

        EditText search = root.findViewById(R.id.et_search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals(1, countShown(root, activity.getString(R.string.search_focus_empty)));
    }
}
