/*
 * Parses the task-list response into the tasks that SignManager.isTaskName accepts, together with
 * the day value and an overall completion percentage.
 */
package cn.ralvitor.ecalendar.sign;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskBean {

	public ArrayList<TaskItem> tasks = new ArrayList<>();
	public int today;
	public int completionRate;

	public static String getBeanName() {
		return "task_bean";
	}

	static TaskBean parseTasks(String result) {
		TaskBean taskBean = new TaskBean();
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject rootObj = new JSONObject(result);
				rootObj = rootObj.optJSONObject("data");
				if (rootObj != null) {
					JSONArray taskArray = rootObj.optJSONArray("table");
					taskBean.today = rootObj.optInt("today", 0);
					if (taskArray != null) {
						int finished = 0;
						int total = 0;
						for (int i = 0; i < taskArray.length(); i++) {
							JSONObject obj = taskArray.getJSONObject(i);
							TaskItem item = new TaskItem();
							item.count = obj.optInt("count");
							item.ruleKey = obj.optString("rule_key");
							item.ruleName = obj.optString("rule_name");
							item.credits = obj.optInt("credits");
							item.awardLimit = obj.optInt("award_limit");
							item.ruleDesc = obj.optString("rule_desc");
							item.ruleDetailUrl = obj.optString("rule_detail_url");
							item.todo = obj.optString("todo");
							if (SignManager.isTaskName(item.ruleKey)) {
								taskBean.tasks.add(item);
								// A task with an award limit counts each completion toward that
								// limit, while one without counts as a single slot, done once
								// count > 0. For example, count 2 of limit 3 plus an unlimited
								// task with count 1 gives 3 of 4, so the rate is 75.
								if (item.awardLimit > 0) {
									finished += item.count;
									total += item.awardLimit;
								}else{
									total ++;
									if (item.count>0){
										finished ++;
									}
								}
							}
						}
						// Integer division truncates. If no task is accepted, total is 0 and the
						// ArithmeticException is caught, so completionRate stays 0 while today
						// keeps its parsed value.
						taskBean.completionRate = finished * 100 / total;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskBean;
	}
}
