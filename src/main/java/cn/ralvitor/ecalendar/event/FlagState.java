package cn.ralvitor.ecalendar.event;

/**
 * A single flag that is false until a caller sets it.
 */
public class FlagState {
    // Members the screens and loaders read and write on this bean.
    public boolean active;
    public boolean isActive = false;
}
