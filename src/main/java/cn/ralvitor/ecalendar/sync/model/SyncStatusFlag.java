package cn.ralvitor.ecalendar.sync.model;

/** Posted on the event bus when an account login has finished on another screen; the login screen then completes. */
public class SyncStatusFlag {
}
