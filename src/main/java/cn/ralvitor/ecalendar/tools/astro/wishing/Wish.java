package cn.ralvitor.ecalendar.tools.astro.wishing;

import org.json.JSONObject;

import cn.ralvitor.calendar.play.R;

/**
 * One wish of the wishing garden. level grows with the praise (watering) it gets; 8 and up is a
 * flower in bloom.
 */
public class Wish {
	public long id;
	public String content = "";
	/** The owner's user key; the praise list uses it as its stat tag. */
	public String contentModel = "";
	public String nickName = "";
	public String avatar = "";
	public long createTime;
	public int praiseCount;
	/** Praise received since the owner last looked. */
	public int newPraiseCount;
	public int level;
	/** Drawable resource drawn behind the flower. */
	public int background = R.drawable.wish_flower_background_3;
	public boolean enabled;

	public static Wish fromJson(JSONObject json) {
		if (json == null) return null;
		Wish wish = new Wish();
		wish.id = json.optLong("id");
		wish.content = json.optString("content");
		wish.contentModel = json.optString("user_key");
		wish.nickName = json.optString("nick");
		wish.avatar = json.optString("avatar");
		wish.createTime = json.optLong("create_time");
		wish.praiseCount = json.optInt("praise_num");
		wish.newPraiseCount = json.optInt("new_praise_num");
		wish.level = json.optInt("level");
		wish.enabled = json.optInt("status", 1) == 1;
		return wish;
	}

	/** Copies everything but the id from source into target. */
	public static void update(Wish target, Wish source) {
		target.content = source.content;
		target.contentModel = source.contentModel;
		target.nickName = source.nickName;
		target.avatar = source.avatar;
		target.createTime = source.createTime;
		target.praiseCount = source.praiseCount;
		target.newPraiseCount = source.newPraiseCount;
		target.level = source.level;
		target.background = source.background;
		target.enabled = source.enabled;
	}
}
