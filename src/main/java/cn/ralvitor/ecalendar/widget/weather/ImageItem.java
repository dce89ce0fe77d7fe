/*
 * Holds one image element of a widget layout as raw strings; the getters parse position and size
 * to int and return 0 when a value is empty or not a whole number.
 */
package cn.ralvitor.ecalendar.widget.weather;

public class ImageItem {
	public String type = "";
	public String x = "";
	public String y = "";
	public String width = "";
	public String height = "";
	public String file = "";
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
	public int getWidth(){
		int m = 0;
		try {
			m = Integer.valueOf(width);
		} catch (Exception e) {

		}
		return m;
	}
	public int getHeight(){
		int m = 0;
		try {
			m = Integer.valueOf(height);
		} catch (Exception e) {

		}
		return m;
	}
}
