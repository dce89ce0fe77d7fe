package cn.ralvitor.ecalendar.tools.trace;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.sync.ServerRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sampling rules fetched from the trace server, which here answers with one rule from the test. */
@RunWith(RobolectricTestRunner.class)
public class TraceReporterTest {

    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
        AppServer.route("/api/trace/list", r -> AppServer.Reply.json("[{\"id\":2,\"host\":\"new.example\"}]"));
    }

    /** The stored rules' hosts, one a line. */
    private static String hosts(CalendarDatabase db) {
        StringBuilder s = new StringBuilder();
        Cursor c = db.queryTraceFilters();
        while (c.moveToNext()) s.append(c.getString(2)).append("\n");
        c.close();
        return s.toString();
    }

    @Test
    public void fetchedRulesReplaceTheStoredOnes() throws Exception {
        Context app = ServerRun.device();
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        TraceFilterRule old = new TraceFilterRule();
        old.host = "old.example";
        db.insertTraceFilter(old);

        TraceReporter.getInstance(app).fetchTraceList();
        assertTrue(hosts(db), ServerRun.until(() -> hosts(db).contains("new.example")));
        assertEquals("new.example\n", hosts(db));
    }
}
