/*
 * Lets a row be dragged sideways to reveal action buttons, then snaps it open or shut with a
 * Scroller. onInterceptTouchEvent claims a gesture once it is mostly horizontal, onTouchEvent
 * follows the finger between 0 and maxScrollX, and release calls settle; computeScroll applies
 * each animation step. The static isSliding flag is shared by every instance, so while one row is
 * dragged no row intercepts touches. Button clicks post a PairSpan on the default EventBus.
 */
package cn.ralvitor.ecalendar.view;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.PairSpan;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 横向滑动露出操作按钮的布局
 */
public class SlideLayout extends LinearLayout {
	private Context mContext;
	public static boolean isSliding = false;
	private  boolean canSlide = true;   //是否可以滚动
	private View shareView,editDelView,mainView;
	// 分别记录上次滑动的坐标
	private int lastX = 0;
	private int lastY = 0;
	private Scroller mScroller;

	private int touchSlop;
	/**
	 * 20dp in pixels; a release at or beyond this scroll offset opens the row, anything less
	 * closes it.
	 */
	private int snapDistance;
	private int maxScrollX;
	
	private int slideState;//slide类型，0是分享按钮，1是编辑和删除按钮
	private int slidePosition;//场景位置
	
	public SlideLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
    private void init(Context context) {
    	mContext = context;
    	mScroller=new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        snapDistance = UiUtils.dipToPx(context, 20.0F);
        shareView = LayoutInflater.from(context).inflate(R.layout.share_layout,null);
        editDelView = LayoutInflater.from(context).inflate(R.layout.edit_del_layout,null);
    }
    
    public View getShareLayout(){
    	if(slideState==0)
    		return shareView;
    	else if(slideState==1) 
    		return editDelView;
    	return null;
    }
    
    public void setCanSlide(boolean canScroller){
    	this.canSlide=canScroller;
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			int mainViewHeight = 0;
			if(mainView.getVisibility()==View.GONE){
				mainViewHeight=0;
			}else{
				measureChild(mainView, widthMeasureSpec, heightMeasureSpec);
				mainViewHeight=  mainView.getMeasuredHeight();
			}
			// Height is forced to exactly the main view's measured height, or 0 when it is gone,
			// so the revealed buttons never make the row taller.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mainViewHeight, MeasureSpec.EXACTLY));
		} catch (Exception e) {
			e.printStackTrace();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
    }

	public void setSlidePosition(int position){
		slidePosition = position;
	}
	
	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent e) {
		 boolean isIntercept = false;
		 if(isSliding||!canSlide){
			 return false;
		 }
		 switch (e.getAction()){
	     case MotionEvent.ACTION_DOWN:
	         lastX = (int) e.getX();
	         lastY = (int) e.getY();
	         break;
	     case MotionEvent.ACTION_MOVE:
			int x = (int) e.getX();
			int y = (int) e.getY();
			int deltaX = Math.abs(x - lastX);
			int deltaY = Math.abs(y - lastY);
			// Horizontal travel must exceed touchSlop, and vertical travel must be either below it
			// or above it but smaller; with a slop of 8, dx 20 and dy 3 intercepts, dx 20 and dy
			// 25 does not, and dy exactly 8 never does.
			if((deltaX>touchSlop&&deltaY<touchSlop)||(deltaX>touchSlop&&deltaX>deltaY&&deltaY>touchSlop)){
				requestDisallowInterceptTouchEvent(true);
				lastX = (int) e.getX();
			    isSliding = true;
			    isIntercept = true;
			}
			break;
	     default:
	     	break;
	     }
		 return isIntercept;
	 }

	 private void animateToOpen() {
		 int scrollOffset = maxScrollX - getScrollX();
		 // Duration equals the distance in pixels, so a 60 px remaining offset animates in 60 ms.
		 mScroller.startScroll(getScrollX(), 0, scrollOffset, 0,Math.abs(scrollOffset));
		 postInvalidate();
	 }
	 
	 private void settle() { 
		 if (getScrollX() >= snapDistance) {
			 animateToOpen();
		 } else {
			 closeSlide();
		 }
	 }  
	 
	 public void closeSlide(){
		 mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
		 postInvalidate();
	 }
	 
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
		 int action = event.getAction();    
		 int x = (int) event.getX();
		 switch (action) {
			case MotionEvent.ACTION_DOWN:
				UiUtils.log("xyz  slidelayout onTouchEvent down");
				break;
			case MotionEvent.ACTION_MOVE:
				 // dx is positive when the finger moves left, which scrolls the content left and
				 // reveals more of the buttons.
				 int dx = lastX - x;
				 lastX = x;
				 if(getScrollX()>0&&getScrollX()<maxScrollX){
					 scrollBy(dx, 0); // 滚动移动
				 }else{
					 // At or past a bound only movement back into the range is applied; at scrollX
					 // 0 a rightward move keeps the row at 0.
					 if(getScrollX()<=0){
						 if(dx>0)
							 scrollBy(dx, 0); // 滚动移动
						 else
							 scrollTo(0, 0); // 滚动移动
					 }else{
						 if(dx<0)
							 scrollBy(dx, 0); // 滚动移动
						 else
							 scrollTo(maxScrollX, 0); // 滚动移动
					 }
				 }
				 break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release or cancel snaps to an end state and clears the shared flag so any row
				// can intercept again.
				settle();
				isSliding = false;
				break;
		}
		return super.onTouchEvent(event);
	 }
	     
	 @Override
	 public void computeScroll() {
		 // 判断Scroller是否执行完毕
		 if (mScroller.computeScrollOffset()) {
			 // Each frame applies the Scroller's current x and requests another draw until the
			 // animation finishes.
			 scrollTo(mScroller.getCurrX(), 0);
			 postInvalidate();
		 }
	 }
	 
	 
	 private OnClickListener actionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.tv_share){//分享
				// Each action closes the row and posts a PairSpan whose start is the position from
				// setSlidePosition and whose end is 0 for share, 1 for edit, 2 for delete.
				closeSlide();
				PairSpan pair = new PairSpan();
				pair.start = slidePosition;
				pair.end = 0;
				EventBus.getDefault().post(pair);
			}else if(v.getId()==R.id.tv_edit){//修改
				closeSlide();
				PairSpan pair = new PairSpan();
				pair.start = slidePosition;
				pair.end = 1;
				EventBus.getDefault().post(pair);
			}else if(v.getId()==R.id.tv_delete){//删除
				closeSlide();
				PairSpan pair = new PairSpan();
				pair.start = slidePosition;
				pair.end = 2;
				EventBus.getDefault().post(pair);
			}
		}
	};
}
