/*
 * Builds file paths for skin images inside a folder named by the current city key, and keeps
 * decoded bitmaps in a static map keyed by full path, so a file is decoded only once.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;

import java.util.HashMap;
import java.util.Map;

public class SkinImageCache {

	/**
	 * loadThemes reads these by index alongside the themes_* string arrays and uses only as many
	 * entries as the shortest list has.
	 */
	public static int[] avatarResIds = { R.drawable.skin_img_avatar_item_zhusha, R.drawable.skin_img_avatar_item_guotong,
			R.drawable.skin_img_avatar_item_yanzhi, R.drawable.skin_img_avatar_item_qianhong, R.drawable.skin_img_avatar_item_tuofen, R.drawable.skin_img_avatar_item_konglan,
			R.drawable.skin_img_avatar_item_bilan, R.drawable.skin_img_avatar_item_tailan, R.drawable.skin_img_avatar_item_meizi, R.drawable.skin_img_avatar_item_zhuqing,
			R.drawable.skin_img_avatar_item_liuqing, R.drawable.skin_img_avatar_item_moqing, };

	public static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * Example: city key bg_skin_7 and name a.png give BG_SKIN_DIR + "bg_skin_7/a.png", so
	 * switching skins changes every path.
	 */
	public static String getSkinFilePath(Context context, String name) {
		return AppPaths.BG_SKIN_DIR + CalendarSettings.getInstance(context).getCityKey() + "/" + name;
	}

	public static Bitmap loadSkinBitmap(Context context, String name) {
		Bitmap ret;
		String path = SkinImageCache.getSkinFilePath(context, name);
		// containsKey is used instead of a null check, so a path whose decode returned null stays
		// cached as null and is not decoded again.
		if (bitmapCache.containsKey(path)) {
			ret = bitmapCache.get(path);
		} else {
			ret = BitmapFactory.decodeFile(path);
			bitmapCache.put(path, ret);
		}
		return ret;
	}

}
