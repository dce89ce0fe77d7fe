package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ShareImporter;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.UiUtils;

import com.microquation.linkedme.android.util.LinkProperties;

import java.util.HashMap;

public class DealIntentMiddleActivity extends EFragmentActivity{
	private Activity activity;
	private LoadingView loadingView;
	
	/**
	 * Passed to ShareImporter in loadShareData. Code 10000 shows the spinner. Code 10001 hides it,
	 * then opens the returned event or shows a failure toast, and closes the activity in both
	 * cases.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				loadingView.setVisibility(View.VISIBLE);
				break;
			case 10001:
				loadingView.setVisibility(View.GONE);
				CalendarEvent event = (CalendarEvent) msg.obj;
				if(event != null){
					new CalendarItemActionHandler(activity).onItemClick(event);
				}else{
					UiUtils.showToast(activity, "数据保存失败，或此类数据已经不支持添加");
				}
				close();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Stays empty unless a saveshare action yields a value, and an empty value closes the
		// activity without setting any layout.
		String param = "";
		try {
			if(getIntent()!=null){
				LinkProperties lp = getIntent().getParcelableExtra("lmLinkProperties");
				if(lp != null){
					HashMap<String, String> map = lp.getControlParams();
					if(map != null){
						String action = map.get("action");
						MLog.e("action--->"+action);
						if(!TextUtils.isEmpty(action) && action.startsWith("zhwnl://saveshare")){
							try {
								if(action.contains("?")){
									String query = TextUtils.substring(action, action.indexOf("?")+1, action.length());
									if(!TextUtils.isEmpty(query)){
										if(query.contains("&")){
											String[] queryItems = TextUtils.split(query, "&");
											for(String item : queryItems){
												if(item.contains("params")){
													param = TextUtils.substring(item, TextUtils.indexOf(item, "=")+1, item.length());
												}
											}
										}else{
											// With a single pair such as "params=xyz", the text
											// after the first "=" is taken whatever the key is.
											param = TextUtils.substring(query, TextUtils.indexOf(query, "=")+1, query.length());
										}
									}
								}
							} catch (Exception e) {
								param = "";
							}
						}else{
							UiUtils.handleAction(this, action);
						}
					}
				}
			}
			try {
				// Clears the SDK's stored session parameters after reading them, and any failure
				// is ignored.
				com.microquation.linkedme.android.LinkedME.getInstance().clearSessionParams();
			} catch (Exception e2) {
			}
		}catch (Exception e){
		}
		if(TextUtils.isEmpty(param)){
			close();
		}else{
			// The layout must be set before initViews, which looks up the loading view inside it.
			setContentView(R.layout.activity_deal_intent_new);
			initViews();
			loadShareData(param);
		}
	}

	/**
	 * Only looks up the loading view; it must run after setContentView.
	 */
	private void initViews(){
		loadingView = (LoadingView) findViewById(R.id.loadingView);
	}

	private void loadShareData(String param){
		new ShareImporter().queryShareAsync(this, param, messageHandler);
	}
	
}
