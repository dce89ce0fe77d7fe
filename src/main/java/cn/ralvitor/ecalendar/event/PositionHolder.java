package cn.ralvitor.ecalendar.event;

/**
 * Wraps one mutable int position, set from the constructor argument.
 */
public class PositionHolder {
    public int position;
    
    public PositionHolder(int i) {
        this.position = i;
    }
}
