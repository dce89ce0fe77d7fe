/*
 * Wraps one FortuneSignBean reference in a public field, null until assigned.
 */
package cn.ralvitor.ecalendar.event;

import cn.ralvitor.ecalendar.bean.FortuneSignBean;

public class BeanHolder {
    public FortuneSignBean bean;
}
