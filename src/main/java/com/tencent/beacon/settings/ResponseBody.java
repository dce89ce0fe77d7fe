package com.tencent.beacon.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ResponseBody extends com.tencent.beacon.e.c {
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
    public final void a(com.tencent.beacon.e.b_2 output) {
        output.a(this.category, 0);
        output.a(this.level, 1);
        output.a(this.title, 2);
        output.a(this.properties, 3);
        if (this.tags != null) {
            output.a(this.tags, 4);
        }
        if (this.target != null) {
            output.a(this.target);
        }
        if (this.names != null) {
            output.a(this.names, 6);
        }
    }

    @Override
    public final void a(com.tencent.beacon.e.a_2 readStream) {
        this.category = readStream.a(this.category, 0, true);
        this.level = readStream.a(this.level, 1, true);
        this.title = readStream.b(2, true);
        if (defaultHeaders == null) {
            defaultHeaders = new HashMap();
            String emptyEntry = "";
            defaultHeaders.put(emptyEntry, emptyEntry);
        }
        this.properties = (Map) readStream.a(defaultHeaders, 3, true);
        if (defaultTags == null) {
            defaultTags = new ArrayList<>();
            String emptyTag = "";
            defaultTags.add(emptyTag);
        }
        this.tags = (ArrayList) readStream.a(defaultTags, 4, false);
        if (defaultTarget == null) {
            defaultTarget = new SettingsBundle();
        }
        this.target = (SettingsBundle) readStream.a(defaultTarget, 5, false);
        if (defaultNames == null) {
            defaultNames = new ArrayList<>();
            String emptyName = "";
            defaultNames.add(emptyName);
        }
        this.names = (ArrayList) readStream.a(defaultNames, 6, false);
    }
}
