/*
 * Fills topicList from the "topic" array and circleList from the "circle" array of one JSON
 * object, appending to what the lists already hold.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Life_Timeline_Circle_Bean extends BaseResponseBean {
  public ArrayList<TopicInfo> topicList = new ArrayList();
  
  public ArrayList<CycleItemBean> circleList = new ArrayList();
  
  /**
   * json must not be null; either key may be absent, in which case its list is left as it is.
   */
  public void parseJson(JSONObject json) {
    if (json.has("topic")) {
      JSONArray topicArray = json.optJSONArray("topic");
      if (topicArray != null) {
        for (int i = 0; i < topicArray.length(); i++) {
          TopicInfo topicInfo = TopicInfo.fromJson(topicArray.optJSONObject(i));
          // Entries that TopicInfo.fromJson turns into null are skipped.
          if (topicInfo != null)
            this.topicList.add(topicInfo); 
        } 
      } 
    } 
    if (json.has("circle")) {
      JSONArray circleArray = json.optJSONArray("circle");
      if (circleArray != null)
        for (int i = 0; i < circleArray.length(); i++) {
          // Each circle entry is expected to be an object; its id becomes empty if missing.
          JSONObject circleObject = circleArray.optJSONObject(i);
          CycleItemBean cycleItem = new CycleItemBean();
          cycleItem.id = circleObject.optString("id");
          cycleItem.name = circleObject.optString("name", "");
          cycleItem.desc = circleObject.optString("desc", "");
          // Without an "image" key, image keeps its default; with a non-object value, it gets an
          // ImageBean whose url is never set.
          if (circleObject.has("image")) {
            CycleItemBean.ImageBean imageBean = new CycleItemBean.ImageBean();
            JSONObject imageObject = circleObject.optJSONObject("image");
            if (imageObject != null)
              imageBean.url = imageObject.optString("url", ""); 
            cycleItem.image = imageBean;
          } 
          // Counts and flags missing from the entry become 0.
          cycleItem.post_count = circleObject.optInt("post_count");
          cycleItem.is_hot = circleObject.optInt("is_hot");
          cycleItem.is_new = circleObject.optInt("is_new");
          cycleItem.is_city_circle = circleObject.optInt("is_city_circle");
          cycleItem.is_default = circleObject.optInt("is_default");
          this.circleList.add(cycleItem);
        }  
    } 
  }
}
