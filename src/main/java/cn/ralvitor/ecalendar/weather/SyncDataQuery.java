/*
 * Sends the sync request to a URL built from the account and parses the reply into SyncResult2:
 * categories go to extras, synced events to records, the remaining count to count, and per-item
 * errors to details. Every returned uuid has the device's random id removed. An empty reply or a
 * missing required field throws. Data is parsed only when status is "1000".
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CategoryBean;
import cn.ralvitor.ecalendar.bean.EventSyncBean;
import cn.ralvitor.ecalendar.bean.SyncDeletion;
import cn.ralvitor.ecalendar.bean.SyncResult2;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDataQuery {
	private Context context;
	/**
	 * Read from CalendarSettings in the constructor and removed from each uuid the server returns.
	 */
	private String uuidPrefix = "";

	public SyncDataQuery(Context context) {
		this.context = context;
		uuidPrefix = CalendarSettings.getInstance(context).getRandomId();
	}

	public SyncResult2 sync(Hashtable<String, String> values) throws Exception {
		HttpRequestManager manager = HttpRequestManager.getInstance();
		// The caller's table is changed in place; the app key and common parameters remain in it
		// after the call.
		values.put("app_key", "YOUR_APP_KEY");
		HttpRequestManager.addCommonParams(ApplicationManager.appContext, values);
		SyncSettings syncSettings = SyncSettings.getInstance(context);
		UiUtils.log("同步数据参数：" + values);
		// The request URL is authSyncUrl with the account appended.
		return parseSync(manager.requestGet(ApiUrls.authSyncUrl + syncSettings.getAccount(), values));
		
	}

	private SyncResult2 parseSync(String json) throws Exception {
		UiUtils.log("同步数据:" + json);
		SyncResult2 data = new SyncResult2();

		// An empty reply throws a bare Exception instead of returning an empty result.
		if (TextUtils.isEmpty(json))
			throw new Exception();

		JSONObject jObj = new JSONObject(json);

		if (jObj.has("status"))
			data.title = jObj.getString("status");

		// Any other status returns the result with only title taken from the reply.
		if (data.title.equals("1000")) {
			JSONObject obj = jObj.getJSONObject("data");

			if (obj.has("cats")) {
				JSONObject objCats = obj.getJSONObject("cats");
				if (objCats.has("full")) {
					JSONArray arrList = objCats.getJSONArray("full");
					int len = arrList.length();

					// extras is created only when a full category list is present.
					data.extras = new ArrayList<CategoryBean>();

					for (int i = 0; i < len; i++) {
						JSONObject item = arrList.getJSONObject(i);
						CategoryBean cBean = new CategoryBean();
						cBean.imageUrl = item.getString("catimage");
						cBean.catId = item.getString("catid");
						cBean.catName = item.getString("catname");
						if(item.has("uuid")){
							// replace removes every occurrence of the prefix, not just a leading
							// one; e.g. prefix "ab" and uuid "ab123" give "123".
							cBean.uuid = item.getString("uuid").replace(uuidPrefix, "");
						}
						data.extras.add(cBean);
					}
				}
			}

			if (obj.has("sync")) {
				JSONObject objSync = obj.getJSONObject("sync");

				// A missing or negative left value becomes 0.
				data.count = objSync.has("left")?objSync.getInt("left"):0;
				if (data.count < 0)
					data.count = 0;

				if (objSync.has("synced")) {
					JSONArray arrSync = objSync.getJSONArray("synced");
					int len = arrSync.length();
					
					for (int i = 0; i < len; i++) {
						JSONObject item = arrSync.getJSONObject(i);

						EventSyncBean syncItem = new EventSyncBean();
						syncItem.id = item.getString("id");
						// tx comes as a string and is parsed to a long; a non-numeric value throws
						// and aborts the whole parse.
						syncItem.tx = Long.valueOf(item
								.getString("tx")) ;
						syncItem.act = item.getString("act");
						syncItem.type = item.getString("type");
						syncItem.catId = item.getString("catid");
						// content and uuid are optional; the other fields use getString, which
						// throws JSONException when a key is missing, and that exception leaves
						// parseSync.
						if(item.has("content")){
							syncItem.content = item.getString("content");
						}
						syncItem.actTime = item.getString("actTime");
						if(item.has("uuid")){
							syncItem.uuid = item.getString("uuid").replace(uuidPrefix, "");
						}
						data.records.add(syncItem);
					}
				}

				if (objSync.has(("error")) && objSync.has("error")) {

					JSONArray arrAuthError = objSync.getJSONArray("error");
					int len = arrAuthError.length();

					// details is created only for a non-empty error array; each error's id, act,
					// type and errorcode go into name, value, valueType and extra.
					if (len > 0) {
						data.details = new ArrayList<SyncDeletion>();

						for (int i = 0; i < len; i++) {
							JSONObject item = arrAuthError.getJSONObject(i);
							SyncDeletion authError = new SyncDeletion();
							authError.name = item.getString("id");
							authError.value = item.getString("act");
							authError.valueType = item.getString("type");
							authError.extra = item.getString("errorcode");
							data.details.add(authError);
						}
					}
				}
			}
			}
		return data;
	}

}
