package cn.ralvitor.ecalendar.evoke;

public class EvokePrefs {
}
