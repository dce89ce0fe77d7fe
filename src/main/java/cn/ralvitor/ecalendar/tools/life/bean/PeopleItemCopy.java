/*
 * Copies a PeopleItemBean's profile fields and stats counts into a new object that adds an int
 * flag, which starts at 0. The constructor writes into this.stats, so it needs stats to be
 * non-null after the superclass constructor runs.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;

public class PeopleItemCopy extends PeopleItemBean {
    public int flag;

    public PeopleItemCopy(PeopleItemBean item) {
        this.avatar = item.avatar;
        this.nick = item.nick;
        this.stats.fansCount = item.stats.fansCount;
        this.stats.postCount = item.stats.postCount;
        this.stats.attentionCount = item.stats.attentionCount;
        this.status = item.status;
        this.uid = item.uid;
        this.userKey = item.userKey;
        this.sex = item.sex;
    }
}
