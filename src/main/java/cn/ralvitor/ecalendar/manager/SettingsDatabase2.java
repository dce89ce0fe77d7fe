package cn.ralvitor.ecalendar.manager;

public class SettingsDatabase2 {
}
