/*
 * Keeps the app's flags, counters, timestamps, cached strings and per-id entries in one
 * SharedPreferences file, each behind a typed getter and setter. Every instance opens the file
 * named by prefsName in its constructor and takes one Editor at that point. Setters stage a value
 * on that editor and then commit or apply it. Getters read straight from the preferences and
 * return a fixed default when the key is absent. Many keys join a fixed prefix with an argument,
 * so one method pair covers many entries. Festival values are unpacked by arithmetic, message
 * types are filtered before their stored flag is read, and setting a push time also clears the
 * push date.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class CalendarPreferences {
	/**
	 * Holds the constructor argument as given; getInstance always passes an application context,
	 * but a direct constructor call may pass any context.
	 */
	Context context;
	/**
	 * Backing store read by every getter. A value put through e shows up here once the commit or
	 * apply call that follows has run. Reading a key with a type other than the one it was written
	 * with throws ClassCastException, which matters for the generic key methods below.
	 */
	SharedPreferences p;
	/**
	 * A single editor shared by every setter of this instance. Puts pile up on it until the next
	 * commit or apply, which then writes everything staged so far. The boolean returned by commit
	 * is ignored throughout.
	 */
	SharedPreferences.Editor e;
	/**
	 * File name for every instance; renaming it would make each getter fall back to its default,
	 * because the stored values stay in the file under the old name.
	 */
	private String prefsName = "ECalendarPreferences";

	/**
	 * Opens the preferences file and takes the editor once, so all setters of this object share
	 * that one pending edit set.
	 */
	public CalendarPreferences(Context context){
		this.context = context;
		// From API 11 up, MODE_MULTI_PROCESS makes getSharedPreferences recheck the file for
		// writes made by other processes; below that level the plain private mode is used.
		int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
		p = context.getSharedPreferences(prefsName, mode);
		e = p.edit();
	}
	/**
	 * Builds a new object on every call, with no caching. A null context falls back to
	 * ApplicationManager.appContext; otherwise the application context of the given context is
	 * stored instead of the context itself.
	 */
	public static CalendarPreferences getInstance(Context context){
		return context == null ? new CalendarPreferences(ApplicationManager.appContext) : new CalendarPreferences(context.getApplicationContext());
	}

	/**
	 * Setters of this shape put one key and commit at once, so the value is written synchronously
	 * before the method returns. Both getters here default to true until a false is saved.
	 */
	public void setNeedShowSystemCalendar(boolean is){ e.putBoolean("IsNeedShowSystemCalendar", is); e.commit(); }
	public boolean isNeedShowSystemCalendar(){ return p.getBoolean("IsNeedShowSystemCalendar", true); }
	public void setNeedShowTraditionalCalendar(boolean is){ e.putBoolean("IsNeedShowTraditionalCalendar", is); e.commit(); }
	public boolean isNeedShowTraditionalCalendar(){ return p.getBoolean("IsNeedShowTraditionalCalendar", true); }
	
	public boolean isShowAddDataDialog(){ return p.getBoolean("IsShowAddDataDialog", true); }
	public void setShowAddDataDialog(boolean is){ e.putBoolean("IsShowAddDataDialog", is); e.commit(); }
	
	/**
	 * Only writes the flag; getBooleanByKey("IsWidgetDialogShow") reads it back and gives true
	 * when it was never set.
	 */
	public void setWidgetDialogShow(boolean show) {
		e.putBoolean("IsWidgetDialogShow", show);
		e.commit();
	}
	
	public String getAlarmSetDate() {
		return p.getString("alarmSetDate", "");
	}
	
	/**
	 * Stores the date string as given, with no parsing; getAlarmSetDate returns it unchanged.
	 */
	public void setAlarmSetDate(String date) {
		e.putString("alarmSetDate", date);
		e.commit();
	}
	
	public String getTempAlarmRingPath() {
		return p.getString("tempAlarmRingPath", "");
	}
	public void setTempAlarmRingPath(String path) {
		e.putString("tempAlarmRingPath", path);
		e.commit();
	}
	/**
	 * Has no named getter; getStringByKey("tempAlarmRingTitle") returns the stored title.
	 */
	public void setTempAlarmRingTitle(String title) {
		e.putString("tempAlarmRingTitle", title);
		e.commit();
	}
	
	/**
	 * Generic string read with an empty default; same effect as getStringByName. Throws
	 * ClassCastException if the key holds a non-string value.
	 */
	public String getStringByKey(String key){
		return p.getString(key, "");
	}
	/**
	 * Same write as setStringByKey; either can be paired with either generic string getter.
	 */
	public void setStringValue(String key, String value){
		e.putString(key, value);
		e.commit();
	}
	/**
	 * Once removed, the matching getter returns its default again, for example -11 from
	 * getDaoShuriValue or true from getBooleanByKey.
	 */
	public void removePreference(String key) {
		e.remove(key);
		e.commit();
	}
	public void setBooleanValue(String key,boolean value){
		e.putBoolean(key, value);
		e.commit();
	}
	/**
	 * Defaults to true, so an unset key reads as enabled, unlike getters such as
	 * isLocalMoreToolsToDB that default to false.
	 */
	public boolean getBooleanByKey(String key){
		return p.getBoolean(key, true);
	}
	/**
	 * One int entry per day number: day 7 is stored under "daoshuri7", with month as its value.
	 */
	public void setDaoShuriValue(int day,int month){
		e.putInt("daoshuri"+day, month);
		e.commit();
	}
	/**
	 * Builds the same key as the setter; returns -11 when nothing is stored for that day.
	 */
	public int getDaoShuriValue(int day){
		return p.getInt("daoshuri"+day, -11);
	}
	public void removeDaoShuri(int day) {
		e.remove("daoshuri"+day);
		e.commit();
	}
	/**
	 * The digits at the end of the key are part of its name. Any other name would be a separate
	 * entry, read as true until written.
	 */
	public void setFirstStartWeatherFromNotification(boolean bool){
		e.putBoolean("isFirstStartWeatherFromNotification451", bool);
		e.commit();
	}
	public boolean isFirstStartWeatherFromNotification(){
		return p.getBoolean("isFirstStartWeatherFromNotification451", true);
	}
	
	/**
	 * Returns 0 until setCurVersionCode has run. This key is separate from nowVersionCode.
	 */
	public int getCurVersionCode(){
		return p.getInt("curVersionCode", 0);
	}
	public void setCurVersionCode(int versionCode){
		e.putInt("curVersionCode", versionCode);
		e.commit();
	}

	public String getServerDefaultBg(){
		return p.getString("ServerDefaultBg", "");
	}
	public void setServerDefaultBg(String bg){
		e.putString("ServerDefaultBg", bg);
		e.commit();
	}

	/**
	 * True only when the int under "games" is exactly 1; an absent key reads as 0 and gives false.
	 */
	public boolean hasGames(){ return p.getInt("games", 0) == 1; }
	/**
	 * Looks up the key made by getAdKey, so ad 3 reads "ad3"; an ad number with no entry returns
	 * true.
	 */
	public boolean isAdShown(int ad) { return p.getBoolean(getAdKey(ad), true); }
	private String getAdKey(int ad) {return "ad"+ad; }
	
	/**
	 * Separate from curVersionCode; 0 until setNowVersionCode stores a value.
	 */
	public int getNowVersionCode(){
		return p.getInt("nowVersionCode", 0);
	}	
	public void setLastChannel(String channel) {
		e.putString("last_channel", channel);
		e.commit();
	}
	public String getLastChannel() {
		return p.getString("last_channel", "");
	}
	public void setLastVersionName(String versionName){
		e.putString("last_version_name",versionName);
		e.commit();
	}
	public String getLastVersionName(){
		return p.getString("last_version_name", "");
	}
	public void setNowVersionCode(int nowVersionCode){
		e.putInt("nowVersionCode", nowVersionCode);
		e.commit();
	}
	public boolean isShowAlmanacAndWeatherInMyday(){
		return p.getBoolean("isShowAlmanacAndWeatherInMyday", true);
	}
	
	public void setDefaultBgInfoFromNet(String info) {
		e.putString("defaultBgInfoFromNet", info);
		e.commit();
	}

	public String getDefaultBgInfoFromNet(){
		return p.getString("defaultBgInfoFromNet", "");
	}
	/**
	 * Stores the packed int decoded by the two methods below; getSystemFestival returns -1 while
	 * nothing is stored.
	 */
	public void setSystemFestival(int festival){
		e.putInt("systemFestival", festival);
		e.commit();
	}
	public int getSystemFestival(){
		return p.getInt("systemFestival", -1);
	}
	
	// the stored value packs type * 100 + day
	public int getSystemFestivalType(){
		// The unset value -1 is checked first and mapped to type 10, so it is never divided.
		if(getSystemFestival()==-1){
			return 10;
		}
		// Integer division drops the day part: a stored 305 gives type 3.
		return getSystemFestival()/100;
	}
	public int getSystemFestivalDay(){
		// Unset gives day 0, which lines up with the type-10 fallback above.
		if(getSystemFestival()==-1){
			return 0;
		}
		// The remainder keeps the last two digits: 305 gives day 5, so days above 99 cannot be
		// packed without spilling into the type.
		return getSystemFestival()%100;
	}
	public void setLifeGuideCardCloseId(int id){
		e.putInt("LifeGuideCardCloseId", id);
		e.commit();
	}
	
	/**
	 * Returns -1 while no card id has been saved.
	 */
	public int getLifeGuideCardCloseId(){
		return p.getInt("LifeGuideCardCloseId", -1);
	}
	
	public void setLocalMoreToolsToDB(boolean local) {
		e.putBoolean("LocalMoreToolsToDB", local);
		e.commit();
	}
	public boolean isLocalMoreToolsToDB(){
		// Defaults to false, so the flag stays off until set true.
		return p.getBoolean("LocalMoreToolsToDB", false);
	}
	public String getGuideCardInfoStr() {
		return p.getString("guideCardInfoStr", "");
	}

	public void setTodayInfo(String s){
		e.putString("todayInfo_658", s);
		e.commit();
	}
	public String getTodayInfo(){
		return p.getString("todayInfo_658", "");
	}
	/**
	 * The time and the string are staged together and written by a single commit, so one call
	 * replaces both. The time key ends in _v2 and the string key does not.
	 */
	public void setADJs(long time,String adjs){
		e.putLong("ADJsTime_v2", time);
		e.putString("ADJsStr", adjs);
		e.commit();
	}
	public String getADJsStr(){
		return p.getString("ADJsStr", "");
	}
	public long getADJsTime(){
		// Returns 0 while setADJs has never run.
		return p.getLong("ADJsTime_v2", 0);
	}
	
	public void setForbidden(String forbidden){
		e.putString("Forbidden", forbidden);
		e.commit();
	}
	public void setHotcityRequestTime(long millis){
		e.putLong("hotcity_request_time", millis);
		e.commit();
	}
	
	public long getHotcityRequestTime(){
		return p.getLong("hotcity_request_time", 0);
	}
	
	/**
	 * Key is "logindlg_" plus the function name, so "share" reads "logindlg_share"; returns false
	 * when unset.
	 */
	public boolean isLoginDlgShown(String func) { return p.getBoolean("logindlg_"+func, false); 	}
	
	public void setFestivalsData(String data){
		e.putString("FestivalsData", data);
		e.commit();
	}
	public String getFestivalsData(){
		return p.getString("FestivalsData", "");
	}
	
	public void setWhereFes(String where){
		e.putString("whereFes", where);
		e.commit();
	}
	public String getWhereFes() {
		// Returns "cn" when nothing has been stored.
		return p.getString("whereFes", "cn");
	}
	
	public void setShowWeatherInMyday(boolean show){
		e.putBoolean("isShowWeatherInMyday", show);
		e.commit();
	}
	public boolean isShowWeatherInMyday(){
		return p.getBoolean("isShowWeatherInMyday", true);
	}
	public void setShowAlmanacInMyday(boolean show){
		e.putBoolean("isShowAlmanacInMyday", show);
		e.commit();
	}
	public boolean isShowAlmanacInMyday(){
		return p.getBoolean("isShowAlmanacInMyday", true);
	}
	public void setEverydayPush(boolean open){
		e.putBoolean("IsEverydayPush", open);
		e.commit();
	}
	public boolean isEverydayPush(){
		// Defaults to false, so the daily push stays off until it is enabled.
		return p.getBoolean("IsEverydayPush", false);
	}
	/**
	 * Commits the new time first and then clears the push date in a second commit.
	 */
	public void setEverydayPushTime(int time){
		e.putInt("EverydayPushTime", time);
		e.commit();
		// Whenever the time changes, any previously recorded push date is cleared. Because these
		// are two commits, another reader may briefly see the new time together with the old date.
		setEverydayPushDate("");
	}
	public int getEverydayPushTime(){
		// Returns -1 while no push time has been chosen.
		return p.getInt("EverydayPushTime", -1);
	}
	public void setEverydayPushDate(String time){
		e.putString("EverydayPushDate", time);
		e.commit();
	}
	public String getEverydayPushDate(){
		return p.getString("EverydayPushDate", "");
	}
	/**
	 * Start and end are written by one commit. Each getter below returns -1 when unset, so a
	 * caller can test both ends for -1 before using the range.
	 */
	public void setEverydayPushTimeFromNetRange(int start, int end){
		e.putInt("EverydayPushTimeFromNet_start", start);
		e.putInt("EverydayPushTimeFromNet_end", end);
		e.commit();
	}
	public int getEverydayPushTimeFromNetStart(){
		return p.getInt("EverydayPushTimeFromNet_start", -1);
	}
	public int getEverydayPushTimeFromNetEnd() {
		return p.getInt("EverydayPushTimeFromNet_end", -1);
	}
	/**
	 * Same pattern as setEverydayPushTime: stores the value, then clears EverydayPushDate in its
	 * own commit.
	 */
	public void setEverydayPushTimeFromNet(int time){
		e.putInt("EverydayPushTimeFromNet", time);
		e.commit();
		setEverydayPushDate("");
	}
	public int getEverydayPushTimeFromNet(){
		return p.getInt("EverydayPushTimeFromNet", -1);
	}
	/**
	 * Month and year of the month widget each default to 0 and are written by separate setters, so
	 * they are not updated together.
	 */
	public int getMonthWidget4X3Month(){
		return p.getInt("monthWidget4X3Month", 0);
	}
	public void setMonthWidget4X3Month(int month){
		e.putInt("monthWidget4X3Month", month);
		e.commit();
	}
	public int getMonthWidget4X3Year(){
		return p.getInt("monthWidget4X3Year", 0);
	}
	public void setMonthWidget4X3Year(int year){
		e.putInt("monthWidget4X3Year", year);
		e.commit();
	}

	public void setNeedQiangzhiRefreshHolidaysInfo(boolean qiangzhi){
		e.putBoolean("isNeedQiangzhiRefreshHolidaysInfo", qiangzhi);
		e.commit();
	}
	public boolean isNeedQiangzhiRefreshHolidaysInfo(){
		// Defaults to true, so a forced refresh is reported as needed until it is set false.
		return p.getBoolean("isNeedQiangzhiRefreshHolidaysInfo", true);
	}
	
	public void setFeedBackIconShow(boolean show){
		e.putBoolean("FeedBackIconShow", show);
		e.commit();
	}
	public boolean isFeedBackIconShow(){
		return p.getBoolean("FeedBackIconShow", true);
	}
	/**
	 * Same lookup as getStringByKey, under another name.
	 */
	public String getStringByName(String name){
		return p.getString(name, "");
	}
	public void setStringByKey(String name, String value){
		e.putString(name, value);
		e.commit();
	}

	/**
	 * Appends "1" to the name before the lookup, so "count" reads "count1"; returns -1 when
	 * absent. The setter adds the same suffix, so the pair round-trips but never touches the key
	 * without the suffix.
	 */
	public int getIntWithSuffix(String name) {
		return p.getInt(name + "1", -1);
	}
	public void setIntWithSuffix(String name, int value) {
		e.putInt(name + "1", value);
		e.commit();
	}
	/**
	 * Key is "MessageType" plus the number, so type 7 uses "MessageType7".
	 */
	public void setMessageTypeEnabled(int type, boolean enabled)
	{
		e.putBoolean("MessageType"+type, enabled);
		e.commit();
	}
	/**
	 * Checks run in order. Type 6 is always rejected. Type 4 follows isWeatherAlarmNotice, so
	 * "MessageType4" is never read. Types 2, 3, 5 and 8 pass whatever their stored flag says. Any
	 * other type reads its own flag, true when unset. So setMessageTypeEnabled(2, false) has no
	 * effect here, but setMessageTypeEnabled(7, false) makes type 7 return false.
	 */
	public boolean canReceiveMessageType(int type)
	{
		if (type == 6) return false;
		if (type == 4) return isWeatherAlarmNotice();//本地天气提醒
		if (type == 2 || type == 3 || type == 5 || type == 8) return true;// these types are always received
		return p.getBoolean("MessageType"+type, true);
	}
	public void setHaveNewMsg(boolean haveNewMsg) {
		e.putBoolean("ifHaveNewMsg", haveNewMsg);
		e.commit();
	}
	
	public boolean hasNewMsg() {
		// Defaults to false, so no new message is reported until setHaveNewMsg(true).
		return p.getBoolean("ifHaveNewMsg", false);
	}
	
	public void setLastGetMsgStopTime(String time) {
		e.putString("LastGetMsgStopTime", time);
		e.commit();
	}
	
	public String getLastGetMsgStopTime() {
		return p.getString("LastGetMsgStopTime", "");
	}
	
	public int getLastSelectCatId() {
		// Returns -1 while no category id has been saved.
		return p.getInt("lastSelectCatId", -1);
	}
	
	public void setLastSelectCatId(int id) {
		e.putInt("lastSelectCatId", id);
		e.commit();
	}
	public boolean isShowDayHistoryInMyday(){
		return p.getBoolean("isShowDayHistoryInMyday", true);
	}

	public void setNeedShowGuide(int show){
		e.putInt("isNeedShowGuide_685", show);
		e.commit();
	}
	public int getNeedShowGuide(){
		// An int rather than a boolean, so callers compare numbers; 0 when unset.
		return p.getInt("isNeedShowGuide_685", 0);
	}
	// stores the value under its own "Widget"-prefixed key
	public void setWidgetValue(String value) {
		e.putString("Widget"+value, value);
		e.commit();
	}
	/**
	 * Reads "Widget" plus the argument. Since setWidgetValue uses the value itself as the key
	 * suffix, getWidgetValue(v) returns v after setWidgetValue(v) and an empty string before it.
	 */
	public String getWidgetValue(String key){
		return p.getString("Widget"+key, "");
	}
	public void setMainPageRedPointIdAndTime(String value) {
		e.putString("MainPageRedPointIDAndTime", value);
		e.commit();
	}
	public void setWeatherRedPointIdAndTime(String value) {
		e.putString("WeatherRedPointIdAndTime", value);
		e.commit();
	}
	public String getWeatherRedPointIdAndTime() {
		return p.getString("WeatherRedPointIdAndTime", "");
	}
	public int getLastShowSplashSuccessId(){
		// Returns -1 while no splash id has been recorded.
		return p.getInt("LastShowSplashSuccessID", -1);
	}
	public void setLastShowSplashSuccessId(int id){
		e.putInt("LastShowSplashSuccessID", id);
		e.commit();
	}
	public String getRecentFesRecordDate() {
		return p.getString("RecentFesRecordDate", "");
	}
	public void setRecentFesRecordDate(String date) {
		e.putString("RecentFesRecordDate", date);
		e.commit();
	}

	public int getAppStartNum(){
		// Defaults to 1 rather than 0, so a counter that was never written reads as 1.
		return p.getInt("app_start_num", 1);
	}

	/**
	 * The only setter here that may use apply. apply updates memory at once and writes to disk in
	 * the background. It exists only from API 9, so older devices fall back to a synchronous
	 * commit.
	 */
	public void setAppStartNum(final int num){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			e.putInt("app_start_num", num).apply();
		} else {
			e.putInt("app_start_num", num).commit();
		}
	}

	public void setHuangLiFeedInfo(String value) {
		e.putString("HuangLiFeedInfo", value);
		e.commit();
	}

	public String getHuangLiFeedInfo() {
		return p.getString("HuangLiFeedInfo", "");
	}

	public void setHuangLiFeedInfoNew(String value) {
		e.putString("HuangLiFeedInfo_New", value);
		e.commit();
	}

	public String getHuangLiFeedInfoNew() {
		return p.getString("HuangLiFeedInfo_New", "");
	}

	public void setBgAnimPlay(boolean value){
		e.putBoolean("bgAnimPlay", value);
		e.commit();
	}
	public boolean isBgAnimPlay(){
		// Defaults to true, so the animation flag is on until set false.
		return p.getBoolean("bgAnimPlay", true);
	}

	public String getUserAgent(){
		return p.getString("UserAgent", "");
	}
	public void setUserAgent(String ua){
		e.putString("UserAgent", ua);
		e.commit();
	}

	public int getLastShowTodayAdSuccessId(){
		return p.getInt("LastShowTodayAdSuccessID", -1);
	}
	public void setLastShowTodayAdSuccessId(int id){
		e.putInt("LastShowTodayAdSuccessID", id);
		e.commit();
	}
	public String getShowTodayAdSuccessTimeList(){
		return p.getString("ShowTodayAdSuccessTimeList", "");
	}

	public void setShowTodayAdSuccessTimeList(String val){
		e.putString("ShowTodayAdSuccessTimeList", val);
		e.commit();
	}
	public void setSplashGetNetDataTime(long time){
		e.putLong("SplashGetNetDataTime", time);
		e.commit();
	}
	public long getSplashGetNetDataTime(){
		return p.getLong("SplashGetNetDataTime", 0);
	}
	public void setNeedLoadUserInfo(boolean need){
		e.putBoolean("isNeedLoadUserInfo_650", need);
		e.commit();
	}
	public boolean isNeedLoadUserInfo() {
		return p.getBoolean("isNeedLoadUserInfo_650", true);
	}
	public void setNeedHomeGuide(boolean need){
		e.putBoolean("isNeedHomeGuide650", need);
		e.commit();
	}
	public boolean isNeedHomeGuide(){
		return p.getBoolean("isNeedHomeGuide650", true);
	}
	public boolean isUserChangeDefaultBg() {
		// Defaults to true when unset, unlike most per-id flags in this class.
		return p.getBoolean("UserChangeDefaultBg", true);
	}
	public void setUserChangeDefaultBg(boolean change){
		e.putBoolean("UserChangeDefaultBg", change);
		e.commit();
	}
	/**
	 * One flag per image id: id 42 is stored under "HomeImageIsShow_42".
	 */
	public void setHomeImageIsShow(long imageId,boolean isShow){
		e.putBoolean("HomeImageIsShow_"+imageId, isShow);
		e.commit();
	}
	public boolean isHomeImageShow(long imageId) {
		// Same key as the setter; an image with no entry returns false.
		return p.getBoolean("HomeImageIsShow_"+imageId, false);
	}
	/**
	 * Stores one long per tool id under "tools_red_" plus the id; getToolsRed returns 0 for an id
	 * never set.
	 */
	public void setToolsRed(int id,long endTime){
		e.putLong("tools_red_" + id, endTime);
		e.commit();
	}
	public long getToolsRed(int id) {
		return p.getLong("tools_red_" + id, 0);
	}
	public void setLifeCircleLastUpdateTime(long updateTime){
		e.putLong("LifeCircleLastUpdateTime", updateTime);
		e.commit();
	}
	public void setLastUpdateOrInstallTime(long updateOrInstallTime){
		// The key literal must stay identical in the setter and the getter, since both address the
		// same entry.
		e.putLong("LastUptadeOrInstallTime", updateOrInstallTime);
		e.commit();
	}
	public long getLastUpdateOrInstallTime(){
		return p.getLong("LastUptadeOrInstallTime", 0);
	}
	public void setAppLunchTime(int num){
		// The value stored here drives isNewUser at the end of the class.
		e.putInt("AppLunchTime", num);
		e.commit();
	}
	public int getAppLunchTime(){
		return p.getInt("AppLunchTime", 0);
	}
	public void setLastMonthScreen(int day){
		e.putInt("LastMonthScreen", day);
		e.commit();
	}
	public int getLastMonthScreen() {
		return p.getInt("LastMonthScreen", 0);
	}
	public void setUserTotalCredits(int credits){
		e.putInt("UserTotalCredits", credits);
		e.commit();
	}
	public int getUserTotalCredits() {
		return p.getInt("UserTotalCredits", 0);
	}
	public void setGDTADLoadNum(int num){
		e.putInt("GDTADLoadNum", num);
		e.commit();
	}
	public void setOneAdShowTimes(int times){
		e.putInt("OneAdShowTimes", times);
		e.commit();
	}
	public int getOneAdShowTimes(){
		// Returns 2 when nothing is stored.
		return p.getInt("OneAdShowTimes", 2);
	}
	public void setCrosser(String crosser){
		e.putString("crosser", crosser);
		e.commit();
	}
	public String getCrosser(){
		return p.getString("crosser", "");
	}
	public boolean isDelGPSCity(){
		return p.getBoolean("IsDelGPSCity", false);
	}
	public void setDelGPSCity(boolean del){
		e.putBoolean("IsDelGPSCity", del);
		e.commit();
	}
	public int getChooseCityId(){
		// Returns -1 while no city has been chosen.
		return p.getInt("ChooseCityId", -1);
	}
	public void setChooseCityId(int city){
		e.putInt("ChooseCityId", city);
		e.commit();
	}
	public boolean isNeedShowRenameDialog(){
		return p.getBoolean("IsNeedShowRenameDialog", true);
	}
	public void setNeedShowRenameDialog(boolean needShow){
		e.putBoolean("IsNeedShowRenameDialog", needShow);
		e.commit();
	}

	public void setAstroPairString(String str){
		e.putString("AstroPairString", str);
		e.commit();
	}
	public String getAstroPairString(){
		return p.getString("AstroPairString", "");
	}
	public int getWishPublishDate() {
		return p.getInt("WishPublishDate", 0);
	}
	public void setWishPublishDate(int date) {
		e.putInt("WishPublishDate", date);
		e.commit();
	}

	/**
	 * guideType values 1, 2 and 3 map to three separate keys. Any other value returns false
	 * without reading the store.
	 */
	public boolean isWishGuideShown(int guideType){
		boolean show = false;
		switch (guideType){
			case 1:
				show = p.getBoolean("WishGuideIsShowAdd", false);
				break;
			case 2:
				show = p.getBoolean("WishGuideIsShowPraise", false);
				break;
			case 3:
				show = p.getBoolean("WishGuideIsShowOtherPraise", false);
				break;
		}
		return show;
	}

	/**
	 * Uses the same mapping as isWishGuideShown. Any other type writes and commits nothing.
	 */
	public void setWishGuideShown(int guideType, boolean show){
		switch (guideType){
			case 1:
				e.putBoolean("WishGuideIsShowAdd", show);
				e.commit();
				break;
			case 2:
				e.putBoolean("WishGuideIsShowPraise", show);
				e.commit();
				break;
			case 3:
				e.putBoolean("WishGuideIsShowOtherPraise", show);
				e.commit();
				break;
		}
	}
	public void setAppLunchTimeForContactCard(int num){
		e.putInt("AppLunchTimeForContactCard", num);
		e.commit();
	}
	public int getAppLunchTimeForContactCard(){
		return p.getInt("AppLunchTimeForContactCard", 0);
	}
	public boolean isInstallOrUpdateTo690() {
		return p.getBoolean("IsInstallOrUpdateTo690", true);
	}
	public void setInstallOrUpdateTo690(boolean isUpdate) {
		e.putBoolean("IsInstallOrUpdateTo690", isUpdate);
		e.commit();
	}

	/**
	 * Besides this flag's own getter, canReceiveMessageType uses it to decide message type 4.
	 */
	public void setWeatherAlarmNotice(boolean notice) {
		e.putBoolean("WeatherAlarmNotice", notice);
		e.commit();
	}
	public boolean isWeatherAlarmNotice(){
		return p.getBoolean("WeatherAlarmNotice", true);
	}
	public long getDeleteMoreCacheFromCloseAd(){
		return p.getLong("DeleteMoreCacheFromCloseAd", 0);
	}
	public void setDeleteMoreCacheFromCloseAd(long time){
		e.putLong("DeleteMoreCacheFromCloseAd", time);
		e.commit();
	}

	/**
	 * One name per city id: id "101" is stored under "LifeCycleCity_101"; the getter returns an
	 * empty string for an unknown id.
	 */
	public void setLifeCycleCity(String city_id,String city_name){
		e.putString("LifeCycleCity_"+city_id,city_name);
		e.commit();
	}
	public String getLifeCycleCity(String city_id){
		return p.getString("LifeCycleCity_"+city_id,"");
	}
	public void setLifeFocusRedPointShowStatus(boolean isShow){
		e.putBoolean("LifeFocusRedPointShowStatus", isShow);
		e.commit();
	}
	public boolean isLifeFocusRedPointShowStatus(){
		return p.getBoolean("LifeFocusRedPointShowStatus", false);
	}

	public void setGradeNum(int num){
		e.putInt("gradeNum", num);
		e.commit();
	}
	public int getGradeNum(){
		return p.getInt("gradeNum", 0);
	}
	public void setNeedGrade(boolean needGrade){
		e.putBoolean("isNeedGrade", needGrade);
		e.commit();
	}
	public boolean isNeedGrade(){
		return p.getBoolean("isNeedGrade", true);
	}
	/**
	 * One string per key, stored under "PublishPostCycle_" plus the key.
	 */
	public void setPublishPostCycle(String key,String value){
		e.putString("PublishPostCycle_"+key, value);
		e.commit();
	}
	public String getPublishPostCycle(String key){
		return p.getString("PublishPostCycle_"+key, "");
	}
	public void setNeedShowSelectCircle(boolean isShow){
		e.putBoolean("NeedShowSelectCircle", isShow);
		e.commit();
	}
	public boolean isNeedShowSelectCircle(){
		return p.getBoolean("NeedShowSelectCircle", true);
	}
	/**
	 * One flag per theme id, converted to text in the key: 12 reads "download_theme_12". Returns
	 * false for an id that has no entry.
	 */
	public boolean isDownloadTheme(long theme_id){
		return p.getBoolean("download_theme_" + theme_id, false);
	}
	public void setDownloadTheme(long theme_id,boolean is_download){
		e.putBoolean("download_theme_" + theme_id, is_download);
		e.commit();
	}
	public void setHuangDaXianQianTime(long time){
		e.putLong("HuangDaXianQianTime", time);
		e.commit();
	}
	public long getUserHuangDaXianQianTime(){
		return p.getLong("UserHuangDaXianQianTime", 0);
	}
	public void setUserHuangDaXianQianTime(long time){
		e.putLong("UserHuangDaXianQianTime", time);
		e.commit();
	}
	public void setHuangDaXianQianId(int id){
		e.putInt("HuangDaXianQianId", id);
		e.commit();
	}
	public int getUserHuangDaXianQianId(){
		return p.getInt("UserHuangDaXianQianId", -1);

	}
	public void setUserHuangDaXianQianId(int id) {
		e.putInt("UserHuangDaXianQianId", id);
		e.commit();
	}
	public void setNeedCheckUpdateTheme(boolean isNeed){
		e.putBoolean("isNeedCheckUpdateTheme", isNeed);
		e.commit();
	}
	public boolean isNeedCheckUpdateTheme(){
		return p.getBoolean("isNeedCheckUpdateTheme", false);
	}
	public boolean isMcShowMonth(){
		return p.getBoolean("IsMcShowMonth", false);
	}
	public void setMcShowMonth(boolean isShow){
		e.putBoolean("IsMcShowMonth", isShow);
		e.commit();
	}
	public boolean isMcAlarmAdvance(){
		return p.getBoolean("IsMcAlarmAdvance", false);
	}
	public void setMcAlarmAdvance(boolean isAdvance){
		e.putBoolean("IsMcAlarmAdvance", isAdvance);
		e.commit();
	}

	public void setMcAlarmAdvanceData(String data){
		e.putString("McAlarmAdvanceData", data);
		e.commit();
	}

	public String getMcAlarmAdvanceData(){
		return p.getString("McAlarmAdvanceData", "");
	}
	public int getDreamDatabaseVercode(){
		return p.getInt("DreamDatabaseVercode", 0);
	}
	public void setDreamDatabaseVercode(int code){
		e.putInt("DreamDatabaseVercode", code);
		e.commit();
	}
	public boolean isHuangDaXianPlaySoundWhileShake(){
		return p.getBoolean("HuangDaXianPlaySoundWhileShake", true);
	}

	public void setHuangDaXianPlaySoundWhileShake(boolean isPlay){
		e.putBoolean("HuangDaXianPlaySoundWhileShake", isPlay);
		e.commit();
	}

	public boolean isSaveImageDate() {
		return p.getBoolean("IsSaveImageDate", true);
	}
	public void setSaveImageDate(boolean is){
		e.putBoolean("IsSaveImageDate", is);
		e.commit();
	}
	public boolean isSaveImageText() {
		return p.getBoolean("IsSaveImageText", true);
	}
	public void setSaveImageText(boolean is){
		e.putBoolean("IsSaveImageText", is);
		e.commit();
	}
	public boolean isRelationIndicator(){
		return p.getBoolean("RelationIndicator", true);
	}

	public void setRelationIndicator(boolean isIndicator){
		e.putBoolean("RelationIndicator", isIndicator);
		e.commit();
	}

	public boolean isBlessNew(){
		return p.getBoolean("BlessNew", true);
	}

	public void setBlessNew(boolean isNew){
		e.putBoolean("BlessNew", isNew);
		e.commit();
	}

	public void setAddBirthGuide(boolean isShow){
		e.putBoolean("AddBirthGuide", isShow);
		e.commit();
	}
	public boolean isInstallOrUpdateTo706() {
		return p.getBoolean("IsInstallOrUpdateTo706", true);
	}
	public void setInstallOrUpdateTo706(boolean isUpdate) {
		e.putBoolean("IsInstallOrUpdateTo706", isUpdate);
		e.commit();
	}
	public void setSolarTermsData(String term) {
		e.putString("SolarTermsData", term);
		e.commit();
	}
	public String getSolarTermsData() {
		return p.getString("SolarTermsData", "");
	}
	public int getAppOpenCount(){
		return p.getInt("AppOpenCount", 0);
	}
	/**
	 * Caps the count at 1000 before storing: 1500 is saved as 1000, and 999 is saved unchanged.
	 * Values below the cap, negatives included, pass through as given.
	 */
	public void setAppOpenCount(int count){
		count = Math.min(count, 1000);
		e.putInt("AppOpenCount", count);
		e.commit();
	}
	/**
	 * Writes "IsAppFirstInstall", a different key from "IsAppFirstInstall_698", which is read by
	 * isAppFirstInstall698.
	 */
	public void setAppFirstInstall(boolean isInstall){
		e.putBoolean("IsAppFirstInstall", isInstall);
		e.commit();
	}
	public boolean isAppFirstInstall698(){
		return p.getBoolean("IsAppFirstInstall_698", false);
	}
	public void setAppFirstInstall698(boolean isInstall){
		e.putBoolean("IsAppFirstInstall_698", isInstall);
		e.commit();
	}
	public boolean isShowGuideBirthday(){
		return p.getBoolean("IsShowGuideBirthday", true);
	}
	public void setShowGuideBirthday(boolean isShow){
		e.putBoolean("IsShowGuideBirthday", isShow);
		e.commit();
	}
	public void setNeedUpdateMessageData(boolean need){
		e.putBoolean("IsNeedUpdateMessageData", need);
		e.commit();
	}
	public boolean isNeedUpdateMessageData(){
		// Defaults to true, so an update of message data is reported as needed until set false.
		return p.getBoolean("IsNeedUpdateMessageData", true);
	}
	public long getLatestMsgTime4CommentAndReply(){
		return p.getLong("LatestMsgTime4CommentAndReply", 0);
	}
	public void setLatestMsgTime4CommentAndReply(long time){
		e.putLong("LatestMsgTime4CommentAndReply", time);
		e.commit();
	}
	public long getLatestMsgTime4FocusAndPraise(){
		return p.getLong("LatestMsgTime4FocusAndPraise", 0);
	}
	public void setLatestMsgTime4FocusAndPraise(long time){
		e.putLong("LatestMsgTime4FocusAndPraise", time);
		e.commit();
	}

	/**
	 * One flag per skin id under "UserChangeAdSkinBg_" plus the id; returns false when absent.
	 */
	public boolean isUserChangeAdSkinBg(int id) {
		return p.getBoolean("UserChangeAdSkinBg_" + id, false);
	}
	
	public void setUserChangeAdSkinBg(int id,boolean is) {
		e.putBoolean("UserChangeAdSkinBg_" + id, is);
		e.commit();
	}
	public void setOldBgPicPath(String path){
		e.putString("OldBgPicPath", path);
		e.commit();
	}

	public String getOldBgPicPath() {
		return p.getString("OldBgPicPath", "");
	}

	public int getNowAdBgSkinId() {
		// Returns -1 while no skin id has been stored.
		return p.getInt("NowAdBgSkinId", -1);
	}
	
	public void setNowAdBgSkinId(int id) {
		e.putInt("NowAdBgSkinId", id);
		e.commit();
	}
	public boolean isShowChangeAdBgSkin() {
		return p.getBoolean("IsShowChangeAdBgSkin", false);
	}
	public void setShowChangeAdBgSkin(boolean show) {
		e.putBoolean("IsShowChangeAdBgSkin", show);
		e.commit();
	}
	/**
	 * One string per track type under "install_success_track_" plus the type; the value is stored
	 * and returned unchanged.
	 */
	public String getInstallSuccessTrack(String type){
		return p.getString("install_success_track_"+type,"");
	}
	public void setInstallSuccessTrack(String type,String urls){
		e.putString("install_success_track_"+type, urls);
		e.commit();
	}
	public void setSplashLastIndex(int lastIndex){
		e.putInt("SplashLastIndex", lastIndex);
		e.commit();
	}
	public int getSplashLastIndex(){
		// Returns -1 while no splash index has been saved.
		return p.getInt("SplashLastIndex", -1);
	}
	public String getLastPushTagString(){
		return p.getString("LastPushTagString", "");
	}
	public void setLastPushTagString(String str){
		e.putString("LastPushTagString", str);
		e.commit();
	}
	public void setLifeDetailKuaiMaApkPath(String path){
		e.putString("LifeDetailKuaiMaApkPath", path);
		e.commit();
	}
	public String getLifeDetailKuaiMaApkPath(){
		return p.getString("LifeDetailKuaiMaApkPath", "");
	}
	public void setAlmanacFortuneCopyIndex(int index){
		e.putInt("AlmanacFortuneCopyIndex", index);
		e.commit();
	}
	public int getAlmanacFortuneCopyIndex(){
		return p.getInt("AlmanacFortuneCopyIndex", 0);
	}
	public void setLastGeTuiClientIdReportTime(long time){
		e.putLong("LastGeTuiClientIDReportTime", time);
		e.commit();
	}
	public long getLastGeTuiClientIdReportTime(){
		return p.getLong("LastGeTuiClientIDReportTime", 0);
	}
	public void setLastGeTuiReportClientId(String clientId){
		e.putString("LastGeTuiReportClientID", clientId);
		e.commit();
	}
	public String getLastGeTuiReportClientId(){
		return p.getString("LastGeTuiReportClientID", "");
	}
	public boolean isShowAstroCard(){
		return p.getBoolean("IsShowAstroCard", true);
	}
	public void setShowAstroCard(boolean show){
		e.putBoolean("IsShowAstroCard", show);
		e.commit();
	}
	public void setWeatherCardShowType(int value){
		e.putInt("WeatherCardShowType", value);
		e.commit();
	}
	public int getWeatherCardShowType(){
		// Separate from the A/B test key below; both default to 0 and are written independently.
		return p.getInt("WeatherCardShowType", 0);
	}
	public void setWeatherCardShowTypeByABTest(int value){
		e.putInt("WeatherCardShowTypeByABTest", value);
		e.commit();
	}
	public int getWeatherCardShowTypeByABTest(){
		return p.getInt("WeatherCardShowTypeByABTest", 0);
	}

	/** A user on the first start of the app. */
	public boolean isNewUser(){
		// AppLunchTime defaults to 0, so this is true when nothing has been stored and while the
		// stored value is 0 or 1; from 2 upward it returns false.
		return getAppLunchTime() <= 1;
	}

}
