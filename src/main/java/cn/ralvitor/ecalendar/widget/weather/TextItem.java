/*
 * Holds one text element of a widget layout as raw strings: a key template, colour, position,
 * size, alignment and an optional shadow. The getters turn these into int values for drawing,
 * falling back to 0, or to opaque black for colours, when a string cannot be parsed.
 */
package cn.ralvitor.ecalendar.widget.weather;

import android.graphics.Color;

public class TextItem {
	public String key = "";
	public String colorHex = "";
	public String x = "";
	public String y = "";
	public String size = "";
	public String align = "";
	public String shadowEnabled = "";
	public String shadowRadius = "";
	public String shadowColorHex = "";
	public String shadowDx = "";
	public String shadowDy = "";
	public int getX(){
		int m = 0;
		try {
			m = Integer.valueOf(x);
		} catch (Exception e) {

		}
		return m;
	}
	public int getY(){
		int m = 0;
		try {
			m = Integer.valueOf(y);
		} catch (Exception e) {

		}
		return m;
	}
	public int getSize(){
		int m = 0;
		try {
			m = Integer.valueOf(size);
		} catch (Exception e) {

		}
		return m;
	}
	/**
	 * colorHex is stored without the leading '#', which is added here; any parse failure,
	 * including an empty string, leaves opaque black.
	 */
	public int getColor(){
		int m = 0xff000000;
		try {
			m = Color.parseColor("#"+colorHex);
		} catch (Exception e) {

		}
		return m;
	}
	public int getShadowRadius(){
		int m = 0;
		try {
			m = Integer.valueOf(shadowRadius);
		} catch (Exception e) {

		}
		return m;
	}
	public int getShadowDx(){
		int m = 0;
		try {
			m = Integer.valueOf(shadowDx);
		} catch (Exception e) {

		}
		return m;
	}
	public int getShadowDy(){
		int m = 0;
		try {
			m = Integer.valueOf(shadowDy);
		} catch (Exception e) {

		}
		return m;
	}
	public int getShadowColor(){
		int m = 0xff000000;
		try {
			m = Color.parseColor("#"+shadowColorHex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}
}
