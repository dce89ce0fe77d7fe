/*
 * Hands each lookup key to one shared static StringTransformer.
 */
package cn.ralvitor.ecalendar.common;

public class StringLookup {
    private static StringTransformer helper = new StringTransformer();

    public static String lookup(String key) {
        return helper.transform(key);
    }
}
