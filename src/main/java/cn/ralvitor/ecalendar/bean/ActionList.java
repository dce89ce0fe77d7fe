/*
 * Turns a JSON array text into a list of AdDex24Bean entries, copying each object's keys onto bean
 * fields and deciding for each entry whether a red point shows. parseList is the only entry point,
 * and it queries the given CalendarPreferences object while parsing, so that object must be
 * non-null whenever the array has entries.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.ralvitor.ecalendar.common.CalendarPreferences;

public class ActionList {
	public ArrayList<AdDex24Bean> items=new ArrayList<AdDex24Bean>();
	
	/**
	 * Returns null for null or empty text. For any non-empty text the list object is created
	 * before parsing starts, so malformed JSON still yields a non-null list; if element i fails,
	 * the entries before i remain in items.
	 */
	public static ActionList parseList(String actiones,CalendarPreferences eu){
		ActionList actions=null;
		if(!TextUtils.isEmpty(actiones)){
			try {
				actions = new ActionList();
				JSONArray array = new JSONArray(actiones);
				int len=array.length();
				if(len>0){
					// Replaces the list built by the field initialiser; with an empty array ("[]")
					// the initial empty list is kept.
					actions.items=new ArrayList<AdDex24Bean>();
					for(int i=0;i<len;i++){
						JSONObject obj=array.getJSONObject(i);
						AdDex24Bean ad=new AdDex24Bean();
						ad.id=obj.optInt("id");
						ad.dexid=obj.optString("dexid");
						ad.key=obj.optString("key");
						ad.actionUrl=obj.optString("actionUrl");
						ad.actionTitle=obj.optString("actionTitle");
						ad.desc=obj.optString("desc");
						ad.title=obj.optString("title");
						ad.iconUrl=obj.optString("iconUrl");
						ad.actionType=obj.optString("actionType");
						ad.npath=obj.optString("npath");
						ad.returnType=obj.optString("returnType");
						ad.postId=obj.optInt("postId");
						ad.requireUserid=obj.optInt("requireUserid");
						ad.redRemindTime=obj.optLong("redRemindTime");
						// An absent "inbox" key means 1 rather than optInt's default of 0; a
						// present key with a non-numeric value still gives 0.
						if(obj.has("inbox")){
							ad.inbox=obj.optInt("inbox");
						}else{
							ad.inbox=1;
						}
						ad.innerType=obj.optString("innerType");
						ad.isHot=obj.optInt("isHot");
						ad.keyName=obj.optString("keyName");
						ad.banner=obj.optString("banner");
						ad.sdkType=obj.optString("sdk_type");
						ad.callBackData=obj.optString("callbackData");
						ad.isAnchor=obj.optInt("is_anchor");
						ad.advertiser=obj.optString("advertiser");
						
						ad.postShare=obj.optString("postShare");
						ad.bannerCArc=obj.optString("bannerCArc");
						ad.bannerCBut=obj.optString("bannerCBut");
						// Some fields read keys with different names, for example limitHour from
						// "limitTime", hint from "category" and flagNum from "flag", so renaming a
						// field does not change its key.
						ad.limitHour=obj.optLong("limitTime", 0);
						ad.limitView=obj.optInt("limitView", 0);
						
						ad.music = obj.optString("music");
						ad.delayTime = obj.optLong("delayTime", 0);
						ad.startTime = obj.optLong("startTime");
						ad.stopTime = obj.optLong("stopTime");
						ad.hint = obj.optString("category");
						ad.fixOrder = obj.optInt("fixOrder");
						ad.shape = obj.optString("shape");
						
						ad.musicName = obj.optString("musicName");
						ad.musicSinger = obj.optString("musicSinger");
						ad.musicUrlAction = obj.optString("musicUrlAction");
						ad.musicFrom = obj.optString("musicFrom");
						ad.shapeJson = obj.optString("shapeJson");
						ad.musicSourceUrl = obj.optString("musicSourceUrl");
						
						ad.images = obj.optString("images");
						ad.totalPage = obj.optInt("totalPage");
						ad.pageSize = obj.optInt("page_size");
						ad.viewOther = obj.optString("viewOther");
						
						ad.dspDownload = obj.optString("dspDownload");
						
						// "flag" defaults to 1 when absent, unlike the other integer keys here,
						// which default to 0.
						ad.flagNum = obj.optInt("flag", 1);
						ad.subtitle = obj.optString("subtitle");
						ad.extJson = obj.optString("extJson");
						ad.order = obj.optInt("order");
						ad.domain = obj.optString("domain");
						
						//红点处理
						if (ad.returnType.equals("native") && ad.npath.equals("17")) {
							ad.isShowRedPoint = eu.hasGames();
						} else if(System.currentTimeMillis()<ad.redRemindTime){
							ad.isShowRedPoint = false;
						} else{
							ad.isShowRedPoint = eu.isAdShown(ad.id);
						}
						actions.items.add(ad);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return actions;
	}
}
