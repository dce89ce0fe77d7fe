/*
 * Response wrapper whose Data holds a single has_collect integer, 0 by default.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;

public class NovelCollectStatusBean extends BaseResponseBean {
  public Data data = new Data();
  
  public class Data {
    public int has_collect;
    
    public Data() {}
  }
}
