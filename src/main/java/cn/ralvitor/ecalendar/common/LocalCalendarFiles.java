/*
 * Moves calendar events and their groups out of older app data stores into the current
 * CalendarDatabase, and also exports that database to text files with one JSON object per line.
 * importLocalData picks readers by the old version number. Each reader fills caller-supplied event
 * and label lists from CalendarDbReader cursors or from text files under AppPaths.ROOT_DIR, and a
 * line that fails to parse is dropped while reading goes on. Labels are inserted before events so
 * an event can resolve its group id by label name. writeLocalFiles produces the files that
 * readLocalFilesV600 reads back, and backupOldData appends an encrypted copy of version-0 imports
 * before clearing the old data.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.bean.LabelBean;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarDbReader;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalCalendarFiles {
	/**
	 * Event file name relative to AppPaths.ROOT_DIR. writeLocalFiles writes it and
	 * readLocalFilesV600 reads it. It is public, static and not final, so assigning it changes
	 * both sides at once.
	 */
	public static String			tableDataFileName	= "ecalendarTableData600.txt";
	/**
	 * Group file name relative to AppPaths.ROOT_DIR, shared the same way by writeLocalFiles and
	 * readLocalFilesV600.
	 */
	public static String			noteGroupFileName	= "ecalendarNoteGroup600.txt";
	private Context					context				= null;

	/**
	 * Set to true by readLocalFilesV600 and readLocalFilesV340 when any event read has subCatId
	 * 5001. Nothing in this class resets it, so once set it stays true for the life of the
	 * instance.
	 */
	public boolean hasSpecialCategory							= false;
	/**
	 * The context is kept for the CalendarDatabase, CalendarDbReader and CalendarSettings
	 * singletons, and for the encryption call in backupOldData.
	 */
	public LocalCalendarFiles(Context context) {
		this.context = context;
	}
	/**
	 * 按旧版本号读取本地数据并导入数据库
	 * 
	 * @param version
	 *            旧版本号
	 * @return 导入的条数
	 */
	public int importLocalData(int version) {
		// Counts labels plus events actually inserted. Entries skipped as duplicates are not
		// counted.
		int result = 0;
		// Only version 0 uses this to decide on backupOldData at the end. In cases 300 and 330 it
		// only decides whether the text files are read as a fallback.
		boolean needUpdate = false;
		ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
		ArrayList<LabelBean> labels = new ArrayList<LabelBean>();
		switch (version) {
		// The 330 database lists act as the base. Entries from the 300 database and then the 212
		// database are merged in, and source entries matching an entry already in the base are
		// dropped. Ids are ignored in the comparison (containId false).
		case 0:
			ArrayList<CalendarEvent> v300Events = new ArrayList<CalendarEvent>();
			ArrayList<LabelBean> v300Labels = new ArrayList<LabelBean>();
			ArrayList<CalendarEvent> legacyEvent = new ArrayList<CalendarEvent>();
			ArrayList<LabelBean> legacyGroup = new ArrayList<LabelBean>();
			readDbV330(events, labels);
			readDbV300(v300Events, v300Labels);
			readDbV212(legacyEvent, legacyGroup);
			mergeLists(events, labels, v300Events, v300Labels, false);
			mergeLists(events, labels, legacyEvent, legacyGroup, false);
			// True if any of the three databases gave at least one event or label after merging.
			needUpdate = (events.size() != 0 || labels.size() != 0);
			break;
		case 212:
			readDbV212(events, labels);
			break;
		// The database is read first. readDbV300 returns true only for festival or task rows, so a
		// database holding only notes still falls through to readLocalFilesV300, and both sets
		// land in the same lists.
		case 300:
			needUpdate = readDbV300(events, labels);
			if (!needUpdate) {
				needUpdate = readLocalFilesV300(events, labels);
			}
			break;
		case 330:
			needUpdate = readDbV330(events, labels);
			if (!needUpdate) {
				needUpdate = readLocalFilesV330(events, labels);
			}
			break;
		case 340:
			// The 340 and 600 formats exist only as files, and the readers' return values are not
			// used here.
			readLocalFilesV340(events, labels);
			break;
		case 600:
			readLocalFilesV600(events, labels);
			break;
		// An unknown version reads nothing, so both insert loops below do nothing and 0 is
		// returned.
		default:
			break;
		}
		CalendarDatabase cdb = null;
		// Labels go first so that getLabelByName in the event loop can find groups inserted by
		// this same call.
		if (labels != null && labels.size() > 0) {
			if (cdb == null) {
				cdb = CalendarDatabase.getInstance(context);
			}
			for (LabelBean labelBean : labels) {
				boolean isRecord = false;
				// An empty label name counts as already present and is never inserted.
				if (labelBean.labelName.equals("")) {
					isRecord = true;
				} else {
					// Only the first row with this name is checked. If that row's column 2 is 7,
					// the label counts as absent and is inserted again. Example: an existing
					// "Work" row with column 2 = 7 leads to a second "Work" insert.
					Cursor cursor = cdb.getLabelByName(labelBean.labelName);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							if (cursor.getInt(2) != 7) {
								isRecord = true;
							}
						}
						cursor.close();
					}
				}
				if (!isRecord) {
					cdb.insertNoteBookGroup(labelBean);
					result++;
				}
			}
		}
		if(cdb == null)
			cdb = CalendarDatabase.getInstance(context);
		// Events are inserted one at a time, and each one is checked against rows inserted earlier
		// in this same loop. Two identical events in the list therefore produce only one insert.
		for (CalendarEvent c : events) {
			if (cdb == null)
				cdb = CalendarDatabase.getInstance(context);
			Cursor cursor = null;
			// The whole title is compared (findEvent takes it as it is): a rich note keeps its text,
			// as HTML, under title, so a title cut short would miss the note and add it again.
			cursor = cdb.findEvent(c.title, c.syear, c.smonth, c.sdate, c.shour, c.sminute, c.data);
			boolean isRecord = false;
			if (cursor != null) {
				while (!isRecord && cursor.moveToNext()) {
					// Any match whose column 2 (the flag) is not 7 counts as a duplicate, so a
					// flag-7 row with the same title and time neither blocks a reimport nor hides a
					// live copy behind it.
					if (cursor.getInt(2) != 7) {
						isRecord = true;
					}
				}
				cursor.close();
			}

			// For a new event, a non-empty noteLabelName replaces catId with column 0 of the first
			// group row of that name. If no row matches, catId keeps the value the reader gave it.
			if (!isRecord) {
				if (!TextUtils.isEmpty(c.noteLabelName)) {
					cursor = cdb.getLabelByName(c.noteLabelName);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							c.catId = cursor.getInt(0);
						}
						cursor.close();
					}
				}
				cdb.insertEvent(c);
				result++;
			}
		}
		// Backup runs only for version 0 when data was found. backupOldData then calls
		// clearOldData and CalendarDbReader.reset when every backup step succeeded.
		if (needUpdate && version == 0) {
			backupOldData(events, labels);
		}
		return result;
	}
	/**
	 * 将来源列表中与已有数据不重复的事项和分组加入已有列表
	 */
	private void mergeLists(ArrayList<CalendarEvent> events, ArrayList<LabelBean> labels, ArrayList<CalendarEvent> sourceEvents, ArrayList<LabelBean> sourceLabels,
			boolean containId) {
		// Each existing event removes at most its first match from sourceEvents, which is the
		// caller's list and is changed in place. Example: events [A] and source [A, A, B] leave
		// source [A, B], so events becomes [A, A, B].
		for (CalendarEvent event : events) {
			boolean hasRecord = false;
			for (int m = 0; m < sourceEvents.size(); m++) {
				if (hasRecord) {
					break;
				} else {
					if (CalendarEvent.isSameEvent(event, sourceEvents.get(m), containId)) {
						hasRecord = true;
						sourceEvents.remove(m);
						break;
					}
				}
			}
		}
		// Leftover source entries are appended after the scan. They are never compared with each
		// other or with entries appended in this call.
		events.addAll(sourceEvents);

		// Labels follow the same rule through LabelBean.isSameLabel. containId plays no part in
		// this comparison.
		for (LabelBean labelBean : labels) {
			boolean hasLabel = false;
			for (int m = 0; m < sourceLabels.size(); m++) {
				if (hasLabel) {
					break;
				} else {
					if (LabelBean.isSameLabel(labelBean, sourceLabels.get(m))) {
						hasLabel = true;
						sourceLabels.remove(m);
						break;
					}
				}
			}
		}
		labels.addAll(sourceLabels);
	}
	/**
	 * 读取600断版本本地数据文件
	 * 
	 * @param events
	 *            存放日程事项的list
	 * @param labels
	 *            存放日程分组的list
	 * @return 有数据返回true, 没有数据返回false
	 */
	private boolean readLocalFilesV600(ArrayList<CalendarEvent> events, ArrayList<LabelBean> labels) {
		// isTableFile tracks the event file and isFile the group file. The method returns true if
		// either file exists, even when it is empty or every line fails to parse.
		boolean isFile = false;
		boolean isTableFile = false;
		File file = new File(AppPaths.ROOT_DIR + tableDataFileName);
		if (file.exists()) {
			isTableFile = true;
			try {
				BufferedReader dr = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = "";
				// Every key read here except noteLabelName is required. One missing or mistyped
				// key makes getInt/getString throw JSONException, and that line alone is dropped.
				while ((line = dr.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						CalendarEvent c = new CalendarEvent();

						// Unlike the older readers, id, catId, subCatId and updateTime come from
						// the file as written by writeLocalFiles. The key "time" maps to
						// remindTime.
						c.id = js.getInt("id");
						c.noteLabelName = js.has("noteLabelName")?js.getString("noteLabelName"):"";
						c.lineType = js.getInt("lineType");
						c.title = js.getString("title");
						c.note = js.getString("note");
						c.catId = js.getInt("catId");
						c.isRing = js.getInt("isRing");
						c.ring = js.getString("ring");
						c.isNormal = js.getInt("isNormal");
						c.syear = js.getInt("syear");
						c.smonth = js.getInt("smonth");
						c.sdate = js.getInt("sdate");
						c.shour = js.getInt("shour");
						c.sminute = js.getInt("sminute");
						c.nyear = js.getInt("nyear");
						c.nmonth = js.getInt("nmonth");
						c.ndate = js.getInt("ndate");
						c.nhour = js.getInt("nhour");
						c.nminute = js.getInt("nminute");
						c.advance = js.getLong("advance");
						c.cycle = js.getInt("cycle");
						c.cycleWeek = js.getInt("cycleWeek");
						c.data = js.getString("data");
						c.otherData = js.getString("otherData");
						c.remindTime = js.getLong("time");
						c.subCatId = js.getInt("sub_catid");
						c.updateTime = js.getLong("update_time");
						if (c.subCatId == 5001) {
							hasSpecialCategory = true;
						}
						events.add(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		File noteFile = new File(AppPaths.ROOT_DIR + noteGroupFileName);
		if (noteFile.exists()) {
			isFile = true;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(noteFile)));
				String line = "";
				// Only id, labelName, image and time are read. The sid, flag and isSyn keys that
				// writeLocalFiles also writes are not set on the bean here.
				while ((line = reader.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						LabelBean label = new LabelBean();
						label.labelId = js.getInt("id");
						label.labelName = js.getString("labelName");
						label.image = js.getString("image");
						label.time = js.getLong("time");
						labels.add(label);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isFile || isTableFile;
	}
	/**
	 * 读取340断版本本地数据文件
	 * 
	 * @param events
	 *            存放日程事项的list
	 * @param labels
	 *            存放日程分组的list
	 * @return 有数据返回true, 没有数据返回false
	 */
	private boolean readLocalFilesV340(ArrayList<CalendarEvent> events, ArrayList<LabelBean> labels) {
		boolean isFile = false;
		boolean isTableFile = false;
		// The 340 files have fixed names and do not use the static file-name fields.
		File file = new File(AppPaths.ROOT_DIR + "ecalendarTableData340.txt");
		if (file.exists()) {
			isTableFile = true;
			CalendarEvent c;
			try {
				BufferedReader dr = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = "";
				while ((line = dr.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						c = new CalendarEvent();

						c.id = js.getInt("id");
						c.lineType = js.getInt("lineType");
						c.title = js.getString("title");
						c.note = js.getString("note");
						// The catId key holds the group id for lineType 1 and the subcategory id
						// for any other lineType, so only one of the two fields is set per line.
						if (c.lineType == 1) {
							c.catId = js.getInt("catId");
						} else {
							c.subCatId = js.getInt("catId");
						}
						c.isRing = js.getInt("isRing");
						c.ring = js.getString("ring");
						c.isNormal = js.getInt("isNormal");
						c.syear = js.getInt("syear");
						c.smonth = js.getInt("smonth");
						c.sdate = js.getInt("sdate");
						c.shour = js.getInt("shour");
						c.sminute = js.getInt("sminute");
						c.nyear = js.getInt("nyear");
						c.nmonth = js.getInt("nmonth");
						c.ndate = js.getInt("ndate");
						c.nhour = js.getInt("nhour");
						c.nminute = js.getInt("nminute");
						c.advance = js.getLong("advance");
						c.cycle = js.getInt("cycle");
						c.cycleWeek = js.getInt("cycleWeek");
						c.data = js.getString("data");
						c.otherData = js.getString("otherData");
						c.remindTime = js.getLong("time");
						// This format has no update_time. updateTime copies remindTime after the
						// fallback, so a time of 0 gives both fields the current moment.
						if (c.remindTime <= 0) {
							c.remindTime = System.currentTimeMillis();
						}
						c.updateTime = c.remindTime;
						
						// noteLabelName is optional and defaults to an empty string.
						// importLocalData later uses it to look up catId.
						c.noteLabelName = js.has("noteLabelName") ? js.getString("noteLabelName") : "";
						if (c.subCatId == 5001) {
							hasSpecialCategory = true;
						}
						events.add(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		File noteFile = new File(AppPaths.ROOT_DIR + "ecalendarNoteGroup340.txt");
		if (noteFile.exists()) {
			isFile = true;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(noteFile)));
				String line = "";
				while ((line = reader.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						LabelBean label = new LabelBean();
						label.labelId = js.getInt("id");
						label.labelName = js.getString("labelName");
						label.image = js.getString("image");
						label.time = js.getLong("time");
						labels.add(label);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isFile || isTableFile;
	}
	/**
	 * 读取330以下版本本地数据
	 * 
	 * @param events
	 *            存放日程事项的list
	 * @param labels
	 *            存放日程分组的list
	 * @return 有数据返回true, 没有数据返回false
	 */
	private boolean readDbV330(ArrayList<CalendarEvent> events, ArrayList<LabelBean> labels) {
		boolean isHasDb = false;

		CalendarDbReader cdbr = CalendarDbReader.getInstance(context);
		// Cursor columns are read by position, so this code depends on the column order of
		// queryEcalendarFestivals.
		Cursor csr = cdbr.queryEcalendarFestivals();
		if (csr != null && csr.moveToFirst()) {
			CalendarEvent c;
			do {
				c = new CalendarEvent();

				c.id = -1;
				c.lineType = 2;

				c.title = csr.getString(5);
				c.note = "";

				// Column 19 selects subCatId: 2 gives 1003, 3 gives 1004, and any other value
				// gives 1005. For example, 4 or 0 both give 1005.
				int dType = csr.getInt(19);
				if (dType == 2) {// 农历
					c.subCatId = 1003;
				} else if (dType == 3) {// 阳历
					c.subCatId = 1004;
				} else {
					c.subCatId = 1005;
				}
				c.isRing = 1;
				c.ring = "";
				// A column 16 value of 0 gives isNormal 1, and any other value gives 0.
				c.isNormal = (csr.getInt(16) == 0 ? 1 : 0);
				c.syear = csr.getInt(6);
				c.smonth = csr.getInt(7);
				c.sdate = csr.getInt(8);
				c.shour = csr.getInt(9);
				c.sminute = csr.getInt(10);
				// The end fields copy the start fields, so festivals and tasks carry one point in
				// time.
				c.nyear = c.syear;
				c.nmonth = c.smonth;
				c.ndate = c.sdate;
				c.nhour = c.shour;
				c.nminute = c.sminute;
				c.advance = 0;
				c.cycle = csr.getInt(17);
				c.cycleWeek = csr.getInt(18);
				c.data = "";
				c.otherData = "";
				// Column 21 holds a millisecond timestamp; a value that is not positive is treated
				// as absent.
				c.remindTime = csr.getLong(21);
				if (c.remindTime <= 0) {
					c.remindTime = System.currentTimeMillis();
				}
				c.updateTime = c.remindTime;

				events.add(c);
				UiUtils.cleanTitle(c.title);
				isHasDb = true;
			} while (csr.moveToNext());
		}
		if (csr != null) {
			csr.close();
		}

		// Task rows take isRing from column 22, cycle from columns 20 and 21, and the time from
		// column 27. data holds the start fields as built by buildDateData.
		csr = cdbr.queryEcalendarTasks();
		if (csr != null && csr.moveToFirst()) {
			CalendarEvent c;
			do {
				c = new CalendarEvent();

				c.id = -1;
				c.lineType = 3;

				c.title = csr.getString(4);
				c.note = "";

				c.subCatId = 1000;

				c.isRing = csr.getInt(22);
				c.ring = "";
				c.isNormal = 1;
				c.syear = csr.getInt(5);
				c.smonth = csr.getInt(6);
				c.sdate = csr.getInt(7);
				c.shour = csr.getInt(8);
				c.sminute = csr.getInt(9);
				c.nyear = c.syear;
				c.nmonth = c.smonth;
				c.ndate = c.sdate;
				c.nhour = c.shour;
				c.nminute = c.sminute;
				c.advance = 0;
				c.cycle = csr.getInt(20);
				c.cycleWeek = csr.getInt(21);
				try {
					// If buildDateData throws, the stack trace is printed, data is left unchanged,
					// and the task is still added.
					c.data = c.data = buildDateData(c.syear, c.smonth, c.sdate, c.shour, c.sminute);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				c.otherData = "";
				c.remindTime = csr.getLong(27);
				if (c.remindTime <= 0) {
					c.remindTime = System.currentTimeMillis();
				}
				c.updateTime = c.remindTime;

				events.add(c);
				UiUtils.cleanTitle(c.title);
				isHasDb = true;
			} while (csr.moveToNext());
		}
		if (csr != null) {
			csr.close();
		}

		// 历史纪念日数据以及相对应的访问方式
		csr = cdbr.queryEcalendarNotes();
		// Notes are read into CalendarRecord, which uses content instead of title and adds image,
		// city, weather and temperatures taken from these columns.
		if (csr != null && csr.moveToFirst()) {

			CalendarRecord c;
			do {
				try {
					c = new CalendarRecord(true);

					c.id = -1;
					c.lineType = 1;

					c.content = csr.getString(4);
					c.note = "";
					c.noteLabelName = csr.getString(12);
					c.isRing = 0;
					c.ring = "";
					c.isNormal = 1;
					c.syear = csr.getInt(6);
					c.smonth = csr.getInt(7);
					c.sdate = csr.getInt(8);
					c.shour = csr.getInt(9);
					c.sminute = csr.getInt(10);
					c.nyear = 0;
					c.nmonth = 0;
					c.ndate = 0;
					c.nhour = 0;
					c.nminute = 0;
					c.advance = 0;
					c.cycle = 0;
					c.cycleWeek = 0;

					c.image = csr.getString(5);
					c.city = csr.getString(14);
					c.weather = csr.getString(13);
					// Column 15 holds a JSON string. low and high are set only when it is
					// non-empty, and each key defaults to an empty string when absent.
					String weatherJson = csr.getString(15);
					if (weatherJson != null && !weatherJson.equals("")) {
						JSONObject json = new JSONObject(weatherJson);

						c.low = json.has("low")?json.getString("low"):""; // 增加非空判断
						c.high = json.has("high")?json.getString("high"):"";// 增加非空判断
					}

					// toJson serializes the fields set above, so it must run after image, city,
					// weather, low and high are assigned.
					c.data = c.toJson();
					c.otherData = "";
					c.remindTime = csr.getLong(17);
					if (c.remindTime <= 0) {
						c.remindTime = System.currentTimeMillis();
					}
					c.updateTime = c.remindTime;

					events.add(c);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (csr.moveToNext());
			// Set once the note cursor has any row, even if every row failed to convert.
			isHasDb = true;
		}
		if (csr != null) {
			csr.close();
		}

		return isHasDb;
	}
	/**
	 * 读取330以下版本本地数据文件
	 * 
	 * @param events
	 *            存放日程事项的list
	 * @param labels
	 *            存放日程分组的list
	 * @return 有数据返回true, 没有数据返回false
	 */
	private boolean readLocalFilesV330(ArrayList<CalendarEvent> events, ArrayList<LabelBean> labels) {
		boolean isFile = false;
		boolean isTableFile = false;
		// 假期数据以及相对应的访问方式
		File file = new File(AppPaths.ROOT_DIR + "ecalendarFestival.txt");
		if (file.exists()) {
			isTableFile = true;
			try {
				BufferedReader dr = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = "";
				while ((line = dr.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						CalendarEvent c = new CalendarEvent();

						c.id = -1;
						c.lineType = 2;

						c.title = js.getString("5");
						c.note = "";

						int dType = js.getInt("19");
						if (dType == 2) {// 农历
							c.subCatId = 1003;
						} else if (dType == 3) {// 阳历
							c.subCatId = 1004;
						} else {
							c.subCatId = 1005;
						}
						c.isRing = 1;
						c.ring = "";
						c.isNormal = (js.getInt("16") == 0 ? 1 : 0);
						c.syear = js.getInt("6");
						c.smonth = js.getInt("7");
						c.sdate = js.getInt("8");
						c.shour = js.getInt("9");
						c.sminute = js.getInt("10");
						c.nyear = c.syear;
						c.nmonth = c.smonth;
						c.ndate = c.sdate;
						c.nhour = c.shour;
						c.nminute = c.sminute;
						c.advance = 0;
						c.cycle = js.getInt("17");
						c.cycleWeek = js.getInt("18");
						c.data = "";
						c.otherData = "";
						// A missing key throws JSONException before events.add, so a line lacking
						// any key is dropped whole.
						c.remindTime = js.getLong("21");

						if (c.remindTime <= 0) {
							c.remindTime = System.currentTimeMillis();
						}
						c.updateTime = c.remindTime;

						events.add(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 节气任务数据以及相对应的访问方式
		file = new File(AppPaths.ROOT_DIR + "ecalendarTask.txt");
		if (file.exists()) {
			isFile = true;
			try {
				BufferedReader dr = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = "";
				while ((line = dr.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						CalendarEvent c = new CalendarEvent();

						c.id = -1;
						c.lineType = 3;

						c.title = js.getString("4");
						c.note = "";

						c.subCatId = 1000;

						c.isRing = js.getInt("22");
						c.ring = "";
						c.isNormal = 1;
						c.syear = js.getInt("5");
						c.smonth = js.getInt("6");
						c.sdate = js.getInt("7");
						c.shour = js.getInt("8");
						c.sminute = js.getInt("9");
						c.nyear = c.syear;
						c.nmonth = c.smonth;
						c.ndate = c.sdate;
						c.nhour = c.shour;
						c.nminute = c.sminute;
						c.advance = 0;
						c.cycle = js.getInt("20");
						c.cycleWeek = js.getInt("21");
						// Here a failure in buildDateData is caught by the per-line handler, so
						// the task is dropped. The database reader keeps it instead.
						c.data = buildDateData(c.syear, c.smonth, c.sdate, c.shour, c.sminute);
						c.otherData = "";
						c.remindTime = js.getLong("27");
						if (c.remindTime <= 0) {
							c.remindTime = System.currentTimeMillis();
						}
						c.updateTime = c.remindTime;

						events.add(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 历史纪念日数据以及相对应的访问方式
		file = new File(AppPaths.ROOT_DIR + "ecalendarNoteBook.txt");
		if (file.exists()) {
			isFile = true;
			try {
				BufferedReader dr = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = "";
				while ((line = dr.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						CalendarRecord c = new CalendarRecord(true);

						c.id = -1;
						c.lineType = 1;

						// Note lines use the same keys as the note cursor columns in readDbV330:
						// "4" is the content, "12" the group name and "15" the weather JSON.
						c.content = js.getString("4");
						c.note = "";
						c.noteLabelName = js.getString("12");
						c.isRing = 0;
						c.ring = "";
						c.isNormal = 1;
						c.syear = js.getInt("6");
						c.smonth = js.getInt("7");
						c.sdate = js.getInt("8");
						c.shour = js.getInt("9");
						c.sminute = js.getInt("10");
						c.nyear = 0;
						c.nmonth = 0;
						c.ndate = 0;
						c.nhour = 0;
						c.nminute = 0;
						c.advance = 0;
						c.cycle = 0;
						c.cycleWeek = 0;

						c.image = js.getString("5");
						c.city = js.getString("14");
						c.weather = js.getString("13");
						String weatherJson = js.getString("15");
						if (weatherJson != null && !weatherJson.equals("")) {
							JSONObject json = new JSONObject(weatherJson);

							c.low = json.has("low")?json.getString("low"):"";
							c.high = json.has("high")?json.getString("high"):"";

						}

						// As in readDbV330, toJson has to follow all the CalendarRecord field
						// assignments.
						c.data = c.toJson();
						c.otherData = "";
						c.remindTime = js.getLong("17");
						if (c.remindTime <= 0) {
							c.remindTime = System.currentTimeMillis();
						}

						c.updateTime = c.remindTime;
						events.add(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The old group file keeps every field under keys "0" to "6". Only "1" (syncId) is
		// optional.
		file = new File(AppPaths.ROOT_DIR + "ecalendarNoteGroup.txt");
		if (file.exists()) {
			isFile = true;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = "";
				while ((line = reader.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						LabelBean label = new LabelBean();

						label.labelId = js.getInt("0");

						label.syncId = js.has("1")?js.getString("1"):"";
						label.flag = js.getInt("2");
						label.isSync = js.getInt("3");
						label.labelName = js.getString("4");
						label.image = js.getString("5");
						label.time = js.getLong("6");

						labels.add(label);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isFile || isTableFile;
	}
	/**
	 * 读取300版本数据库中的数据
	 * 
	 * @param events
	 *            存放日程事项的list
	 * @param labels
	 *            存放日程分组的list
	 * @return 有假期或任务数据返回true, 否则返回false
	 */
	private boolean readDbV300(ArrayList<CalendarEvent> events, ArrayList<LabelBean> labels) {
		boolean isHasDb = false;

		CalendarDbReader cdbr = CalendarDbReader.getInstance(context);
		Cursor csr = cdbr.queryMyFestivals();
		if (csr != null && csr.moveToFirst()) {
			CalendarEvent c;
			Calendar calendar = Calendar.getInstance();
			do {
				// A column 10 value of 0 makes the row a festival (lineType 2, subCatId from
				// column 6). Any other value makes it a task (lineType 3, subCatId 1000).
				if (csr.getInt(10) == 0) {
					c = new CalendarEvent();

					c.id = -1;
					c.lineType = 2;

					c.title = csr.getString(5);
					c.note = "";

					int dType = csr.getInt(6);
					if (dType == 2) {// 农历
						c.subCatId = 1003;
					} else if (dType == 3) {// 阳历
						c.subCatId = 1004;
					} else {
						c.subCatId = 1005;
					}
					c.isRing = 1;
					c.ring = "";
					c.isNormal = (csr.getInt(4) == 0 ? 1 : 0);
					c.syear = csr.getInt(1);
					c.smonth = csr.getInt(2);
					c.sdate = csr.getInt(3);
					c.shour = csr.getInt(8);
					c.sminute = csr.getInt(9);
					c.nyear = c.syear;
					c.nmonth = c.smonth;
					c.ndate = c.sdate;
					c.nhour = c.shour;
					c.nminute = c.sminute;
					c.advance = 0;
					c.cycle = csr.getInt(7);
					// Cycle values of 3 or more are reset to 0. For example, 5 becomes 0, while 1
					// and 2 are kept.
					if (c.cycle >= 3) {
						c.cycle = 0;
					}
					c.cycleWeek = 0;
					c.data = "";
					c.otherData = "";
					// remindTime comes from the start fields in the default time zone, with the
					// 1-based month shifted for Calendar. Calendar.set leaves seconds and
					// milliseconds alone, so they keep the values from Calendar.getInstance.
					if (c.syear <= 0) {
						c.remindTime = System.currentTimeMillis();
					} else {
						calendar.set(c.syear, c.smonth - 1, c.sdate, c.shour, c.sminute);
						c.remindTime = calendar.getTimeInMillis();
					}
					c.updateTime = c.remindTime;

					events.add(c);
					isHasDb = true;
				} else {
					c = new CalendarEvent();

					c.id = -1;
					c.lineType = 3;

					c.title = csr.getString(5);
					c.note = "";

					c.subCatId = 1000;

					c.isRing = 1;
					c.ring = "";
					c.isNormal = (csr.getInt(4) == 0 ? 1 : 0);
					c.syear = csr.getInt(1);
					c.smonth = csr.getInt(2);
					c.sdate = csr.getInt(3);
					c.shour = csr.getInt(8);
					c.sminute = csr.getInt(9);
					c.nyear = c.syear;
					c.nmonth = c.smonth;
					c.ndate = c.sdate;
					c.nhour = c.shour;
					c.nminute = c.sminute;
					c.advance = 0;
					c.cycle = csr.getInt(7);
					if (c.cycle >= 3) {
						c.cycle = 0;
					}
					c.cycleWeek = 0;
					try {
						c.data = buildDateData(c.syear, c.smonth, c.sdate, c.shour, c.sminute);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					c.otherData = "";
					if (c.syear <= 0) {
						c.remindTime = System.currentTimeMillis();
					} else {
						calendar.set(c.syear, c.smonth - 1, c.sdate, c.shour, c.sminute);
						c.remindTime = calendar.getTimeInMillis();
					}
					c.updateTime = c.remindTime;

					events.add(c);
					isHasDb = true;
				}
			} while (csr.moveToNext());
		}
		if (csr != null) {
			csr.close();
		}

		// Note rows hold text in column 1, a group id in column 2 (-1 means no group), the group
		// name in column 3, and a millisecond timestamp in column 4.
		csr = cdbr.queryNotes();
		if (csr != null && csr.moveToFirst()) {
			CalendarEvent c;
			do {
				c = new CalendarEvent();

				c.id = -1;
				c.lineType = 1;

				c.title = csr.getString(1);
				c.note = "";
				if (csr.getInt(2) != -1) {
					c.noteLabelName = csr.getString(3);
				} else {
					c.noteLabelName = "";
				}
				c.isRing = 0;
				c.ring = "";
				c.isNormal = 1;
				// The timestamp is split into start fields in the default time zone through the
				// Date getters. getYear counts from 1900 and getMonth from 0.
				Date mDate = new Date(csr.getLong(4));
				c.syear = mDate.getYear() + 1900;
				c.smonth = mDate.getMonth() + 1;
				c.sdate = mDate.getDate();
				c.shour = mDate.getHours();
				c.sminute = mDate.getMinutes();
				c.nyear = 0;
				c.nmonth = 0;
				c.ndate = 0;
				c.nhour = 0;
				c.nminute = 0;
				c.advance = 0;
				c.cycle = 0;
				c.cycleWeek = 0;
				c.data = "";
				c.otherData = "";
				// remindTime keeps the exact timestamp. A non-positive value is replaced by now,
				// while the start fields still come from the original value.
				c.remindTime = mDate.getTime();
				if (c.remindTime <= 0) {
					c.remindTime = System.currentTimeMillis();
				}
				c.updateTime = c.remindTime;

				events.add(c);
			} while (csr.moveToNext());
		}
		if (csr != null) {
			csr.close();
		}

		// Only the name comes from the cursor. flag, isSync, syncId, image and time get fixed
		// values, and groups do not affect the return value.
		csr = cdbr.queryNoteGroups();
		if (csr != null && csr.moveToFirst()) {
			LabelBean label;
			do {
				label = new LabelBean();

				label.flag = 1;
				label.isSync = 0;
				label.syncId = "";
				label.labelName = csr.getString(1);
				label.image = "1";
				label.time = System.currentTimeMillis();

				labels.add(label);
			} while (csr.moveToNext());
		}
		if (csr != null) {
			csr.close();
		}

		return isHasDb;
	}
	/**
	 * 读取300版本本地数据文件
	 * 
	 * @param events
	 *            存放日程事项的list
	 * @param labels
	 *            存放日程分组的list
	 * @return 有数据文件返回true, 没有返回false
	 */
	private boolean readLocalFilesV300(ArrayList<CalendarEvent> events, ArrayList<LabelBean> labels) {
		// Becomes true when any of the three files exists, whatever the files contain.
		boolean isNoText = false;
		File file = new File(AppPaths.ROOT_DIR + "festivalAndTask.txt");
		if (file.exists()) {
			isNoText = true;
			try {
				BufferedReader dr = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = "";
				Calendar calendar = Calendar.getInstance();
				while ((line = dr.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						// 0表示假期，1表示节气任务
						int rawType = js.has("rawType")?js.getInt("rawType"):0;
						if (rawType == 0) {
							CalendarEvent c = new CalendarEvent();

							c.id = -1;
							c.lineType = 2;

							c.title = js.has("festivalName")?js.getString("festivalName"):"";
							c.note = "";

							int dType = js.has("type")?js.getInt("type"):4;
							if (dType == 2) {// 农历
								c.subCatId = 1003;
							} else if (dType == 3) {// 阳历
								c.subCatId = 1004;
							} else {
								c.subCatId = 1005;
							}
							c.isRing = 1;
							c.ring = "";
							c.isNormal = ((js.has("normalOrChina")?js.getInt("normalOrChina"):0) == 0 ? 1 : 0);
							c.syear = js.has("year")?js.getInt("year"):2012;
							c.smonth = js.has("month")?js.getInt("month"):4;
							c.sdate = js.has("date")?js.getInt("date"):13;
							c.shour = js.has("hour")?js.getInt("hour"):10;
							c.sminute = js.has("minute")?js.getInt("minute"):0;
							c.nyear = c.syear;
							c.nmonth = c.smonth;
							c.ndate = c.sdate;
							c.nhour = c.shour;
							c.nminute = c.sminute;
							c.advance = 0;
							c.cycle = js.has("festivalCycle")?js.getInt("festivalCycle"):0;
							if (c.cycle >= 3) {
								c.cycle = 0;
							}
							c.cycleWeek = 0;
							c.data = "";
							c.otherData = "";
							if (c.syear <= 0) {
								c.remindTime = System.currentTimeMillis();
							} else {
								calendar.set(c.syear, c.smonth - 1, c.sdate, c.shour, c.sminute);
								c.remindTime = calendar.getTimeInMillis();
							}
							c.updateTime = c.remindTime;

							events.add(c);
						} else {
							CalendarEvent c = new CalendarEvent();

							c.id = -1;
							c.lineType = 3;

							c.title = js.has("festivalName")?js.getString("festivalName"):"";
							c.note = "";

							c.subCatId = 1000;

							c.isRing = 1;
							c.ring = "";
							c.isNormal = 1;
							c.syear = js.has("year")?js.getInt("year"):2012;
							c.smonth = js.has("month")?js.getInt("month"):4;
							c.sdate = js.has("date")?js.getInt("date"):13;
							c.shour = js.has("hour")?js.getInt("hour"):10;
							c.sminute = js.has("minute")?js.getInt("minute"):0;
							c.nyear = c.syear;
							c.nmonth = c.smonth;
							c.ndate = c.sdate;
							c.nhour = c.shour;
							c.nminute = c.sminute;
							c.advance = 0;
							c.cycle = js.has("festivalCycle")?js.getInt("festivalCycle"):0;
							if (c.cycle >= 3) {
								c.cycle = 0;
							}
							c.cycleWeek = 0;
							c.data = buildDateData(c.syear, c.smonth, c.sdate, c.shour, c.sminute);
							c.otherData = "";
							if (c.syear <= 0) {
								c.remindTime = System.currentTimeMillis();
							} else {
								calendar.set(c.syear, c.smonth - 1, c.sdate, c.shour, c.sminute);
								c.remindTime = calendar.getTimeInMillis();
							}
							c.updateTime = c.remindTime;

							events.add(c);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		file = new File(AppPaths.ROOT_DIR + "noteContent.txt");
		if (file.exists()) {
			isNoText = true;
			try {
				BufferedReader dr = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = "";
				while ((line = dr.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						CalendarEvent c = new CalendarEvent();

						c.id = -1;
						c.lineType = 1;

						c.title = js.has("content")?js.getString("content"):"";
						c.note = "";
						// The group name is used only when groupId is present and its string form
						// is not "-1". getString coerces a numeric groupId to its text.
						if (!js.has("groupId") || js.getString("groupId").equals("-1")) {
							c.noteLabelName = "";
						} else {
							c.noteLabelName = js.has("groupName")?js.getString("groupName"):"";
						}
						c.isRing = 0;
						c.ring = "";
						c.isNormal = 1;

						// A note without a date takes the current time, which then also becomes
						// its remindTime.
						long dateTimeLong = js.has("date")?js.getLong("date"):System.currentTimeMillis();
						Date date = new Date(dateTimeLong);
						c.syear = date.getYear() + 1900;
						c.smonth = date.getMonth() + 1;
						c.sdate = date.getDate();
						c.shour = date.getHours();
						c.sminute = date.getMinutes();
						c.nyear = 0;
						c.nmonth = 0;
						c.ndate = 0;
						c.nhour = 0;
						c.nminute = 0;
						c.advance = 0;
						c.cycle = 0;
						c.cycleWeek = 0;
						c.data = "";
						c.otherData = "";
						c.remindTime = date.getTime();

						if (c.remindTime <= 0) {
							c.remindTime = System.currentTimeMillis();
						}
						c.updateTime = c.remindTime;

						events.add(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Each line gives only groupName. The other label fields get the same fixed values as the
		// database group reader.
		file = new File(AppPaths.ROOT_DIR + "noteGroup.txt");
		if (file.exists()) {
			isNoText = true;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = "";
				while ((line = reader.readLine()) != null) {
					try {
						JSONObject js = new JSONObject(line);
						LabelBean label = new LabelBean();

						label.flag = 1;
						label.isSync = 0;

						label.syncId = "";
						label.labelName = js.has("groupName")?js.getString("groupName"):"";
						label.image = "1";

						label.time = System.currentTimeMillis();

						labels.add(label);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isNoText;
	}
	/**
	 * 读取212版本本地数据
	 * 
	 * @param events
	 *            存放日程事项的list
	 * @param labels
	 *            存放日程分组的list
	 * @return 有数据返回true, 没有数据返回false
	 */
	private boolean readDbV212(ArrayList<CalendarEvent> events, ArrayList<LabelBean> labels) {
		boolean isHasDb = false;

		CalendarDbReader cdbr = CalendarDbReader.getInstance(context);
		Cursor csr = cdbr.queryFestivals();
		// One Calendar instance serves both festivals and tasks, so each set call overwrites only
		// the fields it names.
		Calendar calendar = Calendar.getInstance();
		boolean isLunar = false;
		if (csr != null && csr.moveToFirst()) {
			CalendarEvent c;
			do {
				c = new CalendarEvent();

				c.id = -1;
				c.lineType = 2;

				c.title = csr.getString(5);
				c.note = "";

				// In this format every festival gets subCatId 1005, whatever its calendar type.
				c.subCatId = 1005;

				c.isRing = 1;
				c.ring = "";
				// A non-zero column 1 (normalMonth) marks a solar festival whose month and day are in
				// columns 1 and 2; otherwise it is lunar, from columns 3 and 4 (chinaMonth, chinaDate).
				// The year is fixed to 2010 at 10:00 and cycle is set to 1, so each festival repeats
				// every year.
				isLunar = csr.getInt(1) != 0;
				if (isLunar) {
					// Solar rows get isNormal 1 and lunar rows 0, as in the other readers.
					c.isNormal = 1;
					c.syear = 2010;
					c.smonth = csr.getInt(1);
					c.sdate = csr.getInt(2);
					c.shour = 10;
					c.sminute = 0;
				} else {
					c.isNormal = 0;
					c.syear = 2010;
					c.smonth = csr.getInt(3);
					c.sdate = csr.getInt(4);
					c.shour = 10;
					c.sminute = 0;
				}
				c.nyear = c.syear;
				c.nmonth = c.smonth;
				c.ndate = c.sdate;
				c.nhour = c.shour;
				c.nminute = c.sminute;
				c.advance = 0;
				c.cycle = 1;
				c.cycleWeek = 0;
				c.data = "";
				c.otherData = "";
				if (c.syear <= 0) {
					c.remindTime = System.currentTimeMillis();
				} else {
					// Example: column 1 = 5 and column 2 = 1 give a remindTime of 5 May 2010 10:00
					// local time, plus the seconds and milliseconds left in the Calendar instance.
					calendar.set(c.syear, c.smonth - 1, c.sdate, c.shour, c.sminute);
					c.remindTime = calendar.getTimeInMillis();
				}
				c.updateTime = c.remindTime;

				events.add(c);

				isHasDb = true;
			} while (csr.moveToNext());
		}
		if (csr != null) {
			csr.close();
		}

		// Task rows keep their date in columns 1 to 5 and their title in column 6. They never
		// repeat (cycle 0).
		csr = cdbr.queryTasks();
		if (csr != null && csr.moveToFirst()) {
			CalendarEvent c;
			do {
				c = new CalendarEvent();

				c.id = -1;
				c.lineType = 3;

				c.title = csr.getString(6);
				c.note = "";

				c.subCatId = 1000;

				c.isRing = 1;
				c.ring = "";
				c.isNormal = 1;
				c.syear = csr.getInt(1);
				c.smonth = csr.getInt(2);
				c.sdate = csr.getInt(3);
				c.shour = csr.getInt(4);
				c.sminute = csr.getInt(5);
				c.nyear = c.syear;
				c.nmonth = c.smonth;
				c.ndate = c.sdate;
				c.nhour = c.shour;
				c.nminute = c.sminute;
				c.advance = 0;
				c.cycle = 0;
				c.cycleWeek = 0;
				try {
					c.data = buildDateData(c.syear, c.smonth, c.sdate, c.shour, c.sminute);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				c.otherData = "";
				if (c.syear <= 0) {
					c.remindTime = System.currentTimeMillis();
				} else {
					calendar.set(c.syear, c.smonth - 1, c.sdate, c.shour, c.sminute);
					c.remindTime = calendar.getTimeInMillis();
				}
				c.updateTime = c.remindTime;

				events.add(c);
				isHasDb = true;
			} while (csr.moveToNext());
		}
		if (csr != null) {
			csr.close();
		}

		// The note cursor has the same layout as in readDbV300. Here the timestamp is split
		// through Calendar, and any note row sets the return value.
		csr = cdbr.queryNotes();
		if (csr != null && csr.moveToFirst()) {
			isHasDb = true;
			CalendarEvent c;
			Calendar mCalendar = Calendar.getInstance();
			do {
				c = new CalendarEvent();

				c.id = -1;
				c.lineType = 1;

				c.title = csr.getString(1);
				c.note = "";
				if (csr.getInt(2) != -1) {
					c.noteLabelName = csr.getString(3);
				} else {
					c.noteLabelName = "";
				}
				c.isRing = 0;
				c.ring = "";
				c.isNormal = 1;
				mCalendar.setTimeInMillis(csr.getLong(4));
				c.syear = mCalendar.get(Calendar.YEAR);
				c.smonth = mCalendar.get(Calendar.MONTH) + 1;
				c.sdate = mCalendar.get(Calendar.DATE);
				c.shour = mCalendar.get(Calendar.HOUR_OF_DAY);
				c.sminute = mCalendar.get(Calendar.MINUTE);
				c.nyear = 0;
				c.nmonth = 0;
				c.ndate = 0;
				c.nhour = 0;
				c.nminute = 0;
				c.advance = 0;
				c.cycle = 0;
				c.cycleWeek = 0;
				c.data = "";
				c.otherData = "";
				c.remindTime = mCalendar.getTimeInMillis();

				if (c.remindTime <= 0) {
					c.remindTime = System.currentTimeMillis();
				}
				c.updateTime = c.remindTime;

				events.add(c);

			} while (csr.moveToNext());
		}
		if (csr != null) {
			csr.close();
		}

		// Groups also set the return value in this reader, unlike readDbV300.
		csr = cdbr.queryNoteGroups();
		if (csr != null && csr.moveToFirst()) {
			isHasDb = true;
			LabelBean label;
			do {
				label = new LabelBean();

				label.flag = 1;
				label.isSync = 0;
				label.syncId = "";
				label.labelName = csr.getString(1);
				label.image = "1";

				label.time = System.currentTimeMillis();

				labels.add(label);

			} while (csr.moveToNext());
		}
		if (csr != null) {
			csr.close();
		}

		return isHasDb;
	}
	/**
	 * 将数据库中的事项和分组写入本地文件夹;采用RandomAccessFile的方式
	 * .flag=7所对应的事项与标签将不会存入文本中
	 * 
	 * @param isAllTable
	 *            是否更新日程事项数据
	 */
	synchronized public boolean writeLocalFiles(boolean isAllTable) {
		// The settings are read only for isLegacyFlag, which forces the group file to be rewritten
		// even when isAllTable is false.
		CalendarSettings calendarSettings = CalendarSettings.getInstance(context);

		File f = new File(AppPaths.ROOT_DIR);
		if (!f.exists()) {
			// The result of mkdirs is not checked. If the folder is still missing, the writes
			// below throw and the method returns false.
			f.mkdirs();
		}
		CalendarDatabase cdb = CalendarDatabase.getInstance(context);
		// Maps group id (as a string) to label name. The event block needs it for noteLabelName.
		// That block runs only when isAllTable is true, and then this map is always filled first.
		HashMap<String, String> noteNameHashMap = new HashMap<String, String>();

		if (isAllTable || calendarSettings.isLegacyFlag()) {
			StringBuffer sbGroup = new StringBuffer();
			Cursor csrGroup = cdb.getAllLabels();
			if (csrGroup != null && csrGroup.moveToFirst()) {
				do {
					try {
						// Groups whose column 2 is 7 are not written and not mapped, so an event
						// in such a group is exported with an empty noteLabelName.
						if (csrGroup.getInt(2) != 7) {
							JSONObject js = new JSONObject();

							int id = csrGroup.getInt(0);
							String labelName = csrGroup.getString(4);
							js.put("id", id);
							js.put("sid", csrGroup.getString(1));
							js.put("flag", csrGroup.getInt(2));
							js.put("isSyn", csrGroup.getInt(3));
							js.put("labelName", labelName);
							js.put("image", csrGroup.getString(5));
							js.put("time", csrGroup.getLong(6));

							// Lines end in CRLF, which BufferedReader.readLine in the readers
							// accepts.
							sbGroup.append(js.toString() + "\r\n");

							noteNameHashMap.put(id + "", labelName);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (csrGroup.moveToNext());
			}
			if (csrGroup != null) {
				csrGroup.close();
			}

			File fGroup = new File(AppPaths.ROOT_DIR + noteGroupFileName);

			try {
				// FileOutputStream truncates the file, so the whole group file is replaced. A
				// failure returns false before the event file is touched.
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fGroup));
				out.write(sbGroup.toString().getBytes());
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} catch (OutOfMemoryError e) {
				return false;
			}

		}

		RandomAccessFile dof = null;
		if (isAllTable) {
			Cursor csrTable = cdb.getAllEvents();
			if (csrTable != null && csrTable.moveToFirst()) {
				File fTable = new File(AppPaths.ROOT_DIR + tableDataFileName);
				// An existing file is deleted and recreated empty, because each row below is
				// appended at the file's current length.
				if (fTable.exists()) {
					fTable.delete();
					try {
						fTable.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				try {
					// If opening fails, dof stays null. The first write then throws inside the
					// inner try, and the method returns false.
					dof = new RandomAccessFile(fTable, "rw");

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				do {
					try {
						// continue inside a do-while jumps to the moveToNext condition, so rows
						// with column 2 = 7 are skipped without ending the loop.
						if (csrTable.getInt(2) == 7) {
							continue;
						}
						// Column 8 is the group id. It is written as catId and used to find the
						// group name for noteLabelName.
						int noteGroupId = csrTable.getInt(8);
						JSONObject js = new JSONObject();
						js.put("id", csrTable.getInt(0));
						js.put("sid", csrTable.getString(1));
						js.put("flag", csrTable.getInt(2));
						js.put("isSyn", csrTable.getInt(3));
						js.put("tx", csrTable.getLong(4));
						js.put("lineType", csrTable.getInt(5));
						js.put("title", csrTable.getString(6));
						js.put("note", csrTable.getString(7));
						js.put("catId", noteGroupId);
						js.put("isRing", csrTable.getInt(9));
						js.put("ring", csrTable.getString(10));
						js.put("isNormal", csrTable.getInt(11));
						js.put("syear", csrTable.getInt(12));
						js.put("smonth", csrTable.getInt(13));
						js.put("sdate", csrTable.getInt(14));
						js.put("shour", csrTable.getInt(15));
						js.put("sminute", csrTable.getInt(16));
						js.put("nyear", csrTable.getInt(17));
						js.put("nmonth", csrTable.getInt(18));
						js.put("ndate", csrTable.getInt(19));
						js.put("nhour", csrTable.getInt(20));
						js.put("nminute", csrTable.getInt(21));
						js.put("advance", csrTable.getLong(22));
						js.put("cycle", csrTable.getInt(23));
						js.put("cycleWeek", csrTable.getInt(24));
						js.put("data", csrTable.getString(25));
						js.put("otherData", csrTable.getString(26));
						js.put("time", csrTable.getLong(27));
						js.put("sub_catid", csrTable.getInt(28));
						// update_time is looked up by column name, while every other column is
						// read by position.
						js.put("update_time", csrTable.getLong(csrTable.getColumnIndex("update_time")));
						js.put("noteLabelName", noteNameHashMap.containsKey(noteGroupId + "") ? noteNameHashMap.get(noteGroupId + "") : "");
						try {
							// Seeking to the file's current length before each write appends the
							// row after the ones already written.
							dof.seek(fTable.length());
							dof.write((js.toString() + "\r\n").getBytes());
						} catch (Exception e) {
							e.printStackTrace();
							// Any write failure, including an Error such as OutOfMemoryError,
							// returns false at once and leaves a partly written file.
							return false;
						} catch (Error e) {
							return false;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (csrTable.moveToNext());
			}

			if (csrTable != null) {
				csrTable.close();
			}

			if (dof != null) {
				try {
					dof.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Also returns true when the event cursor has no rows. In that case the existing event
		// file is left as it was.
		return true;
	}
	/**
	 * 将年月日、时间转成JSONObject，返回字符串
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param date
	 *            日
	 * @param hour
	 *            小时
	 * @param minute
	 *            分钟
	 * @return 转换后的字符串 年月日形式
	 */
	private String buildDateData(int year, int month, int date, int hour, int minute) throws JSONException {
		// Example: (2012, 4, 13, 10, 0) gives
		// {"nDate":{"year":2012,"month":4,"date":13,"hour":10,"minute":0}}. The month is passed
		// through unchanged.
		JSONObject dateJson = new JSONObject();
		dateJson.put("year", year);
		dateJson.put("month", month);
		dateJson.put("date", date);
		dateJson.put("hour", hour);
		dateJson.put("minute", minute);

		JSONObject wrapperJson = new JSONObject();
		wrapperJson.put("nDate", dateJson);
		// Concatenating with an empty string calls JSONObject.toString, which gives the compact
		// JSON text.
		String data = wrapperJson + "";
		return data;
	}

	/**
	 * 将传入的事项和分组写入备份文件中，此文件中的数据经过加密
	 * 
	 * @param table
	 *            存放事项的数组list
	 * @param labels
	 *            存放标签的list
	 */
	public synchronized void backupOldData(ArrayList<CalendarEvent> table, ArrayList<LabelBean> labels) {
		// Starts as true and becomes false on any serialization, file-creation or write error.
		// Only a fully successful run clears the old data at the end.
		boolean isBackpSuccessed = true;
		Date d = new Date();
		// The header is year_month_day with a 1-based month and no zero padding, followed by a
		// colon and a newline. It marks each appended block.
		String curTime = (d.getYear() + 1900) + "_" + (d.getMonth() + 1) + "_" + d.getDate() + ":\n";

		File f = new File(AppPaths.BACKUP_DIR);
		if (!f.exists()) {
			f.mkdirs();
		}
		CalendarDatabase cdb = CalendarDatabase.getInstance(context);
		StringBuffer sbEvent = new StringBuffer();
		// Events are serialized with the same keys as the exported event file, except
		// noteLabelName. A failed event is left out, and the backup counts as failed.
		if (table != null && table.size() > 0) {
			for (CalendarEvent event : table) {
				JSONObject js;
				try {
					js = new JSONObject();
					js.put("id", event.id);
					js.put("sid", event.sid);
					js.put("flag", event.flag);
					js.put("isSyn", event.isSyn);
					js.put("tx", event.tx);
					js.put("lineType", event.lineType);
					js.put("title", event.title);
					js.put("note", event.note);
					js.put("catId", event.catId);
					js.put("sub_catid", event.subCatId);
					js.put("isRing", event.isRing);
					js.put("ring", event.ring);
					js.put("isNormal", event.isNormal);
					js.put("syear", event.syear);
					js.put("smonth", event.smonth);
					js.put("sdate", event.sdate);
					js.put("shour", event.shour);
					js.put("sminute", event.sminute);
					js.put("nyear", event.nyear);
					js.put("nmonth", event.nmonth);
					js.put("ndate", event.ndate);
					js.put("nhour", event.nhour);
					js.put("nminute", event.nminute);
					js.put("advance", event.advance);
					js.put("cycle", event.cycle);
					js.put("cycleWeek", event.cycleWeek);
					js.put("data", event.data);
					js.put("otherData", event.otherData);
					js.put("time", event.remindTime);
					js.put("update_time", event.updateTime);
					sbEvent.append(js.toString() + "\r\n");
				} catch (JSONException e) {
					e.printStackTrace();
					isBackpSuccessed = false;
				}
			}
		}
		// The file is created if it is missing and then appended to, so repeated calls add one
		// block each.
		File fEvent = new File(AppPaths.BACKUP_DIR + "wnl_olddate.txt");
		if (!fEvent.exists()) {
			try {
				fEvent.createNewFile();
			} catch (IOException e) {
				isBackpSuccessed = false;
				e.printStackTrace();
			}
		}

		try {
			// Nothing is written when no event serialized. The file may then exist but stay empty.
			if (!TextUtils.isEmpty(sbEvent.toString().trim())) {
				RandomAccessFile dof = new RandomAccessFile(fEvent, "rw");
				dof.seek(fEvent.length());
				// The header and all lines are encrypted as one block through EcalendarLib, and
				// the resulting string's bytes are appended at the end of the file.
				dof.write(EcalendarLib.getInstance().doTheEncrypt(context, curTime + sbEvent.toString() + "\n", 1).getBytes());
				dof.close();
			}
		} catch (Exception e) {
			isBackpSuccessed = false;
			e.printStackTrace();
		}

		StringBuffer sbLabel = new StringBuffer();
		// Labels are serialized with the same keys as the exported group file, and a failed label
		// marks the backup as failed.
		if (labels != null && labels.size() > 0) {
			for (LabelBean label : labels) {
				JSONObject js;
				try {
					js = new JSONObject();
					js.put("id", label.labelId);
					js.put("sid", label.syncId);
					js.put("flag", label.flag);
					js.put("isSyn", label.isSync);
					js.put("labelName", label.labelName);
					js.put("image", label.image);
					js.put("time", label.time);
					sbLabel.append(js.toString() + "\r\n");
				} catch (JSONException e) {
					e.printStackTrace();
					isBackpSuccessed = false;
				}
			}
		}
		File fLabel = new File(AppPaths.BACKUP_DIR + "wnl_oldgroupdata.txt");
		if (!fLabel.exists()) {
			try {
				fLabel.createNewFile();
			} catch (IOException e) {
				isBackpSuccessed = false;
				e.printStackTrace();
			}
		}

		try {
			if (!TextUtils.isEmpty(sbLabel.toString().trim())) {
				RandomAccessFile dof = new RandomAccessFile(fLabel, "rw");
				dof.seek(fLabel.length());
				// The group block gets its own copy of the same date header and is encrypted and
				// appended the same way.
				dof.write(EcalendarLib.getInstance().doTheEncrypt(context, curTime + sbLabel.toString() + "\n", 1).getBytes());
				dof.close();
			}
		} catch (Exception e) {
			isBackpSuccessed = false;
			e.printStackTrace();
		}

		// clearOldData and CalendarDbReader.reset run only when every step succeeded and both
		// backup files exist. Otherwise the old data is kept in place.
		if (isBackpSuccessed) {
			if (fEvent.exists() && fEvent.exists() && fLabel.exists()) {
				cdb.clearOldData();
				CalendarDbReader.reset();
			}
		}
	}
}
