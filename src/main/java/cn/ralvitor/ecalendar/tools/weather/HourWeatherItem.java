/*
 * Display values for one hourly cell, filled by WeatherHourPanel.
 */
package cn.ralvitor.ecalendar.tools.weather;

class HourWeatherItem{
	public String time;//12时 现在
	public int icon;
	public String temperature;//10°
	public String url = "";
	public int environment;
}
