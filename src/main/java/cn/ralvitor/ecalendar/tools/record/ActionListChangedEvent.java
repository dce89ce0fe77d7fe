/*
 * Declares an empty class with no fields or methods.
 */
package cn.ralvitor.ecalendar.tools.record;

public class ActionListChangedEvent {
}
