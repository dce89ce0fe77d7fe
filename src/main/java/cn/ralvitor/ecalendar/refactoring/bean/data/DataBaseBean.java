/*
 * Contract shared by every data bean: write the fields to a JSON string, and fill them back from
 * one.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

public abstract class DataBaseBean {
    public abstract String getDataStr();

    public abstract void json2DataBean(String json);
}
