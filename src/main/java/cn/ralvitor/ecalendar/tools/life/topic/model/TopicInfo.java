package cn.ralvitor.ecalendar.tools.life.topic.model;

public class TopicInfo {
}
