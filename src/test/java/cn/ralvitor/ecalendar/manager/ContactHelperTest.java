package cn.ralvitor.ecalendar.manager;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.bean.CalendarEvent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactHelperTest {

    /** A contact's birthday already kept (same name, calendar and date) is found, so the import leaves it out. */
    @Test
    public void aKeptBirthdayIsFoundByItsNameAndDate() {
        Context context = RuntimeEnvironment.getApplication();
        CalendarEvent e = new CalendarEvent();
        e.title = "张三";
        e.lineType = 2;
        e.subCatId = 1003;
        e.isNormal = 1;
        e.syear = 1990;
        e.smonth = 5;
        e.sdate = 20;
        CalendarDatabase.getInstance(context).insertEvent(e);

        ContactHelper helper = ContactHelper.getInstance(context);
        assertTrue(helper.containsItem("张三", 1, 1990, 5, 20));
        assertFalse(helper.containsItem("张三", 1, 1990, 5, 21));
    }
}
