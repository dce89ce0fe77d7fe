/*
 * Collects images for a note and either returns them to the caller or, in fast-add mode, saves
 * them straight into a new calendar record. onCreate reads the intent extras and, by actionType,
 * opens the camera, the local picture selector or finger painting, shows a chooser, or takes a
 * passed-in path. onActivityResult fills picturePaths and orientations and posts message 3.
 * Message 3 either returns both lists as the result or starts compressImages, whose worker caches
 * each image before saveDiary inserts the record. The back key sets cancelled and deletes an
 * unused camera file.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AudioInfo;
import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ListDialog;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.manager.RefreshManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DealImageActivity extends EFragmentActivity {
    /**
     * pickColor outcomes aside, actionType also selects the compression behavior: 1 re-reads EXIF
     * per file, 3 passes a flag to compress, and 1 or 4 delete the source file after a successful
     * compression.
     */
    private int actionType = 0;//0:弹出选择框;1:拍照;2:选择本地图片;3:使用传入的图片;4:涂鸦;5:弹出另一组选择框
    private int maxSelectCount = 9;//最多能选的图片张数，默认为9张
    private boolean onlyOne = false;//是否只能选择一张照片
    /**
     * Output file of the camera intent; it is saved as "photoUrl" across recreation, and
     * discardPhoto deletes it only when it lies under AppPaths.ICON_DIR.
     */
    private String photoPath = "";
    /**
     * Chooses what message 3 does; it is cleared on the first message 3, so any later one takes
     * the return-result branch.
     */
    private boolean isFromFastAdd;
    
    private String textContent;
    private int catId = -1;
    /**
     * A zero in any of the three means "use today"; month is 1-based, as saveDiary subtracts one
     * for Calendar and fillAlmanac compares it with the current month plus one.
     */
    private int year,month,day;
    
    /**
     * Set by the back key on the main thread and read by the compression worker before each file
     * and before saving, so pressing back stops the remaining work.
     */
    private boolean cancelled = false;
    
    private int imagesNum = 0;
    
    DisplayMetrics displayMetrics;
    
    /**
     * Parallel to orientations: entry i there is the rotation in degrees for path i here. The
     * finger-paint result adds a path with no rotation, so orientations can be the shorter list.
     */
    private ArrayList<String> picturePaths = new ArrayList<String>();
    private ArrayList<Integer> orientations = new ArrayList<Integer>();
    
    /**
     * Target width handed to cacheThumbnail for every saved image.
     */
    private int screenWidth;
    
    //写日记内容
    private CalendarRecord diaryEntry;
    private LinearLayout progressLayout;
    private boolean isWidgetAdd;
    private String[][] brandRotations = new String[][]{
        	{"Meizu", null, null, null, null},
            {"htc", null, "270", null, null},
            {"moto", null, null, null, null},
            {"google", null, "270", null, null},
            {"sprint", null, "90", null, "90"},
            {"samsung", null, "270", null, null},
            {"lenovo", null, null, null, null}
        };
    /**
     * Created during construction on the main thread, so worker threads post here to touch views
     * or finish. Codes: 1 shows the progress layout, 2 toasts an invalid picture, 3 completes the
     * collected images, 4 finishes with RESULT_CANCELED, 5 toasts that no camera was found.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1://显示等待对话框
                    progressLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    UiUtils.showToast(DealImageActivity.this,getResources().getString(R.string.invalid_pic));
                    break;
                case 3:
                    if (isFromFastAdd) {
                    	isFromFastAdd = false;
                		handler.sendEmptyMessage(1);
                		if (isWidgetAdd) 
                		{
                			Toast.makeText(DealImageActivity.this, R.string.add_data, Toast.LENGTH_LONG).show();
						}
                		compressImages(picturePaths, orientations, actionType);
					}else {
						// Normal mode: the caller receives both lists and actionType under
						// "pictures", "orientation" and "actionType".
						Intent intent=new Intent();
		        		intent.putStringArrayListExtra("pictures", picturePaths);
		        		intent.putIntegerArrayListExtra("orientation", orientations);
		        		intent.putExtra("actionType", actionType);
		        		setResult(RESULT_OK, intent);
		        		finish();
					}
                    break; 
                case 5:
                	UiUtils.showToast(DealImageActivity.this, getResources().getString(R.string.not_found_capture));
                    break;
                case 4:
                    setResult(RESULT_CANCELED);
                	finish();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// A window feature must be requested before setContentView adds the content view.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_image_activity);
        
        setThemeAttr((LinearLayout)findViewById(R.id.ll_root));    
        displayMetrics = getResources().getDisplayMetrics();
        
        actionType = getIntent().getIntExtra("actionType", 0);
        onlyOne = getIntent().getBooleanExtra("only", false);
        isFromFastAdd = getIntent().getBooleanExtra("isFromFastAdd", false);
        isWidgetAdd = getIntent().getBooleanExtra("isWidgetAdd", false);
        textContent = getIntent().getStringExtra("textContent");
        catId = getIntent().getIntExtra("catid", -1);
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        day = getIntent().getIntExtra("date", 0);
        imagesNum = getIntent().getIntExtra("imagesNum", 0);
        // Limit passed on to the picture selector; without the extra it stays at 9.
        maxSelectCount = getIntent().getIntExtra("canselectPicNums", maxSelectCount);

        screenWidth=getResources().getDisplayMetrics().widthPixels;
        
        // The record is built now so fillAlmanac's thread can fill in the weather while the user
        // is still picking images; the date falls back to today when any part is zero.
        if (isFromFastAdd) {
        	diaryEntry = new CalendarRecord();
        	Calendar calendar=Calendar.getInstance();
        	// Empty or missing text leaves content unset; saveDiary rebuilds content from the text
        	// and attachments in any case.
        	if(textContent == null || "".equals(textContent)){
        	}else{
        		diaryEntry.content = textContent.trim();
        	}
        	if (year == 0 || month == 0 || day == 0) {
        		diaryEntry.syear = calendar.get(Calendar.YEAR);
        	    diaryEntry.smonth = calendar.get(Calendar.MONTH) + 1;
        	    diaryEntry.sdate = calendar.get(Calendar.DATE);
			}else {
				diaryEntry.syear = year;
        	    diaryEntry.smonth = month;
        	    diaryEntry.sdate = day;
			}
			fillAlmanac(diaryEntry.syear, diaryEntry.smonth, diaryEntry.sdate);
		}
        findProgressLayout();
        
        switch (actionType)
        {
        case 1:
        	// After process recreation, the saved output path is restored and the camera result
        	// is handled in onActivityResult.
        	if (savedInstanceState!=null) {
        		photoPath = savedInstanceState.getString("photoUrl");
        	}else {
        		openCamera();
    		}
            break;
        // A path passed in by the caller needs no other activity: its EXIF rotation is read here
        // and message 3 is posted at once.
        case 3:
            photoPath = getIntent().getStringExtra("photoUrl");
        	picturePaths.clear();
            picturePaths.add(photoPath);
            orientations.clear();
			orientations.add(getExifRotation(photoPath));
           	handler.sendEmptyMessage(3);
            break;
        case 0:
        	ListDialog dialog=new ListDialog(this, getResources().getStringArray(R.array.image_select), new AdapterView.OnItemClickListener() {
            	@Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
                {
                    // Chooser positions: 0 opens the camera, 1 the local picture selector, 2
                    // finger painting.
                    if (position == 1)
                    {
                    	openLocalPictures();
                    }else if(position==0){
                    	openCamera();
                    }else if (position == 2) {
						openFingerPaint();
					}
                }
            });
            // Every key event, back included, cancels the dialog, and the cancel listener then
            // posts message 4, so leaving the chooser ends the activity with RESULT_CANCELED.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    dialog.cancel();
                    return true;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.sendEmptyMessage(4);
                }
            });
            
            dialog.show();
            break;            
        case 4:
            openFingerPaint();
            break;            
        case 2:
            openLocalPictures();
            break;
        case 5:
            ListDialog dialog_nb=new ListDialog(this, getResources().getStringArray(R.array.image_select_nb), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
                {
                    if (position == 1)
                    {
                        openLocalPictures();                    
                    }else if (position == 0) {
                        openCamera();
                    }else if (position == 2) {
                        openFingerPaint();
                    }else if (position == 3) {
                        // The extra fourth entry ends the activity with RESULT_OK and no data.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
            dialog_nb.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    
                    dialog.cancel();
                    return true;
                }
            });
            dialog_nb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.sendEmptyMessage(4);
                }
            });
            
            dialog_nb.show();
            break;
            
        default:
            break;
        }
    }
    /**
     * The capture goes to a file named by the current time in milliseconds under ICON_DIR; the
     * camera returns no path, so onActivityResult reads it back from photoPath. With no camera
     * app, message 5 is posted before finish and the toast still appears.
     */
    private void openCamera() {
		photoPath = AppPaths.ICON_DIR + new Date().getTime() + ".jpg";
		Intent collectIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		collectIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		
		try {
			startActivityForResult(collectIntent, 0);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(5);
			finish();
		}
	}
    /**
     * Keeps photoPath so a camera result that arrives after the process is recreated can still
     * find the file; any exception while saving is only printed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	try {
    		super.onSaveInstanceState(outState);
        	outState.putString("photoUrl", photoPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);    	
    	photoPath = savedInstanceState.getString("photoUrl");
    }
    /**
     * Request 4; its result must carry "pictures" and "orientation" lists.
     */
    private void openLocalPictures() 
    {
        Intent intent = new Intent(this,SelectLocalPicturesActivity.class);
        intent.putExtra("only", onlyOne);
        intent.putExtra("imagesNum", imagesNum);
        intent.putExtra("canselectPicNums", maxSelectCount);
        startActivityForResult(intent, 4);
    }
    
    /**
     * Request 5; its result carries the drawing's path under "filePath".
     */
    private void openFingerPaint() {
		Intent intent = new Intent(DealImageActivity.this, FingerPaintActivity.class);
		startActivityForResult(intent, 5);
	}
    
    private void findProgressLayout()
    {
        progressLayout=(LinearLayout)findViewById(R.id.ll_progress);
    }
    /**
     * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90 gives 90, and so on. Any other
     * value, a missing tag or a file that cannot be read gives 0.
     */
    public int getExifRotation(String file){
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (ori != -1) {
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    } 
  
    /**
     * Only RESULT_OK and RESULT_CANCELED are handled. Request codes: 0 camera, 1 a list of files
     * to copy, 4 picture selector, 5 finger paint, 100 finish with RESULT_OK; 2 is ignored. A
     * cancel from any request discards the camera file and finishes cancelled.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	if (resultCode == RESULT_OK) 
    	{
    		if (requestCode == 0) //拍照
            {	
        		picturePaths.clear();
        		picturePaths.add(photoPath);
            	orientations.clear();
            	orientations.add(getExifRotation(photoPath));
				handler.sendEmptyMessage(3);
    		}else if (requestCode == 1) 
    		{	
    			ArrayList<String> paths = null;
    			if(data!= null)
    				paths = data.getStringArrayListExtra("file");
    			
    			// An empty or missing list is treated like a cancel.
    			if(paths != null && paths.size()>0)
    				copyImages(paths);
    			else 
    				discardPhoto();
    		}else if (requestCode == 2) 
    		{	
			}else if (requestCode == 4) 
			{	
				picturePaths = data.getStringArrayListExtra("pictures");
				orientations = data.getIntegerArrayListExtra("orientation");
				handler.sendEmptyMessage(3);
			}else if (requestCode == 5) 
			{
    			String imgPath = data.getStringExtra("filePath");
            	// Appends without clearing and adds no orientation, so compressImages uses
            	// whatever rotation it last held for this path.
            	picturePaths.add(imgPath);
            	handler.sendEmptyMessage(3);
			}else if (requestCode == 100) 
			{
				setResult(RESULT_OK);
				finish();
			}
		}else if (resultCode == RESULT_CANCELED) 
		{
			discardPhoto();
		}
    }
    
    /**
     * Does nothing when paths is null. Otherwise, on a new thread, each path is cached through
     * cacheNotebookPicture with its rotation, and each success becomes an attachment with the
     * cached path, its file length as a string and action "A". Afterwards the record is saved if
     * there is any attachment or text; with neither, only the invalid-picture toast appears. The
     * activity finishes unless back was pressed meanwhile.
     */
    private void compressImages(final ArrayList<String> paths, final ArrayList<Integer> orientations, final int actionType)
    {
        if (paths != null)
        {
            new Thread()
            {
            
                @Override
                public void run()
                {
                    ArrayList<AudioInfo> atts=new ArrayList<AudioInfo>();
                    BitmapUtils bmpUtils=new BitmapUtils();
                    // Declared outside the loop, so a path without its own orientation entry
                    // reuses the previous one, or 0 for the first.
                    int orientation = 0;
                    for(int i=0;i<paths.size();i++)
                    {
                    	if(cancelled)
                    		return;
                    	
                    	if (orientations != null && i < orientations.size())
                    		orientation = orientations.get(i);
                        String value = paths.get(i);
                        if(actionType == 1)
                        	orientation = getExifRotation(value);
                        
	                	AudioInfo att=new AudioInfo();
	                    att.path=bmpUtils.cacheNotebookPicture(value,orientation,actionType == 3);
	                    // A null cache result drops the image and also skips deleting its source
	                    // below, so a failed image keeps its original.
	                    if(att.path != null)
	                    {
							att.size = String.valueOf(new File(att.path).length());
	                        att.action="A";
							atts.add(att);
	                    }
	                    if ((actionType == 1 || actionType == 4) && att.path != null)
	                    {
	                        File f = new File(value);
	                        if (f.isFile() && f.exists())
	                        {
	                            f.delete();
	                        }
	                    }
                    }
					if (!cancelled) 
					{
						if ((atts != null && atts.size() > 0)|| (textContent != null && !"".equals(textContent)))
                    	{
                    		saveDiary(atts);
							setResult(RESULT_OK);
						}else{				
							handler.sendEmptyMessage(2);
						}
						finish();
					}
                }
            }.start();
        }
    
    }
    
    
    /**
     * Runs on a new thread behind the progress layout. Each file is renamed through FileCache to
     * the current milliseconds plus its original extension: "a.png" at time 123 becomes ICON_DIR +
     * "123.png". A failing path, including one without a dot, where substring(-1) throws, posts
     * message 4, but the loop goes on and message 3 still follows.
     */
    private void copyImages(final ArrayList<String> paths) 
    {
        new Thread()
        {
            @Override
            public void run()
            {
                handler.sendEmptyMessage(1);
                picturePaths.clear();
                for(String path:paths)
                {
    				try {
    					String fn = new Date().getTime()+path.substring(path.lastIndexOf("."));
    					FileCache.renameCachedFile(path, fn);
    					picturePaths.add(AppPaths.ICON_DIR+fn);
    				} catch (Exception e) {
    					e.printStackTrace();
    					handler.sendEmptyMessage(4);
    				}
                }
                
                handler.sendEmptyMessage(3);
            }
        }.start();
        
    }
    
    /**
     * The ICON_DIR check limits deletion to files this activity creates there, not images picked
     * from elsewhere; message 4 then ends the activity cancelled.
     */
    private void discardPhoto()
    {	
		if (photoPath != null && !photoPath.equals("") && photoPath.contains(AppPaths.ICON_DIR)) {
			File f = new File(photoPath);
			if (f.exists()) {
				f.delete();
			}
		}
		handler.sendEmptyMessage(4);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean result=true;
        switch (keyCode)
        {
       
        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
            	// cancelled is set before message 4 is queued, so a running compression worker
            	// stops at its next check instead of saving.
            	cancelled = true;
                discardPhoto();
            }
            else
            {
                result=super.onKeyDown(keyCode, event);
            }
            break;
        default:
            result=super.onKeyDown(keyCode, event);
            break;
        }
    
        return result;
    }
    
    //保存日记
	private void saveDiary(final ArrayList<AudioInfo> atts)
	{
		Calendar calendar=Calendar.getInstance();
		if (year == 0 || month == 0 || day == 0) {
			diaryEntry.syear = calendar.get(Calendar.YEAR);
		    diaryEntry.smonth = calendar.get(Calendar.MONTH) + 1;
		    diaryEntry.sdate = calendar.get(Calendar.DATE);
		}else {
			diaryEntry.syear = year;
		    diaryEntry.smonth = month;
		    diaryEntry.sdate = day;
		}
		
		diaryEntry.shour=calendar.get(Calendar.HOUR_OF_DAY);
		diaryEntry.sminute=calendar.get(Calendar.MINUTE);
		
		// Calendar months are 0-based, so smonth 3 becomes 2; seconds and milliseconds keep the
		// current time's values, and remindTime carries them.
		calendar.set(diaryEntry.syear, diaryEntry.smonth-1, diaryEntry.sdate, diaryEntry.shour, diaryEntry.sminute);
		diaryEntry.remindTime = calendar.getTimeInMillis();
		
		diaryEntry.imageItems=atts;
		diaryEntry.content = UiUtils.buildContent((textContent != null)?textContent.trim():"",atts,null);	
		diaryEntry.catId = catId;
		diaryEntry.data=diaryEntry.toJson2();					
		saveDiaryToDb(diaryEntry);
	
		if (!cancelled) {
			new Thread() 
			{
				@Override
				public void run() 
				{
					// Each thumbnail is written over its own cached file at screen width, so the
					// paths already stored in the record stay valid.
					if(diaryEntry.imageItems != null && diaryEntry.imageItems.size()>0)
					{
												
						BitmapUtils util = null;
						//生成缩略图
						for(int i=0;i<diaryEntry.imageItems.size();i++)
						{
							if(util == null)
								util=new BitmapUtils();
							AudioInfo info = (AudioInfo) diaryEntry.imageItems.get(i);
							util.cacheThumbnail(info.path, info.path, screenWidth);
						}
					}
				}				
			}.start();
		}
	}
	
	/**
	 * flag and isSyn are set before toJson2 runs again, so the stored JSON holds them. The row id
	 * from insertEvent is narrowed to int and passed to RefreshManager together with flag,
	 * lineType and subCatId.
	 */
	private void saveDiaryToDb(CalendarRecord entry)
    {
        CalendarDatabase db=CalendarDatabase.getInstance(this);
        
        entry.flag=5;
        entry.isSyn=0;
        entry.data=entry.toJson2();
        entry.id=(int)db.insertEvent(entry);
    	
        CalendarSettings.getInstance(this).setLegacyFlag(true);
    	
    	RefreshManager.getInstance(getApplicationContext()).notifyChange(
    			entry.id, entry.flag, entry.lineType, entry.subCatId);
    }
	
	
	/**
	 * firstTag is stored at once. The thread clears wind, temperature and weather, then loads
	 * weather for the two saved tags. A day's values are copied only when the entry falls in the
	 * current month and its index is in range, and only non-empty fields are copied. Any
	 * exception, such as a null result, leaves the fields empty.
	 */
	private void fillAlmanac(final int year,final int month,final int day)
	{
		final CalendarSettings settings=CalendarSettings.getInstance(this);
		final String firstTag=settings.getFirstTag();		
		diaryEntry.firstTag=firstTag;		
		new Thread()
		{
			public void run() {
				diaryEntry.temperature="";
				diaryEntry.wind="";
				diaryEntry.weather="";
				Calendar calendar=Calendar.getInstance();
				int hour=calendar.get(Calendar.HOUR_OF_DAY);
				int nowMonth=calendar.get(Calendar.MONTH);
				try
		        {
					WeatherBean weatherBean=WeatherLoader.loadWeather(getApplicationContext(),firstTag,settings.getSecondTag());
		            if(weatherBean.weathers.size()<=0){
		            }else{
		            	// Only the month is compared, not the year; Calendar's month is 0-based,
		            	// so a record month of 5 matches a current month index of 4.
		            	if(month==(nowMonth+1))
		            	{
		            		int index=weatherBean.findWeatherIndexByDate(year, month, day);
		            		if(index!=-1 && index< weatherBean.weathers.size())
		            		{
		            			DailyWeather weatherInfo=weatherBean.weathers.get(index);
			            		if(!weatherInfo.wind.equals("")){
			            			diaryEntry.wind=weatherInfo.wind;
			            		}
			            		if(!weatherInfo.temperature.equals("")){
			            			diaryEntry.temperature=weatherInfo.temperature;
			            		}
			            		// UiUtils.isDaytime chooses between the day and the night
			            		// description of the same entry.
			            		if(UiUtils.isDaytime(weatherInfo))
			            		{
			            			if(!weatherInfo.dayWeather.equals("")){
					            		String str = weatherInfo.dayWeather;
										diaryEntry.weather=str;
					            	}
			            		}
			            		else
			            		{
			            			// The night branch checks and stores nightWeather.
			            			if(!weatherInfo.nightWeather.equals("")){
			            				String str = weatherInfo.nightWeather;
										diaryEntry.weather=str;
			            			}		            			
			            		}
								
			            		
		                	}		            		
		            	}
		            }
		        }
				catch (Exception e)
		        {
		        }
			};
		}.start();
	}
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration config)
    {
    	super.onConfigurationChanged(config);
    }
}
