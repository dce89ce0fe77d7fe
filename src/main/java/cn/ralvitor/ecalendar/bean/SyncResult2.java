/*
 * Collects one batch of sync results, chiefly the records list, and finds the highest and lowest
 * tx among those records.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

public class SyncResult2 extends BaseBean {
    // Members the screens and loaders read and write on this bean.
    public ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();
    public ArrayList<SyncDeletion> deletions = new ArrayList<SyncDeletion>();
    public String resultCode = "";
    public int total;
    public String title = "";
    public int count = 0;
    public ArrayList<EventSyncBean> records = new ArrayList<EventSyncBean>();
    public ArrayList<SyncDeletion> details = null;
    public ArrayList<CategoryBean> extras = null;

    /**
     * Starts at 0, so an empty list, or one whose tx values are all zero or negative, gives 0.
     */
    public long getMaxTx() {
        long maxTx = 0;
        for (EventSyncBean record : records) {
            maxTx = (record.tx > maxTx) ? record.tx : maxTx;
        }
        return maxTx;
    }

    /**
     * 0 marks "nothing yet", so tx 0 entries are skipped: [0, 5, 3] gives 3, and an empty list
     * gives 0.
     */
    public long getMinTx() {
        long minTx = 0;
        for (EventSyncBean record : records) {
            if (minTx == 0)
                minTx = record.tx;
            else {
                if (record.tx < minTx)
                    minTx = record.tx;
            }
        }
        return minTx;
    }
}
