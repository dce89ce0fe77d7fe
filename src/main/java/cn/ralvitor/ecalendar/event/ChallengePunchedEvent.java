/*
 * Empty marker type with no fields; only its class carries meaning.
 */
package cn.ralvitor.ecalendar.event;

public class ChallengePunchedEvent {
}
