package cn.ralvitor.ecalendar.bean;

import android.graphics.Bitmap;

/**
 * One day of a temperature chart: high and low (1000 when unknown), the day's label, its weather
 * icon and text, and the places the chart drew its two points at.
 */
public class TemperaturePoint {
    public int highTemp = 1000;
    public int lowTemp = 1000;
    public String dateText = "";
    public String weatherText = "";
    public Bitmap weatherIcon;
    public float highX, highY, lowX, lowY;
}
