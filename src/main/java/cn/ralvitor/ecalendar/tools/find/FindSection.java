/*
 * Groups FindItems into one block of the find page. type is the key that FindUtils.findSection and
 * FindAdapter match on. columns drives how many rows a card shows. position holds the source
 * item's totalPage. addDefaultTools fills the common tools block used when no such block comes
 * from data.
 */
package cn.ralvitor.ecalendar.tools.find;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import java.io.Serializable;
import java.util.ArrayList;

public class FindSection implements Serializable {
    public String type = "";
    public String title = "";
    public String desc = "";
    public int position = 0;
    public int columns = 0;
    public ArrayList<FindItem> tools = new ArrayList<>();

    /**
     * Appends eight built-in tools whose inner types and drawables match the mapping in
     * FindUtils.iconForTool; calling it twice appends the same eight again.
     */
    public void addDefaultTools() {
        tools.add(new FindItem("ETConstellation", R.drawable.tool_astro, ApplicationManager
                .getInstance().getString(R.string.icon2)));
        tools.add(new FindItem("ETHuangDaXian", R.drawable.tool_qian, ApplicationManager
                .getInstance().getString(R.string.huangdaxian_qian)));
        tools.add(new FindItem("ETHuangLi", R.drawable.tool_huangli, ApplicationManager
                .getInstance().getString(R.string.icon3)));
        tools.add(new FindItem("ETGetDays", R.drawable.tool_calculator, ApplicationManager
                .getInstance().getString(R.string.icon12)));
        tools.add(new FindItem("ETZeRi", R.drawable.tool_ji, ApplicationManager
                .getInstance().getString(R.string.icon25)));
        tools.add(new FindItem("ETStream", R.drawable.tool_jiemeng, ApplicationManager
                .getInstance().getString(R.string.icon4)));
        tools.add(new FindItem("ETMeli", R.drawable.tool_shengli, ApplicationManager
                .getInstance().getString(R.string.icon6)));
        tools.add(new FindItem("ETNaNianJinRi", R.drawable.tool_lishi, ApplicationManager
                .getInstance().getString(R.string.icon5)));
    }
}
