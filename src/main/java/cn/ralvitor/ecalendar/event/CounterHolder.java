/*
 * Wraps one mutable int, initialized from the constructor argument.
 */
package cn.ralvitor.ecalendar.event;

public class CounterHolder {
    public int count = 0;
    
    public CounterHolder(int i) {
        this.count = i;
    }
}
