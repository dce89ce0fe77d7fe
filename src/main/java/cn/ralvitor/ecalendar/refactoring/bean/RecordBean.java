package cn.ralvitor.ecalendar.refactoring.bean;

public class RecordBean {
}
