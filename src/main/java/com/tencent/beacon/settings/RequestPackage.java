/*
 * Top of the settings tree. It carries a list of ResponseBody entries at tag 0, a version at tag
 * 1, a token at tag 2 and an optional string map at tag 3. Each ResponseBody in turn nests a
 * SettingsBundle. readFrom builds its element templates lazily in static fields and reuses them on
 * later calls.
 */
package com.tencent.beacon.settings;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;
import com.tencent.beacon.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RequestPackage extends JceStruct {
    /**
     * One entry mapping an empty string to an empty string. It only tells the reader that both
     * keys and values at tag 3 are strings.
     */
    private static Map<String, String> headerTemplates;
    private static ArrayList<ResponseBody> itemTemplates;
    public Map<String, String> headers = null;
    public ArrayList<ResponseBody> items = null;
    public String token = "";
    public int version = 0;

    @Override
    public final void writeTo(JceOutputStream output) {
        // items is written without a null check, while headers at tag 3 is left out when null.
        output.write(this.items, 0);
        output.write(this.version, 1);
        output.write(this.token, 2);
        if (this.headers != null) {
            output.write(this.headers, 3);
        }
    }

    @Override
    public final void readFrom(JceInputStream readStream) {
        if (itemTemplates == null) {
            itemTemplates = new ArrayList<>();
            ResponseBody itemTemplate = new ResponseBody();
            itemTemplates.add(itemTemplate);
        }
        // The single ResponseBody in the template tells the reader which struct to decode for each
        // element of the list.
        this.items = (ArrayList) readStream.read(itemTemplates, 0, true);
        this.version = readStream.read(this.version, 1, true);
        this.token = readStream.readString(2, true);
        if (headerTemplates == null) {
            headerTemplates = new HashMap();
            String emptyEntry = "";
            headerTemplates.put(emptyEntry, emptyEntry);
        }
        // headers is optional, in line with the null check in writeTo.
        this.headers = (Map) readStream.read(headerTemplates, 3, false);
    }
}
