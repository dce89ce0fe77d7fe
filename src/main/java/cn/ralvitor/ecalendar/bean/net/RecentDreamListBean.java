/*
 * Response wrapper holding a list of recent dream entries, empty by default.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;

import java.util.ArrayList;

public class RecentDreamListBean extends BaseResponseBean {
  public ArrayList<RecentDreamItemBean> data = new ArrayList();
}
