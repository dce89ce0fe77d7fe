package cn.ralvitor.ecalendar.bean;

public class ADBeanDex24 {
}
