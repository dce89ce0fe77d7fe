/*
 * Response wrapper whose Data carries one share link, empty by default.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;

public class ShareUrlResponseBean extends BaseResponseBean {
  public Data data = new Data();
  
  public static class Data {
    public String link = "";
  }
}
