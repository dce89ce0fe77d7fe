package com.tencent.beacon.settings;

import java.util.ArrayList;

public final class SettingsBundle extends com.tencent.beacon.e.c {
    private static ArrayList<ConfigItem> configTemplates;
    private static ArrayList<KeyValue> pairTemplates;
    private static ArrayList<ItemSetting> itemTemplates;
    private ArrayList<ItemSetting> items = null;
    private ArrayList<ConfigItem> configs = null;
    private ArrayList<KeyValue> pairs = null;

    @Override
    public final void a(com.tencent.beacon.e.b_2 output) {
        output.a(this.items, 0);
        output.a(this.configs, 1);
        if (this.pairs != null) {
            output.a(this.pairs, 2);
        }
    }

    @Override
    public final void a(com.tencent.beacon.e.a_2 readStream) {
        if (itemTemplates == null) {
            itemTemplates = new ArrayList<>();
            ItemSetting itemTemplate = new ItemSetting();
            itemTemplates.add(itemTemplate);
        }
        this.items = (ArrayList) readStream.a(itemTemplates, 0, true);
        if (configTemplates == null) {
            configTemplates = new ArrayList<>();
            ConfigItem configTemplate = new ConfigItem();
            configTemplates.add(configTemplate);
        }
        this.configs = (ArrayList) readStream.a(configTemplates, 1, true);
        if (pairTemplates == null) {
            pairTemplates = new ArrayList<>();
            KeyValue pairTemplate = new KeyValue();
            pairTemplates.add(pairTemplate);
        }
        this.pairs = (ArrayList) readStream.a(pairTemplates, 2, false);
    }
}
