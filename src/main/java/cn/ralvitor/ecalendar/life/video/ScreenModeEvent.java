/*
 * EventBus message naming the card and its new mode (0 small, 1 full).
 */
package cn.ralvitor.ecalendar.life.video;

public class ScreenModeEvent {
    public ETMediaView mediaView;
    public int screenMode = 0;
}
