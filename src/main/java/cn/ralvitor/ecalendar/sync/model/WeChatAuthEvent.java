package cn.ralvitor.ecalendar.sync.model;

/** Posted on the event bus when WeChat answers a sign-in request; receivers then use the stored WeChat tokens. */
public class WeChatAuthEvent {
}
