/*
 * Holds a status, level and timestamp; errorCode starts at -1, and info is created with the bean.
 */
package cn.ralvitor.ecalendar.bean;

public class TimeBean {
    public AdDex24Bean info = new AdDex24Bean();
    public int status;//返回值代码
    public int level;
    public int errorCode = -1;//错误代码 默认-1
    public long timestamp;
}
