/*
 * Receives record counts by category, each with a token string. RecordManager's query methods call
 * these synchronously, each with an empty token.
 */
package cn.ralvitor.ecalendar.tools.record;

public interface RecordCountListener {
    void onNoteCount(int count, String token);

    void onTaskCount(int count, String token);

    void onExpiredCount(int count, String token);

    void onEventCount(int count, String token);

    void onBirthdayCount(int count, String token);

    void onFavoriteCount(int count, String token);

    void onFinishedCount(int count, String token);
}
