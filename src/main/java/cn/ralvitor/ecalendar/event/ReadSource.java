package cn.ralvitor.ecalendar.event;

/**
 * Names the tags for where a read came from: final constants plus shared static strings. Each
 * instance also carries a position, type and url, defaulting to -1, -1 and "".
 */
public class ReadSource {
    // Members the screens and loaders read and write on this bean.
    public static final String COLLECT = "collect";
    public static final String HISTORY = "history";
    public static final String KEY_PREFIX = "key_prefix";
    public static final String SOURCE_DEFAULT = "source_default";
    public static final String SOURCE_MAIN_BIG_AD = "source_main_big_ad";
    public static final String TIMELINE = "timeline";
    /**
     * Unlike the constants above, these static strings are not final, so an assignment anywhere
     * changes them for every user.
     */
    public static String fromMainBigAd = "From_Main_Big_Ad";
    public static String fromMainData = "From_MainData";
    public static String fromMore = "From_More";
    public static String fromRead = "From_Read";
    public static String fromReadCollect = "From_Read_collect";
    public static String fromReadHistory = "From_Read_history";
    public int position = -1;
    public int type = -1;
    public String url = "";
}
