package cn.ralvitor.ecalendar.bean;

/**
 * Coordinates default to 0.0 until set; the text fields start empty.
 */
public class PlaceItem2 {
    public String name = "", address = "", city = "";
    public double latitude, longitude;
}
