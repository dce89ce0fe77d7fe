package com.tencent.beacon.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RequestPackage extends com.tencent.beacon.e.c {
    private static Map<String, String> headerTemplates;
    private static ArrayList<ResponseBody> itemTemplates;
    public Map<String, String> headers = null;
    public ArrayList<ResponseBody> items = null;
    public String token = "";
    public int version = 0;

    @Override
    public final void a(com.tencent.beacon.e.b_2 output) {
        output.a(this.items, 0);
        output.a(this.version, 1);
        output.a(this.token, 2);
        if (this.headers != null) {
            output.a(this.headers, 3);
        }
    }

    @Override
    public final void a(com.tencent.beacon.e.a_2 readStream) {
        if (itemTemplates == null) {
            itemTemplates = new ArrayList<>();
            ResponseBody itemTemplate = new ResponseBody();
            itemTemplates.add(itemTemplate);
        }
        this.items = (ArrayList) readStream.a(itemTemplates, 0, true);
        this.version = readStream.a(this.version, 1, true);
        this.token = readStream.b(2, true);
        if (headerTemplates == null) {
            headerTemplates = new HashMap();
            String emptyEntry = "";
            headerTemplates.put(emptyEntry, emptyEntry);
        }
        this.headers = (Map) readStream.a(headerTemplates, 3, false);
    }
}
