package cn.ralvitor.ecalendar.tools.copper.stub;

/**
 * Posted after a credit exchange succeeds, so that the copper balance is fetched again.
 */
public class CopperBalanceChangedEvent {
}
