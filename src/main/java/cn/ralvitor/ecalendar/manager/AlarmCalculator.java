package cn.ralvitor.ecalendar.manager;

public class AlarmCalculator {
}
