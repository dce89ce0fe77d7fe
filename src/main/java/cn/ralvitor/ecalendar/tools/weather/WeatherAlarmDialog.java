/*
 * Dialog that shows one weather alarm: an icon loaded from a URL, a title, the publish time, the
 * detail and a longer description. The constructor inflates and binds the layout and lets a touch
 * outside close the dialog. showAlarm then fills every view from an AlarmInfo, so it can be called
 * again to show another alarm.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AlarmInfo;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherAlarmDialog extends Dialog{
	private Context context;
	private LayoutInflater inflater;
	private View contentView;
	
	private ETNetworkImageView iconImage;
	private TextView titleText;
	private TextView dateText;
	private TextView contentText;
	private TextView descriptionText;
	
	public WeatherAlarmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
    	contentView = inflater.inflate(R.layout.weather_alarm, null);
    	setContentView(contentView);
    	
    	bindViews(contentView);
    	
    	setCanceledOnTouchOutside(true);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
     return super.dispatchTouchEvent(event);
    }
    
    private void bindViews(View rootView){
        iconImage = (ETNetworkImageView)rootView.findViewById(R.id.imageView1);
        titleText = (TextView)rootView.findViewById(R.id.textView1);
        dateText = (TextView)rootView.findViewById(R.id.textView_date);
        contentText = (TextView)rootView.findViewById(R.id.textView3);
        descriptionText = (TextView)rootView.findViewById(R.id.textView6);
    }
	
	public void showAlarm(AlarmInfo alarmInfo){
		// A null alarm leaves whatever was shown before.
		if(alarmInfo != null){
    		iconImage.loadImage(alarmInfo.imgUrl
    		        , R.drawable.weather_ic_alert);
    		titleText.setText(alarmInfo.alarmType + alarmInfo.alarmDegree + context.getString(R.string.weather_alarm_yujing));
    		try {
    			// The time must match the first pattern. A null or malformed time throws, and the
    			// catch hides the date line instead of leaving older text in place.
    			SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日 HH:mm");
				Date date = format.parse(alarmInfo.time);
				// Made visible again because a previous alarm with a bad time may have hidden it.
				dateText.setVisibility(View.VISIBLE);
				dateText.setText(format2.format(date) + context.getString(R.string.publish));
			} catch (Exception e) {
				e.printStackTrace();
				dateText.setVisibility(View.GONE);
			}
    		contentText.setText(alarmInfo.detail);
    		if(!TextUtils.isEmpty(alarmInfo.desc)){
                // The text holds literal backslash-r pairs rather than carriage returns, so each
                // pair is turned into a line break.
                String desc = alarmInfo.desc.replace("\\r", "\n");
                descriptionText.setText(desc);
            }else{
                // Cleared so a previous alarm's description does not remain.
                descriptionText.setText("");
            }
    	}
	}
}
