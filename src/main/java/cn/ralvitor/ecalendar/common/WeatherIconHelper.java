/*
 * Maps weather codes or Chinese weather text to an index from 0 to 20, and to an image file name.
 * The index selects the same condition from weatherIcons, futureWeatherIcons or
 * fifteenDayWeatherIcons, which list their drawables in the same order. It can also render a
 * drawable resource onto a white background and write it as a JPEG in the temp directory for
 * sharing.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.ShareIconHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 天气图标辅助类
 */
public class WeatherIconHelper {
	/**
	 * Indexed by digit value 0..9, in parallel with digitImageNames.
	 */
	public static int[] digitIcons = { R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4, R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9 };
	/**
	 * Positions here are the values the getWeatherIcon methods return. For example, 18 is
	 * weather_sunny and 14 is weather_no.
	 */
	public static int[] weatherIcons = { R.drawable.weather_chancerain, R.drawable.weather_chancerain_n, R.drawable.weather_chancesnow,
			R.drawable.weather_chancesnow_n, R.drawable.weather_chancestorm, R.drawable.weather_chancestorm_n, R.drawable.weather_mostlycloudy,
			R.drawable.weather_dust, R.drawable.weather_fog, R.drawable.weather_fog_n, R.drawable.weather_icyrain, R.drawable.weather_lightrain,
			R.drawable.weather_mostlycloudy, R.drawable.weather_mostlycloudy_n, R.drawable.weather_no, R.drawable.weather_rain, R.drawable.weather_snow,
			R.drawable.weather_storm, R.drawable.weather_sunny, R.drawable.weather_sunny_n, R.drawable.weather_cloudy };
	/**
	 * Keep this order identical to weatherIcons, or an index will pick a different condition at
	 * this size.
	 */
	public static int[] futureWeatherIcons = { R.drawable.future_weather_chancerain, R.drawable.future_weather_chancerain_n, R.drawable.future_weather_chancesnow,
			R.drawable.future_weather_chancesnow_n, R.drawable.future_weather_chancestorm, R.drawable.future_weather_chancestorm_n,
			R.drawable.future_weather_mostlycloudy, R.drawable.future_weather_dust, R.drawable.future_weather_fog, R.drawable.future_weather_fog_n,
			R.drawable.future_weather_icyrain, R.drawable.future_weather_lightrain, R.drawable.future_weather_mostlycloudy, R.drawable.future_weather_mostlycloudy_n,
			R.drawable.future_weather_no, R.drawable.future_weather_rain, R.drawable.future_weather_snow, R.drawable.future_weather_storm, R.drawable.future_weather_sunny,
			R.drawable.future_weather_sunny_n, R.drawable.future_weather_cloudy };
	public static int[] fifteenDayWeatherIcons = {R.drawable.fifteen_weather_chancerain, R.drawable.fifteen_weather_chancerain_n, R.drawable.fifteen_weather_chancesnow,
		R.drawable.fifteen_weather_chancesnow_n, R.drawable.fifteen_weather_chancestorm, R.drawable.fifteen_weather_chancestorm_n,
		R.drawable.fifteen_weather_mostlycloudy, R.drawable.fifteen_weather_dust, R.drawable.fifteen_weather_fog, R.drawable.fifteen_weather_fog_n,
		R.drawable.fifteen_weather_icyrain, R.drawable.fifteen_weather_lightrain, R.drawable.fifteen_weather_mostlycloudy, R.drawable.fifteen_weather_mostlycloudy_n,
		R.drawable.fifteen_weather_no, R.drawable.fifteen_weather_rain, R.drawable.fifteen_weather_snow, R.drawable.fifteen_weather_storm, R.drawable.fifteen_weather_sunny,
		R.drawable.fifteen_weather_sunny_n, R.drawable.fifteen_weather_cloudy };
	public static String[] digitImageNames = { "n0.png", "n1.png", "n2.png", "n3.png", "n4.png", "n5.png", "n6.png", "n7.png", "n8.png", "n9.png" };
	/**
	 * Text is used only when the code lookup falls back to its default of 14 and a text is given.
	 */
	public static int getWeatherIconRes(int weatherCode,String weatherText,boolean isDay) {
		int icon = getWeatherIconByCode(weatherCode, isDay);
		// Example: code 0 with text "晴" by day gives 14 from the code lookup, then 18 from the
		// text lookup. A null text keeps 14.
		if(icon==14 && weatherText!=null){
			icon=getWeatherIconByText(weatherText, isDay);
		}
		return icon;
	}
	/**
	 * Codes not in the switch, such as 0, 32 or anything above 34, return 14. For example, code 4
	 * at night returns 5, which is weather_chancestorm_n.
	 */
	public static int getWeatherIconByCode(int weatherCode,boolean isDay) {
		int icon = 0;
		switch (weatherCode) {
		case 1:
			icon = isDay ? 18 : 19;
			break;
		case 2:
			icon = isDay ? 12 : 13;
			break;
		case 3:
			icon = isDay ? 0 : 1;
			break;
		case 4:
			icon = isDay ? 4 : 5;
			break;
		case 5:
			icon = 17;
			break;
		case 6:
		case 7:
			icon = 10;
			break;
		case 8:
		case 9:
			icon = 11;
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			icon = 15;
			break;
		case 19:
			icon = isDay ? 2 : 3;
			break;
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			icon = 16;
			break;
		case 27:
		case 33:
			icon = isDay ? 8 : 9;
			break;
		case 28:
		case 29:
		case 30:
		case 31:
			icon = 7;
			break;
		case 34:
			icon = 20;
			break;
		default:
			icon = 14;
			break;
		}
		return icon;
	}
	/**
	 * Matching is exact String.equals with no trimming, so a surrounding space falls through to
	 * 14. A null string throws NullPointerException.
	 */
	public static int getWeatherIconByText(String weatherStr,boolean isDay) {
		int icon = 0;
		if (weatherStr.equals("晴")) {
			icon = isDay ? 18 : 19;
		} else if (weatherStr.equals("多云")) {
			icon = isDay ? 12 : 13;
		} else if (weatherStr.equals("阴")) {
			icon = isDay ? 12 : 13;
		} else if (weatherStr.equals("阵雨")) {
			icon = isDay ? 0 : 1;
		} else if (weatherStr.equals("雷阵雨")) {
			icon = isDay ? 4 : 5;
		} else if (weatherStr.equals("雷阵雨伴有冰雹")) {
			icon = 17;
		} else if (weatherStr.equals("雨夹雪")) {
			icon = 10;
		} else if (weatherStr.equals("小雨")) {
			icon = 11;
		} else if (weatherStr.equals("中雨")) {
			icon = 15;
		} else if (weatherStr.equals("大雨")) {
			icon = 15;
		} else if (weatherStr.equals("暴雨")) {
			icon = 15;
		} else if (weatherStr.equals("大暴雨")) {
			icon = 15;
		} else if (weatherStr.equals("特大暴雨")) {
			icon = 15;
		} else if (weatherStr.equals("阵雪")) {
			icon = isDay ? 2 : 3;
		} else if (weatherStr.equals("小雪")) {
			icon = 16;
		} else if (weatherStr.equals("中雪")) {
			icon = 16;
		} else if (weatherStr.equals("大雪")) {
			icon = 16;
		} else if (weatherStr.equals("暴雪")) {
			icon = 16;
		} else if (weatherStr.equals("雾")) {
			icon = isDay ? 8 : 9;
		} else if (weatherStr.equals("冻雨")) {
			icon = 10;
		} else if (weatherStr.equals("沙尘暴")) {
			icon = 7;
		} else if (weatherStr.equals("小到中雨")) {
			icon = 11;
		} else if (weatherStr.equals("中到大雨")) {
			icon = 15;
		} else if (weatherStr.equals("大到暴雨")) {
			icon = 15;
		} else if (weatherStr.equals("暴雨到大暴雨")) {
			icon = 15;
		} else if (weatherStr.equals("大暴雨到特大暴雨")) {
			icon = 15;
		} else if (weatherStr.equals("小到中雪")) {
			icon = 16;
		} else if (weatherStr.equals("中到大雪")) {
			icon = 16;
		} else if (weatherStr.equals("大到暴雪")) {
			icon = 16;
		} else if (weatherStr.equals("浮尘")) {
			icon = 7;
		} else if (weatherStr.equals("扬沙")) {
			icon = 7;
		} else if (weatherStr.equals("强沙尘暴")) {
			icon = 7;
		} else if (weatherStr.equals("霾")) {
			icon = 7;
		} else {
			icon = 14;
		}
		return icon;
	}
	
	/**
	 * Mirrors getWeatherIconByCode case for case, returning the matching file name. Code 2 by day
	 * gives "weather_mostlycloudy.png", the drawable at index 12. Unknown codes give
	 * "weather_no.png".
	 */
	public static String getWeatherIconName(int weatherCode, boolean isDay) {
		String iconName = "";
		switch (weatherCode) {
		case 1:
			iconName = isDay?"weather_sunny.png":"weather_sunny_n.png";
			break;
		case 2:
			iconName = isDay?"weather_mostlycloudy.png":"weather_mostlycloudy_n.png";
			break;
		case 3:
			iconName = isDay?"weather_chancerain.png":"weather_chancerain_n.png";
			break;
		case 4:
			iconName = isDay?"weather_chancestorm.png":"weather_chancestorm_n.png";
			break;
		case 5:
			iconName = "weather_storm.png";
			break;
		case 6:
		case 7:
			iconName = "weather_icyrain.png";
			break;
		case 8:
		case 9:
			iconName = "weather_lightrain.png";
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			iconName = "weather_rain.png";
			break;
		case 19:
			iconName = isDay?"weather_chancesnow.png":"weather_chancesnow_n.png";
			break;
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			iconName = "weather_snow.png";
			break;
		case 27:
		case 33:
			iconName = isDay?"weather_fog.png":"weather_fog_n.png";
			break;
		case 28:
		case 29:
		case 30:
		case 31:
			iconName = "weather_dust.png";
			break;
		case 34:
			iconName = "weather_cloudy.png";
			break;
		default:
			iconName = "weather_no.png";
			break;
		}
		return iconName;
	}
	/**
	 * 从资源中获取图标并缓存至sd卡
	 * 
	 * @return 图标路径
	 */
	public static String saveShareImage(Activity mActivity,int resId) {
		// Every failure path returns this empty string, so callers test for "" rather than null.
		String errPath = "";
		try {
			// The cast assumes a bitmap drawable. Any other drawable type throws
			// ClassCastException, which the final catch turns into an empty result.
			BitmapDrawable d = (BitmapDrawable) mActivity.getResources().getDrawable(resId);
			Bitmap src = d.getBitmap();
			if (src == null) {
				return errPath;
			}
			Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			// Filling with white first means transparent pixels come out white, since JPEG stores
			// no alpha channel.
			dest.eraseColor(mActivity.getResources().getColor(R.color.white));
			Canvas canvas = new Canvas(dest);
			canvas.drawBitmap(src, 0, 0, null);
			// The file name is fixed, so each call overwrites the image from the previous call.
			File f = new File(AppPaths.TEMP_DIR + "share.jpg");
			// The storage check happens after rendering, so the bitmap work is wasted when storage
			// is unavailable.
			if (false == ShareIconHelper.isSdCardMounted()) {
				return errPath;
			}
			if (f.exists()) {
				f.delete();
			}

			// Any earlier file is removed first, so a shorter new image never keeps stale trailing
			// bytes.
			f.createNewFile();
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(f));
			// Quality 60 trades size for clarity. If a write fails, the stream is still closed, and
			// an empty string is returned on every failure path.
			try {
				dest.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			return AppPaths.TEMP_DIR + "share.jpg";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errPath;
	}
}
