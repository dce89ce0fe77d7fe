/*
 * Groups skin entries under a type and a count. This class sets count separately and does not keep
 * it in step with the size of items.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.settings.skin.SkinInfo;

public class SkinGroupBean {
    private String title = "";
    private int type;
    private int count;
    public ArrayList<SkinInfo> items=new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
