package cn.ralvitor.ecalendar.bean;

/**
 * Adds selection state, type, extra and label on top of Item.
 */
public class ExtendedItem extends Item {

    public boolean isSelected = false;
    public int type = 0;
    public String extra = "",label = "";
}
