/*
 * Plain record of one recent dream entry and its click statistics.
 */
package cn.ralvitor.ecalendar.bean.net;

public class RecentDreamItemBean {
  public int clickCount;
  
  public int id;
  
  public String name = "";
  
  public long operationTimestamp;
  
  public int parentId;
}
