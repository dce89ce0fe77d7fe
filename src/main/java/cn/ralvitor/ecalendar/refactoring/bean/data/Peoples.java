/*
 * Extends PeopleItem with an int type (default 1) and a Bitmap, neither of which the inherited
 * JSON methods write or read.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.graphics.Bitmap;

public class Peoples extends PeopleItem {
    public int type = 1;
    public Bitmap bitmap;
}
