/*
 * Response wrapper listing birthdays by phone number; each BirthItem starts with empty strings and
 * is_normal set to 1.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;

import java.util.ArrayList;

public class PhoneBirthRespBean extends BaseResponseBean {
  public ArrayList<BirthItem> data = new ArrayList();
  
  public static class BirthItem {
    public String birthday = "";
    
    public int is_normal = 1;
    
    public String phone_number = "";
  }
}
