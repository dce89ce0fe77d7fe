/*
 * Static helpers shared by the find page classes. findSection locates a section by type.
 * isReminderDue and anyReminderDue decide red dots from a record's remind time and the time stored
 * when it was dismissed. saveItemAsync records a tool use on a background thread, and openTool
 * does the same for a history entry before opening it. iconForTool maps a built-in tool name to
 * its drawable.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.ToolRecordBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;

public class FindUtils {

    /**
     * Returns the first section whose type equals key, or null when none does.
     */
    public static FindSection findSection(ArrayList<FindSection> sections, String key) {
        FindSection result = null;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).type.equals(key)) {
                result = sections.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * True as soon as one item is due; a null or empty list gives false.
     */
    public static boolean anyReminderDue(ArrayList<AdDex24Bean> items) {
        boolean result = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                result = isReminderDue(items.get(i));
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Each call starts a new thread. An item with a positive id is looked up by id first.
     * Otherwise, "inner" items are looked up by return type and inner type. A found row gets its
     * use sequence raised by one, and a miss inserts a new record.
     */
    public static void saveItemAsync(final AdDex24Bean item) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                CalendarDatabase manager = CalendarDatabase.getInstance(ApplicationManager.appContext);
                Cursor c = null;
                if (item.id > 0) {
                    c = manager.queryRecordById(item.id);
                }
                if (c != null && c.moveToFirst()) {
                    // Column 0 is read as the row id and column 14 as the stored sequence; a
                    // stored 3 is written back as 4.
                    int recordId = c.getInt(0);
                    int sequence = c.getInt(14);
                    manager.updateAdSequence(recordId, item, sequence + 1);
                    c.close();
                } else {
                    if (c != null) {
                        c.close();
                    }
                    // Matching "inner" items by inner type lets repeated opens of the same
                    // built-in tool update its existing row instead of adding another.
                    if (item.returnType.equals("inner")) {
                        c = manager.queryByReturnTypeAndInnerType(item.returnType, item.innerType);
                        if (c != null && c.moveToFirst()) {
                            int recordId = c.getInt(0);
                            int sequence = c.getInt(14);
                            manager.updateAdSequence(recordId, item, sequence + 1);
                        } else {
                            manager.saveAdItem(item);
                        }
                        if (c != null) {
                            c.close();
                        }
                    } else {
                        manager.saveAdItem(item);
                    }
                }
            }
        }.start();
    }

    /**
     * Opens a tool from the history list as the find page opens it, and counts the use again. The
     * history row has already sent its click event, so the opening layout is one without stats.
     */
    public static void openTool(ToolRecordBean.ToolInfo info) {
        // Rebuilds an AdDex24Bean from the history entry so the same save and open path as a grid
        // tap can be used.
        AdDex24Bean item = new AdDex24Bean();
        item.id = info.id;
        item.iconUrl = info.iconUrl;
        item.title = info.title;
        item.desc = info.description;
        item.actionUrl = info.actionUrl;
        item.keyName = info.name;
        item.key = info.statKey;
        item.returnType = info.type;
        item.innerType = info.toolKey;
        item.extJson = info.extra;
        item.adExtra = info.params;
        item.order = info.sortIndex;
        item.flag = info.state;
        item.adTag = info.adTag;
        // The use is queued for saving before the tool opens.
        saveItemAsync(item);
        new ETADLayout(ApplicationManager.appContext).openAd(item);
    }

    /**
     * Returns -1 for a null, empty or unknown name; the eight known names match the built-in tools
     * in FindSection.addDefaultTools.
     */
    public static int iconForTool(String returnType) {
        int iconRes = -1;
        if (!TextUtils.isEmpty(returnType)) {
            if ("ETStream".equals(returnType)) {
                iconRes = R.drawable.tool_jiemeng;
            } else if ("ETConstellation".equals(returnType)) {
                iconRes = R.drawable.tool_astro;
            } else if ("ETHuangDaXian".equals(returnType)) {
                iconRes = R.drawable.tool_qian;
            } else if ("ETHuangLi".equals(returnType)) {
                iconRes = R.drawable.tool_huangli;
            } else if ("ETNaNianJinRi".equals(returnType)) {
                iconRes = R.drawable.tool_lishi;
            } else if ("ETGetDays".equals(returnType)) {
                iconRes = R.drawable.tool_calculator;
            } else if ("ETZeRi".equals(returnType)) {
                iconRes = R.drawable.tool_ji;
            } else if ("ETMeli".equals(returnType)) {
                iconRes = R.drawable.tool_shengli;
            }
        }
        return iconRes;
    }

    public static boolean isReminderDue(AdDex24Bean record) {
        boolean reminderDue = false;
        // A remind time of zero or less never shows a red dot. For a record with remind time 1000,
        // a stored 0 or 900 shows the dot once the clock reaches 1000, and a stored 1000 means it
        // was already dismissed.
        if (record != null && record.redRemindTime > 0) {
            long redRemindTimeLocal = CalendarPreferences.getInstance(ApplicationManager.appContext)
                    .getToolsRed(record.id);
            // a stored time equal to the record's means the reminder was already dismissed
            boolean dismissed = redRemindTimeLocal != 0 && redRemindTimeLocal == record.redRemindTime;
            if (!dismissed) {
                if (System.currentTimeMillis() >= record.redRemindTime) {
                    reminderDue = true;
                }
            }
        }
        return reminderDue;
    }
}
