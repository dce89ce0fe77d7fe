package cn.ralvitor.ecalendar.event;

/**
 * Pairs a state type with an enabled flag; the one-argument constructor leaves enabled false.
 */
public class StateFlag {
    public boolean enabled = false;
    public int stateType = -1;
    
    public StateFlag(int i) {
        this.stateType = i;
    }
    
    public StateFlag(int i, boolean z) {
        this.stateType = i;
        this.enabled = z;
    }
}
