/*
 * Holds the CommentItem a message row last bound, readable through getItem().
 */
package cn.ralvitor.ecalendar.tools.life.message;

import cn.ralvitor.ecalendar.bean.CommentItem;

/**
 * 消息列表项
 */
public class MessageItemBase {

    protected CommentItem item;

    public CommentItem getItem() {
        return item;
    }
}
