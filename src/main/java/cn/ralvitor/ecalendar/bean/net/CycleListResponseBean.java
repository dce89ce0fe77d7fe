/*
 * Response wrapper whose data list of circle items starts empty rather than null.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;

import java.util.ArrayList;

public class CycleListResponseBean extends BaseResponseBean {
  public ArrayList<CycleItemBean> data = new ArrayList();
}
