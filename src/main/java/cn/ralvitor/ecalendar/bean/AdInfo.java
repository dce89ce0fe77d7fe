package cn.ralvitor.ecalendar.bean;

/** An ad's details as an event carries them (AdInfoHolder); no reader takes fields from it. */
public class AdInfo {
}
