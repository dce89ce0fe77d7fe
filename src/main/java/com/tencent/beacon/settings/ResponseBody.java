/*
 * Describes one settings entry: two byte fields, a title, a string map, two string lists and a
 * nested SettingsBundle at tags 0 to 6. Tags 0 to 3 are read as required. The lists and the bundle
 * are optional and are written only when non-null. readFrom creates one shared template per
 * collection or struct type on first use and passes it to the stream so it knows what to build.
 */
package com.tencent.beacon.settings;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;
import com.tencent.beacon.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ResponseBody extends JceStruct {
    /**
     * Template maps and lists hold one empty-string entry each, and defaultTarget is a blank
     * SettingsBundle. None of them is handed out; each only signals the type expected at its tag.
     */
    private static Map<String, String> defaultHeaders;
    private static ArrayList<String> defaultNames;
    private static SettingsBundle defaultTarget;
    private static ArrayList<String> defaultTags;
    public byte category = 0;
    public byte level = 0;
    public String title = "";
    public Map<String, String> properties = null;
    public ArrayList<String> tags = null;
    public SettingsBundle target = null;
    public ArrayList<String> names = null;

    @Override
    public final void writeTo(JceOutputStream output) {
        output.write(this.category, 0);
        output.write(this.level, 1);
        output.write(this.title, 2);
        // properties at tag 3 is required on read and written without a null check, unlike the
        // three nullable fields after it.
        output.write(this.properties, 3);
        if (this.tags != null) {
            output.write(this.tags, 4);
        }
        if (this.target != null) {
            output.write(this.target, 5);
        }
        if (this.names != null) {
            output.write(this.names, 6);
        }
    }

    @Override
    public final void readFrom(JceInputStream readStream) {
        this.category = readStream.read(this.category, 0, true);
        this.level = readStream.read(this.level, 1, true);
        this.title = readStream.readString(2, true);
        if (defaultHeaders == null) {
            defaultHeaders = new HashMap();
            String emptyEntry = "";
            defaultHeaders.put(emptyEntry, emptyEntry);
        }
        // The map template's entry types decide the key and value types of the decoded properties
        // map.
        this.properties = (Map) readStream.read(defaultHeaders, 3, true);
        if (defaultTags == null) {
            defaultTags = new ArrayList<>();
            String emptyTag = "";
            defaultTags.add(emptyTag);
        }
        this.tags = (ArrayList) readStream.read(defaultTags, 4, false);
        if (defaultTarget == null) {
            // The blank bundle lets the stream decode tag 5 by calling readFrom on a
            // SettingsBundle.
            defaultTarget = new SettingsBundle();
        }
        this.target = (SettingsBundle) readStream.read(defaultTarget, 5, false);
        if (defaultNames == null) {
            defaultNames = new ArrayList<>();
            String emptyName = "";
            defaultNames.add(emptyName);
        }
        this.names = (ArrayList) readStream.read(defaultNames, 6, false);
    }
}
