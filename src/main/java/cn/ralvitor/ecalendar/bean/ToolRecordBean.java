package cn.ralvitor.ecalendar.bean;

/** A tool the user opened, as the tool history lists it: the tool, times opened, last time. */
public class ToolRecordBean {
    public int status;
    public ToolInfo info = new ToolInfo();
    public int level;
    public long timestamp;
    /** Local icon for a built-in tool without an icon address. */
    public int errorCode;

    /** The tool itself. */
    public static class ToolInfo {
        public int id = -1;
        public String iconUrl = "";
        public String title = "";
        public String description = "";
        public String actionUrl = "";
        public String name = "";
        public String statKey = "";
        public String type = "";
        public String toolKey = "";
        public String extra = "";
        public String params = "";
        public int sortIndex;
        public int state;
        public int adTag;
    }
}
