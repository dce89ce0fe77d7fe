/*
 * Base bean for City, giving index -1 and level 1 as starting values.
 */
package cn.ralvitor.ecalendar.bean;

public class BaseBean2 {
    public int index = -1,level = 1;
}
