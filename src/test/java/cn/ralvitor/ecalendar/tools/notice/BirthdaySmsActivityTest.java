package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.sync.ServerRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The greetings offered for a birthday, by the relation the birthday names. */
@RunWith(RobolectricTestRunner.class)
public class BirthdaySmsActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    private static BirthdaySmsActivity open(Context app, String relation) {
        FestivalItemBean birthday = new FestivalItemBean();
        birthday.title = "生日";
        birthday.syear = 1960;
        birthday.smonth = 5;
        birthday.sdate = 1;
        birthday.flag = 5;
        birthday.lineType = 2;
        birthday.subCatId = 1003;
        birthday.birthdayFestivalBean = new DataFestival4BirBean();
        birthday.birthdayFestivalBean.role.relation_desc = relation;
        birthday.data = birthday.getFestivalDataStr();
        long id = CalendarDatabase.getInstance(app).insertEvent(birthday);
        Intent intent = new Intent(app, BirthdaySmsActivity.class).putExtra("dataId", (int) id);
        return Robolectric.buildActivity(BirthdaySmsActivity.class, intent).setup().get();
    }

    @Test
    public void aMothersBirthdayOffersTheParentsGreetingsAndAnUnknownRelationNone() throws Exception {
        Context app = ServerRun.device();
        BirthdaySmsActivity mother = open(app, "妈妈");
        ListView list = (ListView) mother.findViewById(R.id.listView);
        assertTrue(ClockRun.until(() -> list.getAdapter().getCount() == 3));
        assertEquals("祝您生日快乐，身体健康，福如东海，寿比南山！", list.getAdapter().getItem(0));
        assertEquals(View.GONE, mother.findViewById(R.id.tv_empty).getVisibility());

        BirthdaySmsActivity landlord = open(app, "房东");
        assertTrue(ClockRun.until(() -> landlord.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE));
        assertEquals(0, ((ListView) landlord.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
