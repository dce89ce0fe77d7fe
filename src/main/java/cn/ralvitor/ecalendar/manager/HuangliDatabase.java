/*
 * Reads almanac data from one shared SQLite file that is opened only once the file exists and
 * unzipping has finished; otherwise the handle stays null and every query returns an empty or
 * placeholder result. getInstance rebuilds the singleton whenever the static handle is null or
 * closed, and close() clears both so the next call reopens it. Day lookups turn a year value and a
 * day value into the jx and gz keys of the huangli2012 table. getMonthHuangli walks a span of
 * solar days, converting each day through CnNongLiManager before querying.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ralvitor.ecalendar.bean.AlmanacBean;
import cn.ralvitor.ecalendar.bean.FortuneSignBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ZipUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 黄历数据库
 */
public class HuangliDatabase {
	/**
	 * The handle is static, so every instance and every method shares one open database;
	 * getInstance tests it to decide whether to rebuild.
	 */
	private static HuangliDatabase instance = null;
	private static SQLiteDatabase database;

	public String jxColumn = "jx";
	public String gzColumn = "gz";
	public String yiColumn = "yi";
	public String jiColumn = "ji";

	/**
	 * The projection order makes index 2 the ji column and index 3 the yi column, which is why the
	 * readers below use getString(3) for yi and getString(2) for ji.
	 */
	private String[] huangliColumns = { jxColumn, gzColumn, jiColumn, yiColumn };

	private String versionTable = "version";
	private String idColumn = "id";
	private String versionCodeColumn = "versioncode";
	/**
	 * Index 1 of this projection is versioncode, read by getVersionCode.
	 */
	private String[] versionColumns = { idColumn, versionCodeColumn };

	/**
	 * If the file is missing, the static handle is left as it was rather than reset; the context
	 * argument is not used.
	 */
	private HuangliDatabase(Context context) {
		File dbFile = new File(AppPaths.ROOT_DIR + "etouch_ecalendar.db");
		if (dbFile.exists()) {

			if (ZipUtils.unzipFinished) {
				try {
					database = SQLiteDatabase.openDatabase(
							AppPaths.ROOT_DIR + "etouch_ecalendar.db", null,
							SQLiteDatabase.OPEN_READWRITE);
				} catch (Exception e) {
					database = null;
				}

			} else {
				database = null;
			}
		}
	}

	/**
	 * Synchronized so that two threads cannot both find the handle closed and open it twice.
	 */
	public static synchronized HuangliDatabase getInstance(Context context) {
		boolean open = false;
		if (database != null) {
			open = database.isOpen();
		}
		if (instance == null || database == null || (!open)) {
			instance = new HuangliDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Clearing both statics lets the next getInstance reopen the file; any failure while closing
	 * is ignored.
	 */
	public void close() {
		try {

			if (database != null)
				database.close();
			database = null;
			instance = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 获取当天日期的相关黄历信息
	 * 
	 * @param nian
	 *            农历年
	 * @param gz
	 *            干支
	 */
	public AlmanacBean getHuangliInfo(int nian, int gz, Context context) {
		AlmanacBean almanacBean = new AlmanacBean();
		Cursor cursor = null;
		try {
			// jx folds the year into the day value modulo 12; for example nian 2014 and gz 30 give
			// (30 - 0) % 12 = 6. jx is kept within 0 to 11.
			int jx = ((gz - (nian - 2) % 12) % 12 + 12) % 12;
			// For non-negative gz this gives 0 to 59, the range stored in the gz column.
			int gzValue = gz % 60;

			if (database != null) {
				cursor = database.query("huangli2012", huangliColumns,
						" jx = " + jx + " and gz=" + gzValue, null, null, null,
						null);
				if (cursor != null && cursor.moveToFirst()) {
					almanacBean.yi = cursor.getString(3);
					almanacBean.ji = cursor.getString(2);
				} else {
					// A cursor with no matching row gets the bean's own no-data text, while a null
					// handle or an exception falls back to the literal placeholder below.
					almanacBean.fillWithNoData(context);
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				} else {
					almanacBean.fillWithNoData(context);
				}
			} else {
				almanacBean.ji = "暂无数据";
				almanacBean.yi = "暂无数据";

			}

		} catch (Exception e) {
			almanacBean.ji = "暂无数据";
			almanacBean.yi = "暂无数据";
		}
		return almanacBean;
	}

	/**
	 * 获取宜忌的详细信息
	 */
	public String[] getHuangliDetail(int nian, int gz) {
		String yi = "";
		String ji = "";
		Cursor huangliCursor = null;
		try {
			// The +12 then %12 step is needed because Java's % keeps the sign: nian 2023 and gz 3
			// give 2021 % 12 = 5, then 3 - 5 = -2, -2 % 12 = -2, and (-2 + 12) % 12 = 10.
			int jx = ((gz - (nian - 2) % 12) % 12 + 12) % 12;
			int gzValue = gz % 60;

			if (database != null) {
				huangliCursor = database.query("huangli2012", huangliColumns,
						" jx = " + jx + " and gz=" + gzValue, null, null, null,
						null);
				if (huangliCursor != null && huangliCursor.moveToFirst()) {
					yi = huangliCursor.getString(3);
					ji = huangliCursor.getString(2);
				} else {
					yi = "";
					ji = "";
				}
				if (huangliCursor != null) {
					huangliCursor.close();
					huangliCursor = null;
				}
			} else {
				yi = "";
				ji = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns {yi, ji}, with both empty when there is no row, no database or an exception.
		return new String[] { yi, ji };
	}

	/**
	 * 获取时辰吉凶信息
	 */
	public String[] getShiChenInfo(int gz, int sc) {
		String yi = "";
		String ji = "";
		Cursor shichenCursor = null;

		try {
			int gzValue = gz % 60;

			if (database != null) {
				// A null projection returns all columns, so indexes 4 (yi) and 3 (ji) depend on
				// the column order of the huanglishichen table.
				shichenCursor = database.query("huanglishichen", null,
						" sc = " + sc + " and gz=" + gzValue, null, null, null,
						null);
				if (shichenCursor != null && shichenCursor.moveToFirst()) {
					yi = shichenCursor.getString(4);
					ji = shichenCursor.getString(3);
				} else {
					yi = "";
					ji = "";
				}
				if (shichenCursor != null) {
					shichenCursor.close();
					shichenCursor = null;
				}
			} else {
				yi = "";
				ji = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[] { yi, ji };
	}

	/**
	 * 查询吉凶神的信息
	 */
	public String[] getJiXiongInfo(int gz, int nian) {
		String js = "";
		String xs = "";
		Cursor jixiongCursor = null;
		try {

			// Here the gz argument supplies the jx key and nian supplies the gz key: gz 5 gives (5
			// + 10) % 12 = 3.
			int jx = (gz + 10) % 12;
			int gzValue = nian % 60;

			if (database != null) {
				jixiongCursor = database.query("huanglijixiong",
						new String[] { "js", "xs" }, " jx = " + jx + " and gz="
								+ gzValue, null, null, null, null);
				if (jixiongCursor != null && jixiongCursor.moveToFirst()) {
					js = jixiongCursor.getString(0);
					xs = jixiongCursor.getString(1);
				} else {
					js = "";
					xs = "";
				}
				if (jixiongCursor != null) {
					jixiongCursor.close();
					jixiongCursor = null;
				}
			} else {
				js = "";
				xs = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[] { js, xs };

	}

	public ArrayList<AlmanacBean> getMonthHuangli(int gongYear, int gongMonth,
			int gongDay, int nongYear, int nongMonth, int nongDay,
			CnNongLiManager manager, Context mContext) {
		ArrayList<AlmanacBean> monthDetailDatas = new ArrayList<AlmanacBean>();
		int restDays;
		// The bucket below sets how many months are filled in full from the start month before one
		// last partial month; a span over 100 falls back to 3.
		int num = UiUtils.daysBetween(gongYear, gongMonth, gongDay, nongYear, nongMonth,
				nongDay);
		int count;
		if (num <= 28) {
			count = 1;
		} else if (num <= 56) {
			count = 2;
		} else if (num <= 84) {
			count = 3;
		} else if (num <= 100) {
			count = 4;
		} else {
			count = 3;
		}

		int day = gongDay;
		int month1 = gongMonth;
		int year = gongYear;
		// Days from gongDay to month end inclusive: the 20th of a 31-day month gives 12.
		restDays = UiUtils.daysInMonth(gongYear, gongMonth) - gongDay + 1;

		UiUtils.log("---1--- " + year + "年" + month1 + "月" + "  restDays: "
				+ restDays);
		fillDays(mContext, monthDetailDatas, manager, restDays, year, month1,
				day);
		UiUtils.log("---1--- " + "size: " + monthDetailDatas.size());
		// Example with count 2 starting March 10: March 10 to 31 (22 days), then all of April,
		// then May 1 through nongDay after the loop.
		for (int i = 1; i < count; i++) {
			if (month1 == 12) {
				month1 = 1;
				year = year + 1;
			} else {
				month1 = month1 + 1;
			}
			restDays = UiUtils.daysInMonth(year, month1);

			UiUtils.log("---" + i + "--- " + year + "年" + month1 + "月" + "  restDays: "
					+ restDays);
			fillDays(mContext, monthDetailDatas, manager, restDays, year,
					month1, 1);
			UiUtils.log("---" + i + "--- " + "size: " + monthDetailDatas.size());
		}

		// The month after the last full one is filled from day 1 for nongDay days, so nongDay acts
		// as the end day there.
		if (month1 == 12) {
			month1 = 1;
			year = year + 1;
		} else {
			month1 = month1 + 1;
		}

		UiUtils.log("---End--- " + year + "年" + month1 + "月" + "  restDays: "
				+ nongDay);
		fillDays(mContext, monthDetailDatas, manager, nongDay, year, month1, 1);
		UiUtils.log("---End--- " + "size: " + monthDetailDatas.size());
		return monthDetailDatas;
	}

	private void fillDays(Context context,
			ArrayList<AlmanacBean> monthDetailDatas, CnNongLiManager manager,
			int count, int year, int month, int day) {
		for (int i = 0; i < count; i++) {
			// Entries 4 and 5 of the returned array become the nian and gz arguments of the
			// lookup.
			long[] huangliInfo = manager.calGongliToNongli(year, month, day
					+ i);
			AlmanacBean almanacBean = queryHuangliInfo((int) huangliInfo[4],
					(int) huangliInfo[5], context);
			almanacBean.year = year;
			almanacBean.month = month;
			almanacBean.day = day + i;
			monthDetailDatas.add(almanacBean);
		}
	}

	/**
	 * 查询宜忌，查不到时保留空的结果
	 */
	private AlmanacBean queryHuangliInfo(int nian, int gz, Context context) {
		// Unlike getHuangliInfo there is no try block, so a query failure propagates to
		// getMonthHuangli, and a missing row leaves yi and ji at the bean's defaults.
		AlmanacBean almanacBean = new AlmanacBean();
		int jx = ((gz - (nian - 2) % 12) % 12 + 12) % 12;
		int gzValue = gz % 60;
		if (database != null) {
			Cursor cursor = database.query("huangli2012", huangliColumns,
					" jx = " + jx + " and gz=" + gzValue, null, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				almanacBean.yi = cursor.getString(3);
				almanacBean.ji = cursor.getString(2);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return almanacBean;
	}

	/**
	 * 获取黄历数据库版本号
	 */
	public int getVersionCode() {
		// Only the first row of the version table is read; 0 means no database, no row or an
		// error.
		int ver = 0;
		Cursor verCr = null;

		try {
			if (database != null) {
				verCr = database.query(versionTable, versionColumns, null, null,
						null, null, null);
				if (verCr != null && verCr.moveToFirst()) {
					ver = verCr.getInt(1);
				} else {
					ver = 0;
				}
				if (verCr != null) {
					verCr.close();
					verCr = null;
				}
			} else {
				ver = 0;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	/**
	 * 获取每日的百花信息
	 */
	public String getBaiHuaByKey(String key) {
		String value = "";
		Cursor cursor = null;

		try {

			if (database != null) {
				// The key is bound through a ? argument rather than concatenated into the clause.
				cursor = database.query("huanglibaihua",
						new String[] { "value" }, " key = ? ",
						new String[] { key }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					value = cursor.getString(0);
				} else {
					value = "";
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} else {
				value = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public String getFestivalDesc(String festivalName) {
		String desc = "";
		Cursor cursor = null;

		if (database != null) {
			try {
				// Returns the first matching description, or an empty string when none matches or
				// the query fails.
				cursor = database.query("festivalDetail2016",
						new String[] { "festival_desc" },
						" festival_name = ? ", new String[] { festivalName },
						null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					desc = cursor.getString(0);
				} else {
					desc = "";
				}

				if (cursor != null)
					cursor.close();
				cursor = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			desc = "";
		}
		return desc;
	}

	/**
	 * 查询黄大仙签信息
	 */
	public Cursor queryDaXianQian(String id) {
		// The open cursor goes to the caller, who must close it; null means no database or a
		// failed query.
		if (database != null) {
			try {
				return database.query("huangdaxianqian",
						FortuneSignBean.fieldKeys, "id=?", new String[] { id }, null, null, null, null);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		return null;
	}

}
