package cn.ralvitor.ecalendar;

/**
 * State shared between screens for the life of the process.
 */
public class AppGlobals {
    /** Set once the weather screen has loaded its weather, from the network or from the cache. */
    public static boolean weatherUpdated = false;
}
