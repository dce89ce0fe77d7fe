package cn.ralvitor.ecalendar.tools.copper.stub;

/**
 * Holds no members or behaviour.
 */
public class Placeholder {
}
