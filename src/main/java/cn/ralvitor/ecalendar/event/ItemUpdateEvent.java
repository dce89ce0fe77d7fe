package cn.ralvitor.ecalendar.event;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.tools.life.bean.PraiseUser;

/**
 * Posted on the event bus when a post or feed item changed on one screen (liked, collected,
 * commented, rewarded, edited or deleted), so other lists update their copy. type tells the
 * change, postId/itemId/id the item.
 */
public class ItemUpdateEvent {
    public int type;
    public int action;
    public int id;
    public int postId;
    public long itemId;
    public int likeState;
    public int unlikeState;
    public int likeCount;
    public int unlikeCount;
    public int isLike;
    public int isCollect;
    public int collectNum;
    public int collectCount;
    public int commentCount;
    public int shareCount;
    public int viewCount;
    public int rewardCount;
    public int rewardState;
    public ArrayList<PraiseUser> praiseList = new ArrayList<PraiseUser>();
}
