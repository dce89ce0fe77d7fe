package cn.ralvitor.ecalendar.event;

/**
 * Wraps one String, null until setText or direct assignment sets it.
 */
public class TextHolder {
    public String text;
    
    public void setText(String str) {
        this.text = str;
    }
}
