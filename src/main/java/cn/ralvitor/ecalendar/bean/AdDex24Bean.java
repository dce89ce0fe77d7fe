/*
 * Holds one ad or action entry (texts, links, images, music and timing values) that parseJson
 * fills from a JSON string and toJson writes back out. Each parseJson call overwrites nearly every
 * JSON-backed field, using an empty string, 0 or a stated default for absent keys, and then
 * returns the same bean. Fields with no JSON key, such as local, sequence, show, flag and change,
 * are set only by the six-argument constructor or by direct assignment. The object fields
 * lifeInfo, recordBean, relatedBean, touchableItem, detailBean and shareInfo are never read or
 * written by either JSON method.
 */
package cn.ralvitor.ecalendar.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;

/**
 * Java serialization of this bean also writes every non-null object field (lifeInfo, recordBean,
 * relatedBean, touchableItem, detailBean, shareInfo), so their types must be Serializable as well,
 * or writeObject throws NotSerializableException.
 */
public class AdDex24Bean implements Serializable {
    // Members the screens and loaders read and write on this bean.
    public int adTag;
    public boolean isRecord;
    /** The SDK item that fills a "dsp" ad. */
    public TouchableItem lifeInfo;
    public ExtraInfoBean recordBean;
    public long redTime;
    public String statKey = "";
    public int statsFlag;
    public String actionType = "";
    public String adExtra = "";
    public String actionTitle = "";
    public String actionUrl = "";
    public String advertiser = "";
    public String banner = "";
    public String bannerCArc = "";
    public String bannerCBut = "";
    public int change;
    public String desc = "";
    public String dexid = "";
    public long delayTime;
    public String dspDownload = "";
    public int flag;
    public int fixOrder;
    public String iconUrl = "";
    /** The category text an action list shows under the ad. */
    public String hint = "";
    /**
     * Starts at -1, but parseJson stores 0 here when the JSON has no id key, because optInt falls
     * back to 0.
     */
    public int id = -1;
    public String innerType = "";
    /**
     * Defaults to 1, and parseJson keeps that value when the key is absent, instead of taking the
     * optInt fallback of 0.
     */
    public int inbox = 1;
    public int isAnchor;
    public int isHot;
    public String key = "";
    public String keyName = "";
    public String music = "";
    public long limitHour;
    public int limitView;
    public String npath = "";
    public AdRelatedBean relatedBean;
    public TouchableItem touchableItem;
    public AdDetailBean detailBean;
    /**
     * Parses jsonStr and copies each known key into its field. Every opt* getter returns a default
     * instead of throwing, so a present but wrongly typed or missing key quietly becomes "", 0 or
     * the default given. Previous values are therefore lost even for keys the JSON lacks.
     */
    public AdDex24Bean parseJson(String jsonStr) {
        try {
            // Only this constructor can throw JSONException. If the text is malformed, control
            // jumps to the catch before any field is assigned, and the bean comes back unchanged.
            JSONObject jsonObject = new JSONObject(jsonStr);
            id = jsonObject.optInt("id");
            dexid = jsonObject.optString("dexid");
            key = jsonObject.optString("key");
            actionUrl = jsonObject.optString("actionUrl");
            actionTitle = jsonObject.optString("actionTitle");
            desc = jsonObject.optString("desc");
            title = jsonObject.optString("title");
            iconUrl = jsonObject.optString("iconUrl");
            actionType = jsonObject.optString("actionType");
            npath = jsonObject.optString("npath");
            returnType = jsonObject.optString("returnType");
            postId = jsonObject.optInt("postId");
            requireUserid = jsonObject.optInt("requireUserid");
            redRemindTime = jsonObject.optLong("redRemindTime");
            // has() is needed here because optInt alone would give 0. For example, {"id":3} yields
            // id 3 and inbox 1.
            if (jsonObject.has("inbox")) {
                inbox = jsonObject.optInt("inbox");
            } else {
                inbox = 1;
            }
            innerType = jsonObject.optString("innerType");
            isHot = jsonObject.optInt("isHot");
            keyName = jsonObject.optString("keyName");
            banner = jsonObject.optString("banner");
            // sdkType is read from the key sdk_type, and callBackData from the lower-case key
            // callbackData.
            sdkType = jsonObject.optString("sdk_type");
            callBackData = jsonObject.optString("callbackData");
            // isAnchor comes from the snake-case key is_anchor.
            isAnchor = jsonObject.optInt("is_anchor");
            advertiser = jsonObject.optString("advertiser");
            postShare = jsonObject.optString("postShare");
            bannerCArc = jsonObject.optString("bannerCArc");
            bannerCBut = jsonObject.optString("bannerCBut");
            // limitHour is read from the key limitTime, with 0 when absent.
            limitHour = jsonObject.optLong("limitTime",0);
            limitView = jsonObject.optInt("limitView",0);
            music = jsonObject.optString("music");
            delayTime = jsonObject.optLong("delayTime", 0);
            startTime = jsonObject.optLong("startTime");
            stopTime = jsonObject.optLong("stopTime");
            fixOrder = jsonObject.optInt("fixOrder");
            shape = jsonObject.optString("shape");
            musicName = jsonObject.optString("musicName");
            musicSinger = jsonObject.optString("musicSinger");
            musicUrlAction = jsonObject.optString("musicUrlAction");
            musicFrom = jsonObject.optString("musicFrom");
            shapeJson = jsonObject.optString("shapeJson");
            musicSourceUrl = jsonObject.optString("musicSourceUrl");
            images = jsonObject.optString("images");
            totalPage = jsonObject.optInt("totalPage");
            // pageSize comes from the key page_size.
            pageSize = jsonObject.optInt("page_size");
            viewOther = jsonObject.optString("viewOther");
            dspDownload = jsonObject.optString("dspDownload");
            // A missing flagNum gives 1, the same as the field initializer.
            flagNum = jsonObject.optInt("flagNum",1);
            subtitle = jsonObject.optString("subtitle");
            extJson = jsonObject.optString("extJson");
            order = jsonObject.optInt("order");
            domain = jsonObject.optString("domain");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returning this allows a call like new AdDex24Bean().parseJson(text) in a single
        // expression.
        return this;
    }

    public int local; //是否是本地数据
    public int postId; //帖子ID
    public String postShare = "";//分享
    public int requireUserid;
    public String returnType = "";
    public long redRemindTime;//小红点时间戳
    /** When this action reminds next (AlarmRemindActivity). */
    public RemindTime shareInfo;
    public String shape = "";
    public String shapeJson = "";
    public String musicName = "";//音乐名
    public String musicSinger = "";
    public String musicUrlAction = "";
    public String musicFrom = "";//音乐来源
    public String musicSourceUrl = "";
    public boolean isShowRedPoint;//小红点是否展示

    public int sequence;
    public int show;
    /**
     * sdkType and callBackData start as null rather than "", and stay null until parseJson assigns
     * them.
     */
    public String sdkType;
    public String callBackData;
    public String title = ""; //广告标题

    public String subtitle = "";
    public String images = ""; //图集
    public int totalPage; //总页数
    public int pageSize; //每页页数

    public String viewOther = "";
    public long startTime;
    /**
     * Defaults to Long.MAX_VALUE, but parseJson sets it to 0 when the JSON has no stopTime key,
     * because optLong falls back to 0.
     */
    public long stopTime = Long.MAX_VALUE;
    public boolean hasShown = false;
    public int flagNum = 1;
    public String extJson = "";
    public int order;
    public String domain = "";
    /**
     * Sets the six values that no JSON key supplies. Every other field keeps its initializer until
     * parseJson or direct assignment changes it.
     */
    public AdDex24Bean(int id, int local, int sequence, int show, int flag, int change) {
        this.id = id;
        this.local = local;
        this.sequence = sequence;
        this.show = show;
        this.flag = flag;
        this.change = change;

    }
    public AdDex24Bean() {

    }
    /**
     * Builds a JSONObject from most of the scalar fields and returns its text. No object-typed
     * field and none of local, sequence, show, flag or change is included.
     */
    public String toJson() {
        JSONObject adObject = new JSONObject();
        try {
            adObject.put("id", id);
            adObject.put("dexid", dexid);
            adObject.put("key", key);
            adObject.put("desc", desc);
            // actionUrl is written under the key clickUrl.
            adObject.put("clickUrl", actionUrl);
            adObject.put("actionTitle", actionTitle);
            adObject.put("title", title);
            adObject.put("iconUrl", iconUrl);
            adObject.put("actionType", actionType);
            adObject.put("npath", npath);
            adObject.put("postId", postId);
            adObject.put("returnType", returnType);
            adObject.put("requireUserid", requireUserid);
            adObject.put("redRemindTime", redRemindTime);
            adObject.put("isShowRedPoint", isShowRedPoint);
            adObject.put("inbox", inbox);
            adObject.put("innerType", innerType);
            adObject.put("isHot", isHot);
            adObject.put("keyName", keyName);
            adObject.put("banner", banner);
            // org.json's put removes the key when the value is null, so a bean whose sdkType or
            // callBackData was never set writes neither key.
            adObject.put("sdk_type", sdkType);
            adObject.put("callBackData", callBackData);
            adObject.put("is_anchor", isAnchor);
            adObject.put("advertiser", advertiser);
            adObject.put("postShare", postShare);
            adObject.put("bannerCArc", bannerCArc);
            adObject.put("bannerCBut", bannerCBut);
            adObject.put("music", music);
            adObject.put("limitHour", limitHour);
            adObject.put("limitView", limitView);
            adObject.put("delayTime", delayTime);

            adObject.put("shape", shape);
            adObject.put("musicName",musicName);
            adObject.put("musicSinger",musicSinger);
            adObject.put("musicUrlAction",musicUrlAction);
            adObject.put("musicFrom",musicFrom);
            adObject.put("shapeJson",shapeJson);
            adObject.put("musicSourceUrl",musicSourceUrl);

            adObject.put("images", images);
            adObject.put("totalPage", totalPage);
            adObject.put("page_size", pageSize);

            adObject.put("viewOther", viewOther);
            adObject.put("dspDownload", dspDownload);

            adObject.put("flagNum",flagNum);

            adObject.put("subtitle",subtitle);
            adObject.put("extJson",extJson);
            adObject.put("order",order);
            adObject.put("domain",domain);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return adObject.toString();
    }

    @Override
    public String toString() {
        // Returns a readable dump of a subset of fields for inspection. The result is not JSON;
        // toJson produces the machine-readable form.
        return "AdDex24Bean{" +
                "id=" + id +
                ", dexid='" + dexid + '\'' +
                ", key='" + key + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", actionTitle='" + actionTitle + '\'' +
                ", desc='" + desc + '\'' +
                ", title='" + title + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", actionType='" + actionType + '\'' +
                ", npath='" + npath + '\'' +
                ", returnType='" + returnType + '\'' +
                ", postId='" + postId + '\'' +
                ", requireUserid=" + requireUserid +
                ", redRemindTime=" + redRemindTime +
                ", isShowRedPoint=" + isShowRedPoint +
                ", inbox=" + inbox +
                ", local=" + local +
                ", sequence=" + sequence +
                ", show=" + show +
                ", flag=" + flag +
                ", change=" + change +
                ", innerType='" + innerType + '\'' +
                ", isHot=" + isHot +
                ", keyName='" + keyName + '\'' +
                ", banner='" + banner + '\'' +
                ", sdk_type='" + sdkType + '\'' +
                ", limitHour='" + limitHour + '\'' +
                ", limitView='" + limitView + '\'' +
                ", delayTime=" + delayTime + '\'' +
                ", shape=" + shape + '\'' +
                ", shapeJson=" + shapeJson + '\'' +
                ", viewOther=" + viewOther + '\'' +
                ", dspDownload=" + dspDownload + '\'' +
                '}';
    }
}
