package cn.ralvitor.ecalendar.common;

/**
 * The screen size, colours and folders of AppPaths, under the name some screens use.
 */
public class DisplayConstants extends AppPaths {
}
