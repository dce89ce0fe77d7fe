/*
 * Shows a reminder picker with two button groups: nine options for timed events and six for
 * all-day events, with only the group that matches the all-day flag visible. The constructor turns
 * the incoming reminder values into boolean selection flags via NotebookTextUtil, inflates the
 * layout, binds the buttons and then paints them from those flags. Clicks update the flags and
 * each button's look in place. Submit passes the result to the listener: the timed flags are
 * converted back through NotebookTextUtil, while an all-day event gets selectedTime. Cancel and
 * submit report nothing until setListener has been called.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;

public class NoticeSelectedView implements View.OnClickListener{

	private Activity activity;
	
	private View rootView;
	
	private Button btnCancel;
	private Button btnSubmit;
	
	private LinearLayout llNotAllday;
	/**
	 * Index i holds the button whose id is btn_notice_select_(i+1), lining up with checkedSingle
	 * by index.
	 */
	private Button singleButtons[] = new Button[9];
	
	private LinearLayout llAllday;
	private Button alldayButtons[] = new Button[6];
	
	private int selectedTextColor;
	private int unselectedTextColor;
	private Drawable selectedBackground;
	private Drawable unselectedBackground;
	
	/**
	 * Index 0 is the on-time option, which excludes indices 1-8 and is excluded by them. By
	 * default index 1 is selected. For timed events the constructor replaces this array.
	 */
	private boolean[] checkedSingle = {false,true,false,false,false,false,false,false,false};//是否选中单个提醒
	/**
	 * toggleAllDayOption keeps a single choice by clearing the previous one whenever a new one is
	 * picked. For all-day events the constructor replaces this array.
	 */
	private boolean[] checkedAllday = {false,true,false,false,false,false};//是否选中全天提醒
	
	/**
	 * Each entry is the value submitted for the all-day button at the same index. Index 0 is -1
	 * and index 1 is 0. From index 2 the entries are day counts multiplied out; for example, index
	 * 4 is 3*24*60*60 = 259200.
	 */
	private long[] alldayValues = {-1,0,1*24*60*60,2*24*60*60,3*24*60*60,7*24*60*60};
	
	/**
	 * Decides which group is shown and which listener callback submitSelection uses. It is fixed
	 * once the constructor has run.
	 */
	private boolean allDay = false;
	/**
	 * Starts as the value the constructor received for all-day events and then changes only
	 * through toggleAllDayOption.
	 */
	private long selectedTime = 0;
	
	private NoticeSelectListener listener;
	
	public interface NoticeSelectListener{
		void onCancel();
		void onAllDayTimeSelected(long allDayTime);
		void onReminderSelected(long[] advanceMillis);
	}
	
	/**
	 * advancetime and selectedPosition are read only for timed events, and allDayTime only for
	 * all-day ones. The layout is inflated without a parent, so the caller must attach getView()
	 * itself.
	 */
	public NoticeSelectedView(Activity activity,boolean isAllday,long allDayTime,long[] advancetime,int selectedPosition){
		this.activity = activity;
		this.allDay = isAllday;
		
		if(isAllday){//全天事件提醒
			checkedAllday = NotebookTextUtil.toAllDayFlags(allDayTime);
			selectedTime = allDayTime;
		}else{//普通日程提醒
			checkedSingle = NotebookTextUtil.toReminderFlags(advancetime, selectedPosition);
		}
		
		// Inflation must come before initViews because every button lookup goes through rootView.
		// refreshButtons then relies on both the flags set above and the bound buttons.
		rootView = LayoutInflater.from(this.activity).inflate(R.layout.notice_selected_view, null);
		initViews();
		refreshButtons();
	}
	
	public View getView(){
		return rootView;
	}
	
	/**
	 * Loads the two text colors and two backgrounds used by every button; the same Drawable
	 * objects are set on several buttons.
	 */
	private void initViews(){
		selectedTextColor = this.activity.getResources().getColor(R.color.white);
		unselectedTextColor = this.activity.getResources().getColor(R.color.grey);
		selectedBackground = this.activity.getResources().getDrawable(R.drawable.alarm_week_sel);
		unselectedBackground = this.activity.getResources().getDrawable(R.drawable.button_bg);
		
		btnCancel = (Button) rootView.findViewById(R.id.btn_notice_cancel);
		btnCancel.setOnClickListener(this);
		btnSubmit = (Button) rootView.findViewById(R.id.btn_notice_submit);
		btnSubmit.setOnClickListener(this);
		
		//非全天日程提醒视图
		llNotAllday = (LinearLayout) rootView.findViewById(R.id.ll_not_allday);
		singleButtons[0] = (Button) rootView.findViewById(R.id.btn_notice_select_1);
		singleButtons[0].setOnClickListener(this);
		singleButtons[1] = (Button) rootView.findViewById(R.id.btn_notice_select_2);
		singleButtons[1].setOnClickListener(this);
		singleButtons[2] = (Button) rootView.findViewById(R.id.btn_notice_select_3);
		singleButtons[2].setOnClickListener(this);
		singleButtons[3] = (Button) rootView.findViewById(R.id.btn_notice_select_4);
		singleButtons[3].setOnClickListener(this);
		singleButtons[4] = (Button) rootView.findViewById(R.id.btn_notice_select_5);
		singleButtons[4].setOnClickListener(this);
		singleButtons[5] = (Button) rootView.findViewById(R.id.btn_notice_select_6);
		singleButtons[5].setOnClickListener(this);
		singleButtons[6] = (Button) rootView.findViewById(R.id.btn_notice_select_7);
		singleButtons[6].setOnClickListener(this);
		singleButtons[7] = (Button) rootView.findViewById(R.id.btn_notice_select_8);
		singleButtons[7].setOnClickListener(this);
		singleButtons[8] = (Button) rootView.findViewById(R.id.btn_notice_select_9);
		singleButtons[8].setOnClickListener(this);
		
		//全天日程提醒视图
		llAllday = (LinearLayout) rootView.findViewById(R.id.ll_allday);
		alldayButtons[0] = (Button) rootView.findViewById(R.id.btn_notice_select_allday_1);
		alldayButtons[0].setOnClickListener(this);
		alldayButtons[1] = (Button) rootView.findViewById(R.id.btn_notice_select_allday_2);
		alldayButtons[1].setOnClickListener(this);
		alldayButtons[2] = (Button) rootView.findViewById(R.id.btn_notice_select_allday_3);
		alldayButtons[2].setOnClickListener(this);
		alldayButtons[3] = (Button) rootView.findViewById(R.id.btn_notice_select_allday_4);
		alldayButtons[3].setOnClickListener(this);
		alldayButtons[4] = (Button) rootView.findViewById(R.id.btn_notice_select_allday_5);
		alldayButtons[4].setOnClickListener(this);
		alldayButtons[5] = (Button) rootView.findViewById(R.id.btn_notice_select_allday_6);
		alldayButtons[5].setOnClickListener(this);
	}
	
	/**
	 * Hides the other group and paints every button in the visible group from its flag array. The
	 * loops run over the flag array's length, so the arrays from NotebookTextUtil must be no
	 * longer than the button arrays of 9 and 6.
	 */
	@TargetApi(16)
	private void refreshButtons(){
		if(allDay){//全天
			llNotAllday.setVisibility(View.GONE);
			llAllday.setVisibility(View.VISIBLE);
			
			for(int i=0;i<checkedAllday.length;i++){
				if(checkedAllday[i]){
					alldayButtons[i].setBackgroundDrawable(selectedBackground);
					alldayButtons[i].setTextColor(selectedTextColor);
				}else{
					alldayButtons[i].setBackgroundDrawable(unselectedBackground);
					alldayButtons[i].setTextColor(unselectedTextColor);
				}
			}
		}else{//非全天
			llNotAllday.setVisibility(View.VISIBLE);
			llAllday.setVisibility(View.GONE);
			for(int i=0;i<checkedSingle.length;i++){
				if(checkedSingle[i]){
					singleButtons[i].setBackgroundDrawable(selectedBackground);
					singleButtons[i].setTextColor(selectedTextColor);
				}else{
					singleButtons[i].setBackgroundDrawable(unselectedBackground);
					singleButtons[i].setTextColor(unselectedTextColor);
				}
			}
		}
	}
	
	/**
	 * Does nothing when no listener is set. It can also be called directly, not only from the
	 * submit button.
	 */
	public void submitSelection(){
		if(listener != null){
			if(allDay){//全天事件
				listener.onAllDayTimeSelected(selectedTime);
			}else{//普通事件
				listener.onReminderSelected(NotebookTextUtil.toAdvanceMillis(checkedSingle));
			}
		}
	}
	
	/**
	 * Called only for indices 1-8; index 0, the on-time option, is handled in onClick.
	 */
	private void toggleSingleOption(int position){
		if(position<=0 && position>=checkedSingle.length){
			return;
		}
		
		// Selecting any timed option also clears the on-time option at index 0, which keeps the
		// two kinds exclusive.
		if(!checkedSingle[position]){//如果当前位置的提醒未被选中,选中该提醒,并取消"准点通知"的选中项
			checkedSingle[position] = true;
			singleButtons[position].setBackgroundDrawable(selectedBackground);
			singleButtons[position].setTextColor(selectedTextColor);
			
			if(checkedSingle[0]){
				checkedSingle[0] = false;
				singleButtons[0].setBackgroundDrawable(unselectedBackground);
				singleButtons[0].setTextColor(unselectedTextColor);
			}
		}else{//如果当前位置的提醒被选中,取消该提醒的选中(如果选中数量大于1)
			// Counts selected options among indices 1-8 only. An option is deselected only when
			// more than one is selected, so the last one can't be cleared: with options 2 and 5
			// selected, tapping 5 leaves only 2, and tapping 2 then does nothing.
			int count = 0;
			for(int i=1;i<checkedSingle.length;i++){
				if(checkedSingle[i]){
					count++;
				}
			}
			
			if(count>1){
				checkedSingle[position] = false;
				singleButtons[position].setBackgroundDrawable(unselectedBackground);
				singleButtons[position].setTextColor(unselectedTextColor);
			}
		}
	}
	
	private void toggleAllDayOption(int position){
		// Ignores a tap on the option that is already selected, so an all-day choice can only be
		// replaced, never cleared.
		if(position<0 || position>=checkedAllday.length || checkedAllday[position]){//如果选中的对象本身就处于选中状态或越界,直接返回
			return;
		}
		
		selectedTime = alldayValues[position];
		
		checkedAllday[position] = true;
		alldayButtons[position].setBackgroundDrawable(selectedBackground);
		alldayButtons[position].setTextColor(selectedTextColor);
		
		// Clears the first other selected option and stops there; with a single previous
		// selection, exactly one option is left selected.
		for(int i=0;i<checkedAllday.length;i++){
			if(i != position && checkedAllday[i]){
				checkedAllday[i] = false;
				alldayButtons[i].setBackgroundDrawable(unselectedBackground);
				alldayButtons[i].setTextColor(unselectedTextColor);
				break;
			}
		}
	}

	/**
	 * Button ids map to array indices one lower: btn_notice_select_2 toggles index 1, and
	 * btn_notice_select_allday_1 toggles index 0.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_notice_submit:
			submitSelection();
			break;
		case R.id.btn_notice_cancel:
			if(listener != null)listener.onCancel();
			break;
		case R.id.btn_notice_select_1:
			// Tapping the on-time option while it is already selected changes nothing. Otherwise
			// it selects it and clears every option from index 1 to 8.
			if(!checkedSingle[0]){//选中"准点提醒"，取消选中其他项
				checkedSingle[0] = true;
				singleButtons[0].setBackgroundDrawable(selectedBackground);
				singleButtons[0].setTextColor(selectedTextColor);
				for(int i=1;i<checkedSingle.length;i++){
					if(checkedSingle[i]){
						checkedSingle[i] = false;
						singleButtons[i].setBackgroundDrawable(unselectedBackground);
						singleButtons[i].setTextColor(unselectedTextColor);
					}
				}
			}
			break;
		case R.id.btn_notice_select_2:
			toggleSingleOption(1);
			break;
		case R.id.btn_notice_select_3:
			toggleSingleOption(2);
			break;
		case R.id.btn_notice_select_4:
			toggleSingleOption(3);
			break;
		case R.id.btn_notice_select_5:
			toggleSingleOption(4);
			break;
		case R.id.btn_notice_select_6:
			toggleSingleOption(5);
			break;
		case R.id.btn_notice_select_7:
			toggleSingleOption(6);
			break;
		case R.id.btn_notice_select_8:
			toggleSingleOption(7);
			break;
		case R.id.btn_notice_select_9:
			toggleSingleOption(8);
			break;
		case R.id.btn_notice_select_allday_1:
			toggleAllDayOption(0);
			break;
		case R.id.btn_notice_select_allday_2:
			toggleAllDayOption(1);
			break;
		case R.id.btn_notice_select_allday_3:
			toggleAllDayOption(2);
			break;
		case R.id.btn_notice_select_allday_4:
			toggleAllDayOption(3);
			break;
		case R.id.btn_notice_select_allday_5:
			toggleAllDayOption(4);
			break;
		case R.id.btn_notice_select_allday_6:
			toggleAllDayOption(5);
			break;
		}
	}
	
	/**
	 * Replaces any earlier listener. Passing null makes cancel and submit do nothing.
	 */
	public void setListener(NoticeSelectListener listener){
		this.listener = listener;
	}
}
