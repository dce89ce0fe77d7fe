/*
 * Response wrapper carrying a download url and version_id in a non-static inner Data object.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;

public class DreamDownLoadInfoBean extends BaseResponseBean {
    public Data data = new Data();

    public class Data {
        public String url = "";
        public int version_id;

        public Data() {
        }
    }
}
