package cn.ralvitor.ecalendar.tools.life.bean.pure;

public class PeopleItemBean {

    public String avatar;           // 头像

    public String nick;             // 昵称

    public String uid;

    /**
     * Defaults to ATTENTION_STATUS_NO until the server says otherwise.
     */
    public int status = 0;   		// 关注状态	ATTENTION_STATUS_NO   = 0;     未关注

    public String userKey;          // 用户标识

    /**
     * -1 marks sex as unknown, separate from any real value.
     */
    public int sex = -1;      // 性别

    public AttentionStatsBean stats = new AttentionStatsBean();  //状态信息

    public boolean isSelf = false;  // 是否是自己

    public long time = 0;           // 时间

    public String timeString = "";

    public int expertStatus = 0;     //是否是专家

    public int vipStatus = 0;        //是否是vip

}
