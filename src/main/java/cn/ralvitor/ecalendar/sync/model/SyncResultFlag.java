package cn.ralvitor.ecalendar.sync.model;

/** Posted on the event bus when a sync has finished, so open screens refresh their theme and data. */
public class SyncResultFlag {
}
