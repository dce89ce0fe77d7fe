package cn.ralvitor.ecalendar.bean;

/** The server's answer to a phone registration: its status code as text. */
public class RegisterResult {
    public String status = "";
}
