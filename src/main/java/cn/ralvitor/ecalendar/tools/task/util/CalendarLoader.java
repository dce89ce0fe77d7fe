package cn.ralvitor.ecalendar.tools.task.util;

public class CalendarLoader {
}
