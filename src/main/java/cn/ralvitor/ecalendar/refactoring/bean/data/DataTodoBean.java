package cn.ralvitor.ecalendar.refactoring.bean.data;

public class DataTodoBean {
}
