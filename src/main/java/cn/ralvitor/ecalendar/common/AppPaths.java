/*
 * Builds fixed file and directory paths under one external-storage root and holds process-wide
 * values: screen size, a flag, a state number and theme colors. The paths are computed once, when
 * the class is first loaded, from the external storage directory at that moment. Every directory
 * constant ends with a slash, so a file name can be appended directly.
 */
package cn.ralvitor.ecalendar.common;

import android.graphics.Color;
import android.os.Environment;

public class AppPaths {
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/etouch/.eCalendar_play/";
    public static final String ICON_DIR = ROOT_DIR + ".icon/";
    public static final String RECORD_DIR = ROOT_DIR + ".record/";
    public static final String FENG_IMAGE = ROOT_DIR + "feng.jpg";
    /**
     * Resolves to exactly the same file as FENG_IMAGE, so both names read and write one file.
     */
    public static final String FENG_IMAGE_ALT = ROOT_DIR + "feng.jpg";
    public static final String ATTACHMENT_DIR = ROOT_DIR + ".attachment/";
    public static final String DEFAULT_BG = ROOT_DIR + "defaultbg.jpg";

    public static final String WIDGET_DIR = ROOT_DIR + ".widget/";
    public static final String APK_DIR = ROOT_DIR + ".apks/";
    public static final String TEMP_DIR = ROOT_DIR + ".temp/";
    public static final String WIDGET_SKIN_DIR = ROOT_DIR + "widgetSkin/";
    public static final String BG_SKIN_DIR = ROOT_DIR + "bgSkin/";
    public static final String THEME_DIR = ROOT_DIR + "theme/";
    public static final String BACKGROUND_DIR = ROOT_DIR + "background/";
    public static final String EXIT_PAGE_DIR = ROOT_DIR + "exitpage/";
    public static final String DELAY_DIR = ROOT_DIR + ".delay/";
    /**
     * Lies beside the app root, directly under the etouch folder, not inside ROOT_DIR.
     */
    public static final String CRASH_DIR = Environment.getExternalStorageDirectory().getPath() + "/etouch/crash/";
    public static final String PLUGIN_APK_DIR = ROOT_DIR + "pluginApk/";
    public static final String LOGIN_INFO_DIR = ROOT_DIR + "loginInfo/";
    public static final String DREAM_DIR = ROOT_DIR + "dream/";

    /**
     * Both start at 0; nothing in this class assigns them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static boolean enabled = false;
    public static int state = 0;

    /**
     * The colors are not final, so they can be reassigned at run time.
     */
    public static int COLOR_PRIMARY = Color.rgb(27, 163, 179);
    public static int COLOR_ACCENT = Color.rgb(30, 186, 204);
    /**
     * As an ARGB int, -1 is 0xFFFFFFFF, opaque white.
     */
    public static int COLOR_DEFAULT_TEXT = -1;
    public static int COLOR_ALERT = Color.rgb(255, 51, 34);
    /**
     * Lies directly under the external storage root, outside the etouch tree.
     */
    public static final String BACKUP_DIR = Environment.getExternalStorageDirectory().getPath() + "/eCalendarBackup/";


}
