/*
 * Response wrapper whose Data holds a list of people items, empty at construction rather than
 * null.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;

import java.util.ArrayList;

public class PeopleListResponseBean extends BaseResponseBean {
  public Data data = new Data();
  
  public static class Data {
    public ArrayList<PeopleItemBean> array = new ArrayList();
  }
}
