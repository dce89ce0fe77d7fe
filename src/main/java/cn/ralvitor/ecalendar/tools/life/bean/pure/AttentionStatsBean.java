package cn.ralvitor.ecalendar.tools.life.bean.pure;

/**
 * 描述：关注状态的统计信息
 */
public class AttentionStatsBean {
   /* "postCount": 0,		// 帖子数
    "fansCount": 13,		// 粉丝数
    "attentionCount": 7,	// 关注数
    "praiseCount": 2,		// 点赞数
    "commentCount": 673		// 评论数*/

    public int postCount;

    /**
     * Counts stay 0 until filled in, so an unset stats object reads as no activity at all.
     */
    public int fansCount;

    public int attentionCount;

    public int praiseCount;

    public int commentCount;

}
