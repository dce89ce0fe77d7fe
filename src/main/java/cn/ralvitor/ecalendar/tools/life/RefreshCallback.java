/*
 * Single-method callback interface with a no-argument refresh().
 */
package cn.ralvitor.ecalendar.tools.life;

public interface RefreshCallback {
	void refresh();
}
