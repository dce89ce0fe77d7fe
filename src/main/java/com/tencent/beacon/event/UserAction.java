package com.tencent.beacon.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Who is acting: the user id and QQ number the app set, and extra fields sent with every report.
 */
public class UserAction {
    private static String userID = "10000";
    private static String qq = "";
    private static final Map<String, String> additionalInfo = new HashMap<String, String>();

    public static String getUserID() { return userID; }
    public static String getQQ() { return qq; }
    public static Map<String, String> getAdditionalInfo() { return additionalInfo; }
}
