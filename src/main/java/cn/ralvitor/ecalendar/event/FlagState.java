package cn.ralvitor.ecalendar.event;

/**
 * A single flag that is false until a caller sets it.
 */
public class FlagState {
    public boolean isActive = false;
}
