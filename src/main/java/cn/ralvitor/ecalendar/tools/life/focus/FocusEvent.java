/*
 * EventBus payload; FocusListPresenter reacts to its arrival by scheduling a reload on resume.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

/**
 * focus event
 *
 */

public class FocusEvent {
    public String tag = "";
    public int kind = 1;

    public FocusEvent(String tag, int kind) {
        this.tag = tag;
        this.kind = kind;
    }
}
