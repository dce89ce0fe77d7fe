package cn.ralvitor.ecalendar.event;

/** Posted on the event bus when the new-message flag is cleared (on sign-out, or when the message screen is opened). */
public class NewMessageClearedEvent {
}
