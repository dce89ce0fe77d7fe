/*
 * Response wrapper with a page number and a Data object holding total_page and a list of people
 * items.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;

import java.util.ArrayList;

public class LifeFocusOrFansBean extends BaseResponseBean {

	public int page;
	public Data data = new Data();

	public static class Data {
		public int total_page;
		public ArrayList<PeopleItemBean> array = new ArrayList<>();
	}
}
