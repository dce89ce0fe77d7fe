package cn.ralvitor.ecalendar.event;

/** Posted on the event bus after the account's data was cleared on sign-out. */
public class MediaItem2 {
}
