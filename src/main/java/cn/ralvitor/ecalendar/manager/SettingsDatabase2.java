package cn.ralvitor.ecalendar.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ralvitor.ecalendar.common.libs.EcalendarLib;

import java.io.File;

/**
 * Singleton key/value store in the PreSettings database that replaces the old SharedPreferences
 * files.
 */
public class SettingsDatabase2 {

    private static SettingsDatabase2 instance = null;
    private SettingsDbHelper dbHelper = null;
    private SQLiteDatabase database = null;
    private Context appContext = null;
    private boolean saveFailed = false;

    private SettingsDatabase2(Context context) {
        dbHelper = new SettingsDbHelper(context);
        if (database == null) {
            // Can be null because the helper's getWritableDatabase swallows open errors, and then
            // every later call here fails.
            database = dbHelper.getWritableDatabase();
        }
        appContext = context;
        // Set by onCreate during getWritableDatabase, so the migration runs once, right after the
        // table is first made.
        if (dbHelper.created) {
            dbHelper.created = false;
            migrateLegacyPrefs();
        }
    }

    public static SettingsDatabase2 getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsDatabase2(context.getApplicationContext());
        }
        return instance;
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * Integer key to string value. When isSecrity is set the value is stored encrypted with mode
     * 1. Errors are swallowed, so a failed save is silent.
     */
    public void saveSetting(int key, String value, boolean isSecrity) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            if (isSecrity) {
                values.put("value", EcalendarLib.getInstance().doTheEncrypt(appContext, value, 1));
            } else {
                values.put("value", value);
            }
            if (database.update("SharedPreferences", values, "key=?", new String[]{key + ""}) <= 0) {
                if (database.insert("SharedPreferences", null, values) == -1) {
                    saveFailed = true;
                }
            }
        } catch (Exception e) {
            saveFailed = true;
        }
    }

    /**
     * Returns null when the key is missing or the query fails. Secure values are decrypted with
     * the same mode 1 used when saving.
     */
    public String getSetting(int key, boolean isSecrity) {
        String value = null;
        try {
            value = DatabaseUtils.stringForQuery(database, "SELECT value FROM SharedPreferences WHERE key=?",
                    new String[]{key + ""});
        } catch (Exception e) {
        }

        if (isSecrity && value != null) {
            value = EcalendarLib.getInstance().doTheSecrypt(appContext, value, 1);
        }
        return value;
    }

    private class SettingsDbHelper extends SQLiteOpenHelper {

        /**
         * Checked and cleared by the manager's constructor to trigger the one-time migration.
         */
        public boolean created = false;

        SettingsDbHelper(Context context) {
            super(context, "PreSettings", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The key column has no unique constraint, so uniqueness depends on saveSetting's
            // update-before-insert.
            db.execSQL("create table if not exists SharedPreferences (id integer primary key autoincrement, key integer,value text);");
            created = true;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 only; on an upgrade this re-runs "if not exists" and also sets created,
            // which would run the migration again.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        // returns null instead of throwing when the database cannot be opened
        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            SQLiteDatabase db = null;
            try {
                db = super.getWritableDatabase();
            } catch (Exception e) {
            }
            return db;
        }
    }

    // moves values from the old SharedPreferences files into the database and deletes those files
    @SuppressWarnings("deprecation")
    private void migrateLegacyPrefs() {
        final String pkName = appContext.getPackageName();
        // The file is checked by path first, because getSharedPreferences would create an empty
        // file if none existed.
        File synFile = new File(appContext.getApplicationInfo().dataDir + "/shared_prefs/" + "eCalendarSync.xml");
        // Puts all migration writes in one transaction. saveSetting records its failures, so
        // the transaction is only marked successful when every write succeeded.
        saveFailed = false;
        beginTransaction();
        if (synFile.exists()) {
            SharedPreferences preferences = appContext.getSharedPreferences("eCalendarSync", Context.MODE_PRIVATE);
            String userUid = preferences.getString("userUID", "");
            // Empty strings and the default numbers mean the setting was never set, so those are
            // skipped and the key stays absent.
            if (!userUid.equals("")) {
                saveSetting(1, userUid, true);
            }

            String accToken = preferences.getString("userAcctk", "");
            if (!accToken.equals("")) {
                saveSetting(2, accToken, true);
            }

            long lastSynTx = preferences.getLong("LastSynTX", 0);
            if (lastSynTx != 0) {
                saveSetting(3, lastSynTx + "", false);
            }

            long lastSynTime = preferences.getLong("LastSynTime", 0);
            if (lastSynTime != 0) {
                saveSetting(4, lastSynTime + "", false);
            }

            String userName = preferences.getString("userName", "");
            if (!userName.equals("")) {
                saveSetting(5, userName, true);
            }

            String userPwd = preferences.getString("userPwd", "");
            if (!userPwd.equals("")) {
                saveSetting(6, userPwd, true);
            }

            String loginDeviceNumber = preferences.getString("loginDeviceNumber", "");
            if (!loginDeviceNumber.equals("")) {
                saveSetting(7, loginDeviceNumber, false);
            }

            // Always written, falling back to the default client string when the old file lacks
            // it.
            String synClientValue = preferences.getString("synClientValue", "and;1.0.0;appchina");
            saveSetting(10, synClientValue, false);
            // The file is deleted only after the transaction commits.
        }

        File setFile = new File(appContext.getApplicationInfo().dataDir + "/shared_prefs/" + "eCalendar.xml");
        if (setFile.exists()) {
            SharedPreferences preferences = appContext.getSharedPreferences("eCalendar", Context.MODE_PRIVATE);
            String bgPath = preferences.getString("BgPicPath", "");
            if (!bgPath.equals("")) {
                saveSetting(86, bgPath, false);
            }

            String cityName = preferences.getString("CityWeatherName", "");
            if (!cityName.equals("")) {
                saveSetting(18, cityName, false);
            }

            String cityKey = preferences.getString("CityWeatherKey", "");
            if (!cityKey.equals("")) {
                saveSetting(19, cityKey, false);
            }

            int festivalId = preferences.getInt("NeedzhidingFestivalId", 0);
            if (festivalId != 0) {
                saveSetting(21, festivalId + "", false);
            }

            String weatherThemeDir = preferences.getString("WeatherThemeDir", "");
            if (!weatherThemeDir.equals("")) {
                saveSetting(22, weatherThemeDir, false);
            }

            String noteBookPsw = preferences.getString("NoteBookPsw", "");
            if (!noteBookPsw.equals("")) {
                saveSetting(23, noteBookPsw, false);
            }

            String noteBookPswEmail = preferences.getString("GetNoteBookPswEmail", "");
            if (!noteBookPswEmail.equals("")) {
                saveSetting(24, noteBookPswEmail, false);
            }

            // Widget background positions default to 1, so only non-default values are copied.
            int widgetBg1 = preferences.getInt("WidgetBgPosition_1", 1);
            if (widgetBg1 != 1) {
                saveSetting(28, widgetBg1 + "", false);
            }

            int widgetBg2 = preferences.getInt("WidgetBgPosition_2", 1);
            if (widgetBg2 != 1) {
                saveSetting(29, widgetBg2 + "", false);
            }

            int widgetBg3 = preferences.getInt("WidgetBgPosition_3", 1);
            if (widgetBg3 != 1) {
                saveSetting(30, widgetBg3 + "", false);
            }

            int widgetBg4 = preferences.getInt("WidgetBgPosition_4", 1);
            if (widgetBg4 != 1) {
                saveSetting(31, widgetBg4 + "", false);
            }

            int weekFirstDay = preferences.getInt("WeekFirstDay", 0);
            if (weekFirstDay != 0) {
                saveSetting(34, weekFirstDay + "", false);
            }
        }
        if (!saveFailed) {
            setTransactionSuccessful();
        }
        endTransaction();
        if (!saveFailed) {
            synFile.delete();
            setFile.delete();
        }
    }
}
