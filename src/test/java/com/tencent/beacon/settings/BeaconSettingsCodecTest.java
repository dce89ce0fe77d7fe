package com.tencent.beacon.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

/**
 * The beacon config package as it goes over the wire: written by tag, read back into new records.
 */
public class BeaconSettingsCodecTest {

    @Test
    public void requestPackageRoundTrip() {
        ResponseBody body = new ResponseBody();
        body.category = 3;
        body.level = 1;
        body.title = "事件上报配置";
        body.properties = new HashMap<>();
        body.properties.put("interval", "600");
        body.tags = new ArrayList<>();
        body.tags.add("realtime");
        body.target = new SettingsBundle();
        RequestPackage request = new RequestPackage();
        request.items = new ArrayList<>();
        request.items.add(body);
        request.version = 70000;
        request.token = "t1";

        RequestPackage read = new RequestPackage();
        read.readFrom(new JceInputStream(request.toByteArray()));

        assertEquals(70000, read.version);
        assertEquals("t1", read.token);
        assertNull(read.headers);
        ResponseBody got = read.items.get(0);
        assertEquals(3, got.category);
        assertEquals("事件上报配置", got.title);
        assertEquals("600", got.properties.get("interval"));
        assertEquals("realtime", got.tags.get(0));
        assertNotNull(got.target);
        assertNull(got.names);
    }

    @Test
    public void missingRequiredFieldIsRejected() {
        JceOutputStream out = new JceOutputStream();
        out.write((byte) 3, 0);
        out.write((byte) 1, 1);
        try {
            new ResponseBody().readFrom(new JceInputStream(out.toByteArray()));
            fail();
        } catch (JceInputStream.JceDecodeException expected) {
        }
    }
}
