/*
 * Holds one tool tile: display text, image source, backing AdDex24Bean, order and red-dot state.
 * The first constructor wraps a server item and sets iconRes to -1. The second builds a built-in
 * tool with a new bean whose returnType is "inner" and innerType names the tool, and marks
 * builtIn.
 */
package cn.ralvitor.ecalendar.tools.find;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;

import java.io.Serializable;

public class FindItem implements Serializable {

    public String label;
    public String imageUrl;
    public int iconRes = R.drawable.blank;
    public AdDex24Bean bean;
    public int sortOrder;
    public boolean highlighted = false;
    public boolean builtIn = false;

    public FindItem(String label, String imageUrl, AdDex24Bean bean,
                    int sortOrder) {
        this.label = label;
        this.imageUrl = imageUrl;
        this.bean = bean;
        this.sortOrder = sortOrder;
        // Overrides the blank default, so server items carry -1 as their icon resource.
        this.iconRes = -1;
    }

    public FindItem(String returnType, int iconRes, String title) {
        this.bean = new AdDex24Bean();
        bean.title = title;
        bean.innerType = returnType;
        bean.returnType = "inner";
        this.label = title;
        this.iconRes = iconRes;
        builtIn = true;
    }
}
