/*
 * Callbacks from MediaPlayerManager to the card whose url is playing.
 */
package cn.ralvitor.ecalendar.life.video;

public interface PlaybackListener {

    void onMediaPrepared();

    void onMediaCompletion();

    void onBufferingStart();

    void onBufferingEnd();

    void onMediaError();
}
