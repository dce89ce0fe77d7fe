/*
 * Response wrapper for a page of topics: Data holds page, totalPage and the topic list in ver,
 * which starts empty.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.TopicItem;

import java.util.ArrayList;

public class TopicListResponseBean extends BaseResponseBean {
  public Data data = new Data();
  
  public static class Data {
    public int page;
    
    public int totalPage;
    
    public ArrayList<TopicItem> ver = new ArrayList();
  }
}
