/*
 * Parses a circle detail response into header fields, a banner list, pinned posts, topics and one
 * page of posts mixed with ads. json2Bean runs the base parse, then reads everything under "data";
 * lists are appended to and never cleared, so parsing twice into one bean duplicates entries. Any
 * exception inside is swallowed, leaving whatever was filled before it.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.bean.AdItem;
import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.TopicItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeCycleDetailBean extends BaseResponseBean {

	public String name;
	public String share_link;
	public String circle_id;
	public String image;
	public String desc;
	public int is_city_circle;
	public long timestamp = 0;
	public int nowPage;
	public int total;
	public int hasNext;
	public ArrayList<BannerBean> banners = new ArrayList<>();//头部轮播图
	public ArrayList<PostBean> topDatas = new ArrayList<>();//置顶文章
	public ArrayList<Object> postList = new ArrayList<>();//文章
	public ArrayList<TopicItem> topicList = new ArrayList<>();//话题列表

	/**
	 * A null object is ignored; a missing "data" object leaves only what the base parse set.
	 */
	@Override
	public void json2Bean(JSONObject jsonObject) {
		if (jsonObject != null) {
			super.json2Bean(jsonObject);
			try {
				JSONObject data = jsonObject.optJSONObject("data");
				if (data != null) {
					name = data.optString("name");
					// circle_id comes from the "id" key; optString gives an empty string when a
					// key is missing.
					circle_id = data.optString("id");
					share_link= data.optString("share_link");
					JSONObject imageObject = data.optJSONObject("image");
					if (imageObject != null) {
						image = imageObject.optString("url");
					}
					desc = data.optString("desc");
					is_city_circle = data.optInt("is_city_circle",0);
					//轮播图解析
					JSONArray banner = data.optJSONArray("banner");
					if (banner != null && banner.length() > 0) {
						for (int i = 0;i < banner.length();i++) {
							BannerBean item = new BannerBean();
							item.json2Bean(banner.optJSONObject(i));
							banners.add(item);
						}
					}
					//置顶文章解析
					JSONArray topDatas = data.optJSONArray("top");
					if (topDatas != null && topDatas.length() > 0) {
						for (int i = 0;i < topDatas.length();i++) {
							// getJSONObject throws if an element is not an object, which ends the
							// whole parse; null posts are skipped.
							PostBean post = PostBean.fromJson(topDatas.getJSONObject(i));
							if (post != null) {
								this.topDatas.add(post);
							}
						}
					}
					//话题解析
					JSONArray topicList = data.optJSONArray("topic");
					if (topicList != null && topicList.length() > 0) {
						for (int i = 0;i < topicList.length();i++) {
							TopicItem topicItem = new TopicItem();
							// Topics are added without a null check because each one is built here
							// directly.
							topicItem.json2Bean(topicList.getJSONObject(i));
							this.topicList.add(topicItem);
						}
					}
					//文章列表解析
					JSONObject postjList = data.optJSONObject("post");
					if (postjList != null) {
						// Paging values default to 0 when absent.
						nowPage = postjList.optInt("page");
						total = postjList.optInt("total");
						timestamp = postjList.optLong("timestamp");
						hasNext = postjList.optInt("hasNext");
						JSONArray postListMsg = postjList.optJSONArray("data");
						if (postListMsg != null && postListMsg.length() > 0) {
							for (int i = 0;i < postListMsg.length();i++) {
								JSONObject obj = postListMsg.getJSONObject(i);
								AdItem adItem = new AdItem();
								String ad_type = obj.optString("type", "");
								// The first sdk_type goes to sdkType and the rest join with
								// commas: ["a","b","c"] gives sdkType "a" and extraSdkTypes "b,c",
								// while ["a"] leaves extraSdkTypes empty.
								if (obj.has("sdk_type")) {
									adItem.extraSdkTypes = "";
									JSONArray sdkTypes = obj.optJSONArray("sdk_type");
									if (sdkTypes != null) {
										for (int count = 0; count < sdkTypes.length(); ++count) {
											if (count == 0) {
												adItem.sdkType = sdkTypes.optString(count, "");
											} else {
												adItem.extraSdkTypes = adItem.extraSdkTypes + sdkTypes.optString(count, "");
												if (count != sdkTypes.length() - 1) {
													adItem.extraSdkTypes = adItem.extraSdkTypes + ",";
												}
											}
										}
									}
								}
								// Only GUANGDIANTONG items are stored as AdItem objects; others
								// are stored as the PostBean itself, so postList mixes both types
								// and the sdk values read above are not kept for posts.
								if (ad_type.equals("GUANGDIANTONG")) {//广点通广告
									adItem.id = obj.optInt("id", 0);
									adItem.callbackData = obj.optString("callbackData", "");
									postList.add(adItem);
								} else {
									adItem.post = PostBean.fromJson(obj);
									if (adItem.post != null) {
										postList.add(adItem.post);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public static class BannerBean {
		public long id;
		public String title;
		public String desc;
		public String image;
		public String action_url;
		public String action_type;

		/**
		 * The image url is read only when "image" is an object; missing strings become empty and a
		 * missing id becomes 0.
		 */
		public void json2Bean(JSONObject bannerItem) {
			if (bannerItem != null) {
				try {
					JSONObject obj = bannerItem.optJSONObject("image");
					if (obj != null) {
						image = obj.optString("url");
					}
					action_type = bannerItem.optString("action_type");
					action_url = bannerItem.optString("action_url");
					title = bannerItem.optString("title");
					desc = bannerItem.optString("desc");
					id = bannerItem.optLong("id");
				}catch (Exception e) {
				}
			}
		}

	}

}
