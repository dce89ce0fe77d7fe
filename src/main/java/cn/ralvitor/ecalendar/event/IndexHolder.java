package cn.ralvitor.ecalendar.event;

/**
 * Wraps one mutable int index, set from the constructor argument.
 */
public class IndexHolder {
    public int index = 1;
    
    public IndexHolder(int i) {
        this.index = i;
    }
}
