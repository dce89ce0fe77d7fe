/*
 * Treats a call made within 800 ms of the last accepted call as a double click; rejected calls
 * leave the timestamp unchanged.
 */
package cn.ralvitor.ecalendar.common;

public class ClickGuard {
    private static long lastCallTime = 0;

    public static boolean isDoubleClick() {
        long currentCallTime = System.currentTimeMillis();
        long diffTime = currentCallTime - lastCallTime;
        if (0 < diffTime && diffTime < 800) {
            return true;
        }

        lastCallTime = currentCallTime;
        return false;
    }
}
