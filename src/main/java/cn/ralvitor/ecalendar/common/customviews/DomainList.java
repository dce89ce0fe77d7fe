/*
 * Holds a public static array of eight example host names that any caller can read or overwrite.
 */
package cn.ralvitor.ecalendar.common.customviews;

public class DomainList {
    public static String domains[] = {
            "alpha.example",
            "bravo.example",
            "charlie.example",
            "delta.example",
            "echo.example",
            "foxtrot.example",
            "golf.example",
            "hotel.example"
    };
}
