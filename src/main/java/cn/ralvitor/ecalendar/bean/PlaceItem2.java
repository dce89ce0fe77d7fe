package cn.ralvitor.ecalendar.bean;

/**
 * Coordinates default to 0.0 until set; the text fields start empty.
 */
public class PlaceItem2 {
    // Members the screens and loaders read and write on this bean.
    public double lat;
    public double lon;
    public String name = "", address = "", city = "";
    public double latitude, longitude;
}
