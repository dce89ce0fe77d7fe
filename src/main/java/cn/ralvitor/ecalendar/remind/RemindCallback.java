/*
 * Callbacks through which remind and ad loading report a result or nothing.
 */
package cn.ralvitor.ecalendar.remind;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;

public interface RemindCallback {
	void onRemindLoaded(Object bean);
	void onAdLoaded(AdDex24Bean bean);
	void onRemindEmpty();
	void onAdEmpty();
}
