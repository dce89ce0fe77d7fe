package cn.ralvitor.ecalendar.refactoring.bean;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;

public class TodoItemBean extends CalendarEvent {
    public DataTodoBean todoBean;
    public int totalCount = 0;
    public int doneCount = 0;

    public String getTodoDataStr() {
        if (todoBean == null)
            todoBean = new DataTodoBean();
        return todoBean.getDataStr();
    }

    @Override
    public void onRingChanged(String ring) {
        if (todoBean == null)
            todoBean = new DataTodoBean();
        todoBean.json2DataBean(ring);
    }

    /**
     * Both counters reset first, so a null bean yields 0 and 0. Only done == 1 counts, so three
     * items with done 1, 0, 1 give 3 and 2.
     */
    public void countDoneItems() {
        totalCount = 0;
        doneCount = 0;
        if (todoBean != null) {
            totalCount = todoBean.list.size();
            if (totalCount != 0) {
                for (DataTodoBean.DataSubToDoBean item : todoBean.list) {
                    doneCount += item.done == 1 ? 1 : 0;
                }
            }
        }
    }
}
