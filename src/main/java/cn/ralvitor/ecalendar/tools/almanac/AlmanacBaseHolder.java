/*
 * Base for holders that need the owning Activity and a LayoutInflater built from it.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.view.LayoutInflater;

public class AlmanacBaseHolder {
    protected Activity activity;
    protected LayoutInflater inflater;

    public AlmanacBaseHolder(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }
}
