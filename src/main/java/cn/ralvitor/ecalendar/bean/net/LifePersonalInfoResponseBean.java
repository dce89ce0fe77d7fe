/*
 * Response wrapper for one user's profile, held in a Data object created up front so data is
 * non-null by default.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.AttentionStatsBean;

public class LifePersonalInfoResponseBean extends BaseResponseBean {
    public Data data = new Data();

    public static class Data {
        public AttentionStatsBean stats;
        public String avatar;
        public String birthday = "";
        public String city = "";
        public String firstWishDesc = "";
        public int birthdayType = 1;
        public boolean isSelf = false;
        public int sex = -1;
        public int status = -1;
        public String uid;
        public String userKey;
        public String nick_name = "";
        public int vip_status=0;
        public int expert_status=0;

        /**
         * Creates stats eagerly so readers need no null check unless it is reassigned; sex and
         * status start at -1 and birthdayType at 1.
         */
        public Data() {
            stats = new AttentionStatsBean();
        }
    }
}
