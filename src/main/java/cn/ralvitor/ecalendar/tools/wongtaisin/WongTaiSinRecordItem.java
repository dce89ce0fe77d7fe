package cn.ralvitor.ecalendar.tools.wongtaisin;

import cn.ralvitor.ecalendar.bean.FortuneSignBean;

public class WongTaiSinRecordItem {
    public int recordId;
    public int qianId;
    public String qianNumber;
    public String jixiong;
    public String timeText;
    public long timestamp;

    /**
     * 从FortuneSignBean转换为WongTaiSinRecordItem
     */
    public static WongTaiSinRecordItem fromBean(FortuneSignBean bean) {
        WongTaiSinRecordItem item = new WongTaiSinRecordItem();
        // qianId comes from bean.slotCount and qianNumber from bean.id.
        item.qianId = bean.slotCount;
        item.qianNumber = bean.id;
        item.jixiong = bean.name;
        item.timestamp = System.currentTimeMillis();
        return item;
    }
}
