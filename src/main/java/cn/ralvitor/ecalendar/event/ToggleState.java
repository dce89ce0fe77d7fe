package cn.ralvitor.ecalendar.event;

/**
 * Holds enabled and visible flags, both false by default.
 */
public class ToggleState {
    public boolean enabled = false;
    public boolean visible = false;
}
