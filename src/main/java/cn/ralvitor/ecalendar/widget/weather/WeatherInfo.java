package cn.ralvitor.ecalendar.widget.weather;

/**
 * What a weather widget shows: the clock, today's solar and lunar date, the notice line and the
 * current city's weather. The widget providers fill it and WidgetRenderer draws custom skins from
 * it; texts start empty so a field not loaded yet draws as nothing.
 */
public class WeatherInfo {
	public String cityName = "";
	public String cityId = "";

	public int hour;
	public int minute;
	/** 1 before noon, 2 from noon on. */
	public int amPmFlag;
	public String shiChen = "";

	public int year;
	public int month;
	public int day;
	public String weekName = "";
	public String lunarMonth = "";
	public String lunarDay = "";
	public String cyclicalYear = "";
	public String cyclicalMonth = "";
	public String cyclicalDay = "";
	/** The year's name followed by 年 (UiUtils.getYearNumber), drawn for $eDate_sx. */
	public String yearText = "";
	public String notice = "";

	public boolean isDay = true;
	public String weatherText = "";
	public int dayCode;
	public int nightCode;
	public int iconRes;
	public String currentTemp = "";
	public String highTemp = "";
	public String lowTemp = "";
	public String windText = "";
	public String aqi = "";
	public String aqiText = "";
	/** The ultraviolet index value. */
	public String detailText = "";
	/** The humidity. */
	public String extraText = "";
	public String tip = "";
	public String publishTime = "";
	public long updateTime;
}
