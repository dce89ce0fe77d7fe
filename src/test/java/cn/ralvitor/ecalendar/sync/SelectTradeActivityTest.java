package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectTradeActivityTest {

    @Test
    public void aPickedTradeGoesBackAsIdAndName() {
        ApplicationManager.appContext = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectTradeActivity.class).putExtra("id", 1);
        SelectTradeActivity activity = Robolectric.buildActivity(SelectTradeActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        String[] trades = activity.getResources().getStringArray(R.array.str_trade_list);
        assertEquals(trades.length, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(trades[1].split("-")[0], result.getStringExtra("id"));
        assertEquals(trades[1].split("-")[1], result.getStringExtra("name"));
    }
}
