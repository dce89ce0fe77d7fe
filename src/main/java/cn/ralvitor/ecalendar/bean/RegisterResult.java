package cn.ralvitor.ecalendar.bean;

public class RegisterResult {
}
