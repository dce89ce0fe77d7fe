/*
 * Loads pages of topics and keeps them in the TopicListResponseBean given to the constructor.
 * loadTopics first calls the listener's onSuccess(null), then builds the account and common
 * parameters plus the page and sign, and sends the request. The response handler turns every
 * outcome into an integer type and passes it to dispatchTopicResult. That method updates the
 * shared topicList and calls the matching RequestListener method. A refresh of page 1 replaces the
 * list, and later pages are appended to it.
 */
package cn.ralvitor.ecalendar.tools.life.network;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.TopicListResponseBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class TopicListLoader extends ApiCallbacks {

    private TopicListResponseBean topicList;
    private Context context;
    private RequestListener listener = null;

    public TopicListLoader(Context context, TopicListResponseBean data) {
        this.context = context;
        topicList = data;
    }


    public void setListener(RequestListener _listener) {
        listener = _listener;
    }

    /**
     * When fromMore is true, any failure maps to type 7 whatever the page is.
     */
    public void loadTopics(final int page, final boolean fromMore) {
        if (listener == null) {
            MLog.e("topicGetListener == null");
            return;
        }
        // This opening onSuccess(null) is the same call that dispatch type 0 makes.
        listener.onSuccess(null);
        SyncSettings account = SyncSettings.getInstance(context);

    	JSONObject json = new JSONObject();
    	HashMap<String, String> map = new HashMap<>();
        map.put("app_key", "YOUR_APP_KEY");
        map.put("app_ts", String.valueOf(System.currentTimeMillis()));

    	// These values come from SyncSettings: the password is sent as acctk, along with the
    	// device id, and the account name as uid.
    	String aTk = account.getPassword();
    	String u = "ANDROID";
    	String device = account.getDeviceId();
    	map.put("acctk", aTk);
    	map.put("up", u);
    	map.put("device", device);
        map.put("auth_token", CryptoUtil.encode(json.toString().getBytes()));
        map.put("uid", account.getAccount());

        HttpRequestManager.addCommonParams(context, map);
        // The page and sign go in after the common parameters, so the sign is computed over the
        // full map.
        map.put("page", page + "");
			map.put("app_sign",UiUtils.buildSign(map));
		ApiRequest.requestJson(tag, context, ApiUrls.topicListUrl, map, TopicListResponseBean.class, new ApiRequest.ObjectCallback<TopicListResponseBean>() {
			@Override
			public void onResponse(TopicListResponseBean responseBean) {
				// The requested page is copied onto the response data so that types 1 and 2 can
				// store it in topicList.
				if (responseBean.data != null)
					responseBean.data.page = page;

				if (responseBean.status == 1000) {
					// For status 1000 the types are: page 1 with topics gives 1 (replace), empty
					// page 1 gives 5, a later page with topics gives 2 (append), and an empty
					// later page gives 6.
					if (page == 1) {
						if (responseBean.data.ver.size() > 0) {
							// 刷新
							dispatchTopicResult(1,
									responseBean);
						} else {
							// 刷新重试
							dispatchTopicResult(5,
									responseBean);
						}
					} else {
						// 更多,加载完成
						if (responseBean.data.ver.size() > 0) {
							dispatchTopicResult(2,
									responseBean);
						} else {
							// 无更多可用数据
							dispatchTopicResult(
									6,
									responseBean);
						}
					}
				} else if (responseBean.status == 1020) {
					// 无数据
					if (page == 1) {
						// Status 1020 maps to type 5 on page 1 and to type 4 on later pages.
						dispatchTopicResult(5,
								responseBean);
					} else {
						dispatchTopicResult(4,
								responseBean);
					}
				} else {
					// 联网失败
					if (fromMore) {
						// For any other status, fromMore gives type 7. Otherwise page 1 gives type
						// 3 and later pages type 4.
						dispatchTopicResult(7,
								responseBean);
					} else {
						if (page == 1) {
							dispatchTopicResult(3,
									responseBean);
						} else {
							dispatchTopicResult(
									4,
									responseBean);
						}
					}
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				// A network error passes a null bean, which works because types 3, 4 and 7 never
				// read it.
				if (!fromMore) {
					if (page == 1) {
						dispatchTopicResult(3,
								null);
					} else {
						dispatchTopicResult(4,
								null);
					}
				} else {
					dispatchTopicResult(7,
							null);
				}
			}

			@Override
			public void onCache(TopicListResponseBean responseBean) {

			}
		});
    }
    
	// 根据结果类型更新话题列表并通知监听器
	private void dispatchTopicResult(int type, TopicListResponseBean bean) {
		// Types 1 and 2 read bean.data, so they need a response that has data. The other types use
		// only topicList and the listener.
		switch (type) {
		case 0:
			listener.onSuccess(null);
			break;
		case 1:
			// Type 1 clears before adding, while type 2 only adds. For example, page 1 with 20
			// topics followed by page 2 with 10 leaves 30 entries.
			topicList.data.ver.clear();
			topicList.status = bean.status;
			topicList.data.page = bean.data.page;
			topicList.data.totalPage = bean.data.totalPage;
			topicList.data.ver.addAll(bean.data.ver);
			listener.onError(null);
			break;
		case 2:
			topicList.status = bean.status;
			topicList.data.page = bean.data.page;
			topicList.data.totalPage = bean.data.totalPage;
			topicList.data.ver.addAll(bean.data.ver);
			listener.onProgress(null);
			break;
		case 3:
			listener.onCancel(null);
			break;
		case 4:
			listener.onComplete(null);
			break;
		case 5:
			// Type 5 resets the stored list to empty, with page 1 out of 1 total.
			topicList.data.ver.clear();
			topicList.data.page = 1;
			topicList.data.totalPage = 1;
			listener.onRetry(null);
			break;
		case 6:
			// This uses the page already stored, not the empty response's page. If page 2 was
			// appended and page 3 comes back empty, totalPage becomes 2.
			topicList.data.totalPage = topicList.data.page;
			listener.onTimeout(null);
			break;
		case 7:
			listener.onFinish(null);
			break;
		case 8:
			listener.onBegin();
			break;

		default:
			break;
		}
	}

}
