/*
 * Holds a note-like calendar record built on CalendarEvent, adding weather, background and media
 * lists, and converts the weather and media part to and from JSON text. fromJson splits the
 * "medias" array, plus any legacy "image" value, into four lists: by type (1 or 2) and by whether
 * action is "D". toJson2 writes those four lists back into one "medias" array, along with city,
 * weather, temperatures and note_bg. The many other fields are plain holders set elsewhere.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历日期内的记录实体
 */
public class CalendarRecord extends CalendarEvent {
    // Members the screens and loaders read and write on this bean.
    public ArrayList<AudioInfo> attachments = new ArrayList<AudioInfo>();
    public ArrayList<AudioInfo> audios = new ArrayList<AudioInfo>();
    public String cityKey = "";
    public String dayTemp = "";
    public ArrayList<AudioInfo> deletedImages = new ArrayList<AudioInfo>();
    public ArrayList<AudioInfo> deletedVoices = new ArrayList<AudioInfo>();
    public String firstTag = "";
    public String high = "";
    public String highTemp = "";
    public ArrayList<AudioInfo> images = new ArrayList<AudioInfo>();
    public String low = "";
    public String lowTemp = "";
    public String nightTemp = "";
    public ArrayList<AudioInfo> photos = new ArrayList<AudioInfo>();
    public int state;
    public String stationeryId = "";
    public int subType;
    public String temperature = "";
    public int type;
    public ArrayList<AudioInfo> voices = new ArrayList<AudioInfo>();
    public String weatherCode = "";
    public String weatherTemp = "";
    public String weatherText = "";
    public String wind = "";

    public String city = "";
    public String weather = "";
    public String tempHigh = "";
    public String tempLow = "";
    public String extraE = "";
    public String extraF = "";
    public String extraG = "";
    public String extraH = "";
    public boolean enabled = true;
    public boolean expanded = false;
    public ArrayList<AudioInfo> imageItems = null;
    public ArrayList<AudioInfo> imageItemsAction = new ArrayList<AudioInfo>();
    public ArrayList<AudioInfo> videoItems = new ArrayList<AudioInfo>();
    public ArrayList<AudioInfo> videoItemsAction = new ArrayList<AudioInfo>();
    public ArrayList<Object> objectList = new ArrayList<Object>();
    //记事背景
    public String noteBg = "";
    /** The one picture of a note from the old notes table ("image" column). */
    public String image = "";

    /**
     * A default record gets lineType 8 and subCatId 8002, the same pair as CalendarRecord(false).
     */
    public CalendarRecord() {
        this.lineType = 8;
        this.subCatId = 8002;
    }

    /**
     * true gives lineType 1 and subCatId 0; false matches the no-argument constructor.
     */
    public CalendarRecord(boolean isFescival) {
        if (isFescival) {
            this.lineType = 1;
            this.subCatId = 0;
        } else {
            this.lineType = 8;
            this.subCatId = 8002;
        }
    }

    /**
     * Stores the preview in the inherited note field and returns it. Null or empty input gives ""
     * and text of up to 30 characters is kept whole. A 45-character text becomes its first 30
     * characters plus "...", 33 characters in all.
     */
    public String setSummary(String content) {
        if (content == null || "".equals(content)) {
            note = "";
        } else if (content.length() > 30) {
            note = content.substring(0, 30) + "...";
        } else {
            note = content;
        }
        return note;
    }

    /**
     * 读取天气与媒体信息，旧的 "image" 字段作为一张图片加入媒体列表
     */
    public void fromJson(String jobj) {
        if (jobj != null && !jobj.equals("")) {
            try {
                JSONObject jobject = new JSONObject(jobj);
                city = (jobject.has("city")) ? jobject.getString("city") : "";
                weather = (jobject.has("weather")) ? jobject.getString("weather") : "";
                tempHigh = (jobject.has("temph")) ? jobject.getString("temph") : "";
                tempLow = (jobject.has("templ")) ? jobject.getString("templ") : "";
                // optString gives "" when note_bg is absent, unlike the has/getString pattern
                // above, so noteBg is reset on each successful parse.
                noteBg = jobject.optString("note_bg");
                JSONArray items = null;
                if (jobject.has("medias")) {
                    items = jobject.getJSONArray("medias");
                }
                // A non-empty legacy "image" value is appended after the "medias" entries as a
                // picture with type "1". getInt below reads that string as 1, so the entry lands
                // in imageItems with an empty action.
                if (jobject.has("image") && !"".equals(jobject.getString("image"))) {
                    if (items == null) {
                        items = new JSONArray();
                    }
                    JSONObject job = new JSONObject();
                    job.put("path", jobject.getString("image"));
                    job.put("text", "");
                    job.put("size", "");
                    job.put("media_id", "");
                    job.put("type", "1");
                    job.put("action", "");
                    job.put("length", 0);
                    items.put(job);
                }
                // Only imageItems is emptied before filling. imageItemsAction, videoItems and
                // videoItemsAction keep their earlier entries, so a second fromJson call on the
                // same object adds to them.
                if (items != null && items.length() > 0) {
                    if (imageItems == null) {
                        imageItems = new ArrayList<AudioInfo>();
                    } else {
                        imageItems.clear();
                    }

                    int count = items.length();
                    for (int i = 0; i < count; i++) {
                        // Each entry is parsed in its own try, so a malformed entry is printed and
                        // skipped while the rest still load.
                        try {
                            AudioInfo info = new AudioInfo();
                            JSONObject mObject = items.getJSONObject(i);
                            // Keys missing from an entry leave the AudioInfo defaults, such as an
                            // empty path or a null size. The legacy entry carries "text" rather
                            // than "name", so its name stays empty.
                            if (mObject.has("action"))
                                info.action = mObject.getString("action");
                            if (mObject.has("path"))
                                info.path = mObject.getString("path");
                            if (mObject.has("name"))
                                info.name = mObject.getString("name");
                            if (mObject.has("size"))
                                info.size = mObject.getString("size");
                            if (mObject.has("media_id"))
                                info.mediaId = mObject.getString("media_id");
                            // length falls back to 0 when it is absent or not a number.
                            info.length = mObject.optInt("length", 0);
                            // An entry without "type", or with a type other than 1 or 2, is read
                            // but added to no list, so it is dropped.
                            if (mObject.has("type")) {
                                info.type = mObject.getInt("type");
                                if (info.type == 1) {
                                    if ("D".equals(info.action))
                                        imageItemsAction.add(info);
                                    else
                                        imageItems.add(info);
                                } else if (info.type == 2) {
                                    if ("D".equals(info.action)) {
                                        videoItemsAction.add(info);
                                    } else
                                        videoItems.add(info);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When there is no media at all, a list left from an earlier call is emptied;
                    // a null imageItems stays null.
                    if (imageItems != null)
                        imageItems.clear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries are written in the order imageItems, imageItemsAction, videoItems, videoItemsAction.
     * fromJson sorts them back by type and action, so reading the text again does not depend on
     * that order. A legacy "image" read by fromJson is written here as an ordinary "medias" entry,
     * not as "image".
     */
    public String toJson2() {
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("city", city);
            jobject.put("weather", weather);
            jobject.put("temph", tempHigh);
            jobject.put("templ", tempLow);
            jobject.put("note_bg", noteBg);
            JSONArray mediaItems = new JSONArray();
            // imageItems starts as null and only fromJson creates it, so a record never read from
            // JSON writes no entries from this list.
            if (imageItems != null) {
                for (AudioInfo info : imageItems) {
                    JSONObject mObject = new JSONObject();
                    mObject.put("path", info.path);
                    mObject.put("name", info.name);
                    mObject.put("size", info.size);
                    mObject.put("media_id", info.mediaId);
                    mObject.put("type", info.type);
                    mObject.put("action", info.action);
                    mObject.put("length", info.length);
                    mediaItems.put(mObject);
                }
            }
            if (imageItemsAction != null) {
                for (AudioInfo info : imageItemsAction) {
                    JSONObject mObject = new JSONObject();
                    mObject.put("path", info.path);
                    mObject.put("name", info.name);
                    mObject.put("size", info.size);
                    mObject.put("media_id", info.mediaId);
                    mObject.put("type", info.type);
                    mObject.put("action", info.action);
                    mObject.put("length", info.length);
                    mediaItems.put(mObject);
                }
            }

            if (videoItems != null) {
                for (AudioInfo info : videoItems) {
                    JSONObject mObject = new JSONObject();
                    mObject.put("path", info.path);
                    mObject.put("name", info.name);
                    mObject.put("size", info.size);
                    mObject.put("media_id", info.mediaId);
                    mObject.put("type", info.type);
                    mObject.put("action", info.action);
                    mObject.put("length", info.length);
                    mediaItems.put(mObject);
                }
            }
            if (videoItemsAction != null) {
                for (AudioInfo info : videoItemsAction) {
                    JSONObject mObject = new JSONObject();
                    mObject.put("path", info.path);
                    mObject.put("name", info.name);
                    mObject.put("size", info.size);
                    mObject.put("media_id", info.mediaId);
                    mObject.put("type", info.type);
                    mObject.put("action", info.action);
                    mObject.put("length", info.length);
                    mediaItems.put(mObject);
                }
            }
            jobject.put("medias", mediaItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject.toString();
    }

    /** A title for a list line: cut to its first 60 characters plus "...", shorter ones as they are. */
    public String formatTitle(String s) {
        // s must not be null. A 75-character string gives 63 characters.
        return s.length() > 60 ? s.substring(0, 60) + "..." : s;
    }
}
