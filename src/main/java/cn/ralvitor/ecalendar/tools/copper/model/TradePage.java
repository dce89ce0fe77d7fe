/*
 * Holds one parsed page of trade records with its status, page and total.
 */
package cn.ralvitor.ecalendar.tools.copper.model;

import java.util.ArrayList;

public class TradePage {
    public int status, page, total;
    public ArrayList<TradeRecord> items = new ArrayList<>();
}
