/*
 * Loads the one event pinned in settings and works out its next occurrence from today's solar and
 * lunar date, returning it only if that occurrence is still ahead. A positive settings index is
 * read as a stored event row, and a negative one is handed to HolidayManager. loadRecord first
 * calls fillToday, which fills the shared date fields, then builds the bean and passes it to
 * fillRecordTime. fillRecordTime writes the countdown days into width, the target date into
 * colorIndex, sortOrder and priority, and the time into level and count. For cycle 6 events,
 * nextTimeSlot supplies the time of day. loadRecord then copies or converts the target date into
 * status, mode and scale.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PinnedRecordLoader {
	/**
	 * Today's solar date and its lunar equivalent, refilled by fillToday on every loadRecord call
	 * and read by the first fillRecordTime pass.
	 */
	int year = 0;
	int month = 0;
	int day = 0;
	int lunarYear = 0;
    int lunarMonth = 0;
    int lunarDay = 0;
    private boolean leapMonth = false;

    private void fillToday() {
    	Date date = new Date();
		// Date.getYear counts from 1900 and getMonth is zero-based, so both are shifted to give
		// calendar values.
		year = date.getYear() + 1900;
		month = date.getMonth() + 1;
		day = date.getDate();
		
		CnNongLiManager cnNongLiManager = new CnNongLiManager();
		long[] nongliArr = cnNongLiManager.calGongliToNongli(year, month, day);
		lunarYear = (int) nongliArr[0];
		lunarMonth = (int) nongliArr[1];
		lunarDay = (int) nongliArr[2];
		// Element 6 of the converter result is read as the leap-month flag, where 1 means leap.
		leapMonth = nongliArr[6] == 1 ? true : false;
    }

	/**
	 * @param context
	 * @return the next upcoming record, or null if there is none
	 */
	public ExtraInfoBean loadRecord(Context context) {
		// Must run first, because createSpecialDay and the first fillRecordTime pass both read the
		// year and lunar fields.
		fillToday();

		ExtraInfoBean eb = null;
		// A positive value is a stored event id and a negative one selects a special day; zero
		// matches neither branch, so eb stays null and null is returned.
		int intervalIndex = CalendarSettings.getInstance( context ).getIntervalIndex();
		if( intervalIndex > 0 ) {
	        Cursor c = CalendarDatabase.getInstance( context ).queryActiveEventById( intervalIndex );
	        if( c != null && c.moveToFirst() ) {
		        eb = new ExtraInfoBean();
		        // Columns are read by position 0 to 28, so this block depends on the exact column
		        // order of queryActiveEventById.
		        eb.id = c.getInt(0);
		        eb.sid = c.getString(1);
		        eb.flag = c.getInt(2);
		        eb.isSyn = c.getInt(3);
		        eb.tx = c.getLong(4);
		        eb.lineType = c.getInt(5);
		        eb.title = c.getString(6);
		        eb.note = c.getString(7);
		        eb.catId = c.getInt(8);
		        eb.isRing = c.getInt(9);
		        eb.ring = c.getString(10);
		        eb.isNormal = c.getInt(11);
		        eb.syear = c.getInt(12);
		        eb.smonth = c.getInt(13);
		        eb.sdate = c.getInt(14);
		        eb.shour = c.getInt(15);
		        eb.sminute = c.getInt(16);
		        eb.nyear = c.getInt(17);
		        eb.nmonth = c.getInt(18);
		        eb.ndate = c.getInt(19);
		        eb.nhour = c.getInt(20);
		        eb.nminute = c.getInt(21);
		        eb.advance = c.getLong(22);
		        eb.cycle = c.getInt(23);
		        eb.cycleWeek = c.getInt(24);
		        eb.data = c.getString(25);
		        eb.otherData = c.getString(26);
		        eb.updateTime = c.getLong(27);
		        eb.subCatId = c.getInt(28);

		        // For lunar events (isNormal 0), a day above 30 is clamped to 30, since a lunar
		        // month has at most 30 days.
		        if ( eb.isNormal==0 && eb.sdate>30 ) {
					eb.sdate = 30;
				}
		        
		        // hard code special events
		        if ( eb.subCatId==1003 ) {
					// For sub-category 1003, a month or day of 0 is replaced with today's solar
					// month or day.
					if ( eb.smonth==0 ) {
						eb.smonth = month;
					}
					if ( eb.sdate==0 ) {
						eb.sdate = day;
					}
				}
				
				// A title longer than 12 characters is cut to 8 characters plus "..." for
				// sub-categories 1003 and 1004, and to 12 plus "..." otherwise; for example, a
				// 15-character title keeps its first 12.
				if ( eb.title.length() > 12 ) {
					if ( eb.subCatId==1003 || eb.subCatId==1004 ) {
						eb.title = eb.title.substring( 0, 8 ) + "...";
					}
					else {
						eb.title = eb.title.substring( 0 , 12 ) + "...";
					}
				}
	        }
	        // Closed whether or not a row was found.
	        if( c != null ) {
				c.close();
			}
		} else if( intervalIndex < 0 ) {
			eb = HolidayManager.createSpecialDay( context , intervalIndex , year );
		}

    	Date date = new Date();
		int hour = date.getHours();
		int minute = date.getMinutes();
		if( eb != null ) {
			CnNongLiManager cnNongLiManager = new CnNongLiManager();
			// The first pass uses today. If the result is today (width 0) and its time has already
			// passed, a second pass runs with next set; for example, an event at 08:30 with now
			// 09:00 gives level 8 < 9. A time equal to the current minute also counts as passed.
			fillRecordTime( eb, year, month, day, lunarYear, lunarMonth, lunarDay, leapMonth, false );
	        if( eb.width == 0 && ( eb.level < hour || ( eb.level == hour && eb.count <= minute ) ) ) {
	        	int [] dates = UiUtils.getCurrentDate();
				long[] nl2 = cnNongLiManager.calGongliToNongli( dates[0], dates[1], dates[2] );
				fillRecordTime( eb, dates[0], dates[1], dates[2], (int)nl2[0], (int)nl2[1], (int)nl2[2], nl2[6]==1, true );
	        }
	        // A solar target date is copied as is, while a lunar target (colorIndex, sortOrder,
	        // priority, plus selected) is converted to solar.
	        if( eb.isNormal == 1 ) {
				eb.status = eb.colorIndex;
				eb.mode = eb.sortOrder;
				eb.scale = eb.priority;
	        } else {
				long [] nl1 = cnNongLiManager.nongliToGongli(eb.colorIndex, eb.sortOrder, eb.priority, eb.selected);
				eb.status = (int)nl1[0];
				eb.mode = (int)nl1[1];
				eb.scale = (int)nl1[2];
			}
	        // Returned only when the target is a later day, or today at a later minute; every
	        // other case falls through to null.
	        if( eb.width > 0 || eb.width == 0 && ( eb.level > hour || ( eb.level == hour && eb.count > minute ) ) ) {
				return eb;
	        }
		}
		return null;
	}

	// next = true means this can be shown for next event
	private void fillRecordTime( ExtraInfoBean eb, int year, int month, int day,
			int lunarYear, int lunarMonth, int lunarDay, boolean leap, boolean next ) {
		// The solar branch: calcRepeatDate returns {countdown days, year, month, day} measured
		// from the given solar date.
		if( eb.isNormal == 1 ) {
	        int [] dates = RepeatCalc.calcRepeatDate( true, year, month, day, false,
	                eb.syear, eb.smonth, eb.sdate,
	                eb.cycle, eb.cycleWeek );

	        // repeating event due today: use its next time slot
	        if ( eb.cycle == 6 && dates[0]==0 ) {
	        	int [] nt = nextTimeSlot( eb );
	        	// no time slot left today, use the first one of the next day
	           	if( nt[0] == -1 ) {
	        		Calendar nextDay = Calendar.getInstance();
	        		// Calendar months are zero-based, hence month - 1 here and + 1 when read back;
	        		// add rolls across month and year ends, so Dec 31 becomes Jan 1 of the next
	        		// year.
	        		nextDay.set( year, month - 1, day );
	        		nextDay.add( Calendar.DAY_OF_MONTH, 1 );
					eb.width = 1;
					eb.colorIndex = nextDay.get( Calendar.YEAR );
					eb.sortOrder = nextDay.get( Calendar.MONTH ) + 1;
					eb.priority = nextDay.get( Calendar.DAY_OF_MONTH );
					// Slot times are minutes of the day; for example, 510 gives level 8 and count
					// 30.
					eb.level = nt[1] / 60;
					eb.count = nt[1] % 60;
	        	}
	        	// a time slot is left today
	        	else {
	        		eb.width = 0;
	        		eb.colorIndex = year;
					eb.sortOrder = month;
					eb.priority = day;
					eb.level = nt[1] / 60;
					eb.count = nt[1] % 60;
	        	}
	        }
	        // otherwise, use the calculated date
	        else {
	    		eb.width = dates[0]; //counting down day
	    		eb.colorIndex = dates[1]; //selected year
	    		eb.sortOrder = dates[2]; //selected month
	    		eb.priority = dates[3]; //selected day
	    		eb.level = eb.shour; //hour
	    		eb.count = eb.sminute; //minute
	        }
		} else {
	        // The lunar branch measures from today's lunar date and passes its leap flag.
	        int [] dates = RepeatCalc.calcRepeatDate( false , lunarYear , lunarMonth , lunarDay , leap ,
	                eb.syear , eb.smonth , eb.sdate , eb.cycle , eb.cycleWeek );
    		eb.width = dates[0]; //counting down day
    		eb.colorIndex = dates[1]; //selected year
    		eb.sortOrder = dates[2]; //selected month
    		eb.priority = dates[3]; //selected day
    		eb.level = eb.shour; //hour
    		eb.count = eb.sminute; //minute
    		// A returned year of 0 is replaced with today's lunar year.
    		if ( eb.colorIndex == 0 ) {
    			eb.colorIndex = lunarYear;
			}
		}

		if( next ) {
			// Only on the second pass: enabled is true only for cycle 0, and one day is added to
			// the countdown.
			if( eb.cycle == 0 ) {
				eb.enabled = true;
			} else {
				eb.enabled = false;
			}
			eb.width += 1;
		}

	}

	/**
	 * Get next time slot of the event, int [0]: 0->today, -1->first slot of the next day, int [1]: time in minutes
	 */
	private int [] nextTimeSlot( ExtraInfoBean eb ) {
		Date date = Calendar.getInstance().getTime();
		// Current time in minutes since midnight; for example, 09:15 gives 555.
		int minutes = date.getHours() * 60 + date.getMinutes();
		String [] times = null;
		int [] result = new int [2];
		result[0] = 0;
		try {
			JSONObject jo = new JSONObject( eb.data );
			String timeStr = jo.getString( "times" );
			times = timeStr.split( "," );
			// Returns the first entry, in list order, that is later than now; an entry equal to
			// the current minute is skipped.
			for ( String time : times ) {
				int time_n = Integer.parseInt( time );
				if ( time_n > minutes ) {
					result[1] = time_n;
					return result;
				}
			}
		} catch ( JSONException e ) {
			// If parsing fails before the split, times stays null and the result is {0, 0},
			// meaning today at minute 0.
			e.printStackTrace();
		}
		
		// When no entry is later than now, the first entry is returned with flag -1. A non-numeric
		// entry throws NumberFormatException, which is not caught here.
		if ( times != null ) {
			result[0] = -1;
			result[1] = Integer.parseInt( times[0] );
		}

		return result;
	}
}
