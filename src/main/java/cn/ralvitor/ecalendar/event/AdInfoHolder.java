/*
 * Wraps one AdInfo reference in a public field, null until assigned.
 */
package cn.ralvitor.ecalendar.event;

public class AdInfoHolder {
    public cn.ralvitor.ecalendar.bean.AdInfo adInfo;
}
