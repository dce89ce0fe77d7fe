package cn.ralvitor.ecalendar.sync.model;

/** Posted on the event bus when a sign-in or sync request fails; receivers only react to its arrival. */
public class SyncErrorInfo {
}
