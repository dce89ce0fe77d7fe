package cn.ralvitor.ecalendar.eventbus.life;

import cn.ralvitor.ecalendar.tools.life.bean.PraiseUser;

import java.util.ArrayList;

/**
 * A post changed on another screen: type 1 brings its new counters and states, type 2 says it was
 * deleted.
 */
public class PostUpdateEvent {
    public int type;
    public int postId;
    public int likeState;
    public int unlikeState;
    public int likeCount;
    public int unlikeCount;
    public int commentCount;
    public int collectNum;
    public int isCollect;
    public ArrayList<PraiseUser> praiseList = new ArrayList<>();
}
