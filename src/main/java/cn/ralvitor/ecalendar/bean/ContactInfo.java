package cn.ralvitor.ecalendar.bean;

import android.graphics.Bitmap;

/** A person of the phone's contacts, as the birthday import and contact pickers list them. */
public class ContactInfo {
    public String contactId = "";
    public String name = "";
    public String phone = "";
    public String birthday = "";
    public String icon = "";
    public Bitmap photo;
    public boolean selected;
}
