/*
 * Wraps a calendar event whose extra data is decoded in onRingChanged by a bean chosen through
 * lineType and subCatId. Note, task and notice fields are copied into the shared recordBean, while
 * festival, alarm, multi-time and flight data stay in their own beans. The media counters and
 * getPlaceName read recordBean afterwards. formatNoteText and formatNoteTextWithTitle rewrite
 * title and note for display: lineType 1 rebuilds the note content, lineType 8 fills an empty
 * title, and both flatten newlines. applyTimeOffset picks the start hour and minute from a minute
 * list in data.
 */
package cn.ralvitor.ecalendar.refactoring.bean;

import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFlightBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataMoreTimesBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataNoteBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataNoticeBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTaskBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.SysCalendarDataBean;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordItemBean extends CalendarEvent {

    public DataRecordBean recordBean;
    public DataFestivalBean festivalBean;
    public DataFestival4BirBean birthdayFestivalBean;
    public DataAlarmBean alarmBean;
    public DataMoreTimesBean moreTimesBean;
    public DataFlightBean flightBean;
    public SysCalendarDataBean sysCalendarDataBean;
    public SystemCalendarEvent systemCalendarBean;
    /** Whether the item shows its reminder bell; multi-time and flight items do not. */
    public boolean showRing = true;
    /** Days from today to the item; -1 unknown. */
    public int dayDiff = -1;
    public String extraJson = "";
    /** An item that has a date but no time of day. */
    public boolean hasNoTime = false;

    /**
     * Creates the bean on first use so callers always get a data string.
     */
    public String getRecordDataStr() {
        if (recordBean == null)
            recordBean = new DataRecordBean();
        return recordBean.getDataStr();
    }

    /**
     * Differs from formatNoteText only by passing true to buildTitle, which cuts lineType 8 titles
     * to 60 characters plus "...". title and note must be non-null, because replace is called on
     * both.
     */
    public void formatNoteTextWithTitle() {
        if (lineType == 1) {
            rebuildNoteContent();
        } else if (lineType == 8) {
            buildTitle(true);
        }
        // Flattening runs after the rebuild, so generated fallback text is flattened too.
        title = title.replace("\n", " ");
        note = note.replace("\n", " ");
    }

    public void formatNoteText() {
        if (lineType == 1) {
            rebuildNoteContent();
        } else if (lineType == 8) {
            buildTitle(false);
        }
        title = title.replace("\n", " ");
        note = note.replace("\n", " ");
    }

    @Override
    public void onRingChanged(String ring) {
        // lineType is tested before subCatId, so items with lineType 8 or 2 never reach the alarm,
        // notice, multi-time or flight branches, whatever their subCatId.
        if (8 == lineType) {
            if (recordBean == null)
                recordBean = new DataRecordBean();
            recordBean.json2DataBean(ring);
        } else if (2 == lineType) {
            if (subCatId == 1003) {
                if (birthdayFestivalBean == null)
                    birthdayFestivalBean = new DataFestival4BirBean();
                birthdayFestivalBean.json2DataBean(ring);
            } else {
                if (festivalBean == null)
                    festivalBean = new DataFestivalBean();
                festivalBean.json2DataBean(ring);
            }
        } else if (5001 == subCatId) {
            if (alarmBean == null)
                alarmBean = new DataAlarmBean();
            alarmBean.json2DataBean(ring);
        } else {
            if (recordBean == null)
                recordBean = new DataRecordBean();
            // A throwaway DataNoteBean decodes the ring string. Only its weather, city, background
            // and media fields are copied, and other recordBean fields keep their values.
            if (1 == lineType) {
                DataNoteBean noteBean = new DataNoteBean();
                noteBean.json2DataBean(ring);
                recordBean.city = noteBean.city;
                recordBean.weather = noteBean.weather;
                recordBean.templ = noteBean.templ;
                recordBean.temph = noteBean.temph;
                recordBean.note_bg = noteBean.note_bg;
                recordBean.medias = noteBean.medias;
            } else if (3 == lineType) {
                DataTaskBean taskBean = new DataTaskBean();
                taskBean.json2DataBean(ring);
                recordBean.peoples = taskBean.peoples;
                recordBean.place = taskBean.place;
                recordBean.is_allday = taskBean.isAllDayTask ? 1 : 0;
                recordBean.medias = taskBean.medias;
                recordBean.refer = taskBean.refer;
                recordBean.advances = taskBean.advances;
                recordBean.color = taskBean.color;
                // Calendar months are zero-based, so nDate month 3 is set as 2. Milliseconds are
                // not cleared, so end_date keeps the current millisecond from getInstance.
                if (taskBean.nDate != null) {
                    Calendar c = Calendar.getInstance();
                    c.set(taskBean.nDate.year, taskBean.nDate.month - 1, taskBean.nDate.date, taskBean.nDate.hour,
                            taskBean.nDate.minute, 0);
                    recordBean.end_date = c.getTimeInMillis();
                }
            } else if (5007 == subCatId || 5014 == subCatId || 5006 == subCatId || 5009 == subCatId) {
                DataNoticeBean noticeBean = new DataNoticeBean();
                noticeBean.json2DataBean(ring);
                recordBean.peoples = noticeBean.peoples;
                recordBean.place = noticeBean.place;
            } else if (5017 == subCatId) {
                // Multi-time (5017) and flight (5019) items hide the bell and keep their data
                // outside recordBean.
                showRing = false;
                if (moreTimesBean == null)
                    moreTimesBean = new DataMoreTimesBean();
                moreTimesBean.json2DataBean(ring);
            } else if (5019 == subCatId) {
                showRing = false;
                if (flightBean == null)
                    flightBean = new DataFlightBean();
                flightBean.json2DataBean(ring);
            }
        }
    }

    /**
     * Returns the path of the first media item with type 1, or "" if there is none. Like the
     * counters below, it expects medias to be non-null whenever recordBean is set.
     */
    public String getFirstImagePath() {
        if (null != recordBean && recordBean.medias.size() != 0) {
            for (MediaItem item : recordBean.medias) {
                if (1 == item.type) {
                    return item.path;
                }
            }
        }
        return "";
    }

    public int countImages() {
        int nImage = 0;
        if (null != recordBean && recordBean.medias.size() != 0) {
            for (MediaItem item : recordBean.medias) {
                if (1 == item.type) {
                    nImage++;
                }
            }
        }
        return nImage;
    }

    public int countVoices() {
        int nVoice = 0;
        if (null != recordBean && recordBean.medias.size() != 0) {
            for (MediaItem item : recordBean.medias) {
                if (2 == item.type) {
                    nVoice++;
                }
            }
        }
        return nVoice;
    }

    /**
     * Prefers the place name and falls back to the address when the name is empty; the address is
     * returned as stored.
     */
    public String getPlaceName() {
        String str = "";
        if (recordBean != null && recordBean.place != null) {
            if (!TextUtils.isEmpty(recordBean.place.name)) {
                str = recordBean.place.name;
            } else {
                str = recordBean.place.address;
            }
        }
        return str;
    }

    /**
     * 构建笔记的标题 默认为 笔记的内容 content
     *
     * @param isClear 标题是否精简为60个字符
     */
    public void buildTitle(boolean isClear) {
        int nImage = 0;
        int nVoice = 0;
        int nFile = 0;

        if (null != recordBean && null != recordBean.medias) {
            for (MediaItem item : recordBean.medias) {
                if (item.type == 1) {
                    nImage++;
                } else if (item.type == 2) {
                    nVoice++;
                } else if (item.type == 3) {
                    nFile++;
                }
            }
        }
        // Order of choices: a non-empty title is kept, truncated when isClear. Otherwise a
        // non-blank note is used, also truncated when isClear. Otherwise the media decide: only
        // images gives picNote, only voices gives voiceNote, only files gives Attach_note. Any mix
        // or no media gives notitleNote, so 2 images and 1 voice yields notitleNote. note must be
        // non-null for trim.
        title = TextUtils.isEmpty(title) ? !TextUtils.isEmpty(note.trim()) ? isClear ? truncate(note) : note : nImage <= 0 || nVoice > 0 || nFile > 0 ? nVoice <= 0 || nImage > 0 || nFile > 0 ? nFile <= 0 || nVoice > 0 || nImage > 0 ? ApplicationManager.appContext.getString(R.string.notitleNote) :
                ApplicationManager.appContext.getString(R.string.Attach_note) :
                ApplicationManager.appContext.getString(R.string.voiceNote) :
                ApplicationManager.appContext.getString(R.string.picNote) : isClear ? truncate(title) : title;
    }

    /**
     * Keeps the original note in summary before note is replaced by its fallback, so this must run
     * before note is overwritten.
     */
    private void rebuildNoteContent() {
        // The title is cleaned before buildContentFallback runs, so the fallback copies the
        // cleaned title; truncation of the title comes last.
        title = UiUtils.cleanTitle(UiUtils.convertNoteText(title));
        summary = note;
        note = buildContentFallback();
        title = truncate(title);
    }

    private String buildContentFallback() {
        int nImage = 0;
        int nVoice = 0;
        int nFile = 0;
        if (null != recordBean && null != recordBean.medias) {
            for (MediaItem item : recordBean.medias) {
                if (item.type == 1) {
                    nImage++;
                } else if (item.type == 2) {
                    nVoice++;
                } else if (item.type == 3) {
                    nFile++;
                }
            }
        }
        // Mirrors buildTitle with note and title swapped. A non-empty note comes first, then a
        // non-blank title, then the same media labels. Text results are always truncated here.
        return TextUtils.isEmpty(note) ? !TextUtils.isEmpty(title.trim()) ? truncate(title) : nImage <= 0 || nVoice > 0 || nFile > 0 ? nVoice <= 0 || nImage > 0 || nFile > 0 ? nFile <= 0 || nVoice > 0 || nImage > 0 ? ApplicationManager.appContext.getString(R.string.notitleNote) :
                ApplicationManager.appContext.getString(R.string.Attach_note) :
                ApplicationManager.appContext.getString(R.string.voiceNote) :
                ApplicationManager.appContext.getString(R.string.picNote) : truncate(note);
    }

    /**
     * 对字符精简，只留取前面60个
     *
     * @param s 原始字符串
     * @return 精简后的字符串
     */
    public String truncate(String s) {
        // The length counts UTF-16 units. A 75-unit string becomes its first 60 units plus "...",
        // 63 in all, while exactly 60 stays unchanged.
        if (s.length() > 60) {
            return s.substring(0, 60) + "...";
        } else {
            return s;
        }
    }

    /**
     * 从 data 中的 "times" 列表里取第一个不早于给定分钟数的时间，设为开始时分
     *
     * @param result 以分钟计的参考时间
     */
    public void applyTimeOffset(int result) {
        // The entries of "times" are minutes of the day, taken in list order. With "480,720,1080"
        // and result 600, 480 is skipped and 720 sets 12:00. With result 1200 none qualifies, so
        // the last entry, 1080, sets 18:00. Empty data or a missing key leaves shour and sminute
        // unchanged. A non-numeric entry throws NumberFormatException, which this JSONException
        // catch does not handle.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject o = new JSONObject(data);
                if (o.has("times")) {
                    String[] moreTimes = o.getString("times").split(",");
                    for (int i = 0, len = moreTimes.length; i < len; i++) {
                        int time = Integer.parseInt(moreTimes[i]);
                        if (time - result >= 0) {
                            shour = time / 60;
                            sminute = time % 60;
                            break;
                        } else if (i == len - 1) {//都早于参考时间，就取最后一个记录
                            shour = time / 60;
                            sminute = time % 60;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
