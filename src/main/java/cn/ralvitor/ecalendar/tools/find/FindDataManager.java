/*
 * Holds the process-wide grouping of ActionList items into the sections and flat item lists the
 * find page shows. refresh clears every list, then groups each item by its key: welfare,
 * big-picture ads, life circle, and "user_" tools. It then puts the first ad section and, ahead of
 * it, the first welfare section at the front of userSections. It also copies their tools into
 * userItems. It appends a default common-tools section when none came in, and posts
 * FindSectionsChangedEvent so views reload. The lists are public or returned directly, so readers
 * see them mutate on the next refresh.
 */
package cn.ralvitor.ecalendar.tools.find;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.event.FindSectionsChangedEvent;

import java.util.ArrayList;

public class FindDataManager {

    /**
     * Created lazily by getInstance; the first caller's application context is kept for the life
     * of the process.
     */
    public static FindDataManager instance;
    private Context context;
    /**
     * Ordered sections for the page: welfare first, then the big-picture ad section, then the
     * "user_" sections in arrival order, then the default tools section if none was supplied.
     */
    public ArrayList<FindSection> userSections = new ArrayList<>();
    private ArrayList<FindSection> welfareSections = new ArrayList<>();
    private ArrayList<FindSection> adSections = new ArrayList<>();
    private ArrayList<AdDex24Bean> lifeCircleItems = new ArrayList<>();
    /**
     * Flat list of "user_" items plus the tools of the first ad and welfare sections, filled by
     * refresh.
     */
    public ArrayList<AdDex24Bean> userItems = new ArrayList<>();

    private FindDataManager(Context context) {
        this.context = context;
    }

    public static FindDataManager getInstance(Context context) {
        if (null == instance) {
            // The application context is stored so no activity is held by the singleton.
            instance = new FindDataManager(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<AdDex24Bean> getUserItems() {
        return userItems;
    }

    public ArrayList<AdDex24Bean> getLifeCircleItems() {
        return lifeCircleItems;
    }

    /**
     * Clearing first means a null ActionList or null item list leaves only the default tools
     * section.
     */
    public void refresh(ActionList data) {
        userSections.clear();
        userItems.clear();
        welfareSections.clear();
        adSections.clear();
        lifeCircleItems.clear();
        if (data != null && data.items != null) {
            ArrayList<AdDex24Bean> items = data.items;
            for (int i = 0, cnt = items.size(); i < cnt; ++i) {
                AdDex24Bean item = items.get(i);
                // Every incoming item is stamped with the same dexid before grouping.
                item.dexid = "48";
                if (TextUtils.equals(item.key, "normal_welfare")) {
                    addToSection(welfareSections, item);
                } else if (TextUtils.equals(item.key, "ads_big_pic")) {
                    addToSection(adSections, item);
                } else if (TextUtils.equals(item.key, "life_circle")) {
                    lifeCircleItems.add(item);
                } else if (item.key.startsWith("user_")) {
                    // "user_" items land both in a section grouped by key and in the flat
                    // userItems list.
                    addToSection(userSections, item);
                    userItems.add(item);
                }
            }
        }
        // Items with the same key share one section, so adSections holds at most one section and
        // only that first one is used.
        if (adSections != null && adSections.size() > 0) {
            userSections.add(0, adSections.get(0));
            FindSection adsection = adSections.get(0);
            if (adsection != null) {
                if (adsection.tools != null) {
                    for (int i = 0; i < adsection.tools.size(); i++) {
                        FindItem findItem = adsection.tools.get(i);
                        userItems.add(findItem.bean);
                    }
                }
            }
        }

        if (welfareSections != null && welfareSections.size() > 0) {
            // Inserted at index 0 after the ad section, so welfare ends up ahead of it.
            userSections.add(0, welfareSections.get(0));
            FindSection welsection = welfareSections.get(0);
            if (welsection != null) {
                if (welsection.tools != null) {
                    for (int i = 0; i < welsection.tools.size(); i++) {
                        FindItem findItem = welsection.tools.get(i);
                        userItems.add(findItem.bean);
                    }
                }
            }
        }

        // If no "user_normal_tool" section arrived, an 8-column section of built-in tools is
        // appended so the page always has common tools.
        if (FindUtils.findSection(userSections, "user_normal_tool") == null) {
            FindSection section = new FindSection();
            section.columns = 8;
            section.type = "user_normal_tool";
            section.title = context.getString(R.string.more_tools_common);
            section.addDefaultTools();
            userSections.add(section);
        }

        FindSectionsChangedEvent item = new FindSectionsChangedEvent();
        // Posts an empty FindSectionsChangedEvent so listeners reload after the lists change.
        EventBus.getDefault().post(item);
    }

    /**
     * Adds item to the section whose type equals item.key, creating that section from the item's
     * totalPage, pageSize, key and keyName when it is missing. columns is clamped to 1..12 with 4
     * as the fallback: pageSize 20 gives 12, pageSize 0 or negative gives 4. Each item becomes a
     * FindItem whose red dot state is decided now by isReminderDue.
     */
    private void addToSection(ArrayList<FindSection> sections, AdDex24Bean item) {
        if (sections.isEmpty()) {
            FindSection section = new FindSection();
            section.position = item.totalPage;
            section.columns = item.pageSize;
            if (section.columns > 12) {
                section.columns = 12;
            }
            if (section.columns <= 0) {
                section.columns = 4;
            }
            section.type = item.key;
            section.title = item.keyName;
            FindItem findItem = new FindItem(item.title, item.iconUrl, item, item.sequence);
            findItem.highlighted = FindUtils.isReminderDue(item);
            section.tools.add(findItem);
            sections.add(section);
        } else {
            synchronized (sections) {
                FindSection section = FindUtils.findSection(sections, item.key);
                if (section == null) {
                    section = new FindSection();
                    section.position = item.totalPage;
                    section.columns = item.pageSize;
                    if (section.columns > 12) {
                        section.columns = 12;
                    }
                    if (section.columns <= 0) {
                        section.columns = 4;
                    }
                    section.type = item.key;
                    section.title = item.keyName;
                    sections.add(section);
                }
                FindItem findItem = new FindItem(item.title, item.iconUrl, item, item.sequence);
                findItem.highlighted = FindUtils.isReminderDue(item);
                section.tools.add(findItem);
            }
        }
    }
}
