package cn.ralvitor.ecalendar.sync.model;

public class SyncErrorInfo {
}
