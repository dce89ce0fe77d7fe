package cn.ralvitor.ecalendar.bean.report;

import java.util.ArrayList;

/**
 * Tracking of one promoted app's download: the urls to call when it starts, when it is done and
 * when its install begins, and the page values kept under pageValuesKey once it is installed.
 */
public class DownloadReport {
    public ArrayList<String> startUrls = new ArrayList<String>();
    public ArrayList<String> successUrls = new ArrayList<String>();
    public ArrayList<String> installUrls = new ArrayList<String>();
    public ArrayList<String> pageValues = new ArrayList<String>();
    public String pageValuesKey = "";
}
