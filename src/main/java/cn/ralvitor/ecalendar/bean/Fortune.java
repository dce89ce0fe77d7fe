/*
 * Parses a fortune reply into fortune and relation texts plus one Participant per "userInfo"
 * entry. parseFortune returns true once parsing finishes, and false for a null object or any
 * exception.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fortune {
        public String fortuneDesc = "";
        public String relationDesc = "";
        public ArrayList<Participant> participants = new ArrayList<>();

        public boolean parseFortune(JSONObject json) {
            if (json != null) {
                try {
                    fortuneDesc = json.optString("fortuneDesc");
                    relationDesc = json.optString("relaDesc");
                    JSONArray jsonArray = json.optJSONArray("userInfo");
                    if (jsonArray != null) {
                        int count = jsonArray.length();
                        // The old list is cleared only when userInfo is an array. An entry that is
                        // not an object throws from getJSONObject, so the method returns false and
                        // keeps the participants added so far.
                        participants.clear();
                        for (int i = 0; i < count; i++) {
                            Participant participant = new Participant();
                            participant.parseUser(jsonArray
                                    .getJSONObject(i));
                            participants.add(participant);
                        }
                    }
                    return true;
                } catch (Exception ex) {
                }
            }
            return false;
        }

        /**
         * Non-static inner class, so each Participant is tied to a Fortune instance.
         */
        public class Participant {
            public String avatar = "",name = "";
            public String wish = "", userKey = "";
            public int sex = -1;

            public void parseUser(JSONObject json) {
                if (json != null) {
                    avatar = json.optString("avatar");
                    // optInt gives 0 for a missing sex, so a parsed participant gets 0 rather than
                    // the field's default -1.
                    sex = json.optInt("sex");
                    name = json.optString("name");
                    wish = json.optString("wish");
                    userKey = json.optString("userKey");
                }
            }
        }
    }
