package cn.ralvitor.ecalendar.event;

public class MediaItem2 {
}
