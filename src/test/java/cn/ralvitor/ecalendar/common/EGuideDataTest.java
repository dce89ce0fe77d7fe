package cn.ralvitor.ecalendar.common;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;
import cn.ralvitor.ecalendar.tools.alarm.AlarmSettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * A guide hands its preloaded item to the editor it opens; the editor takes it (an unreadable
 * start time is skipped) and frees the shared slot when it closes, an editor opened without the
 * flag leaves the slot alone.
 */
@RunWith(RobolectricTestRunner.class)
public class EGuideDataTest {

    @Test
    public void theEditorOpenedByAGuideTakesItsDataAndFreesTheSlot() {
        RecordGuideNetBean.PreloadData data = new RecordGuideNetBean().new PreloadData();
        data.title = "早起跑步";
        data.start_time = "明早七点"; // not a time in milliseconds
        SharedData.preloadData = data;

        ActivityController<AlarmSettingActivity> plain = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
        plain.destroy();
        assertSame(data, SharedData.preloadData);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmSettingActivity.class)
                .putExtra("preloadData", true).putExtra("guide_id", 3);
        ActivityController<AlarmSettingActivity> guided = Robolectric.buildActivity(AlarmSettingActivity.class, intent).setup();
        assertSame(data, guided.get().preloadData);
        assertEquals(3, guided.get().guideId);
        guided.destroy();
        assertNull(SharedData.preloadData);
    }
}
