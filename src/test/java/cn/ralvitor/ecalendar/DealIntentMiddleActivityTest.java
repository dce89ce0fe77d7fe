package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.os.Parcel;

import com.microquation.linkedme.android.util.LinkProperties;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A shared-item deep link: its "params" value is asked of the share server; with the server out of
 * reach the user is told the item could not be saved, and the middle screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DealIntentMiddleActivityTest {

    @Test
    public void aSaveShareLinkThatCannotBeFetchedIsReportedAndCloses() throws Exception {
        Parcel p = Parcel.obtain();
        p.writeInt(1);
        p.writeString("action");
        p.writeString("zhwnl://saveshare?from=wx&params=abc123");
        p.setDataPosition(0);
        LinkProperties link = LinkProperties.CREATOR.createFromParcel(p);
        p.recycle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealIntentMiddleActivity.class)
                .putExtra("lmLinkProperties", link);
        DealIntentMiddleActivity activity = Robolectric.buildActivity(DealIntentMiddleActivity.class, intent).setup().get();
        assertNotNull("closed without asking the server", activity.findViewById(R.id.loadingView));

        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertEquals("数据保存失败，或此类数据已经不支持添加", ShadowToast.getTextOfLatestToast());
    }
}
