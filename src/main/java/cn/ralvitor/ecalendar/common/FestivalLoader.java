/*
 * Fills the calendar database with festival events read from a bundled text asset, one event per
 * slash-separated line. importFestivals deletes system events first, and only when no
 * festival-type events are found does it pass each asset line to insertFestival, which builds a
 * CalendarEvent and inserts it. Afterwards it stores the festival version in shared preferences
 * and resets the system festival setting, so an exception before that point leaves both untouched.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class FestivalLoader {

    private Context context;

    public FestivalLoader(Context ctx) {
        context = ctx;
    }

    /**
     * Needs at least six slash-separated fields: a marker, year, month, day, title and a flag.
     * Fewer fields or a non-numeric date field throws, which ends the whole import in the caller.
     * Returns the row id cast to int, which importFestivals ignores.
     */
    private int insertFestival(String line, int fesHour, int fesMinute) {
        CalendarDatabase calDB = CalendarDatabase.getInstance(context);
        String[] temp = line.split("/");
        int fesType = 0;
        int categoryId = 0;

        fesType = temp[0].equals("阳历") ? 1 : 0;
        // A sixth field of exactly "1" gives category 999, which also sets isRing to 2 below; any
        // other value gives 998 with isRing 0.
        categoryId = temp[5].equals("1") ? 999 : 998;
        CalendarEvent item = new CalendarEvent();
        item.sid = "";
        item.flag = 5;
        item.isSyn = 1;
        item.tx = 0;
        item.lineType = 2;
        item.title = temp[4];
        item.note = "";
        item.subCatId = categoryId;
        item.isRing = categoryId == 999 ? 2 : 0;
        item.ring = "";
        item.isNormal = fesType;
        item.syear = Integer.valueOf(temp[1]);
        item.smonth = Integer.valueOf(temp[2]);
        item.sdate = Integer.valueOf(temp[3]);
        item.nyear = item.syear;
        item.nmonth = item.smonth;
        item.ndate = item.sdate;
        // Exactly 10:00 is replaced by a time from randomizeAlertTime; any other pair is copied to
        // both the start and n-fields.
        if (fesHour == 10 && fesMinute == 0) {
            randomizeAlertTime(item);
        } else {
            item.shour = fesHour;
            item.sminute = fesMinute;
            item.nhour = item.shour;
            item.nminute = item.sminute;
        }
        item.advance = 0;
        item.cycle = 1;
        item.cycleWeek = 0;
        item.data = "";
        item.otherData = "";
        item.remindTime = 0;
        int rs = (int) calDB.insertEvent(item);
        return rs;
    }


    /**
     * delay is the ceiling of a value in [0, 10), so 0 to 10 and almost always 1 to 10; added to
     * 09:55, a delay of 7 gives 10:02, with Calendar carrying the minute overflow into the hour.
     */
    private void randomizeAlertTime(CalendarEvent item) {
        int delay = (int) Math.ceil(10 * Math.random());
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 55);
        c.add(Calendar.MINUTE, delay);
        item.shour = c.get(Calendar.HOUR_OF_DAY);
        item.sminute = c.get(Calendar.MINUTE);
        item.nhour = item.shour;
        item.nminute = item.sminute;
    }

    public void importFestivals() {
        try {
            InputStream is = null;
            InputStreamReader inr = null;
            BufferedReader bufr = null;
            String line = "";
            CalendarDatabase db = CalendarDatabase.getInstance(context);
            CalendarPreferences settings = CalendarPreferences.getInstance(context);
            int fesType = settings.getSystemFestivalType();
            int fesDay = settings.getSystemFestivalDay();
            db.deleteSystemEvents();

            //import festivals
            Cursor fesData = db.queryFestivalTypeEvents();
            // A null or empty cursor means no festival events, so every asset line is inserted;
            // otherwise the asset is never opened.
            if (fesData == null || fesData.getCount() < 1) {
                if (fesData != null)
                    fesData.close();
                is = context.getAssets().open("festivals.txt");
                inr = new InputStreamReader(is);
                bufr = new BufferedReader(inr);
                while ((line = bufr.readLine()) != null) {
                    insertFestival(line, fesType, fesDay);
                }
                bufr.close();
            }
            if (fesData != null)
                fesData.close();
            SharedPreferences settings2 = context.getSharedPreferences("mySP", 0);
            SharedPreferences.Editor editor = settings2.edit();
            int ver = Integer.parseInt(context.getString(R.string.sysFestivalVersion));
            editor.putInt("sysFestivalsVersion", ver);
            editor.apply();
            // Reached only when nothing above threw.
            settings.setSystemFestival(-1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
