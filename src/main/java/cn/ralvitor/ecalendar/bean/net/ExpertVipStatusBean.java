/*
 * Response wrapper for the expert and VIP status of one uid, with VIP start and expire dates held
 * as long values.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;

public class ExpertVipStatusBean extends BaseResponseBean {
  public Data data = new Data();
  
  public class Data {
    public int expert_status;
    
    public int vip_status;
    
    public String uid = "";
    
    public long vip_expire_date;
    
    public long vip_start_date;
    
    public Data() {}
  }
}
