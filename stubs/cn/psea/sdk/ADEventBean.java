// Stand-in for cn.psea.sdk.ADEventBean of the Peacock ad SDK, which no registry serves:
// one ad event (view, click, remind ...) handed to PeacockManager.addAdEventUGC.
package cn.psea.sdk;

public class ADEventBean {
    public String event_type;
    public long time;
    public int c_id;
    public int md;
    public int sub;
    /** Position of the ad on the page, e.g. "H.1". */
    public String pos = "";
    public String args = "";
    /** Category mark. */
    public String c_m = "";
    /** Third-party statistics url and how it is reported. */
    public String tongji_url = "";
    public int tongji_type;
    public int store_type;

    public ADEventBean(String event_type, long time, int c_id, int md, int sub) {
        this.event_type = event_type;
        this.time = time;
        this.c_id = c_id;
        this.md = md;
        this.sub = sub;
    }

    @Override
    public String toString() {
        return event_type + " c_id=" + c_id + " md=" + md + " sub=" + sub + " pos=" + pos
                + " c_m=" + c_m + " args=" + args + " at " + time;
    }
}
