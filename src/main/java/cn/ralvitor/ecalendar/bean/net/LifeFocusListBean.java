/*
 * Response wrapper holding an untyped item list plus first and last timeline values, both 0 by
 * default.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;

import java.util.ArrayList;

public class LifeFocusListBean extends BaseResponseBean {
	public long first_timeline = 0;
	public long last_timeline = 0;
	public ArrayList<Object> data = new ArrayList();
}
