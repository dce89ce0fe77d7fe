/*
 * Holds the app's server endpoint addresses as interface constants, grouped by service. Most paths
 * are built by appending to one of a few base URLs, and a UiUtils flag picks each base's host, so
 * one flag moves a whole group between test and production hosts. The feedback and token addresses
 * follow UiUtils.isBetaServer, and every other switched address follows UiUtils.isTestServer. In
 * production the auth base is taken from a call on EcalendarLib.getInstance() rather than a
 * literal. Callers use the strings as prefixes: those ending in "?" take a query string appended
 * directly, those ending in "/" take a path segment, and those holding %1$s or %2$s are filled by
 * position with String.format.
 */
package cn.ralvitor.ecalendar.common;

import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 服务器数据接口地址（根据测试/生产环境切换）
 */
public interface ApiUrls {
    
    // ==================== 反馈与Token接口 ====================
    
    /** 意见反馈 */
    String feedbackUrl = (UiUtils.isBetaServer
        ? "http://beta-dmp.example/dmp/api/app/feedback?"
        : "http://dmp.example/dmp/api/app/feedback?");
    
    /** Token获取 */
    String tokenUrl = (UiUtils.isBetaServer
        ? "http://beta-dmp.example/dmp/get/token?"
        : "http://dmp.example/dmp/get/token?");
    
    // ==================== 日历服务接口（zhwnl） ====================
    
    /** 日历服务基础地址 */
    String zhwnlBaseUrl = (UiUtils.isTestServer
        ? "http://beta-pc.example/peacock/api"
        : "http://v0-lz.example/lizhi/api");
    
    /** 每日 */
    String dailyUrl = zhwnlBaseUrl + "/zhwnl/v3.4/daily?";
    
    /** 头条 */
    String headlineUrl = zhwnlBaseUrl + "/zhwnl/v3/headline?";
    
    /** 主题 */
    String subjectsUrl = zhwnlBaseUrl + "/zhwnl/v1/subjects/";
    
    /** 小说 */
    String novelsUrl = zhwnlBaseUrl + "/zhwnl/v1/novels";
    
    /** 用户小说 */
    String userNovelsUrl = zhwnlBaseUrl + "/zhwnl/v1/user/%1$s/novels";
    
    /**
     * Format with String.format, user id first and novel id second; for example the arguments "42"
     * and "7" give the zhwnl base followed by /zhwnl/v1/user/42/novels/7.
     */
    String userNovelDetailUrl = zhwnlBaseUrl + "/zhwnl/v1/user/%1$s/novels/%2$s";
    
    /**
     * A novel on the user's shelf (its collect status): the user id, then the novel id.
     */
    String userNovelsCopyUrl = zhwnlBaseUrl + "/zhwnl/v1/user/%1$s/novels/%2$s";
    
    /** 收藏小说 */
    String collectNovelUrl = zhwnlBaseUrl + "/zhwnl/v1/user/%1$s/collect/novels/%2$s";
    
    /** 单条阅读历史 */
    String userHistoryUrl = zhwnlBaseUrl + "/zhwnl/v1/user/%1$s/histories/%2$s";
    
    /** 阅读历史 */
    String userHistoriesUrl = zhwnlBaseUrl + "/zhwnl/v1/user/%1$s/histories";
    
    /** AB实验 */
    String abSettingsUrl = zhwnlBaseUrl + "/zhwnl/v1/settings/ab";
    
    /** 不喜欢反馈 */
    String itemDislikeUrl = zhwnlBaseUrl + "/zhwnl/item_dislike";
    
    /** 关注反馈 */
    String itemFocusUrl = zhwnlBaseUrl + "/zhwnl/item_focus";
    
    /** 标签列表 */
    String tagsUrl = zhwnlBaseUrl + "/zhwnl/getTags";
    
    /** 标签页 */
    String tabsUrl = zhwnlBaseUrl + "/zhwnl/v3/tabs";
    /**
     * Every tab endpoint is built on zhwnlBaseUrl, so all of them move between hosts together when
     * isTestServer changes; they differ only in the version segment or suffix.
     */
    String tabsV2Url = zhwnlBaseUrl + "/zhwnl/v3/tabsV2";
    String tabsV31Url = zhwnlBaseUrl + "/zhwnl/v3.1/tabs";
    /**
     * These two have no trailing "?", unlike daily and headline, so a caller that appends
     * parameters must add its own separator.
     */
    String tabsSettingUrl = zhwnlBaseUrl + "/zhwnl/v3/tabs_setting";
    String followUrl = zhwnlBaseUrl + "/zhwnl/follow";
    
    /** 卡片 */
    String cardsUrl = zhwnlBaseUrl + "/zhwnl/v3/cards";
    String cardsV31Url = zhwnlBaseUrl + "/zhwnl/v3.1/cards";
    String cardsSettingUrl = zhwnlBaseUrl + "/zhwnl/v3/cards_setting";
    
    /** 相关阅读、资讯流及广告 */
    String relatedReadUrl = zhwnlBaseUrl + "/zhwnl/v3/getRelatedRead";
    /**
     * These feed paths carry no version segment and hang directly off /zhwnl on the zhwnl base.
     */
    String weatherFeedUrl = zhwnlBaseUrl + "/zhwnl/getWeatherFeed";
    String relatedReadMoreUrl = zhwnlBaseUrl + "/zhwnl/getRelatedReadMore";
    String huangLiFeedUrl = zhwnlBaseUrl + "/zhwnl/getHuangLiFeed";
    String huangLiFeedMoreUrl = zhwnlBaseUrl + "/zhwnl/getHuangLiFeedMore";
    String xinWenUrl = zhwnlBaseUrl + "/zhwnl/getXinWen";
    /**
     * The _search path stays on the zhwnl base, but the ad fetch address below names its own host
     * pair, so changing zhwnlBaseUrl does not move it.
     */
    String adsSearchUrl = zhwnlBaseUrl + "/zhwnl/v3/ads/_search";
    String adsGetUrl = (UiUtils.isTestServer
        ? "http://test-ads.example/ads_service/api/ad/get"
        : "http://ads.example/ads_service/api/ad/get");
    
    // ==================== 荔枝服务接口（lizhi） ====================
    
    /** 荔枝服务基础地址 */
    String lizhiBaseUrl = (UiUtils.isTestServer
        ? "http://beta-lz.example/lizhi/api"
        : "http://lz.example/lizhi/api");
    /**
     * This must stay declared after lizhiBaseUrl, because interface fields are initialized in
     * textual order and a simple-name forward reference does not compile; hotUrl, for example,
     * resolves to lizhiBaseUrl + /zhwnl/hot?.
     */
    String lizhiZhwnlUrl = lizhiBaseUrl + "/zhwnl";
    
    /** 热闻 */
    String hotUrl = lizhiZhwnlUrl + "/hot?";
    
    /** 推荐 */
    String recommendUrl = lizhiZhwnlUrl + "/rcmd?";
    
    /** 附近 */
    String nearbyUrl = lizhiZhwnlUrl + "/nearby?";
    
    // ==================== 帖子分组与推荐接口 ====================
    
    String postGroupUrl = lizhiBaseUrl + "/post/group?";
    /**
     * Both end in "?", so the query string is appended with no extra separator.
     */
    String lifeRecommendUrl = lizhiBaseUrl + "/life/recommend?";
    String postPraiseListV2Url = lizhiBaseUrl + "/post/praiseListV2?";
    
    // ==================== 用户关注相关接口 ====================
    
    String attentionRecommendUrl = lizhiBaseUrl + "/attention/userRecommend?";
    String attentionUserUrl = lizhiBaseUrl + "/attention/user?";
    String attentionUnUserUrl = lizhiBaseUrl + "/attention/unUser?";
    String attentionSearchUrl = lizhiBaseUrl + "/attention/search?";
    String attentionFeedsUrl = lizhiBaseUrl + "/attention/feeds?";
    String lifeCircleEnumUrl = lizhiBaseUrl + "/life/circle/enum?";
    String attentionSuggestUrl = lizhiBaseUrl + "/attention/userRecommend?";
    /**
     * Unlike its neighbours this path has no trailing "?".
     */
    String userInfoQueryUrl = lizhiBaseUrl + "/userinfo/queryV2";
    String reportUserUrl = lizhiBaseUrl + "/report/illegal/user?";
    
    // ==================== 关注列表、圈子与评论相关接口 ====================
    
    String attentionListUrl = lizhiBaseUrl + "/attention/list";
    String attentionFansUrl = lizhiBaseUrl + "/attention/fans";
    String lifeCircleUrl = lizhiBaseUrl + "/life/circle";
    String commentReplyUrl = lizhiBaseUrl + "/comments/reply";
    String commentListUrl = lizhiBaseUrl + "/comments/listv4";
    String commentMoreUrl = lizhiBaseUrl + "/comments/more";
    String commentMyListUrl = lizhiBaseUrl + "/comments/mylist";
    /**
     * Ends with "/", so a further path segment is appended directly after it.
     */
    String commentsUrl = lizhiBaseUrl + "/comments/";
    String commentDeleteUrl = lizhiBaseUrl + "/comments/delete";
    String commentPraiseUrl = lizhiBaseUrl + "/comments/praise";
    String commentPraiseCancelUrl = lizhiBaseUrl + "/comments/praisecancel";
    String postPraiseListUrl = lizhiBaseUrl + "/post/praiseList";
    
    // ==================== 消息相关接口 ====================
    
    String messageListUrl = lizhiBaseUrl + "/msg/listV2";
    String messageCheckUrl = lizhiBaseUrl + "/msg/checkMessage";
    
    // ==================== 帖子相关接口 ====================
    
    String postDetailUrl = lizhiBaseUrl + "/post/detail";
    /**
     * This is not derived from lizhiBaseUrl: it names the host pair itself and uses /cdn in place
     * of /api, so any change to the lizhi base must be repeated here.
     */
    String postDetailCdnUrl = (UiUtils.isTestServer
        ? "http://beta-lz.example/lizhi/cdn/post/detail"
        : "http://lz.example/lizhi/cdn/post/detail");
    String postDetailDynamicUrl = lizhiBaseUrl + "/post/detail/dynamic";
    String postCollectStatsUrl = lizhiBaseUrl + "/post/collectStats";
    String postingUrl = lizhiBaseUrl + "/post/posting";
    String postShareUrl = lizhiBaseUrl + "/post/shareDuoBao";
    String postMyListUrl = lizhiBaseUrl + "/post/mylist";
    String postUserListUrl = lizhiBaseUrl + "/post/userlist";
    String postDeleteUrl = lizhiBaseUrl + "/post/delete";
    String postPtDetailUrl = lizhiBaseUrl + "/post/ptdetail";
    String lifeHomeUrl = lizhiBaseUrl + "/life/home";
    String postPraiseUrl = lizhiBaseUrl + "/post/praise";
    String postPraiseCancelUrl = lizhiBaseUrl + "/post/praisecancel";
    String postTreadUrl = lizhiBaseUrl + "/post/tread";
    String postTreadCancelUrl = lizhiBaseUrl + "/post/treadcancel";
    /**
     * Post and comment reports have no trailing "?", unlike the user report address in the
     * attention group.
     */
    String reportPostUrl = lizhiBaseUrl + "/report/illegal/post";
    String reportCommentUrl = lizhiBaseUrl + "/report/illegal/comments";
    String lifeCircleInfoUrl = lizhiBaseUrl + "/life/circle/info";
    
    // ==================== 签到与积分相关接口 ====================
    
    String checkinUrl = lizhiBaseUrl + "/checkin";
    String creditTaskUrl = lizhiBaseUrl + "/credit/task";
    String creditHistoryUrl = lizhiBaseUrl + "/credit/history";
    String creditSumUrl = lizhiBaseUrl + "/credit/sum";
    String creditPayUrl = lizhiBaseUrl + "/credit/pay";
    String upTaskUrl = lizhiBaseUrl + "/upTask";
    String creditMallLoginUrl = lizhiBaseUrl + "/credit_mall/loginUrl";
    String creditMallOrderUrl = lizhiBaseUrl + "/credit_mall/order";
    
    // ==================== 用户中心相关接口 ====================
    
    String personalStatsUrl = lizhiBaseUrl + "/personal_center/stats";
    String statsShareUrl = lizhiBaseUrl + "/stats/share";
    String feedbackPublishUrl = lizhiBaseUrl + "/feedback/publish";
    String feedbackTypeListUrl = lizhiBaseUrl + "/feedback/type/list";
    String feedbackListUrl = lizhiBaseUrl + "/feedback/list";
    String poiAroundUrl = lizhiBaseUrl + "/poi/around";
    
    // ==================== 认证服务接口（auth） ====================
    
    /** 认证服务基础地址 */
    String authBaseUrl = (UiUtils.isTestServer
        ? "http://beta-api.example/api"
        : EcalendarLib.getInstance().ab());
    
    /** 同步 */
    String authSyncUrl = authBaseUrl + "/v2/auth/sync/";
    
    /** 用户信息 */
    String authUserInfoUrl = authBaseUrl + "/auth/userinfo?";
    
    /** 分享请求 */
    String authShareRequestUrl = authBaseUrl + "/auth/share_request?";
    /**
     * From here on the paths share authBaseUrl, but whether each one ends in "?" varies, so check
     * before appending a query.
     */
    String loginUrl = authBaseUrl + "/login?";
    String logoutUrl = authBaseUrl + "/auth/logout?";
    String oauthLoginUrl = authBaseUrl + "/oauth_login?";
    String authUgcStatsUrl = authBaseUrl + "/auth/ugc_stats?";
    String resetPwdRequestUrl = authBaseUrl + "/resetpwd_request?";
    String resetPwdUrl = authBaseUrl + "/resetpwd";
    String passwordModifyUrl = authBaseUrl + "/auth/password/modify";
    String verifyCodeUrl = authBaseUrl + "/verify_code?";
    String bindPhoneUrl = authBaseUrl + "/auth/bind/phone";
    String oauthBindUrl = authBaseUrl + "/auth/oauth/bind";
    String oauthReplaceUrl = authBaseUrl + "/auth/oauth/replace";
    String oauthUnbindUrl = authBaseUrl + "/auth/oauth/unbind";
    String oauthMergeUrl = authBaseUrl + "/auth/oauth/merge";
    String verifyCodeGetUrl = authBaseUrl + "/verify_code/get";
    String verifyCodeLoginUrl = authBaseUrl + "/verify_code/login";
    String verifyCodeRegisterUrl = authBaseUrl + "/verify_code/register";
    String passwordSetUrl = authBaseUrl + "/auth/password/set";
    String authV2UgcStatsUrl = authBaseUrl + "/v2/auth/ugc_stats";
    
    /** QCloud上传 */
    String qcloudUrl = authBaseUrl + "/bth/qcloud";
    /**
     * The upload paths use authBaseUrl, while plistenUrl below is built on lizhiBaseUrl.
     */
    String uploadNewUrl = authBaseUrl + "/bth/upnew";
    String uploadPreparingUrl = authBaseUrl + "/auth/upload_preparing";
    String plistenUrl = lizhiBaseUrl + "/plistenV2";
    String fileUploadUrl = authBaseUrl + "/common/fileUpload";
    
    /**
     * Client configuration set, set-key and get are all built on the lizhi base.
     */
    String clientConfigSetUrl = lizhiBaseUrl + "/client-config/set";
    String clientConfigSetKeyUrl = lizhiBaseUrl + "/client-config/setKey";
    String clientConfigGetUrl = lizhiBaseUrl + "/client-config/get";
    
    // ==================== 淘宝相关接口（migou） ====================
    
    /** 商城服务基础地址 */
    String migouBaseUrl = (UiUtils.isTestServer
        ? "http://test-shop.example/migou/api"
        : "http://shop.example/migou/api");
    
    /**
     * All shop paths hang off migouBaseUrl; only the recharge pair carries a v2 segment.
     */
    String migouTbUrl = migouBaseUrl + "/tb";
    String migouTbDetailsUrl = migouBaseUrl + "/tb/details";
    String migouRechargeUrl = migouBaseUrl + "/v2/tb/recharge";
    String migouRechargeItemUrl = migouBaseUrl + "/v2/tb/recharge/item";
    String migouPaymentOrderUrl = migouBaseUrl + "/payment/order";
    
    // ==================== 话题投票相关接口 ====================
    
    String topicListUrl = lizhiBaseUrl + "/topic/list";
    /**
     * Topic paths are built on the lizhi base, not on a host of their own.
     */
    String topicDetailUrl = lizhiBaseUrl + "/topic/detail";
    String topicVoteUrl = lizhiBaseUrl + "/topic/vote";
    String topicPostUrl = lizhiBaseUrl + "/topic/post";
    
    // ==================== 事件提醒相关接口 ====================
    
    String reminderBaseUrl = (UiUtils.isTestServer
        ? "http://beta-reminder.example/reminder/api"
        : "https://reminder.example/reminder/api");
    
    /**
     * Reminder paths have their own base, whose production address uses https and whose test
     * address uses http. Entries containing %1$s or %2$s are String.format patterns.
     */
    String reminderDailyUrl = reminderBaseUrl + "/v1/daily";
    String reminderCatgsUrl = reminderBaseUrl + "/v1/catgs";
    String reminderCatgRemindersUrl = reminderBaseUrl + "/v1/catgs/%1$s/reminders";
    /**
     * Fill %1$s with the id that goes after /users/; the /auth/ paths are on the same host as the
     * public /v1/ ones.
     */
    String reminderUserRemindersUrl = reminderBaseUrl + "/auth/v1/users/%1$s/reminders";
    String reminderDetailUrl = reminderBaseUrl + "/v1/reminders/%1$s";
    String reminderPunchRanksUrl = reminderBaseUrl + "/v1/reminders/%1$s/punch_ranks";
    /**
     * String.format(reminderAddUrl, "42", "7") gives reminderBaseUrl +
     * /auth/v1/users/42/reminders/7/add. The segment order is fixed by %1$ and %2$, so swapping
     * the arguments swaps the segments.
     */
    String reminderAddUrl = reminderBaseUrl + "/auth/v1/users/%1$s/reminders/%2$s/add";
    String reminderCancelUrl = reminderBaseUrl + "/auth/v1/users/%1$s/reminders/%2$s/cancel";
    String reminderSettingUrl = reminderBaseUrl + "/auth/v1/users/%1$s/reminders/%2$s/setting";
    String reminderPunchUrl = reminderBaseUrl + "/auth/v1/users/%1$s/reminders/%2$s/punch";
    String reminderBatchAddUrl = reminderBaseUrl + "/auth/v1/users/%1$s/reminders/batch_add";
    /**
     * The device variant puts its first argument after /devices/ and has no /auth/ prefix.
     */
    String reminderDeviceAddUrl = reminderBaseUrl + "/v1/devices/%1$s/reminders/%2$s/add";
    
    // ==================== 许愿接口 ====================
    
    String wishRecommendUrl = lizhiBaseUrl + "/wish/rcmdV2";
    /**
     * Wish paths are built on the lizhi base; only the recommend path carries a V2 suffix.
     */
    String wishBannerUrl = lizhiBaseUrl + "/wish/banner";
    String wishMyListUrl = lizhiBaseUrl + "/wish/myList";
    String wishOthersListUrl = lizhiBaseUrl + "/wish/othersList";
    String wishAddUrl = lizhiBaseUrl + "/wish/add";
    String wishDeleteUrl = lizhiBaseUrl + "/wish/delete";
    String wishPraiseUrl = lizhiBaseUrl + "/wish/praise";
    String wishDetailUrl = lizhiBaseUrl + "/wish/detail";
    String wishPraiseListUrl = lizhiBaseUrl + "/wish/praiseList";
    
    // ==================== peacock服务接口 ====================
    
    /** peacock服务基础地址 */
    String peacockBaseUrl = (UiUtils.isTestServer
        ? "http://beta-pc.example/peacock/api/"
        : "http://pc.example/peacock/api/");
    
    /** 封面故事 */
    String peacockCoverStoryUrl = peacockBaseUrl + "zhwnl/v3/coverStory";
    
    /**
     * peacockBaseUrl already ends in "/", so these suffixes start without one; adding a leading
     * slash would produce a double slash.
     */
    String peacockAwakeUrl = peacockBaseUrl + "zhwnl/v3/awake";
    
    /** 皮肤 */
    String peacockSkinsUrl = peacockBaseUrl + "zhwnl/v1/skins";
    
    // ==================== 解梦接口 ====================
    
    String dreamDownUrl = lizhiBaseUrl + "/dream/down";
    /**
     * The dream paths share the lizhi base.
     */
    String dreamQueryUrl = lizhiBaseUrl + "/dream/query";
    String dreamStatisUrl = lizhiBaseUrl + "/dream/statis";
    
    // ==================== 祝福列表接口 ====================
    
    String blessListUrl = authBaseUrl + "/bless/list";
    
    /** 专家会员身份接口 */
    String expertVipStatusUrl = lizhiBaseUrl + "/userinfo/expertVipStatus";
    
    /** 人物关系查询接口 */
    String fortuneRelationshipUrl = lizhiBaseUrl + "/fortune/relationship";
}
