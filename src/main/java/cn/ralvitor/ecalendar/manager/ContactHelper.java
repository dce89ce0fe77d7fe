/*
 * Singleton, kept on the application context, that supports contact import. It checks the contacts
 * read permission, parses birthday-style date strings into year, month and day, reads a phone
 * number by raw contact id, and checks for duplicates against stored festivals of type 1003.
 * containsItem reloads those festivals from CalendarDatabase through loadItems on every call. An
 * unknown or out-of-range year comes out as 0.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;

import java.util.ArrayList;

public class ContactHelper {

    private static ContactHelper instance;
    private ArrayList<Object> objects = new ArrayList<Object>();

    private Context context;
    private CalendarDatabase dbHelper;
    private CnNongLiManager lunarManager;
    private ArrayList<FestivalItemBean> items;

    private ContactHelper(Context context) {
        this.context = context;
        lunarManager = new CnNongLiManager();
    }

    public static ContactHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is stored, so the singleton holds no activity.
            instance = new ContactHelper(context.getApplicationContext());
        }

        return instance;
    }

    public boolean checkContactsPermission() {
        // The result starts as true, so if the check throws, the method reports the permission as
        // granted.
        boolean result = true;

        try {
            result = (PermissionChecker.checkSelfPermission(context,
                    "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Examples: "--05-20" loses its "--" and gives {0,5,20}; "1990-05-20" gives {1990,5,20} when
     * 1990 is within UiUtils.minYear..maxYear, otherwise {0,5,20}; "19900520" takes the 8-digit
     * path; "5/20" gives {0,5,20}. The result is replaced only after every part parses, so a bad
     * part leaves {0,0,0}.
     */
    public int[] parseDate(String date) {
        int[] result = {0, 0, 0};

        // The split is computed before a branch is chosen, and the slash branch splits again on
        // "/". The 8-digit path is reached only when the text has no dash.
        String[] split = date.replaceAll("--", "").split("-");

        if (date.contains("-")) {

            try {
                if (split.length == 2) {
                    result = new int[]{0, Integer.parseInt(split[0]), Integer.parseInt(split[1])};
                } else {
                    int year = Integer.parseInt(split[0]);

                    if (year < UiUtils.minYear || year > UiUtils.maxYear) {
                        year = 0;
                    }

                    result = new int[]{year, Integer.parseInt(split[1]), Integer.parseInt(split[2])};
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (date.length() == 8) {

            try {
                int year = Integer.parseInt(date.substring(0, 4));
                if (year < UiUtils.minYear || year > UiUtils.maxYear) {
                    year = 0;
                }

                result = new int[]{year, Integer.parseInt(date.substring(4, 6)),
                        Integer.parseInt(date.substring(6, 8))};
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (date.contains("/")) {
            try {
                split = date.split("/");
                if (split.length == 2) {
                    result = new int[]{0, Integer.parseInt(split[0]), Integer.parseInt(split[1])};
                } else {
                    int year = Integer.parseInt(split[0]);
                    if (year < UiUtils.minYear || year > UiUtils.maxYear) {
                        year = 0;
                    }

                    result = new int[]{year, Integer.parseInt(split[1]), Integer.parseInt(split[2])};
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Only dash-separated text is parsed. Anything else returns three empty strings. Month and day
     * keep their text as written: "1990-05-20" gives {"1990","05","20"}.
     */
    public String[] parseDateStrings(String date) {
        String[] result = {"", "", ""};

        String[] split = date.replaceAll("--", "").split("-");

        if (date.contains("-")) {

            try {
                if (split.length == 2) {
                    result = new String[]{"0", split[0], split[1]};
                } else {
                    int year = Integer.parseInt(split[0]);
                    String yearText = year + "";

                    if (year < UiUtils.minYear || year > UiUtils.maxYear) {
                        yearText = "0";
                    }

                    result = new String[]{yearText, split[1], split[2]};
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public String getPhoneNumber(long contactId) {
        String phoneNumber = "";

        ContentResolver contentResolver = context.getContentResolver();
        // The number comes from the first phone-type data row with this raw contact id. The method
        // returns "" when there are no rows or the query returns null.
        Cursor phonesCursor = contentResolver.query(Data.CONTENT_URI, new String[]{Phone.NUMBER}, "mimetype='"
                + Phone.CONTENT_ITEM_TYPE + "' and raw_contact_id='" + contactId + "'", null, null);

        if (phonesCursor != null && phonesCursor.moveToFirst()) {
            phoneNumber = phonesCursor.getString(0);
        }

        if (phonesCursor != null) {
            phonesCursor.close();
        }

        return phoneNumber;
    }

    /**
     * True when a stored type-1003 festival has the same name, type (isNormal) and year, month and date.
     * The items are reloaded from the database on every call.
     */
    public boolean containsItem(String name, int type, int year, int month, int date) {
        boolean result = false;

        if (items == null) {
            items = new ArrayList<FestivalItemBean>();
        }

        loadItems();

        if (items.size() == 0) {
            return result;
        }

        for (int i = 0; i < items.size(); i++) {
            FestivalItemBean item = items.get(i);

            // TextUtils.equals also matches two null titles. A type-1003 festival only matches
            // when all five fields are equal.
            if (TextUtils.equals(name, item.title) && type == item.isNormal && year == item.year
                    && month == item.month && date == item.date) {
                result = true;
                break;
            }
        }

        return result;
    }

    private void loadItems() {
        if (dbHelper == null) {
            dbHelper = CalendarDatabase.getInstance(context);
        }

        items.clear();

        // Columns are read by fixed index: 2 for the title, 6 for the type, 7–9 for year, month
        // and day, and 21 for the sub-category.
        Cursor cursor = dbHelper.queryFestivalsByType(1003);

        // Rows are read only when there are any; the cursor is always closed.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                FestivalItemBean item = new FestivalItemBean();

                // strip HTML tags from the stored text
                item.title = cursor.getString(2).replaceAll("<.*?>", "");
                item.isNormal = cursor.getInt(6);
                item.subCatId = cursor.getInt(21);
                item.year = cursor.getInt(7);
                item.month = cursor.getInt(8);
                item.date = cursor.getInt(9);

                items.add(item);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
    }

}
