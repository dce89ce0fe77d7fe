/*
 * Holds one note label and converts it to and from a flat JSON string. toJson writes each field,
 * first rebuilding data from rssCount and authorCount through toStatsJson; fromJson reads the same
 * keys back and then hands data to parseStatsJson to restore those two counts. JSON errors are
 * caught and printed, so a failed read can leave the bean partly filled. isSameLabel compares
 * labels by name only.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 笔记标签bean
 */
public class LabelBean {

	public int labelId;//笔记标签ID
	public String syncId;//云端标签ID
	public int flag;
	public int isSync;//是否已经同步
	public String labelName;//标签名称
	public String image;//小圆点图标
	public  int rssCount;
	public  int authorCount;//创作者数量
	public  int noteCount;//笔记数量
	public  int picId;
	public long time;
	public int type;
	public int isShow;//是否显示
	public int isNotice;//是否需要发通知
	public JSONArray peoples;
	public String data;//统计数据JSON（rssCount、authorCount）
	public int colorResId = R.color.color_F7927D;//颜色Id

	/**
	 * These defaults match the fallbacks fromJson uses for missing keys, except picId, which
	 * fromJson sets to 0 instead of -1.
	 */
	public LabelBean() {
		labelId = -1;
		syncId = "";
		flag = 5;
		isSync = 0;
		labelName = "";
		image = "";
		rssCount = 0;
		authorCount = 0;
		noteCount = 0;
		picId = -1;
		isShow = 1;
		isNotice = 1;
		data = "";
	}

	/**
	 * noteCount is not included here; toJson writes it as its own top-level key.
	 */
	public String toStatsJson() {
		JSONObject ob = new JSONObject();
		try {
			ob.put("rssCount", rssCount);
			ob.put("authorCount", authorCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ob.toString();
	}

	/**
	 * A null string leaves both counts unchanged; a missing key sets that count to 0.
	 */
	public void parseStatsJson(String json) {
		if (json != null) {
			try {
				JSONObject o = new JSONObject(json);
				rssCount = o.has("rssCount") ? o.getInt("rssCount") : 0;
				authorCount = o.has("authorCount") ? o.getInt("authorCount") : 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String toJson() {
		JSONObject ob = new JSONObject();
		try {
			ob.put("id", labelId);
			ob.put("sid", syncId);
			ob.put("flag", flag);
			ob.put("isSync", isSync);
			ob.put("labelName", labelName);
			ob.put("image", image);
			ob.put("noteCount", noteCount);
			ob.put("picId", picId);
			ob.put("time", time);
			ob.put("type", type);
			ob.put("is_show", isShow);
			ob.put("is_notice", isNotice);
			// Overwrites data as a side effect, so the stored stats JSON always matches the
			// current counts.
			data = toStatsJson();
			ob.put("data", data);
			if(peoples != null) {
				ob.put("peoples", peoples);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ob.toString();
	}

	public void fromJson(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject ob = new JSONObject(json);
				labelId = ob.has("id") ? ob.getInt("id") : -1;
				syncId = ob.has("sid") ? ob.getString("sid") : "";
				flag = ob.has("flag") ? ob.getInt("flag") : 5;
				isSync = ob.has("isSync") ? ob.getInt("isSync") : 0;
				labelName = ob.has("labelName") ? ob.getString("labelName") : "";
				image = ob.has("image") ? ob.getString("image") : "";
				noteCount = ob.has("noteCount") ? ob.getInt("noteCount") : 0;
				picId = ob.has("picId") ? ob.getInt("picId") : 0;
				time = ob.has("time") ? ob.getLong("time") : 0;
				type =  ob.has("type") ? ob.getInt("type") : 0;
				peoples = ob.has("peoples") ? ob.getJSONArray("peoples") : null;
				isShow = ob.has("is_show") ? ob.getInt("is_show") : 1;
				isNotice= ob.has("is_notice") ? ob.getInt("is_notice") : 1;
				data = ob.has("data") ? ob.getString("data") : "";
				// Must come after data is assigned; for example data
				// {"rssCount":3,"authorCount":2} restores rssCount 3 and authorCount 2.
				parseStatsJson(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Throws NullPointerException if either bean or first.labelName is null.
	 */
	public static boolean isSameLabel(LabelBean first, LabelBean second) {
		return first.labelName.equals(second.labelName);
	}
}
