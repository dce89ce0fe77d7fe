/*
 * Holds two string preference keys in non-final, reassignable fields.
 */
package cn.ralvitor.ecalendar.common;

public class PrefKeys {
	public static String KEY_NOTICE_IN_BACKGROUND="notice_in_background";
	public static String KEY_CREDIT_TASK_RELATIVE="credit_task_relative";
}
