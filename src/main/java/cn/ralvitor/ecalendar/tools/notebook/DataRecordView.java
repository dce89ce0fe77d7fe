/*
 * A LinearLayout that carries data about a recording (a path, a media id, a name and a length)
 * through plain getters and setters. Nothing in it reads these values, lays them out or plays
 * anything.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DataRecordView extends LinearLayout{
    private String path;
    /**
     * Starts as an empty string, while path and name start as null, so an absent id should be
     * tested for emptiness rather than null.
     */
    private String mediaId = "";
    private String name;
    /**
     * Stored as given; the unit is not set here.
     */
    private int length;

    public DataRecordView(Context context) {
         this(context,null);
    }

    public DataRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
