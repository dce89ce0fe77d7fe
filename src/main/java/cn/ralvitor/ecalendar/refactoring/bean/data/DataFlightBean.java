/*
 * Holds flight details, a departure and an arrival endpoint, and turns them into JSON and back.
 * Each endpoint is an inner FromAndDstBean nested as a JSON object under "from" and "dst". On
 * read, each endpoint gets the JSON text of its key and parses it itself, so a missing endpoint
 * keeps its earlier values.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFlightBean extends DataBaseBean {
    /**
     * The field and its JSON key share the spelling "fight". Renaming one side alone breaks the
     * round trip.
     */
    public String fight = "";
    public String name = "";
    public String status = "";
    public FromAndDstBean from = new FromAndDstBean();
    public FromAndDstBean dst = new FromAndDstBean();

    @Override
    public String getDataStr() {
        JSONObject data = new JSONObject();
        try {
            data.put("fight", fight);
            data.put("name", name);
            data.put("status", status);
            // A null endpoint is left out of the output. Reading then yields "" for that key, and
            // the endpoint keeps its values.
            if (from != null) {
                data.put("from", from.getDataJSONObject());
            }
            if (dst != null) {
                data.put("dst", dst.getDataJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    @Override
    public void json2DataBean(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                fight = jsonObject.optString("fight");
                name = jsonObject.optString("name");
                status = jsonObject.optString("status");
                String fromStr = jsonObject.optString("from");
                from.json2DataBean(fromStr);
                String dstStr = jsonObject.optString("dst");
                dst.json2DataBean(dstStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * A non-static inner class, so each endpoint needs an enclosing DataFlightBean instance to be
     * created.
     */
    public class FromAndDstBean {
        /**
         * city and airport start as null, and org.json drops a key whose put value is null. Unset
         * names are therefore omitted rather than written as "".
         */
        public String city;
        public String airport;
        public long time;
        public JSONObject getDataJSONObject() {
            JSONObject data = new JSONObject();
            try {
                data.put("city", city);
                data.put("airport", airport);
                data.put("time", time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }
        public void json2DataBean(String json) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    city = jsonObject.optString("city");
                    airport = jsonObject.optString("airport");
                    // A missing or non-numeric time reads as 0.
                    time = jsonObject.optLong("time");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
