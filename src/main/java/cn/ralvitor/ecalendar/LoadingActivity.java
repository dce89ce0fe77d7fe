/*
 * Reuses the ECalendar splash and launch reporting unchanged under a separate activity class.
 */
package cn.ralvitor.ecalendar;

public class LoadingActivity extends ECalendar{}
