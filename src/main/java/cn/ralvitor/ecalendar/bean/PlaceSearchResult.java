package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * locations starts empty, never null; total defaults to 0.
 */
public class PlaceSearchResult extends BaseBean {
    // Members the screens and loaders read and write on this bean.
    public ArrayList<PlaceItem2> items = new ArrayList<PlaceItem2>();
    public int pageCount;
    public int total = 0;
    public List<PlaceItem2> locations = new ArrayList<>();
}
