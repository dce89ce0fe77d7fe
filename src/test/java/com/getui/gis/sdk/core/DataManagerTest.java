package com.getui.gis.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.getui.gis.sdk.db.GinsightDatabase;
import com.getui.gis.sdk.info2.ConfigRecord;
import com.getui.gis.sdk.info2.SdkConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @After
    public void release() {
        DataManager.release();
    }

    @Test
    public void gicIdAndConfigSurviveRestartOfSameVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileStorage.context = context;
        // no properties asset: the built-in collector url stays
        assertEquals("http://collector.example", SdkConfig.getInstance().getApiUrl());

        DataManager first = DataManager.getInstance(context);
        String gicId = first.getGicId();
        assertNotNull(gicId);
        assertEquals(32, gicId.length());
        first.saveConfig(ConfigRecord.fromJson(new JSONObject("{\"id\":3,\"name\":\"ext\",\"version\":\"2\"}")));
        DataManager.release();

        DataManager second = DataManager.getInstance(context);
        assertEquals(gicId, second.getGicId());
        // the stored record is read back (RC4 in the database) under the same sdk version
        assertEquals(first.getConfig().toString(), second.getConfig().toString());
    }

    @Test
    public void configOfAnotherSdkVersionIsDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileStorage.context = context;
        GinsightDatabase db = GinsightDatabase.create(context);
        db.saveExtensionInfo(ConfigRecord.fromJson(new JSONObject("{\"id\":3,\"name\":\"ext\"}")));
        db.saveConfigValue("GI-1.4.0");
        assertNotNull(db.readExtensionInfo());
        db.close();

        assertNull(DataManager.getInstance(context).getConfig());
        GinsightDatabase reopened = GinsightDatabase.create(context);
        assertNull(reopened.readExtensionInfo());
        assertEquals("GI-1.5.0", reopened.readValue());
        reopened.close();
    }
}
