package cn.ralvitor.ecalendar.event;

/**
 * Holds a selected flag and an index, false and 0 until set.
 */
public class SelectionState {
    public boolean selected = false;
    public int selectedIndex = 0;
    
    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }
}
