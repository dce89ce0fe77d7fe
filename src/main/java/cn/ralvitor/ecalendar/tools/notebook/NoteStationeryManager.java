/*
 * Maps a stationery name to a style record of drawable resource IDs and colors read from the
 * context's resources, and lists the six built-in styles. One shared manager instance is used, and
 * it keeps no state of its own, so each getStyle call builds a fresh style object. getStyles
 * builds its list by calling getStyle once for each name, from note_bg_0 through note_bg_5.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;

import java.util.ArrayList;

public class NoteStationeryManager {
	
	/**
	 * Created lazily by getInstance and never reset afterwards.
	 */
	private static NoteStationeryManager instance = null;
	
	private NoteStationeryManager(){
		
	}
	
	/**
	 * Locks on the class object on every call, so two threads making the first call together still
	 * create only one instance.
	 */
	public static NoteStationeryManager getInstance(){
		synchronized (NoteStationeryManager.class) {
			if(instance == null){
				instance = new NoteStationeryManager();
			}
		}
		return instance;
	}
	
	/**
	 * This is a non-static inner class, so each instance is bound to a manager; getStyle creates
	 * them from the singleton. Any resource ID or color field that a branch of getStyle does not
	 * set stays 0.
	 */
	public class NoteStationeryStyle{
		public String name;
		public String title;
		
		public int backgroundRes;//背景大图的资源ID
		public int decorRes;//装饰小图的资源ID
		public int coverRes;//便签纸外壳效果图的资源ID
		
		public int primaryColor;//便签主内容色彩
		/**
		 * In the default style these two fields come from separate grey color resources rather
		 * than from variants of the primary color.
		 */
		public int primaryColorAlpha60;
		public int primaryColorAlpha80;
		public int accentColor;//便签装饰色彩
		
	}
	
	/**
	 * Any name that matches none of the five branches falls to the default branch, including null,
	 * an unknown name and "note_bg_0" itself. That branch always reports its name as "note_bg_0";
	 * for example, "note_bg_9" comes back named "note_bg_0".
	 */
	public NoteStationeryStyle getStyle(Context context,String name){
		NoteStationeryStyle style = new NoteStationeryStyle();
		if(TextUtils.equals(name, "note_bg_1")){
			style.name = "note_bg_1";
			style.title = "栅格";
			style.backgroundRes = R.drawable.img_stationery_grid;
			style.primaryColor = context.getResources().getColor(R.color.color_4b91be);
			style.primaryColorAlpha60 = context.getResources().getColor(R.color.color_4b91be_60);
			style.primaryColorAlpha80 = context.getResources().getColor(R.color.color_4b91be_80);
			style.coverRes = R.drawable.img_stationery_grid_cover;
		}else if(TextUtils.equals(name, "note_bg_2")){
			style.name = "note_bg_2";
			style.title = "浅粉";
			style.backgroundRes = R.drawable.img_stationery_stripe;
			style.primaryColor = context.getResources().getColor(R.color.color_3c3731);
			style.primaryColorAlpha60 = context.getResources().getColor(R.color.color_3c3731_60);
			style.primaryColorAlpha80 = context.getResources().getColor(R.color.color_3c3731_80);
			style.coverRes = R.drawable.img_stationery_powder_cover;
		}else if(TextUtils.equals(name, "note_bg_3")){
			style.name = "note_bg_3";
			style.title = "印记";
			// This style sets no backgroundRes, so it stays 0. Only this style and the default
			// style set accentColor.
			style.primaryColor = context.getResources().getColor(R.color.white);
			style.primaryColorAlpha60 = context.getResources().getColor(R.color.white_60);
			style.primaryColorAlpha80 = context.getResources().getColor(R.color.white_80);
			style.accentColor = context.getResources().getColor(R.color.color_7490A2);
			style.coverRes = R.drawable.img_stationery_mark_cover;
		}else if(TextUtils.equals(name, "note_bg_4")){
			style.name = "note_bg_4";
			style.title = "宅寂";
			style.backgroundRes = R.drawable.img_stationery_lonely;
			// Only note_bg_4 and note_bg_5 set decorRes; every other style leaves it 0.
			style.decorRes = R.drawable.img_stationery_lonely_lotus;
			style.primaryColor = context.getResources().getColor(R.color.color_645d53);
			style.primaryColorAlpha60 = context.getResources().getColor(R.color.color_645d53_60);
			style.primaryColorAlpha80 = context.getResources().getColor(R.color.color_645d53_80);
			style.coverRes = R.drawable.img_stationery_lonely_cover;
		}else if(TextUtils.equals(name, "note_bg_5")){
			style.name = "note_bg_5";
			style.title = "曦";
			style.backgroundRes = R.drawable.img_stationery_sunlight;
			style.decorRes = R.drawable.img_stationery_sunlight_pavilion;
			style.primaryColor = context.getResources().getColor(R.color.color_774839);
			style.primaryColorAlpha60 = context.getResources().getColor(R.color.color_774839_60);
			style.primaryColorAlpha80 = context.getResources().getColor(R.color.color_774839_80);
			style.coverRes = R.drawable.img_stationery_sunlight_cover;
		}else{//默认样式
			// The default style also leaves backgroundRes and decorRes at 0.
			style.name = "note_bg_0";
			style.title = "素";
			style.accentColor = context.getResources().getColor(R.color.white);
			style.primaryColor = context.getResources().getColor(R.color.color_222222);
			style.primaryColorAlpha60 = context.getResources().getColor(R.color.color_cccccc);
			style.primaryColorAlpha80 = context.getResources().getColor(R.color.color_333333);
			style.coverRes = R.drawable.img_stationery_element_cover;
		}
		return style;
	}
	
	/**
	 * Each call reads the resources again and returns a new list of six new style objects. List
	 * position matches the name suffix, so index 0 is the default style.
	 */
	public ArrayList<NoteStationeryStyle> getStyles(Context context){
		ArrayList<NoteStationeryStyle> styles = new ArrayList<NoteStationeryStyle>();
		styles.add(getStyle(context, "note_bg_0"));
		styles.add(getStyle(context, "note_bg_1"));
		styles.add(getStyle(context, "note_bg_2"));
		styles.add(getStyle(context, "note_bg_3"));
		styles.add(getStyle(context, "note_bg_4"));
		styles.add(getStyle(context, "note_bg_5"));
		return styles;
	}
}
