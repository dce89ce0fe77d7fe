package com.tencent.beacon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tencent.beacon.event.UserEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * User events wait in the beacon database until they are sent: stored serialized, read back
 * newest first, deleted by id once sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRecordStoreTest {

    private static UserEvent event(String type, String name, long time) {
        UserEvent e = new UserEvent();
        e.setType(type);
        e.setEventName(name);
        e.setEventTime(time);
        e.setParams(new HashMap<String, String>());
        return e;
    }

    @Test
    public void eventsQueueUntilSent() {
        Context context = RuntimeEnvironment.getApplication();
        List<UserEvent> events = new ArrayList<>();
        events.add(event("", "open_notice", 1000L));
        events.add(event("unknown", "bad_type", 1500L));
        events.add(event("", "share_notice", 2000L));

        Long[] ids = BeaconUtils.insertEvents(context, events);
        assertNotNull(ids);
        // the event of an unknown type is left out
        assertEquals(2, BeaconUtils.countRecords(context));

        List<UserEvent> recent = BeaconUtils.queryRecentEvents(context, 10);
        assertEquals("share_notice", recent.get(0).getEventName());
        assertEquals("open_notice", recent.get(1).getEventName());

        Long[] sent = new Long[] { recent.get(0).getId(), recent.get(1).getId() };
        assertEquals(2, BeaconUtils.deleteRecordsByIds(context, sent));
        assertEquals(0, BeaconUtils.countRecords(context));
    }

    @Test
    public void noEventBeforeSdkIsSetUp() {
        assertNull(BeaconUtils.buildUserEvent(RuntimeEnvironment.getApplication(), "open_notice", true, 10L, 0L,
                null, false, false));
    }
}
