package cn.ralvitor.ecalendar.manager;

public class HandlerLayer {
}
