package cn.ralvitor.ecalendar.event;

public class ItemUpdateEvent {
}
