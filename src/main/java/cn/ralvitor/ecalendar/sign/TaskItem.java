package cn.ralvitor.ecalendar.sign;

/**
 * One credit task of today's list, as TaskBean reads it from the "table" array of the task reply.
 */
public class TaskItem {
    /** Times done today. */
    public int count;
    /** Task key, for example "ZHWNL_CHECKIN". */
    public String ruleKey = "";
    public String ruleName = "";
    /** Credits one completion gives. */
    public int credits;
    /** Daily limit; -1 means no limit. */
    public int awardLimit;
    public String ruleDesc = "";
    public String ruleDetailUrl = "";
    /** Link opened when the task is tapped (zhwnl://credit/... or a web address). */
    public String todo = "";
}
