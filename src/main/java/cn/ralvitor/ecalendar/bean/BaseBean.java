package cn.ralvitor.ecalendar.bean;

/**
 * Declares no members and is not extended by the beans here.
 */
public abstract class BaseBean {
}
