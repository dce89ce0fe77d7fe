package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * locations starts empty, never null; total defaults to 0.
 */
public class PlaceSearchResult extends BaseBean {
    public int total = 0;
    public List<PlaceItem2> locations = new ArrayList<>();
}
