/*
 * Groups three lists of settings: ItemSetting entries at tag 0, ConfigItem entries at tag 1 and
 * KeyValue pairs at tag 2. Each list element is encoded and decoded through that element's own
 * writeTo and readFrom. The bundle is itself carried inside a ResponseBody at that class's tag 5.
 * readFrom builds one template list per element type on first use and shares it across all
 * instances.
 */
package com.tencent.beacon.settings;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;
import com.tencent.beacon.jce.JceStruct;

import java.util.ArrayList;

public final class SettingsBundle extends JceStruct {
    private static ArrayList<ConfigItem> configTemplates;
    private static ArrayList<KeyValue> pairTemplates;
    private static ArrayList<ItemSetting> itemTemplates;
    /**
     * All three lists are private and start as null. readFrom is the only place shown that fills
     * them.
     */
    private ArrayList<ItemSetting> items = null;
    private ArrayList<ConfigItem> configs = null;
    private ArrayList<KeyValue> pairs = null;

    @Override
    public final void writeTo(JceOutputStream output) {
        // items and configs are written without null checks; pairs is skipped when null.
        output.write(this.items, 0);
        output.write(this.configs, 1);
        if (this.pairs != null) {
            output.write(this.pairs, 2);
        }
    }

    @Override
    public final void readFrom(JceInputStream readStream) {
        if (itemTemplates == null) {
            itemTemplates = new ArrayList<>();
            ItemSetting itemTemplate = new ItemSetting();
            itemTemplates.add(itemTemplate);
        }
        // Each template list holds one default element, which tells the stream which struct type
        // to build for every entry it decodes.
        this.items = (ArrayList) readStream.read(itemTemplates, 0, true);
        if (configTemplates == null) {
            configTemplates = new ArrayList<>();
            ConfigItem configTemplate = new ConfigItem();
            configTemplates.add(configTemplate);
        }
        this.configs = (ArrayList) readStream.read(configTemplates, 1, true);
        if (pairTemplates == null) {
            pairTemplates = new ArrayList<>();
            KeyValue pairTemplate = new KeyValue();
            pairTemplates.add(pairTemplate);
        }
        // pairs is read as optional, so input without tag 2 is still accepted.
        this.pairs = (ArrayList) readStream.read(pairTemplates, 2, false);
    }
}
