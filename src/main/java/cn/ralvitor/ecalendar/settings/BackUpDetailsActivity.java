/*
 * Shows what a chosen backup contains and restores it on request. onCreate reads the backup
 * version from the intent, and loadVersionData sends it to one loader per version. Each loader
 * reads an old database through CalendarDbReader, or files under AppPaths.ROOT_DIR holding one
 * JSON object per line, and turns each row into a CalendarEvent or LabelBean appended to mEvents
 * or mNoteGroups. All loading runs on the UI thread inside onCreate, after which message 4 hands
 * mEvents to a BackupDetailsAdapter for the list. Pressing restore shows a progress dialog and
 * runs LocalCalendarFiles.importLocalData on a worker thread, and mHandler uses the returned count
 * to refresh, show a toast and finish.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.LabelBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LocalCalendarFiles;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDbReader;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BackUpDetailsActivity extends EFragmentActivity implements View.OnClickListener{
	private ETIconButtonTextView mBackButton;
	private TextView mRestoreButton;
	private ListView mListView;
	private LinearLayout mRootLayout; 

	private int mVersion = 0;//备份文件的版本信息
	
	/**
	 * Every loader appends to this list. The same list object is handed to the adapter, so
	 * anything appended later shows up after notifyDataSetChanged.
	 */
	private ArrayList<CalendarEvent> mEvents = new ArrayList<CalendarEvent>();
	/**
	 * Note groups are collected here by the loaders. They are kept apart from mEvents and are not
	 * given to the list adapter.
	 */
	private ArrayList<LabelBean> mNoteGroups = new ArrayList<LabelBean>();
	
	/**
	 * Does the actual import in startRestore, using mVersion. Its hasSpecialCategory flag is read
	 * and cleared by mHandler after a restore that returned more than zero.
	 */
	private LocalCalendarFiles mBackUpManager;
	private ProgressDialog mProgressDialog;
	private BackupDetailsAdapter mAdapter;
	
	public final int mListType = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backupdetail);
		
		mRootLayout = (LinearLayout) findViewById(R.id.ll_root);
		mBackButton = (ETIconButtonTextView) findViewById(R.id.btn_backupAndRecovery_back);
		mRestoreButton = (TextView) findViewById(R.id.button1);
		mListView = (ListView) findViewById(R.id.lv_backUpData);

		mBackButton.setOnClickListener(this);
		mRestoreButton.setOnClickListener(this);

		setTheme(mRootLayout);
		
		mBackUpManager = new LocalCalendarFiles(this);
		
		// A missing "version" extra gives 0, which loadVersionData treats as nothing to load, so
		// the list opens empty.
		mVersion = getIntent().getIntExtra("version", 0);
		// Runs synchronously, so a large backup delays the first frame of this screen until every
		// loader has returned.
		loadVersionData(mVersion);
		
		//换肤
		UiUtils.applyTitleTheme(mBackButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
		UiUtils.applyTitleTheme(mRestoreButton, this);
	}
	
	/**
	 * Picks the loader for a backup version. For 330 and 300 the database is tried first, and the
	 * files are read only when that returns false. Any version not listed here, including 0, loads
	 * nothing but still shows the (empty) list.
	 */
	private void loadVersionData(int version){
		//加载所有的文件/数据库，显示到LISTVIEW中
		if (version != 0) {
			switch (version) {
			case 600:
				loadFilesV600();
				break;
				
			case 340:
				loadFilesV340();
				break;
			case 330:
				// loadDatabaseV330 returns true once any of its three queries has a row. It never
				// queries note groups, so mNoteGroups stays empty on this path unless the file
				// fallback runs.
				if (!loadDatabaseV330()) {//优先加载数据库，没有才加载文件
					loadFilesV330();
				}
				break;
			//优先加载数据库，如果获取不到才加载文件
			case 300:
				// loadDatabaseV300 returns true as soon as any of its three queries has a row, so
				// the files are read only when all three are empty.
				if (!loadDatabaseV300()) {
					loadFilesV300();
				}
				break;
			//v2.12的数据库恢复
			case 212:
				loadDatabaseV212();
				break;

			default:
				break;
			}
		}
		
		// Queued instead of building the adapter directly, so the list is set up once onCreate has
		// returned. It is sent whatever the version, so the adapter always exists after this
		// point.
		mHandler.sendEmptyMessage(4);
	}
	
	/**
	 * Reads the 3.00 database into the common event and label form. The return value is true if
	 * any of the three queries had at least one row.
	 */
	private boolean loadDatabaseV300(){
		// Becomes true as soon as one of the three cursors has a first row, even if later columns
		// map to nothing useful.
		boolean hasData = false;
		CalendarDbReader cdb = CalendarDbReader.getInstance(this);
		Cursor mFestivalCursor = cdb.queryMyFestivals();
		if (mFestivalCursor != null && mFestivalCursor.moveToFirst()) {
			hasData = true;
			CalendarEvent festival;
			do {
				// Column 10 picks the branch below. 0 gives a lineType 2 entry, and any other
				// value gives a lineType 3 entry with an nDate JSON payload.
				int type = mFestivalCursor.getInt(10);//0表示节日，1表示日程
				 festival = new CalendarEvent();
				festival.id = -1;
				festival.title = mFestivalCursor.getString(5);
				festival.note = "";
				festival.isRing = 1;
				// The stored flag is inverted: a column 4 value of 0 gives isNormal 1, and any
				// other value, for example 1 or 2, gives 0.
				festival.isNormal=(mFestivalCursor.getInt(4)==0?1:0);
	        	festival.syear = mFestivalCursor.getInt(1);
	        	festival.smonth = mFestivalCursor.getInt(2);
	        	festival.sdate = mFestivalCursor.getInt(3);
	        	festival.shour = mFestivalCursor.getInt(8);
	        	festival.sminute = mFestivalCursor.getInt(9);
				festival.cycle = mFestivalCursor.getInt(7);
				// Only cycle values up to 2 are kept. A stored 3 or 5 becomes 0, while negative
				// values pass through unchanged.
				if (festival.cycle >= 3) {
					festival.cycle = 0;
				}
				festival.cycleWeek=0;
	  		   if(type == 0){
	            	festival.lineType = 2;
	            	// Column 6 chooses the sub-category: 2 gives 1003, 3 gives 1004, and anything
	            	// else, including 0 or 4, gives 1005.
	            	int t=mFestivalCursor.getInt(6);
	        		if(t==2){
	        			festival.subCatId=1003;
	        		}else if(t==3){
	        			festival.subCatId=1004;
	        		}else{
	        			festival.subCatId=1005;
	        		}
	        		festival.data="";
	  		   }else{
	  			   festival.lineType = 3;
	        		festival.subCatId=1000;
	        		// A JSONException here is only logged. The event is still added below, with
	        		// data left as it was when the bean was created.
	        		try {
						festival.data=formatDateJson(festival.syear, festival.smonth, festival.sdate, festival.shour, festival.sminute);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	  		   }
	  		   mEvents.add(festival);
	  		   } while (mFestivalCursor.moveToNext());
	        }  
		// Each cursor is closed before the next query, whether or not it had rows.
		if (mFestivalCursor != null) {
			mFestivalCursor.close();
			mFestivalCursor = null;
		}
	        
        Cursor mRecordCursor = cdb.queryNotes();
    	CalendarEvent record;
      	if (mRecordCursor != null ) {
      		if (mRecordCursor.moveToFirst()) {
      			hasData = true;
      			do {
          			record = new CalendarEvent();
          			record.id=-1;
          			record.lineType=1;
          			record.note=mRecordCursor.getString(1);
          			// note and extra both come from column 1, so the restored record carries its
          			// text twice.
          			record.extra=mRecordCursor.getString(1);
          			record.title="";
          			record.catId=-1;
          			record.isRing=0;
          			record.isNormal=1;
          			// Column 4 is read as epoch milliseconds in the device's default time zone.
          			Date mTime = new Date(mRecordCursor.getLong(4));//第四个为Date
          			// Date counts years from 1900 and months from 0. For example, a time in March
          			// 2013 gives getYear() 113 and getMonth() 2, which are stored as 2013 and 3.
          			record.syear=mTime.getYear()+1900;
          			record.smonth=mTime.getMonth()+1;
          			record.sdate=mTime.getDate();
          			record.shour=mTime.getHours();
          			record.sminute=mTime.getMinutes();
          			record.cycle=0;
          			record.cycleWeek=0;
          			record.data="";

					mEvents.add(record);//把加载的数据放进列表中
      			} while (mRecordCursor.moveToNext());
      		}
      	}
      	
      	if (mRecordCursor != null) {
      		mRecordCursor.close();
      		mRecordCursor = null;
		}
      	
      //记事本笔记本数据库查询
      	Cursor mGroupCursor = cdb.queryNoteGroups();
      	LabelBean label;
      	if (mGroupCursor != null) {
			if (mGroupCursor.moveToFirst()) {
				hasData = true;
				do {
					label = new LabelBean();
					label.flag = 1;
					label.isSync = 0;
					label.syncId = "";
					label.labelName = mGroupCursor.getString(1);
					// Every group restored from this database gets image "1" and the current time.
					// Only the name comes from the row (column 1).
					label.image ="1";
					label.time = System.currentTimeMillis();
					mNoteGroups.add(label);
				} while (mGroupCursor.moveToNext());
			}
		}
      	if (mGroupCursor != null) {
			mGroupCursor.close();
			mGroupCursor = null;
      	}
      	
		return hasData;
	}
	
	
	/**
	 * Reads the 3.00 text backups when the database had nothing. hasData turns true as soon as a
	 * file exists, even if none of its lines parse.
	 */
	private boolean loadFilesV300(){
		boolean hasData = false;
		BufferedReader br;
		JSONObject jsonObject;
		//加载节日闹钟和日程
        File file = new File(AppPaths.ROOT_DIR + "festivalAndTask.txt");
        if (file.exists()) {
			hasData = true;
			String line;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(
						file)));
				CalendarEvent festival;
				int rawType,t;
				// Each line is parsed as its own JSON object. A malformed line is skipped by the
				// inner catch, while an I/O error ends this file but keeps the entries already
				// added.
				while ((line = br.readLine()) != null) {
					try {
						jsonObject = new JSONObject(line);
						// A line without rawType is treated as 0 and takes the festival branch.
						if (jsonObject.has("rawType")) {
							rawType = jsonObject.getInt("rawType");
						} else {
							rawType = 0;
						}
						festival = new CalendarEvent();
						festival.id = -1;
						festival.title = jsonObject.has("festivalName") ? jsonObject
								.getString("festivalName") : "";
						festival.note = "";
						festival.isRing = 1;
						festival.isNormal = jsonObject.has("normalOrChina") ? jsonObject.getInt("normalOrChina") : 0;
						// Same inversion as the database path: a stored 0 becomes 1 and anything
						// else becomes 0. A missing key is first read as 0, so it ends up as 1.
						festival.isNormal=(festival.isNormal==0?1:0);
						// 日程时间
						festival.syear = jsonObject.has("year") ? jsonObject.getInt("year") : 2012;
						festival.smonth = jsonObject.has("month") ? jsonObject.getInt("month") : 4;
						festival.sdate = jsonObject.has("date") ? jsonObject.getInt("date") : 13;
						festival.shour = jsonObject.has("hour") ? jsonObject.getInt("hour") : 10;
						festival.sminute = jsonObject.has("minute") ? jsonObject.getInt("minute") : 0;
						festival.cycle = jsonObject.has("festivalCycle") ? jsonObject.getInt("festivalCycle") : 0;
						 if(festival.cycle>=3){
               		    	festival.cycle=0;
                		  }
						 festival.cycleWeek=0;

           			if(rawType == 0){
           			    festival.lineType = 2;
           			    // A missing type defaults to 4, which takes the else branch and yields
           			    // subCatId 1005.
           			    t=jsonObject.has("type") ? jsonObject.getInt("type"):4;
               		    if(t==2){
               			    festival.subCatId=1003;
               		    }else if(t==3){
               			    festival.subCatId=1004;
               		    }else{
               			    festival.subCatId=1005;
               		    }
               		    festival.data="";
                   	}else{
                   	    festival.lineType = 3;
               			festival.subCatId=1000;
						// Unlike loadDatabaseV300, this branch overrides isNormal with 1 whatever
						// normalOrChina held.
						festival.isNormal = 1;
               	    	// This call sits inside the per-line try. If it throws, the event is never
               	    	// added, whereas the database path still adds it.
               	    	festival.data=formatDateJson(festival.syear, festival.smonth, festival.sdate, festival.shour, festival.sminute);
                   	}
           			
           			mEvents.add(festival);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	          	
	          	//记事本内容
	            file = new File(AppPaths.ROOT_DIR + "noteContent.txt");
	            if(file.exists()) {
	            	hasData=true;
	      	      	String line;
	      	      	try {
	      	      		br=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	      	      		
		              	CalendarEvent record;
		              	
		      			while ((line = br.readLine()) != null) {
		      				try {
		      					jsonObject = new JSONObject(line);
		      					record = new CalendarEvent();
		              			record.id=-1;
		              			record.lineType=1;
		              			record.note=jsonObject.has("content")?jsonObject.getString("content"):"";
            					record.extra=record.note;
		              			record.title="";
		              			record.catId=-1;
		              			record.isRing=0;
		              			record.isNormal=1;
		              			// Without a date key the note is timestamped with the current
		              			// time, so it lands on the day of the restore.
		              			long time=jsonObject.has("date")?jsonObject.getLong("date"):System.currentTimeMillis();
		              			Date mTime=new Date(time);
		              			record.syear=mTime.getYear()+1900;
		              			record.smonth=mTime.getMonth()+1;
		              			record.sdate=mTime.getDate();
		              			record.shour=mTime.getHours();
		              			record.sminute=mTime.getMinutes();
		              			record.cycle=0;
		              			record.cycleWeek=0;
		              			record.data="";
		              			mEvents.add(record);
		      				} catch (JSONException e) {
		      					e.printStackTrace();
		      				}
		      			}
		      			br.close();
		          	  }catch (Exception e) {
		          		e.printStackTrace();
		          	  }
                 }
	      		
			        //记事本分组
	      	        file=new File(AppPaths.ROOT_DIR + "noteGroup.txt");
	      	        // Groups need only groupName. A line without it still adds a group with an
	      	        // empty name.
	      	        if(file.exists()) {
	      	        	hasData=true;
		      	        String line;
		      	        try {
		      	        	br=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	      	        		LabelBean labelBean;
	      	        		while ((line = br.readLine()) != null) {
	      	        			try {
	      	        				jsonObject = new JSONObject(line);
	      	        				labelBean = new LabelBean();
	      	        				labelBean.flag = 1;
	      	        				labelBean.isSync = 0;
	      	        				labelBean.syncId = "";
	      	        				labelBean.labelName = jsonObject.has("groupName")?jsonObject.getString("groupName"):"";
	      	        				labelBean.image="1";
	      	        				labelBean.time=System.currentTimeMillis();
	      	        				mNoteGroups.add(labelBean);
	      	        			} catch (JSONException e) {
	      	        				e.printStackTrace();
	      	        			}
	      	        		}
	      	        		br.close();
	      	             }catch (Exception e) {
	      	            	e.printStackTrace();
	      	             }
	                }
		return hasData;
	}
	
	/**
	 * Converts the 2.12 database. Every festival becomes a yearly entry, and tasks, notes and
	 * groups are converted row by row. The result is true if any query returned a row.
	 */
	private boolean loadDatabaseV212(){
		boolean hasData = false;
		CalendarEvent festival;
		CalendarEvent task;
		CalendarDbReader cdb = CalendarDbReader.getInstance(this);
		Cursor mFestivalCursor = cdb.queryFestivals();
		// moveToNext on a fresh cursor moves to the first row, so this works the same as
		// moveToFirst here.
		if (mFestivalCursor != null && mFestivalCursor.moveToNext()) {
			hasData = true;
			do {
				   festival = new CalendarEvent();
	       		   festival.id = -1;
	       		   festival.lineType = 2;
	       		   festival.title=mFestivalCursor.getString(5);
	       		   festival.note="";
	       		   festival.subCatId=1005;
	       		   festival.isRing=1;
	             // A nonzero column 1 selects columns 1 and 2 as month and day with isNormal 1.
	             // Otherwise columns 3 and 4 are used with isNormal 0. For example, a row with 5
	             // and 12 in columns 1 and 2 becomes 2010-05-12 10:00.
	             if(mFestivalCursor.getInt(1)!=0)
	             {
	             	festival.isNormal=1;
	             	festival.syear = 2010;
	             	festival.smonth = mFestivalCursor.getInt(1);
	             	festival.sdate =mFestivalCursor.getInt(2);
	               	festival.shour=10;
 	             	festival.sminute=0;
	             }else
	             {
	             	festival.isNormal=0;
	             	festival.syear = 2010;
	             	festival.smonth = mFestivalCursor.getInt(3);
	             	festival.sdate =mFestivalCursor.getInt(4);
	               	festival.shour=10;
 	             	festival.sminute=0;
	             }
	               // Every 2.12 festival is stored with cycle 1 and the fixed year 2010, so only
	               // month and day come from the row.
	               festival.cycle=1;
	               festival.cycleWeek=0;
	               festival.data="";

	             mEvents.add(festival);
	         } while (mFestivalCursor.moveToNext());
		}
		if (mFestivalCursor != null) {
			mFestivalCursor.close();
			mFestivalCursor = null;
		}
	        //任务的加载
		Cursor mTaskCursor = cdb.queryTasks();
        if (mTaskCursor != null && mTaskCursor.moveToFirst()) {
			hasData = true;
       		do {
       			task=new CalendarEvent();
       			task.id=-1;
       			task.lineType=3;
       		    // The title comes from column 6 while the date and time fields come from columns 1
       		    // to 5.
       		    task.title = mTaskCursor.getString(6);
       		    task.note = "";
       		    task.subCatId=1000;
       		    task.isRing=1;
       		    task.isNormal=1;
	       		task.syear = mTaskCursor.getInt(1);
	       		task.smonth = mTaskCursor.getInt(2);
	       		task.sdate = mTaskCursor.getInt(3);
	       		task.shour = mTaskCursor.getInt(4);
	       		task.sminute = mTaskCursor.getInt(5);
	        	
	       		task.cycle = 0;
	        	task.cycleWeek=0;
	           	try {
					task.data=formatDateJson(task.syear, task.smonth, task.sdate, task.shour, task.sminute);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mEvents.add(task);
        	} while (mTaskCursor.moveToNext());
        }
        if (mTaskCursor != null) {
        	mTaskCursor.close();
        	mTaskCursor = null;
		}
        
        Cursor mRecordCursor = cdb.queryNotes();
    	RecordItemBean record;
      	if (mRecordCursor != null && mRecordCursor.moveToFirst()) {
			hasData = true;
			// One Calendar is reused across rows. Each row sets its full time in milliseconds, so
			// no earlier row's value carries over.
			Calendar mCalendar = Calendar.getInstance();
      			do {
          			record = new RecordItemBean();
          			record.id=-1;
          			record.lineType=1;
          			record.note=mRecordCursor.getString(1);
          			record.extra=mRecordCursor.getString(1);
          			record.title="";
          			record.catId=-1;
          			record.isRing=0;
          			record.isNormal=1;
          			long time=mRecordCursor.getLong(4);
          			mCalendar.setTimeInMillis(time);//第四个为Date
          			record.syear=mCalendar.get(Calendar.YEAR);
          			// Calendar.MONTH starts at 0, so a January note (0) is stored as smonth 1.
          			record.smonth=mCalendar.get(Calendar.MONTH)+1;
          			record.sdate=mCalendar.get(Calendar.DAY_OF_MONTH);
          			record.shour=mCalendar.get(Calendar.HOUR_OF_DAY);
          			record.sminute=mCalendar.get(Calendar.MINUTE);
          			record.cycle=0;
          			record.cycleWeek=0;
          			record.data="";

					mEvents.add(record);//把加载的数据放进列表中
      			} while (mRecordCursor.moveToNext());
      	}
      	
      	if (mRecordCursor != null) {
      		mRecordCursor.close();
      		mRecordCursor = null;
		}
      	
      //记事本笔记本数据库查询
      	Cursor mGroupCursor = cdb.queryNoteGroups();
      	LabelBean label;
      	if (mGroupCursor != null && mGroupCursor.moveToFirst()) {
			hasData = true;
			do {
				label = new LabelBean();
				label.flag = 1;
				label.isSync = 0;
				label.syncId = "";
				label.labelName = mGroupCursor.getString(1);
				label.image ="1";
				label.time = System.currentTimeMillis();
				mNoteGroups.add(label);
			} while (mGroupCursor.moveToNext());
		}
      	if (mGroupCursor != null) {
			mGroupCursor.close();
			mGroupCursor = null;
      	}
        
		return hasData;
	}
	
	//格式转换
		private String formatDateJson(int year, int month, int date, int hour,
				int minute) throws JSONException {
			// Builds the payload that task entries store in data, with the five fields nested
			// under "nDate". For example, (2014, 6, 1, 9, 30) gives an object whose nDate member
			// has year 2014, month 6, date 1, hour 9 and minute 30.
			JSONObject js = new JSONObject();
			js.put("year", year);
			js.put("month", month);
			js.put("date", date);
			js.put("hour", hour);
			js.put("minute", minute);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("nDate", js);
			// Concatenating with an empty string calls toString, giving compact JSON text.
			return jsonObject + "";
		}
	
	/**
	 * Converts the 3.30 database using fixed column positions. The same positions reappear as
	 * string keys in loadFilesV330. Note groups are not read here.
	 */
	private boolean loadDatabaseV330(){
		boolean hasData = false;
		CalendarEvent event;
		CalendarDbReader cdb = CalendarDbReader.getInstance(this);
		
		Cursor mFestivalCursor = cdb.queryEcalendarFestivals();
		if (mFestivalCursor != null && mFestivalCursor.moveToFirst()) {
			hasData = true;
			do {
				   event = new CalendarEvent();
	       		   event.id = -1;
	       		   event.lineType = 2;
	       		   event.title = mFestivalCursor.getString(5);
	       		   event.note = "";
	       		   // Column 19 maps to a sub-category the same way loadDatabaseV300 maps its type
	       		   // column: 2 gives 1003, 3 gives 1004, and anything else gives 1005.
	       		   int evtType=mFestivalCursor.getInt(19);
	       		   if(evtType==2){
        			   event.subCatId=1003;
        		   }else if(evtType==3){
        			   event.subCatId=1004;
        		   }else{
        			   event.subCatId=1005;
        		   }
	        	   event.isRing = 1;
	        	   event.isNormal =  (mFestivalCursor.getInt(16)==0?1:0);
	        	   event.syear = mFestivalCursor.getInt(6);
	        	   event.smonth = mFestivalCursor.getInt(7);
	        	   event.sdate = mFestivalCursor.getInt(8);
	        	   event.shour = mFestivalCursor.getInt(9);
	        	   event.sminute = mFestivalCursor.getInt(10);
	        	   // Unlike the 3.00 path, cycle is taken as stored, with no clamping, and
	        	   // cycleWeek comes from column 18 instead of being zeroed.
	        	   event.cycle = mFestivalCursor.getInt(17);
	        	   event.cycleWeek=mFestivalCursor.getInt(18);
	           	   event.data="";
	             mEvents.add(event);
	             UiUtils.log(event.title);
	         } while (mFestivalCursor.moveToNext());
		}
		if (mFestivalCursor != null) {
			mFestivalCursor.close();
			mFestivalCursor = null;
		}
	        //任务的加载
		Cursor mTaskCursor = cdb.queryEcalendarTasks();
        if (mTaskCursor != null && mTaskCursor.moveToFirst()) {
			hasData = true;
       		do {
       			event=new CalendarEvent();
       			event.id=-1;
       			event.lineType=3;
       		    event.title = mTaskCursor.getString(4);
       		    event.note = "";
       		    event.subCatId=1000;
       		    // Column 22 supplies the ring flag for tasks, while festivals always get 1.
       		    event.isRing=mTaskCursor.getInt(22);
       		    event.isNormal=1;
	       		event.syear = mTaskCursor.getInt(5);
	       		event.smonth = mTaskCursor.getInt(6);
	       		event.sdate = mTaskCursor.getInt(7);
	       		event.shour = mTaskCursor.getInt(8);
	       		event.sminute = mTaskCursor.getInt(9);
	       		event.cycle = mTaskCursor.getInt(20);
	        	event.cycleWeek=mTaskCursor.getInt(21);
	           	try {
					event.data=event.data=formatDateJson(event.syear, event.smonth, event.sdate, event.shour, event.sminute);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	           	
				mEvents.add(event);
				UiUtils.log(event.title);
        	} while (mTaskCursor.moveToNext());
        }
        if (mTaskCursor != null) {
        	mTaskCursor.close();
        	mTaskCursor = null;
		}
        
        Cursor mRecordCursor = cdb.queryEcalendarNotes();
      	// Notes get no data value here, and the per-row try means a row that throws is logged and
      	// skipped while the loop goes on to the next row.
      	if (mRecordCursor != null && mRecordCursor.moveToFirst()) {
      		hasData = true;
      		do {
      			try {
      			event = new CalendarEvent();
      			event.id=-1;
      			event.lineType=1;
      			event.note=mRecordCursor.getString(4);
      			event.extra=mRecordCursor.getString(4);
      			event.title="";
      			event.catId=-1;
      			event.isRing=0;
      			event.isNormal=1;
      			event.syear=mRecordCursor.getInt(6);
      			event.smonth=mRecordCursor.getInt(7);
      			event.sdate=mRecordCursor.getInt(8);
      			event.shour=mRecordCursor.getInt(9);
      			event.sminute=mRecordCursor.getInt(10);
      			event.cycle=0;
      			event.cycleWeek=0;

				mEvents.add(event);//把加载的数据放进列表中
      			}catch(Exception e){
      				e.printStackTrace();
      			}
      		} while (mRecordCursor.moveToNext());
      	}
      	
      	if (mRecordCursor != null) {
      		mRecordCursor.close();
      		mRecordCursor = null;
		}
      	
        
		return hasData;
	}
	
	/**
	 * Reads the 3.30 text backups, where each line is a JSON object keyed by the same column
	 * numbers the database path reads. Every getInt/getString call throws JSONException when its
	 * key is missing, which skips the whole line.
	 */
	private boolean loadFilesV330(){
		boolean hasData = false;
		BufferedReader br;
		JSONObject jsonObject;
		//加载节日闹钟和日程
		File file = new File(AppPaths.ROOT_DIR + "ecalendarFestival.txt");
        if (file.exists()) {
			hasData = true;
			String line;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(
						file)));
				CalendarEvent event ;
				int evtType;
				while ((line = br.readLine()) != null) {
					try {
						jsonObject = new JSONObject(line);
						event = new CalendarEvent();
	              		event.id = -1;
	              		event.lineType = 2;
	              		// Key "5" is the title and "19" the type, mirroring columns 5 and 19 in
	              		// loadDatabaseV330.
	              		event.title = jsonObject.getString("5");;
	              		event.note = "";
	              		evtType=jsonObject.getInt("19");
	              		 if(evtType==2){
	              			 event.subCatId=1003;
	              		 }else if(evtType==3){
	              			 event.subCatId=1004;
	              		 }else{
	              			 event.subCatId=1005;
	              		 }
	              		 event.isRing = 1;
	              		 event.isNormal =  (jsonObject.getInt("16")==0?1:0);
	              		 event.syear = jsonObject.getInt("6");
	              		 event.smonth = jsonObject.getInt("7");
	              		 event.sdate = jsonObject.getInt("8");
	              		 event.shour = jsonObject.getInt("9");
	              		 event.sminute = jsonObject.getInt("10");
	              		 event.cycle = jsonObject.getInt("17");
	              		 event.cycleWeek=jsonObject.getInt("18");
	              		 event.data="";
	             
	             mEvents.add(event);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		      }
				br.close();
	      }catch (Exception e) {
				e.printStackTrace();
	      }
		}
	          	
	          	//任务的加载
	            file = new File(AppPaths.ROOT_DIR + "ecalendarTask.txt");
	            if(file.exists()) {
	            	hasData=true;
	      	      	String line;
	      	      	try {
	      	      		br=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	      	      		CalendarEvent event;
		      			while ((line = br.readLine()) != null) {
		      				try {
		      					jsonObject = new JSONObject(line);
		      					event = new CalendarEvent();
	               			    event.id = -1;
	               		        event.lineType = 3;
	               		        event.title = jsonObject.getString("4");
	               		        event.note = "";
	               		        event.subCatId=1000;
	               		        event.isRing=jsonObject.getInt("22");
	               		        event.isNormal=1;
	               		    	event.syear = jsonObject.getInt("5");
	               		    	event.smonth = jsonObject.getInt("6");
	               		    	event.sdate = jsonObject.getInt("7");
	               		    	event.shour = jsonObject.getInt("8");
	               		    	event.sminute = jsonObject.getInt("9");
	               		    	event.cycle = jsonObject.getInt("20");
	               		    	event.cycleWeek=jsonObject.getInt("21");
	               		    	// Inside the per-line try, so a failure here drops the task
	               		    	// instead of adding it without data.
	               		    	event.data=formatDateJson(event.syear, event.smonth, event.sdate, event.shour, event.sminute);
		              			mEvents.add(event);
	              			  
		      				} catch (JSONException e) {
		      					e.printStackTrace();
		      				}
		      			}
		      			br.close();
		          	  }catch (Exception e) {
		          		e.printStackTrace();
		          	  }
                 }
	            
	            file=new File(AppPaths.ROOT_DIR + "ecalendarNoteBook.txt");
	      	     if(file.exists()) {
	      	    	 hasData=true;
	         	      String line;
	         	    
	         	      try {
	         	    	 br=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	          	    	 CalendarEvent record;
	         		      while ((line = br.readLine()) != null) {
	         			        try {
	         			        	jsonObject = new JSONObject(line);
	         			        	record = new CalendarEvent();
	         		         		record.id=-1;
	         		         		record.lineType=1;
	         		         		// Notes read keys "4" and "6" to "10", and data stays at the
	         		         		// bean's default as in the database path.
	         		         		record.note = jsonObject.getString("4");
	         		             	record.extra= jsonObject.getString("4");
	         		             	record.title="";
	         		             	record.catId=-1;
	         		             	record.isRing=0;
	        	         			record.isNormal=1;
	        	         			record.syear=jsonObject.getInt("6");
	         		                record.smonth=jsonObject.getInt("7");
	         		                record.sdate=jsonObject.getInt("8");
	         		                record.shour=jsonObject.getInt("9");;
	         		                record.sminute=jsonObject.getInt("10");;
	         	                  	record.cycle=0;
	         		             	record.cycleWeek=0;
	 	            		     	mEvents.add(record);
	         			      }catch (JSONException e) {
								e.printStackTrace();
							}
	         		     }
	         		     br.close();
	         	       }catch (Exception e) {
	         		    e.printStackTrace();
	         	      }
	      	     }
		      		
	      	        file=new File(AppPaths.ROOT_DIR + "ecalendarNoteGroup.txt");
	      	        if(file.exists()) {
	      	        	hasData=true;
		      	        String line;
		      	        try {
		      	        	br=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		      	        	LabelBean labelBean;
	      	        		while ((line = br.readLine()) != null) {
	      	        			try {
	      	        				jsonObject = new JSONObject(line);
	      	        				labelBean = new LabelBean();
	      	        				// Unlike older formats, groups here keep their stored id, sync
	      	        				// fields, image and time. Only key "1" is optional, defaulting
	      	        				// to an empty syncId.
	      	        				labelBean.labelId = jsonObject.getInt("0");
	      	        				labelBean.syncId=jsonObject.has("1")?jsonObject.getString("1"):"";
	      	        				labelBean.flag = jsonObject.getInt("2");
	      	        				labelBean.isSync = jsonObject.getInt("3");
	      	        				labelBean.labelName = jsonObject.getString("4");
	      	        				labelBean.image=jsonObject.getString("5");
	      	        				labelBean.time=jsonObject.getLong("6");
	      	        				mNoteGroups.add(labelBean);
	      	        			} catch (JSONException e) {
	      	        				e.printStackTrace();
	      	        			}
	      	        		}
	      	        		br.close();
	      	             }catch (Exception e) {
	      	            	e.printStackTrace();
	      	             }
	                }
		return hasData;
	}
	
	/**
	 * Reads the 3.40 export, where each line already holds named bean fields. The line is turned
	 * into the bean class that RepeatCalc.createBean picks for its lineType and catId.
	 */
	private boolean loadFilesV340(){
		boolean hasData = false;
		BufferedReader br;
		JSONObject jsonObject;
		
		File file = new File(AppPaths.ROOT_DIR + "ecalendarTableData340.txt");
        if (file.exists()) {
			hasData = true;
			String line;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(
						file)));
				CalendarEvent event;
				while ((line = br.readLine()) != null) {
					try {
						jsonObject = new JSONObject(line);
						// The bean type is chosen before any field is set, so lineType 1 lines can
						// later be cast to RecordItemBean.
						event = RepeatCalc.createBean(jsonObject.getInt("lineType"), jsonObject.getInt("catId"));
						event.id = jsonObject.getInt("id");
						event.lineType = jsonObject.getInt("lineType");
						event.title = jsonObject.getString("title");
						event.note = jsonObject.getString("note");
						
						event.isRing = jsonObject.getInt("isRing");
						event.isNormal = jsonObject.getInt("isNormal");
						
						// 日程时间
						event.syear = jsonObject.getInt("syear");
						event.smonth = jsonObject.getInt("smonth");
						event.sdate = jsonObject.getInt("sdate");
						event.shour = jsonObject.getInt("shour");
						event.sminute = jsonObject.getInt("sminute");
						event.cycle = jsonObject.getInt("cycle");
						event.cycleWeek = jsonObject.getInt("cycleWeek");
						event.data = jsonObject.getString("data");
						
						// For lineType other than 1 the stored catId becomes subCatId. lineType 1
						// records instead reformat their note text together with the title.
						if(event.lineType!=1){
							event.subCatId = jsonObject.getInt("catId");
						}else{
							((RecordItemBean)event).formatNoteTextWithTitle();
						}
						
	              		 mEvents.add(event);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
      		
		//记事本分组
  	    file = new File(AppPaths.ROOT_DIR + "ecalendarNoteGroup340.txt");
  	    if (file.exists()) {
  	    	hasData = true;
  	        String line;
  	        try {
  	        	br=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
  	            LabelBean groupBean;
  	        	while ((line = br.readLine()) != null) {
  	        		try {
  	        		    jsonObject = new JSONObject(line);
  	        		    groupBean = new LabelBean();
  	        		    // Groups keep their stored id, name, image and time. flag, isSync and
  	        		    // syncId are not read from this file.
  	        		    groupBean.labelId = jsonObject.getInt("id");
  	        		    groupBean.labelName = jsonObject.getString("labelName");
  	        	        groupBean.image = jsonObject.getString("image");
  	        	        groupBean.time=jsonObject.getLong("time");
  	        	        mNoteGroups.add(groupBean);
  	        		} catch (JSONException e) {
  	        		    e.printStackTrace();
  	        		}
  	        	}
  	        	br.close();
  	        }catch (Exception e) {
  	        	e.printStackTrace();
  	        }
  	    }
		return hasData;
	}

    /**
     * Reads the 6.00 export, whose file names come from LocalCalendarFiles. Each reader is closed
     * in a finally block, so the stream is released even when reading stops with an exception.
     */
    private boolean loadFilesV600() {
        boolean isdata = false;
        BufferedReader br = null;
        JSONObject jo;
        File file = new File(AppPaths.ROOT_DIR + LocalCalendarFiles.tableDataFileName);
        String t;
        if (file.exists()) {
            isdata = true;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                CalendarEvent calendarEvent;
                while ((t = br.readLine()) != null) {
                    try {
                        jo = new JSONObject(t);
                        // Here sub_catid, not catId, picks the bean type, and catId is stored
                        // separately in its own field.
                        calendarEvent = RepeatCalc.createBean(jo.getInt("lineType"), jo.getInt("sub_catid"));
                        calendarEvent.id = jo.getInt("id");
                        calendarEvent.lineType = jo.getInt("lineType");
                        calendarEvent.title = jo.getString("title");
                        calendarEvent.note = jo.getString("note");
                        calendarEvent.catId = jo.getInt("catId");
                        calendarEvent.isRing = jo.getInt("isRing");
                        calendarEvent.isNormal = jo.getInt("isNormal");
                        calendarEvent.syear = jo.getInt("syear");
                        calendarEvent.smonth = jo.getInt("smonth");
                        calendarEvent.sdate = jo.getInt("sdate");
                        calendarEvent.shour = jo.getInt("shour");
                        calendarEvent.sminute = jo.getInt("sminute");
                        calendarEvent.cycle = jo.getInt("cycle");
                        calendarEvent.cycleWeek = jo.getInt("cycleWeek");
                        calendarEvent.data = jo.getString("data");
                        calendarEvent.otherData = jo.getString("otherData");
                        // The "time" key fills remindTime. A line without it, or without any other
                        // key read here, is skipped as a whole.
                        calendarEvent.remindTime = jo.getLong("time");
                        calendarEvent.subCatId = jo.getInt("sub_catid");
                        // The event is added before the record text is reformatted. Because the
                        // list holds the same object, the reformat still shows in the list.
                        mEvents.add(calendarEvent);
                        if (calendarEvent.lineType == 1) {
                            ((RecordItemBean) calendarEvent).formatNoteTextWithTitle();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        file = new File(AppPaths.ROOT_DIR + LocalCalendarFiles.noteGroupFileName);
        if (file.exists()) {
            isdata = true;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                LabelBean labelBean;
                while ((t = br.readLine()) != null) {
                    try {
                        jo = new JSONObject(t);
                        labelBean = new LabelBean();
                        labelBean.labelId = jo.getInt("id");
                        labelBean.labelName = jo.getString("labelName");
                        labelBean.image = jo.getString("image");
                        labelBean.time = jo.getLong("time");
                        mNoteGroups.add(labelBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // True if either file exists, even when all of its lines failed to parse.
        return isdata;
    }
	
	/**
	 * LOADING is queued before the worker starts. Since both messages go to the same handler
	 * queue, the dialog exists by the time LOADING_SUCC dismisses it.
	 */
	private void startRestore(){
		//启动线程，开始恢复本地数据/数据库
		mHandler.sendEmptyMessage(LOADING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. The returned total travels in arg1 and is shown in the
				// toast whatever its value, including 0.
				int total = mBackUpManager.importLocalData(mVersion);
				Message msg = new Message();
				msg.arg1 = total;
				msg.what = LOADING_SUCC;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private static final int LOADING = 0;
	private static final int LOADING_SUCC = 1;
	/**
	 * Bound to the thread that creates the activity, so the dialog, list and toast updates all run
	 * there. Messages that arrive after finish() are dropped by the isFinishing check.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case LOADING:
				//启动进度条
				mProgressDialog = new ProgressDialog(BackUpDetailsActivity.this);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setMessage("正在恢复数据...");
				mProgressDialog.show();
				break;
			
			case LOADING_SUCC:
				mProgressDialog.dismiss();
				// A refresh of the other screens is sent only when at least one item was imported.
				// With a count of 0 the toast and finish still happen.
				if (msg.arg1>0) {
					RefreshManager.getInstance(BackUpDetailsActivity.this).notifyAllChanged();
					
					if (mBackUpManager.hasSpecialCategory) {
						mBackUpManager.hasSpecialCategory = false;
					}
				}
				UiUtils.showToast(BackUpDetailsActivity.this, "恢复"+msg.arg1+"条数据");
				finish();
				break;
			// Sent once from loadVersionData. The first time it creates the adapter over mEvents,
			// and a later message only redraws the existing list.
			case 4:
				if (mAdapter == null) {
					mAdapter = new BackupDetailsAdapter(mEvents, BackUpDetailsActivity.this);
					mListView.setAdapter(mAdapter);
				}else {
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing when the activity is destroyed during a restore, so its
		// window does not outlive the activity.
		if (mProgressDialog!=null) 
			mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The two checks are independent, and a view matches at most one button, so each click
		// triggers one action.
		if (v == mBackButton) {
			finish();
		}
		if (v == mRestoreButton) {
			startRestore();
		}
	}
}
