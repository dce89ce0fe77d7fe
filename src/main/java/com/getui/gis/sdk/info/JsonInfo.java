/*
 * Contract for objects that report a type string and turn themselves into a JSONObject.
 */
package com.getui.gis.sdk.info;

import org.json.JSONObject;

public interface JsonInfo {
	String getType();
	JSONObject toJson();
}
