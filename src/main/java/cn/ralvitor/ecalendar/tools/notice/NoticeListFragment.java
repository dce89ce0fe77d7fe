/*
 * Shows a list of reminder and festival entries loaded from the calendar database, split into
 * upcoming and past sections, with a countdown to the first upcoming entry. loadData and
 * reloadForType run loadNotices on a pooled thread. loadNotices turns cursor rows into
 * ExtraInfoBean objects, and processNotices computes each entry's next occurrence, adds special
 * days, sorts and trims the list. The result is posted as message 2 to NoticeHandler, which splits
 * it into upcomingItems and pastItems on the handler's thread and gives both lists to
 * NoticeAdapter. isLoading is set inside loadNotices and cleared by the handler, so only one load
 * runs at a time; initView must run first because it creates activity, settings and handler.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.event.HolidaysUpdatedEvent;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LazyLoadFragment;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EditableBaseAdapter;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.MultiButtonDialog;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookFragment;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListFragment extends LazyLoadFragment {
   private NoticeAdapter adapter;
   ProgressDialog loadingDialog;
   NoticeHandler handler;
   LayoutInflater inflater;
   CnNongLiManager lunarManager;
   EventDataLoader textHelper;
   /**
    * Set inside a synchronized block in loadNotices and cleared on the handler's thread by
    * messages 2 and 4; volatile so the background thread sees the cleared value.
    */
   volatile boolean isLoading;
   /**
    * Counts loaded entries with subCatId up to 999 when holidays are included; processNotices
    * reads it to cap those entries and then resets it to zero.
    */
   int normalCount;
   CalendarSettings settings;
   ShareDialog shareDialog;
   /**
    * Moment of the first upcoming entry, set by updateCountDownTitle and passed to the countdown
    * view by refreshCountDown; until then it holds the construction time.
    */
   Calendar targetTime;
   boolean pendingRefresh2;
 
   private FragmentActivity activity;
   private boolean created;
   private NoticeCountDownView countDownView;
   private int currentDay;
   private int currentMonth;
   private int currentYear;
   /**
    * Latest loaded list; upcomingItems and pastItems are rebuilt from it each time message 2
    * arrives.
    */
   private ArrayList<ExtraInfoBean> allItems;
   private LinearLayout emptyTip;
   private boolean isLeapMonth;
   private MyListView listView;
   private OnListReadyListener listener;
   private LinearLayout loginLayout;
   private int lunarDay;
   private int lunarMonth;
   private int lunarYear;
   private String monthSuffix;
   private ArrayList<ExtraInfoBean> pastItems;
   private ImageView pastToggleIcon;
   private TextView pastToggleText;
   /**
    * Records a reloadForType(-4) request made before onCreate, so onCreate can replay it.
    */
   private boolean pendingSelect;
   private RelativeLayout rootView;
   /**
    * Passed to queryFestivalsByType; -2 also turns on holiday merging, -7 hides the countdown, and
    * -8 is the value before arguments are read.
    */
   private int selectedType;
   boolean showAllowed;
   /**
    * Toggled by clicking the separator row; getCount leaves out the past rows while it is false.
    */
   private boolean showPastItems;
   /**
    * Interval index from CalendarSettings, passed to EventComparator when sorting.
    */
   private int sortMode;
   private String timePrefix;
 
   private ArrayList<ExtraInfoBean> upcomingItems;
   private String daySuffix;
   private String yearSuffix;
   private Typeface typeface;
 
      /**
       * Created in initView with the no-argument Handler constructor, so messages are handled on
       * the looper of that thread. Message 1 shows a progress dialog, message 2 installs a new
       * list, and message 4 refreshes the adapter with the current lists.
       */
      class NoticeHandler extends Handler {
 
         @SuppressWarnings("unchecked")
         @Override
         public void handleMessage(Message msg) {
            // Messages can arrive after the activity starts finishing; returning here keeps
            // dialogs and views of that activity from being touched.
            if (NoticeListFragment.this.activity.isFinishing()) {
               return;
            }
            super.handleMessage(msg);
            switch(msg.what) {
               case 1:
                  NoticeListFragment.this.loadingDialog = new ProgressDialog(NoticeListFragment.this.activity);
                  NoticeListFragment.this.loadingDialog.setCanceledOnTouchOutside(false);
                  NoticeListFragment.this.loadingDialog.setMessage(NoticeListFragment.this.getResources().getString(R.string.loading));
                  NoticeListFragment.this.loadingDialog.show();
                  break;
               case 2:
                  // When initView reposts allItems itself, the old list and the new list are the
                  // same object.
                  ArrayList<ExtraInfoBean> datas = (ArrayList<ExtraInfoBean>) msg.obj;
                  // The old list is cleared before being replaced, unless msg.obj is allItems
                  // itself, as initView sends it.
                  if (NoticeListFragment.this.allItems != datas) {
                     NoticeListFragment.this.allItems.clear();
                  }
                  NoticeListFragment.this.allItems = datas;
                  NoticeListFragment.this.upcomingItems.clear();
                  NoticeListFragment.this.pastItems.clear();
                  // An entry is upcoming when width is positive, or when width is 0 and its time
                  // (level:count) is strictly later than now. For example, at 14:30 an entry at
                  // 14:45 is upcoming, one at 14:30 is past, and a past-time entry with subCatId
                  // 1003 stays upcoming anyway. Negative width always goes to past.
                  Date c = new Date();
                  int hour = c.getHours();
                  int minute = c.getMinutes();
                  for (int i = 0; i < NoticeListFragment.this.allItems.size(); i++) {
                     if (((ExtraInfoBean)NoticeListFragment.this.allItems.get(i)).width > 0) {
                        NoticeListFragment.this.upcomingItems.add(NoticeListFragment.this.allItems.get(i));
                     }else if(((ExtraInfoBean)NoticeListFragment.this.allItems.get(i)).width == 0){
                    	 // level >= hour together with (level != hour or count > minute) is true
                    	 // only when level:count is later than hour:minute.
                    	 if(((ExtraInfoBean)NoticeListFragment.this.allItems.get(i)).level >= hour && (((ExtraInfoBean)NoticeListFragment.this.allItems.get(i)).level != hour || ((ExtraInfoBean)NoticeListFragment.this.allItems.get(i)).count > minute)){
                    		 NoticeListFragment.this.upcomingItems.add(NoticeListFragment.this.allItems.get(i));
                    	 }else if (((ExtraInfoBean)NoticeListFragment.this.allItems.get(i)).subCatId == 1003){
                    		 NoticeListFragment.this.upcomingItems.add(NoticeListFragment.this.allItems.get(i));
                    	 }else{
                    		 NoticeListFragment.this.pastItems.add(NoticeListFragment.this.allItems.get(i));
                    	 }
                     } else {
                        NoticeListFragment.this.pastItems.add(NoticeListFragment.this.allItems.get(i));
                     }
                  }
                  // The countdown title reads upcomingItems.get(0), so it must be updated after
                  // the split above.
                  NoticeListFragment.this.updateCountDownTitle();
                  NoticeListFragment.this.refreshCountDown();
                  // The adapter is created lazily on the first list, then reused; setData hands it
                  // the fragment's own list objects, not copies.
                  if (NoticeListFragment.this.adapter == null) {
                     NoticeListFragment.this.adapter = new NoticeAdapter();
                     NoticeListFragment.this.adapter.setData(upcomingItems, pastItems);
                     NoticeListFragment.this.listView.setAdapter(NoticeListFragment.this.adapter);
                  } else {
                     NoticeListFragment.this.adapter.setData(upcomingItems, pastItems);
                     NoticeListFragment.this.adapter.notifyDataSetChanged();
                  }
                  NoticeListFragment.this.isLoading = false;
                  // The login prompt appears only when there is at least one entry and no sync
                  // account is stored.
                  if (NoticeListFragment.this.pastItems.size() > 0 || NoticeListFragment.this.upcomingItems.size() > 0) {
                     if (TextUtils.isEmpty(SyncSettings.getInstance(NoticeListFragment.this.activity).getAccount())){
                    	 NoticeListFragment.this.loginLayout.setVisibility(View.VISIBLE);
                     }else{
                    	 NoticeListFragment.this.loginLayout.setVisibility(View.GONE);
                     }

                  }else{
                	  NoticeListFragment.this.loginLayout.setVisibility(View.GONE);
                  }
                  break;
               default:
                  break;
               // Refreshes with the lists already held, without replacing them; a newly created
               // adapter here starts with its own empty lists.
               case 4:
                  NoticeListFragment.this.updateCountDownTitle();
                  if (NoticeListFragment.this.adapter == null) {
                     NoticeListFragment.this.adapter = new NoticeAdapter();
                     NoticeListFragment.this.listView.setAdapter(NoticeListFragment.this.adapter);
                  } else {
                     NoticeListFragment.this.adapter.notifyDataSetChanged();
                  }
                  NoticeListFragment.this.isLoading = false;
            }
         }
      }

   
      class NoticeViewHolder {
          TextView dateText;
          TextView detailDateText;
          LinearLayout headLayout;
          ImageView divider;
          TextView flagText;
          TextView nameText;
          TextView nextTimeText;
          TextView weekdayText;
          TextView yearText;
       }

   /**
    * Called once at the end of initView with the fragment's list view.
    */
   public interface OnListReadyListener {
      void onListReady(ListView listView);
   }

   public NoticeListFragment() {
      targetTime = Calendar.getInstance();
      pendingRefresh2 = false;
      allItems = new ArrayList<ExtraInfoBean>();
      pastItems = new ArrayList<ExtraInfoBean>();
      upcomingItems = new ArrayList<ExtraInfoBean>();
      isLeapMonth = false;
      currentYear = 0;
      currentMonth = 0;
      currentDay = 0;
      lunarYear = 0;
      lunarMonth = 0;
      lunarDay = 0;
      sortMode = 0;
      lunarManager = new CnNongLiManager();
      textHelper = new EventDataLoader();
      isLoading = false;
      normalCount = 0;
      showAllowed = true;
      showPastItems = true;
      // -8 stays the type until arguments or reloadForType change it.
      selectedType = -8;
      created = false;
      pendingSelect = false;
   }

   /**
    * The listener is kept only in the instance field, not in the arguments Bundle. "isSelect" is
    * written to the arguments but onCreate reads only the type key.
    */
   public static NoticeListFragment newInstance(boolean selected, int type, OnListReadyListener listener) {
      NoticeListFragment fragment = new NoticeListFragment();
      Bundle args = new Bundle();
      args.putBoolean("isSelect", selected);
      args.putInt("currenSelectDataType", type);
      fragment.setArguments(args);
      fragment.listener = listener;
      return fragment;
   }

   /**
    * Only clears pendingRefresh2; called when the fragment becomes invisible.
    */
   private void resetPending() {
      if (pendingRefresh2) {
         pendingRefresh2 = false;
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      // shareDialog exists only after a share from the long-press menu.
      if (shareDialog != null) {
         shareDialog.dismissProgress();
      }
   }

   @Override
   public void onResume() {
	  // Only hides the login prompt once an account exists; showing it is left to message 2 and
	  // the delete path. Relies on loginLayout and activity already having been set by initView.
	  super.onResume();
      if (!TextUtils.isEmpty(SyncSettings.getInstance(this.activity).getAccount())) {
          this.loginLayout.setVisibility(View.GONE);
      }
   }

   @Override
   public void onVisibilityChanged(boolean visible) {
      // On becoming visible the countdown is restarted from targetTime; on becoming hidden the
      // pending flag is cleared.
      super.onVisibilityChanged(visible);
      if (visible) {
         refreshCountDown();
         return;
      }
      resetPending();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The type is read before super.onCreate so that the replay below uses the argument type
      // unless -4 was requested.
      if (getArguments() != null) {
         selectedType = getArguments().getInt("currenSelectDataType");
      }
      super.onCreate(savedInstanceState);
      // Once created is true, reloadForType loads immediately instead of only recording -4.
      created = true;
      if (pendingSelect) {
         pendingSelect = false;
         reloadForType(-4);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // rootView is built in initView and reused across view recreations, so it must be detached
      // from its old parent first, because a view can have only one parent. It is null if initView
      // has not run.
      if (rootView != null && rootView.getParent() != null) {
         ((ViewGroup)rootView.getParent()).removeView(rootView);
      }
      return rootView;
   }

   @Override
   public void initView() {
      // Order matters: activity, settings and handler are used by later steps here and by
      // loadNotices on the background thread.
      activity = getActivity();
      settings = CalendarSettings.getInstance(activity);
      handler = new NoticeHandler();
      // Font used for the day-count text in each list row.
      typeface = Typeface.createFromAsset(activity.getAssets(), "etouch_cg.ttf");
      // Today's solar and lunar date are fixed here and used by every later load until initView
      // runs again.
      initLunarDate();
      yearSuffix = getResources().getString(R.string.str_year);
      monthSuffix = getResources().getString(R.string.str_month);
      daySuffix = getResources().getString(R.string.str_day);
      inflater = LayoutInflater.from(getActivity());
      rootView = (RelativeLayout)inflater.inflate(R.layout.notice_all_view, null);
      timePrefix = new StringBuilder(String.valueOf(getResources().getString(R.string.notice_time))).append(" ").toString();
      listView = (MyListView)rootView.findViewById(R.id.lv_notice_all_list);
      listView.setFastScrollEnabled(false);
      // A one-pixel, non-selectable header. Because of it, the click handlers subtract
      // getHeaderViewsCount before mapping positions to the adapter's rows.
      TextView header = new TextView(getActivity());
      header.setHeight(1);
      listView.addHeaderView(header, null, false);
      // If data was loaded before the view existed, it is reposted so the new views show it; the
      // handler's identity check keeps this list from being cleared.
      if (allItems.size() > 0) {
         Message msg = handler.obtainMessage();
         msg.what = 2;
         msg.obj = allItems;
         handler.sendMessage(msg);
      }
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Rows are: upcoming entries, then one separator row, then past entries. With 3
            // upcoming and 2 past, positions 0 to 2 are upcoming, 3 is the separator, and 4 to 5
            // map to past indices 0 to 1 through position - size - 1.
            position -= listView.getHeaderViewsCount();
            if (adapter.getItemViewType(position) == 1) {
               showPastItems = !showPastItems;
            adapter.notifyDataSetChanged();
         } else {
            ExtraInfoBean item;
            // position equal to upcomingItems.size() never gets here, because getItemViewType
            // marks it as type 1.
            if (position > upcomingItems.size()) {
            	item = pastItems.get(position - upcomingItems.size() -1);
            }else{
            	item = upcomingItems.get(position);
            }
            // Copies the computed next-occurrence date (colorIndex, sortOrder, priority) into the
            // original date fields before the item is handed to CalendarItemActionHandler.
            item.originalYear = item.colorIndex;
            item.originalMonth = item.sortOrder;
            item.originalDate = item.priority;
            new CalendarItemActionHandler(activity).onItemClick(item);
         }
      }
   });
      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (adapter != null) {
               // AbsListView scroll states 0, 1 and 2 are idle, touch scroll and fling; edit mode
               // is on only during a fling, and leaving a fling redraws the rows.
               if (scrollState == 0) {
                  adapter.setEditMode(false);
                  adapter.notifyDataSetChanged();
               }else if (scrollState == 2) {
                  adapter.setEditMode(true);
               }else if (scrollState == 1) {
                  adapter.setEditMode(false);
                  adapter.notifyDataSetChanged();
               }
            }
         }

         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
         }
      });
      listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
    	   @Override
    	   public boolean onItemLongClick (AdapterView<?> arg0, View arg1, int position, long arg3){
    		   // Same position mapping as a click; returning false on the separator row lets the
    		   // list handle the long press as usual.
    		   position -= listView.getHeaderViewsCount();
    		   if(adapter.getItemViewType(position)!= 1){
    			   final MultiButtonDialog dialog = new MultiButtonDialog(activity);
    			   final ExtraInfoBean target;
    			   if(position >upcomingItems.size()){
    			     target = pastItems.get(position-upcomingItems.size()-1);
    			   }else{
    				 target = upcomingItems.get(position);
    			   }
    			   
				   // Entries with subCatId above 999 get setButtonsVisible(true, true), all others
				   // (false, false).
				   if (target.subCatId > 999) {
					   dialog.setButtonsVisible(true, true);
				   }else {
					   dialog.setButtonsVisible(false, false);
				   }
    			   // Captured row index used after a confirmed delete to remove the same row from
    			   // the adapter.
    			   final int index = position;
    			   dialog.setOnButtonClickListener(new MultiButtonDialog.OnButtonClickListener(){
    				   @Override
    				   public void onButtonClick(int which){
    					   // Button 1 shares, 2 opens the edit screen for subCatId 1003 to 1005
    					   // only, 3 asks to confirm a delete, and 4 opens the item the same way a
    					   // click does.
    					   switch(which){
	    					   case 1:
	    						   shareDialog = new ShareDialog(activity);
	    						   int icon;
	    						   // Types 1003 and 1004 use the birthday share image; every other
	    						   // type uses the countdown image.
	    						   if(target.subCatId==1003 || target.subCatId==1004){
	    							   icon = R.drawable.share_birthday;
	    						   }else{
	    							   icon = R.drawable.share_count_down;
	    						   }
	    						   shareDialog.shareWithType(buildShareText(target), getString(R.string.birthday_share_desc),
	    						          icon, "");
	    						   shareDialog.setShareDescription(buildShareText(target));
   	    						   shareDialog.show();
   	    						   dialog.cancel();
	    						   break;
	    					   case 2:
	    						   switch(target.subCatId){
		    						   case 1003:
		    						   case 1004:
		    						   case 1005:
		    							   Intent intent = new Intent(activity,AddFestivalActivity.class);
  	    					            // The entry id is sent under the "catid" key.
  	    					            intent.putExtra("catid", target.id);
  	    					            intent.putExtra("sub_catid", target.subCatId);
  	    					            activity.startActivity(intent);
		    							   break;
	    						   }
	    						   dialog.cancel();
	    						   break;
	    					   case 3:
	    						   dialog.cancel();
	    						   NoticeDialog noticeDialog = new NoticeDialog(activity);
	    						   noticeDialog.setTitle(R.string.notice);
	    						   noticeDialog.setMessageRes(R.string.festival_delete);
	    						   noticeDialog.setPositiveButtonRes(R.string.btn_ok, new View.OnClickListener(){
	    							   @Override
	    							   public void onClick (View view){
	    								   // Database first, then the adapter row. When row 0 is
	    								   // removed, the countdown is rebuilt from the new first
	    								   // upcoming entry. The login prompt then follows the
	    								   // same rule as in message 2.
	    								   deleteNotice(target);
	    	    						   adapter.removeItem(index);
	    	    						   adapter.notifyDataSetChanged();
	    	    						   if(index ==0){
	    	    							   updateCountDownTitle();
	    	    							   refreshCountDown();
	    	    						   }
	    	    						   if(pastItems.size() >0 || upcomingItems.size()>0){
	    	    							   if(TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())){
	    	    								   loginLayout.setVisibility(View.VISIBLE);
	    	    							   }else{
	    	    								   loginLayout.setVisibility(View.GONE);
	    	    							   }
	    	    						   }else{
	    	    							   loginLayout.setVisibility(View.GONE);
	    	    						   }
	    							   }
	    						   });
	    						   noticeDialog.setNegativeButtonRes(R.string.btn_cancel, null);
	    						   noticeDialog.show();
	    						   break;
	    					   case 4:
	    						   target.originalYear = target.colorIndex;
	    			               target.originalMonth = target.sortOrder;
	    			               target.originalDate = target.priority;
	    			               new CalendarItemActionHandler(activity).onItemClick(target);
	    			               dialog.cancel();
					  }
	    					
	    			 }
    			});
    			dialog.show();
    			return true;
    		  }else{
    			  return false;
    		  }
    	  	
    	   }
      });
      countDownView = (NoticeCountDownView)rootView.findViewById(R.id.ncd_countdown);
      countDownView.setRootBackground(R.drawable.bg_timebar);
      refreshCountDown();
      emptyTip = (LinearLayout)rootView.findViewById(R.id.img_notice_tip);
      int colorR = Color.red(AppPaths.COLOR_ACCENT);
      int colorB = Color.blue(AppPaths.COLOR_ACCENT);
      int colorG = Color.green(AppPaths.COLOR_ACCENT);
      loginLayout = (LinearLayout)rootView.findViewById(R.id.ll_login);
      RelativeLayout loginFuncLayout = (RelativeLayout)rootView.findViewById(R.id.rl_login);
      ImageView tvDivider =(ImageView) rootView.findViewById(R.id.iv_bottom_line);
      TextView textView = (TextView)rootView.findViewById(R.id.tv_login);
      tvDivider.setBackgroundColor(Color.argb(128, colorR,colorG,colorB));
      loginFuncLayout.setBackgroundColor(Color.argb(26,colorR,colorG,colorB));
      UiUtils.applyButtonStyle(textView, 25);
      textView.setOnClickListener(new View.OnClickListener(){
		  @Override
		  public void onClick (View v){
			  NoticeListFragment.this.getActivity().startActivity(new Intent(NoticeListFragment.this.getActivity(), RegistAndLoginActivity.class));
		  }
      });
      if (listener != null) {
         listener.onListReady(listView);
      }
   }

   @Override
   public void loadData() {
      // The load runs on appManager's cached thread pool; results come back through handler as
      // message 2.
      appManager.initCachedExecutor();
      appManager.cachedThreadPool.execute(new Runnable() {
         @Override
         public void run() {
            // Holidays are merged only when the selected type is -2.
            loadNotices(activity, selectedType, selectedType == -2);
         }
      });
   }

   @Override
   public void handleEvent(ReminderItem event) {
      // Type 0 reloads only when event.year is 2; types 1, 3, 5, 6, 8 and 9 always reload; other
      // types are ignored.
      switch(event.type) {
         case 0:
            if (event.year == 2) {
               loadData();
            }
            break;
         case 1:
         case 3:
         case 5:
         case 6:
         case 8:
         case 9:
            loadData();
            break;
         default:
            break;
      }
   }

   @Override
   public boolean filterEvent(ReminderItem event) {
      // Type 0 is accepted when the fragment is selected and event.month is not 7, or, when not
      // selected, only when event.year is 2. Types 1, 3, 5, 6, 8 and 9 are always accepted.
      boolean result = false;
      if (event.type == 0) {
    	  if(selected){
    		  if (event.month != 7) {
    	          result = true;
    	      }
    	  }else{
    		  if(event.year == 2){
    			  result = true;
    		  }
    	  }
      } else if(event.type ==1 || event.type == 3 || event.type ==8 || event.type == 9 || event.type == 5
    		  || event.type == 6 ) {
         result = true;
      }
      return result;
   }
   
   private void deleteNotice(final CalendarEvent event){
	   CalendarDatabase db = CalendarDatabase.getInstance(activity);
	    // Rows without a sid are deleted outright; rows with one are kept and updated through
	    // updateEventFlagSyncById with 7 and 0.
	    if (TextUtils.isEmpty(event.sid)) {
	      db.deleteEvent(event.id);
	    } else {
	      db.updateEventFlagSyncById(event.id, 7, 0);
	    }
	    // Other screens are told about the change with the same value 7, the entry's lineType and
	    // its subCatId.
	    RefreshManager.getInstance(activity).notifyChangeWithText(event.id, 7, event.lineType, event.subCatId, false, NoteBookFragment.class.getName());
}


   public void reloadForType(final int type) {
      // Before onCreate only a request for -4 is remembered, through pendingSelect; any other type
      // is dropped.
      if (created) {
         selectedType = type;
         appManager.initCachedExecutor();
         appManager.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
               // selectedType was just set to type, so the holiday flag follows the requested type
               // unless another call changes the field first.
               loadNotices(activity, type, selectedType == -2);
            }
         });
      } else if (type == -4) {
         pendingSelect = true;
         selectedType = -4;
      }
   }

   private void initLunarDate() {
      Date now = new Date();
      // Date's deprecated getters count years from 1900 and months from 0, so both are shifted to
      // calendar values.
      currentYear = now.getYear() + 1900;
      currentMonth = now.getMonth() + 1;
      currentDay = now.getDate();
      long[] lunar = lunarManager.calGongliToNongli(currentYear, currentMonth, currentDay);
      lunarYear = (int)lunar[0];
      lunarMonth = (int)lunar[1];
      lunarDay = (int)lunar[2];
      // lunar[6] equal to 1 marks today's lunar month as a leap month.
      isLeapMonth = lunar[6] == 1;
   }

   public void loadNotices(Context context, int type, boolean withHoliday) {
      // A new list is built on each load, so the list already shown is not changed while this runs
      // off the main thread.
      ArrayList<ExtraInfoBean> archive = new ArrayList<ExtraInfoBean>();
      synchronized (this) {
         // If a load is already running, this call returns at once; no second load is queued.
         if (isLoading) {
            return;
         }
         isLoading = true;
      }
      sortMode = CalendarSettings.getInstance(getActivity()).getIntervalIndex();
      showAllowed = settings.isShowGuide();
      boolean locationOff = !settings.isLocationSupported();
      Cursor cursor = CalendarDatabase.getInstance(context).queryFestivalsByType(type);
      // Column positions are fixed by queryFestivalsByType: 0 id, 1 sid, 2 title, and so on up to
      // 23 remindTime.
      if (cursor != null && cursor.moveToFirst()) {
         do {
            ExtraInfoBean item = new ExtraInfoBean();
            item.lineType = 2;
            item.id = cursor.getInt(0);
            item.sid = cursor.getString(1);
            item.title = cursor.getString(2);
            item.note = cursor.getString(3);
            item.catId = cursor.getInt(4);
            item.isNormal = cursor.getInt(6);
            item.syear = cursor.getInt(7);
            item.smonth = cursor.getInt(8);
            item.sdate = cursor.getInt(9);
            item.shour = cursor.getInt(10);
            item.sminute = cursor.getInt(11);
            item.nyear = cursor.getInt(12);
            item.nmonth = cursor.getInt(13);
            item.ndate = cursor.getInt(14);
            item.nhour = cursor.getInt(15);
            item.nminute = cursor.getInt(16);
            item.cycle = cursor.getInt(17);
            item.cycleWeek = cursor.getInt(18);
            item.otherData = cursor.getString(20);
            item.subCatId = cursor.getInt(21);
            item.formatVersionCode = cursor.getInt(22);
            item.remindTime = cursor.getLong(23);
            // Lunar entries (isNormal 0) are capped at day 30.
            if (item.isNormal == 0 && item.sdate > 30) {
               item.sdate = 30;
            }
            item.data = cursor.getString(19);
            // For type 1003, a missing month or day becomes today's, and otherData takes the icon
            // from the "peoples" object in data. If the JSON cannot be read, otherData keeps the
            // value from column 20.
            if (item.subCatId == 1003) {
               if (item.smonth == 0) {
                  item.smonth = currentMonth;
               }
               if (item.sdate == 0) {
                  item.sdate = currentDay;
               }
               try {
                  item.otherData = new JSONObject(item.data).getJSONObject("peoples").getString("icon");
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }
            item.isRing = cursor.getInt(5);
            // Titles over 12 characters are cut: types 1003 and 1004 keep 8 characters plus "...",
            // all others keep 12 plus "...". A 15-character birthday title becomes 8 characters
            // and "...".
            if (item.title.length() > 12) {
            	if(item.subCatId == 1003 || item.subCatId == 1004) {
            		item.title = item.title.substring(0, 8) + "...";
            	}else {
            		item.title = new StringBuilder(String.valueOf(item.title.substring(0, 12))).append("...").toString();
           }
            }
            // isRing is cleared for types 998 and 999 while isShowGuide is false, and for every
            // other type except 5001 while location is unsupported.
            if (item.subCatId == 998 || item.subCatId == 999) {
               if (!showAllowed) {
                  item.isRing = 0;
               }
            } else if (locationOff && item.subCatId != 5001) {
               item.isRing = 0;
            }
            if (withHoliday && item.subCatId <= 999) {
               normalCount++;
            }
            archive.add(item);
         } while (cursor.moveToNext());
      }
      if (cursor != null) {
         cursor.close();
      }
      archive.trimToSize();
      processNotices(archive, withHoliday);
      // sendToTarget delivers the list to NoticeHandler, which swaps it in as allItems.
      handler.obtainMessage(2, archive).sendToTarget();
   }

   private void processNotices(ArrayList<ExtraInfoBean> list, boolean showHoliday) {
      Date now = new Date();
      int hour = now.getHours();
      int minute = now.getMinutes();
      int i = 0;
      // i advances only on success, so after a removal the next entry is checked at the same
      // index.
      while (i < list.size()) {
         try {
            fillNoticeFields(list.get(i), currentYear, currentMonth, currentDay, lunarYear, lunarMonth, lunarDay, isLeapMonth, false);
            i++;
         } catch (Exception e) {
            // An entry that fails to compute is left out and the rest are still processed.
            list.remove(i);
         }
      }
      if (showHoliday) {
         // Special days are fetched month by month from the current month through December of the
         // current year; each gets its title, subtitle and next occurrence before being appended.
         int m = currentMonth;
         while (m < 13) {
            ArrayList<ExtraInfoBean> holidays = HolidayManager.getSpecialDays(activity, currentYear, m);
            if (holidays != null) {
               for (ExtraInfoBean holiday : holidays) {
                  holiday.title2 = UiUtils.getSubCatName(activity, holiday.subCatId);
                  holiday.subtitle = formatLunarDate(holiday.isNormal == 1, holiday.syear, holiday.smonth, holiday.sdate, holiday.selected);
                  fillNoticeFields(holiday, currentYear, currentMonth, currentDay, lunarYear, lunarMonth, lunarDay, isLeapMonth, false);
               }
               list.addAll(holidays);
            }
            m++;
         }
      }
      // Entries whose time today has already passed are recalculated from tomorrow
      for (ExtraInfoBean item : list) {
         // Types 1003 and 1004 are left as they are. For the others, the fill runs against
         // tomorrow's date with tomorrow set to true, which adds one to width so the count is
         // still from today. For example, if RepeatCalc returns 0 for tomorrow's date, width ends
         // as 1 and the row reads "tomorrow".
         if (item.subCatId!=1003 && item.subCatId != 1004 && item.width == 0 && (item.level < hour || (item.level == hour && item.count <= minute))) {
            int[] tomorrow = getTomorrowDate();
            long[] lunar = lunarManager.calGongliToNongli(tomorrow[0], tomorrow[1], tomorrow[2]);
            fillNoticeFields(item, tomorrow[0], tomorrow[1], tomorrow[2], (int)lunar[0], (int)lunar[1], (int)lunar[2], lunar[6] == 1, true);
         }
      }
      // Sorting happens after all recalculation, so the order uses the final next-occurrence
      // fields.
      Collections.sort(list, new EventComparator(sortMode));
      int prevYear = -1;
      for (ExtraInfoBean item2 : list) {
         long[] lunar2;
         // status, mode and scale hold the occurrence's solar year, month and day; lunar entries
         // are converted with nongliToGongli. visible is true when the year matches the previous
         // entry's, which hides that row's year header.
         if (item2.isNormal == 1) {
            item2.status = item2.colorIndex;
            item2.mode = item2.sortOrder;
            item2.scale = item2.priority;
         } else {
            lunar2 = lunarManager.nongliToGongli(item2.colorIndex, item2.sortOrder, item2.priority, item2.selected);
            item2.status = (int)lunar2[0];
            item2.mode = (int)lunar2[1];
            item2.scale = (int)lunar2[2];
         }
         item2.visible = item2.status == prevYear;
         prevYear = item2.status;
      }
      // Keep at most four entries with a sub category up to 999
      if (showHoliday) {
         // Applied only when more than four were counted. For a count of 6, the first four such
         // entries in sorted order stay and the next two are removed; i2-- keeps the scan from
         // skipping the entry that shifts into the freed index.
         if (normalCount > 4) {
            normalCount = 0;
            for (int i2 = 0; i2 < list.size(); i2++) {
               if (list.get(i2).subCatId <= 999) {
                  if (normalCount < 4) {
                     normalCount++;
                  } else {
                     list.remove(i2);
                     i2--;
                  }
               }
            }
         }
         // Reset on every holiday load so the next loadNotices counts from zero.
         normalCount = 0;
      }
   }

   public static int[] getTomorrowDate() {
      // Calendar field 5 is DAY_OF_MONTH, 1 is YEAR and 2 is the zero-based MONTH, hence the +1.
      // Adding one day on December 31 rolls over to January 1 of the next year.
      Calendar calendar = Calendar.getInstance();
      calendar.add(5, 1);
      return new int[]{calendar.get(1), calendar.get(2) + 1, calendar.get(5)};
   }

   /**
    * Fills the next occurrence for either the solar or the lunar calendar. width gets the first
    * value from RepeatCalc, colorIndex, sortOrder and priority get the date, and level and count
    * get the hour and minute. tomorrow is true only for recalculation from the next day.
    */
   private void fillNoticeFields(ExtraInfoBean item, int cY, int cM, int cD, int lY, int lM, int lD, boolean isLeap, boolean tomorrow) {
      if (item.isNormal == 1) {
         int[] days = RepeatCalc.calcRepeatDate(true, cY, cM, cD, false, item.syear, item.smonth, item.sdate, item.cycle, item.cycleWeek);
         // For cycle 6 falling on today, the time comes from the "times" list. For example, with
         // times 480 and 1020 at 10:00 the result is today at 17:00 with width 0; at 18:00 no time
         // is left, so the result is tomorrow at 8:00 with width 1.
         if (item.cycle == 6 && days[0] == 0) {
            int[] time = findNextTime(item);
            if (time[0] == -1) {
               int[] next = getTomorrowDate();
               item.width = 1;
               item.colorIndex = next[0];
               item.sortOrder = next[1];
               item.priority = next[2];
               item.level = time[1] / 60;
               item.count = time[1] % 60;
            } else {
               item.width = 0;
               item.colorIndex = cY;
               item.sortOrder = cM;
               item.priority = cD;
               item.level = time[1] / 60;
               item.count = time[1] % 60;
            }
         } else {
            item.width = days[0];
            item.colorIndex = days[1];
            item.sortOrder = days[2];
            item.priority = days[3];
            item.level = item.shour;
            item.count = item.sminute;
         }
      } else {
         // The lunar branch also records whether the occurrence is in a leap month, in selected,
         // from lunarDays[4].
         int[] lunarDays = RepeatCalc.calcRepeatDate(false, lY, lM, lD, isLeap, item.syear, item.smonth, item.sdate, item.cycle, item.cycleWeek);
         item.width = lunarDays[0];
         item.colorIndex = lunarDays[1];
         item.sortOrder = lunarDays[2];
         item.priority = lunarDays[3];
         item.level = item.shour;
         item.count = item.sminute;
         item.selected = lunarDays[4] == 1;
         // A zero year from RepeatCalc falls back to the lunar year passed in.
         if (item.colorIndex == 0) {
            item.colorIndex = lY;
         }
      }
      item.title2 = UiUtils.getSubCatName(activity, item.subCatId);
      // Types 5017 and 5018 show their time list from data as the subtitle; all others show the
      // formatted date of the occurrence.
      switch(item.subCatId) {
	      case 5017:
	      case 5018:
	         item.subtitle = textHelper.formatTimeList(item.data);
	         break;
	      default:
	         item.subtitle = formatLunarDate(item.isNormal == 1, item.colorIndex, item.sortOrder, item.priority, item.selected);
      }
      // Only here is enabled set: true when cycle is 0, false otherwise. getView uses it to choose
      // the name colour for rows with width at least 0.
      if (tomorrow) {
         if (item.cycle == 0) {
            item.enabled = true;
         } else {
            item.enabled = false;
         }
         item.width++;
      }
   }

   // Finds the next time (minutes of day) in the "times" list; result[0] is -1 when it falls on the next day
   private int[] findNextTime(ExtraInfoBean item) {
      // The list is scanned in stored order, and the first value later than now wins; when none is
      // later, times[0] is used for the next day, so an ascending list gives the earliest time. If
      // the JSON cannot be read, the result stays {0, 0}, which is today at 00:00. A non-numeric
      // value throws NumberFormatException to the caller.
      Date now = Calendar.getInstance().getTime();
      int current = (now.getHours() * 60) + now.getMinutes();
      int[] result = new int[]{0,0};
      String[] times = null;
      try {
         times = new JSONObject(item.data).getString("times").split(",");
         int len = times.length;
         for (int i = 0; i < len; i++) {
            int time = Integer.parseInt(times[i]);
            if (time > current) {
               result[1] = time;
               return result;
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
      if (times != null) {
         result[0] = -1;
         result[1] = Integer.parseInt(times[0]);
      }
      return result;
   }

   private void refreshCountDown() {
      // The countdown runs only when something has been loaded.
      if (allItems.size() != 0) {
         countDownView.setTime(targetTime.getTimeInMillis());
      }
   }

   public void updateCountDownTitle() {
      // Type -7 hides the countdown and leaves the empty tip unchanged.
      if (selectedType == -7) {
         countDownView.setVisibility(View.GONE);
         return;
      }
      if (upcomingItems != null && upcomingItems.size() > 0) {
         emptyTip.setVisibility(View.GONE);
         countDownView.setVisibility(View.VISIBLE);
         ExtraInfoBean event = upcomingItems.get(0);
         if (event != null) {
            Calendar calendar = Calendar.getInstance();
            if (event.isNormal == 1) {
               // Calendar months are zero-based, so sortOrder and the converted month are reduced
               // by one; seconds are set to zero.
               calendar.set(event.colorIndex, event.sortOrder - 1, event.priority, event.level, event.count, 0);
            } else {
               long[] time = lunarManager.nongliToGongli(event.colorIndex, event.sortOrder, event.priority, event.selected);
               calendar.set((int)time[0], (int)time[1] - 1, (int)time[2], event.level, event.count, 0);
            }
            targetTime = calendar;
            // Suffix after the title: a years text from colorIndex - syear for types 1003 and 1004
            // when syear is set, or a fixed text for type 5019.
            String sourceType = "";
            if(event.subCatId == 1003){
            	if(event.syear !=0){
            		sourceType = UiUtils.formatYearsText(event.colorIndex - event.syear, event.subCatId);
            	}
            }else if(event.subCatId==1004){
            	if(event.syear !=0){
            		sourceType = UiUtils.formatYearsText(event.colorIndex - event.syear, event.subCatId);
            	}
            }else if(event.subCatId == 5019){
            	sourceType = "起飞";
            }
            if (!TextUtils.isEmpty(event.title)) {
               countDownView.setTitle(new StringBuilder(String.valueOf(timePrefix)).append(event.title).append(sourceType).toString());
            } else {
               // Without a title, the category name is shown and no suffix is added.
               countDownView.setTitle(new StringBuilder(String.valueOf(timePrefix)).append(event.title2).toString());
            }
         } else {
            countDownView.setVisibility(View.GONE);
            if (pastItems != null && pastItems.size() > 0) {
               emptyTip.setVisibility(View.GONE);
            } else {
               emptyTip.setVisibility(View.VISIBLE);
            }
            countDownView.setTitle(getResources().getString(R.string.notice_time));
         }
      } else {
         countDownView.setVisibility(View.GONE);
         if (pastItems != null && pastItems.size() > 0) {
            emptyTip.setVisibility(View.GONE);
         } else {
            emptyTip.setVisibility(View.VISIBLE);
         }
         countDownView.setTitle(getResources().getString(R.string.notice_time));
      }
   }

   private String formatLunarDate(boolean isNormal, int year, int month, int day, boolean isLeap) {
      // Lunar months have at most 30 days, so day 31 is shown as 30. month must be 1 to 12 and day
      // 1 to 30 for the array lookups.
      if (!isNormal && day == 31) {
         day = 30;
      }
      String monthText;
      if (isNormal) {
         monthText = UiUtils.formatTwoDigits(month) + monthSuffix;
      } else {
         String leap;
         if (isLeap) {
            leap = getResources().getString(R.string.run);
         } else {
            leap = "";
         }
         monthText = leap + CnNongLiManager.lunarMonth[month -1];
      }
      String dayText = isNormal ? UiUtils.formatTwoDigits(day) + daySuffix : CnNongLiManager.lunarDate[day - 1];
      // Result is year + yearSuffix + month text + day text. A solar date is built from
      // formatTwoDigits with the month and day suffixes; a lunar date uses the leap prefix and the
      // CnNongLiManager name arrays.
      return new StringBuilder(String.valueOf(year)).append(yearSuffix).append(monthText).append(dayText).toString();
   }

   private String buildShareText(ExtraInfoBean item) {
	   StringBuilder stringBuilder = new StringBuilder();
	   String content = "";
	   stringBuilder.append(getString(R.string.records_detail_share_title));
	   String str;
	   String str1 = "";
	   // Suffix rules follow updateCountDownTitle, with extra words for types 1003 and 1004 and a
	   // fixed text for 1005.
	   if(item.subCatId == 1003){
	     if(item.syear > 0){
	    	 str1 = UiUtils.formatYearsText(item.colorIndex - item.syear,item.subCatId) + "的生日";
	     }
	   }else if(item.subCatId == 1004){
		   if(item.syear > 0){
			   str1 = UiUtils.formatYearsText(item.colorIndex - item.syear,item.subCatId) + "纪念日";
		   }
	   }else if(item.subCatId==5019){
		 str1 = "起飞";
	   }else if(item.subCatId==1005){
		 str1 = new StringBuilder(content).append("倒数日").toString();
	   }
	   if (!TextUtils.isEmpty(item.title)) {
		     str = item.title + " " + str1;
		   } else {
		     str = UiUtils.getSubCatName(activity, item.subCatId) + " " + str1;
		   }
	   // Lines over 20 characters keep their first 19, so a 25-character line loses 6.
	   if(str.length() > 20){
		   stringBuilder.append(str.substring(0, 19)).append("\n");
	   }else{
		   stringBuilder.append(str).append("\n");
	   }
	   // Cycle 6 entries show only the subtitle, because their time comes from the times list and
	   // not from shour and sminute.
	   stringBuilder.append(item.cycle == 6 ? item.subtitle: item.subtitle +"  " + UiUtils.formatTime(item.shour, item.sminute));
	   return stringBuilder.toString();
   }

   
   /**
    * Rows are the upcoming entries, one separator at index upcomingItems.size(), then the past
    * entries. After setData the adapter shares the fragment's list objects, so changes the handler
    * makes appear after notifyDataSetChanged.
    */
   class NoticeAdapter extends EditableBaseAdapter {
	   NoticeViewHolder holder;
	   public ArrayList<ExtraInfoBean> pastItems;
	   private ArrayList<ExtraInfoBean> upcomingItems;

       public NoticeAdapter() {
          this.upcomingItems = new ArrayList<ExtraInfoBean>();
          this.pastItems = new ArrayList<ExtraInfoBean>();
       }

       public void setData(ArrayList<ExtraInfoBean> upcoming, ArrayList<ExtraInfoBean> past) {
          this.upcomingItems = upcoming;
          this.pastItems = past;
       }
       
       public void removeItem(int position){
    	   // Uses the same position mapping as the click handlers; it reads the fragment's
    	   // upcomingItems and the adapter's pastItems, which are the same objects after setData.
    	   if(position >NoticeListFragment.this.upcomingItems.size()){
      	     pastItems.remove(position-NoticeListFragment.this.upcomingItems.size()-1);
      	   }else{
      		 NoticeListFragment.this.upcomingItems.remove(position);
      	   }
       }

       // Recomputes which rows share the year of the row above, so the year header is shown once
       @Override
       public void notifyDataSetChanged() {
          int prevYear = -1;
          for (ExtraInfoBean item : upcomingItems) {
             item.visible = item.status == prevYear;
             prevYear = item.status;
          }
          for (ExtraInfoBean item : pastItems) {
             item.visible = item.status == prevYear;
             prevYear = item.status;
          }
          super.notifyDataSetChanged();
       }

       /**
        * No item objects are exposed here; the click handlers read the fragment's lists directly.
        */
       @Override
       public Object getItem(int arg0) {
          return null;
       }

       @Override
       public long getItemId(int arg0) {
          return 0;
       }

       @Override
       public int getCount() {
          // With 3 upcoming and 2 past entries, the count is 6 when past rows are shown and 4 when
          // they are hidden. With no past entries there is no separator row, so the count is 3.
          if (showPastItems) {
             if (pastItems.size() == 0) {
                return upcomingItems.size();
             }
             return upcomingItems.size() + pastItems.size() + 1;
          } else if (pastItems.size() == 0) {
             return upcomingItems.size();
          } else {
             return upcomingItems.size() + 1;
          }
       }

       @Override
       public int getViewTypeCount() {
          return 2;
       }

       @Override
       public int getItemViewType(int position) {
          // Only the position equal to the upcoming count is the separator; with no past entries
          // getCount never reaches it.
          return position == upcomingItems.size() ? 1 : 0;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
          View view = convertView;
       int size = upcomingItems.size();
       if (position == size) {
          // Separator views carry no tag and entry views carry a holder, so a recycled entry view
          // is never reused as the separator.
          if (view == null || view.getTag() != null) {
             view = inflater.inflate(R.layout.adapter_notice_list_past, null);
             // The separator's text and icon are fragment fields, updated on every bind.
             pastToggleText = (TextView)view.findViewById(R.id.tv_title);
             pastToggleIcon = (ImageView)view.findViewById(R.id.btn_isDoneShow);
          }
          pastToggleText.setTextColor(AppPaths.COLOR_PRIMARY);
          pastToggleText.setText(showPastItems ? "隐藏已过期提醒" : "显示已过期提醒");
          if (showPastItems) {
             pastToggleIcon.setImageResource(R.drawable.ic_arrow_up_grey);
          } else {
             pastToggleIcon.setImageResource(R.drawable.ic_arrow_down_grey);
          }
       } else {
          if (view == null) {
             view = inflater.inflate(R.layout.fragment_festival_item, null);
             holder = new NoticeViewHolder();
             holder = new NoticeViewHolder();
             holder.headLayout = (LinearLayout)view.findViewById(R.id.ll_head);
             holder.yearText = (TextView)view.findViewById(R.id.tv_head_year);
             holder.dateText = (TextView)view.findViewById(R.id.tv_date);
             holder.weekdayText = (TextView)view.findViewById(R.id.tv_weekday);
             holder.nameText = (TextView)view.findViewById(R.id.tv_name);
             holder.flagText = (TextView)view.findViewById(R.id.tv_flag);
             holder.nextTimeText = (TextView)view.findViewById(R.id.tv_next_time);
             holder.nextTimeText.setTypeface(typeface);
             holder.detailDateText = (TextView)view.findViewById(R.id.tv_detail_date);
             holder.divider = (ImageView)view.findViewById(R.id.image_line);
             view.setTag(holder);
          } else {
             holder = (NoticeViewHolder) view.getTag();
          }
          ExtraInfoBean item;
          if(position >size){
        	  item = pastItems.get(position-size-1);
          }else{
        	  item = upcomingItems.get(position);
          }
          
          // The last upcoming row, just above the separator, gets a full-width divider; all other
          // rows are inset by 15 dp on both sides.
          if(position == size-1){
              RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
              layoutParams.leftMargin = 0;
              layoutParams.rightMargin = 0;
           }else{
              RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
              layoutParams.leftMargin = UiUtils.dipToPx(activity, 15.0F);
              layoutParams.rightMargin = UiUtils.dipToPx(activity, 15.0F);
           }
          // visible marks a row in the same year as the row above, so its year header is hidden.
          if(item.visible){
        	    holder.headLayout.setVisibility(View.GONE);
            }else{
          	    holder.headLayout.setVisibility(View.VISIBLE);
          	    holder.yearText.setText(item.status+getString(R.string.str_year));
            }
          holder.dateText.setText(UiUtils.formatMonthDay(item.mode, item.scale, 1));
          holder.weekdayText.setText(UiUtils.getWeekdayText(getActivity(), item.colorIndex,
          item.sortOrder, item.priority,item.isNormal == 1));
          // For detail information
          holder.detailDateText.setText(item.subtitle + "  " +UiUtils.formatTime(item.shour, item.sminute));
         
          // Rows with width at least 0 are gray4 when enabled and gray5 otherwise; rows with
          // negative width are always gray4.
          if (item.width >=0) {
        	  if(item.enabled){
        		  holder.nameText.setTextColor(getResources().getColor(R.color.gray4));	
        	  }else{
        		  holder.nameText.setTextColor(getResources().getColor(R.color.gray5));
        	  }
          }else{
        	  holder.nameText.setTextColor(getResources().getColor(R.color.gray4));
          }
          String str = "";
          if(item.subCatId == 1003){
            if(item.syear > 0){
          	    str = UiUtils.formatYearsText(item.colorIndex - item.syear,item.subCatId);
            }
          }else if(item.subCatId == 1004){
        	  if(item.syear > 0){
        		  str = UiUtils.formatYearsText(item.colorIndex - item.syear,item.subCatId);
        	  }
          }else if(item.subCatId==5019){
        	  str = "起飞";
          }
          if (!TextUtils.isEmpty(item.title)) {
             holder.nameText.setText(item.title);
          } else {
             holder.nameText.setText(item.title2);
          }
          holder.flagText.setText(str);
          // width 0 reads today, 1 tomorrow, larger values are shown as a day count, and negative
          // values as a count of days before.
          if (item.width == 0) {
             holder.nextTimeText.setText(getString(R.string.today));
          }else if(item.width == 1){
        	  holder.nextTimeText.setText(getString(R.string.tomorrow));
          }else if (item.width > 0) {
             holder.nextTimeText.setText(item.width + getString(R.string.day));
          }else if (item.width < 0) {
             holder.nextTimeText.setText(Math.abs(item.width) + getString(R.string.tianqian));
          }
       }
       return view;
    }
}
   /**
    * Can be null before initView has run.
    */
   public ListView getListView(){
	   return listView;
   }
   public void onEvent(HolidaysUpdatedEvent event) {
      // When selected, reloads now; otherwise marks a pending refresh through the base class's
      // pendingRefresh.
      if (selected) {
         pendingRefresh = false;
         loadData();
         return;
      }
      pendingRefresh = true;
   }
}
