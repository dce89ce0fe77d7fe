/*
 * Shows a list of recommended apps and reports ad clicks and views for them. loadData parses a
 * JSON response on a background thread: "layout" entries whose key equals recommendKey go into
 * appList, and entries matching otherKey go into otherApps along with paging values. It then posts
 * message 0 so the handler refreshes the adapter and, when resumed, starts the banner scrolling.
 * AppAdapter renders each appList entry with an install, upgrade or open action and reports events
 * through peacockManager. onResume and onPause toggle the resumed flag and the banner scroll, and
 * viewedApps stops repeat view reports until onPause or refresh clears it.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AppAdBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EditableBaseAdapter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import jallalor.mobi.market.download.DownloadMarketService;

public class AppRecommendView {
    private Activity activity;
    private View rootView;
    private ArrayList<AppAdBean> appList = new ArrayList<>();
    private AppAdapter adapter;
    /**
     * Set true as soon as loadData is called, before parsing has finished.
     */
    private boolean dataLoaded;
    private String recommendKey;
    /**
     * page and totalPage come only from the otherKey section and are reset to 0 on each load that
     * has "data".
     */
    private int page;
    private int totalPage;
    private ArrayList<AppAdBean> otherApps = new ArrayList<>();
    private ArrayList<AppAdBean> recommendApps;
    private BannerAppsView bannerView;
    private String otherKey;
    private boolean threadRunning;
    private PeacockManager peacockManager;
    /**
     * Lets the handler decide whether a banner should start scrolling once data arrives
     * asynchronously.
     */
    private boolean resumed;
    /**
     * Maps an app id to true once a "view" event has been reported for it.
     */
    private HashMap<Integer,Boolean> viewedApps = new HashMap<>();
    /**
     * Built on the constructing thread's looper, so message 0 brings the parsed lists back to that
     * thread before the adapter is notified.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    if (resumed && bannerView != null){
                        bannerView.startAutoScroll();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public View getRootView(){
        return rootView;
    }
    public boolean isDataLoaded(){
        return dataLoaded;
    }
    /**
     * Returns at once; parsing runs on a new thread, and the adapter only sees the result after
     * the handler receives message 0.
     */
    public void loadData(final JSONObject json){
        dataLoaded=true;
        new Thread(){
            @Override
            public void run() {
                threadRunning=true;
                try {
                    // A null json does nothing and sends no message. A json without "data" still
                    // sends message 0 and leaves the lists unchanged.
                    if (json != null) {
                        if (json.has("data")){
                            // Clearing first makes a reload replace the old data instead of
                            // appending to it.
                            appList.clear();
                            otherApps.clear();
                            totalPage=0;
                            page=0;
                            JSONObject o=json.getJSONObject("data");
                            if (o.has("layout")){
                                JSONArray array=o.getJSONArray("layout");
                                int length=array.length();
                                // Entries whose key matches neither recommendKey nor otherKey are
                                // ignored. If several entries share a key, their ads accumulate,
                                // and the last page values win.
                                for (int i=0;i<length;i++){
                                    JSONObject object=array.getJSONObject(i);
                                    if (object.has("key")){
                                        String key=object.getString("key");
                                        if (key.equals(recommendKey)){
                                            //如果是本页推荐
                                            if (object.has("ads")){
                                                JSONArray recommendAdsArr=object.getJSONArray("ads");
                                                int recommendAdsSize=recommendAdsArr.length();
                                                for (int a=0;a<recommendAdsSize;a++){
                                                    AppAdBean bean1= new AppAdBean();
                                                    bean1.parseJson(activity,recommendAdsArr.getJSONObject(a));
                                                    appList.add(bean1);
                                                }
                                            }
                                        }else if (key.equals(otherKey)){
                                            //如果是其他应用
                                            if (object.has("ads")){
                                                JSONArray otherAdsArr=object.getJSONArray("ads");
                                                int otherAdsSize=otherAdsArr.length();
                                                for (int a=0;a<otherAdsSize;a++){
                                                    AppAdBean bean= new AppAdBean();
                                                    bean.parseJson(activity,otherAdsArr.getJSONObject(a));
                                                    otherApps.add(bean);
                                                }
                                            }
                                            if (object.has("total_page"))
                                                totalPage=object.getInt("total_page");
                                            if (object.has("page"))
                                                page=object.getInt("page");
                                        }
                                    }
                                }
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    public void onResume(){
        resumed=true;
        if (bannerView != null)
            bannerView.startAutoScroll();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
    /**
     * Clearing viewedApps means every app shown after the next resume is reported as viewed again.
     */
    public void onPause(){
        resumed=false;
        if (bannerView != null)
            bannerView.stopAutoScroll();
        viewedApps.clear();
        if (peacockManager!=null){
            peacockManager.onPause();
        }
    }

    /**
     * Only acts once an adapter exists, and makes the rebinding report view events afresh.
     */
    public void refresh(){
        if (adapter!=null){
            viewedApps.clear();
            adapter.notifyDataSetChanged();
        }
    }

    class AppAdapter extends EditableBaseAdapter {
        private AppItemHolder holder;

        @Override
        public int getCount() {
            // The count comes from the appList filled by loadData.
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the AppAdBean, so callers must index appList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (null != observer) {
                super.unregisterDataSetObserver(observer);
            }
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycles rows through the AppItemHolder stored in the view's tag. The holder field
            // always refers to the row currently being bound.
            if (convertView == null) {
                holder = new AppItemHolder();
                convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.gamecenter_tuijian_item, null);
                holder.icon = (ETNetworkImageView) convertView.findViewById(R.id.appicon1);
                holder.title = (TextView) convertView.findViewById(R.id.apptitle1);
                holder.status= (TextView) convertView.findViewById(R.id.appinstall1);
                holder.size= (TextView) convertView.findViewById(R.id.appsize1);
                holder.description= (TextView) convertView.findViewById(R.id.appdesc);

                convertView.setTag(holder);
            } else {
                holder = (AppItemHolder) convertView.getTag();
            }
            // Rows past the end of appList are returned without being rebound.
            if(position < appList.size()){
                final AppAdBean appbean = appList.get(position);
                holder.icon.loadImage(appbean.iconUrl, -1);
                holder.title.setText(appbean.title);
                holder.size.setText(appbean.size);
                holder.description.setText(appbean.description);
                // A null launch intent means the package is not installed, so the button offers
                // installation (type 1).
                final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appbean.packageName);
                int type=0;
                if(intent == null){
                    holder.status.setText(activity.getApplicationContext().getResources().getString(R.string.apps_install));
                    type=1;
                }else {
                    try {
                        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(appbean.packageName, 0);
                        // If the installed versionCode is lower than the advertised one, the
                        // button offers an upgrade and also uses the download path.
                        if(packageInfo.versionCode<appbean.versionCode){
                            holder.status.setText(activity.getApplicationContext().getResources().getString(R.string.apps_upgrade));
                            type=1;
                        }else{
                            holder.status.setText(activity.getApplicationContext().getResources().getString(R.string.apps_open));
                            type=0;
                        }
                    } catch (Exception e) {
                        holder.status.setText(activity.getApplicationContext().getResources().getString(R.string.apps_open));
                        e.printStackTrace();
                        type=0;
                    }
                }
                // For type 1, a click trims the download URL and queues it with
                // DownloadMarketService only when the network is connected; otherwise it shows a
                // toast. The click event is recorded in both cases.
                if (type!=0){
                    holder.status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String downloadPath = appbean.downloadUrl;
                            if(HttpRequestManager.isNetworkConnected(activity)) {
                                downloadPath = downloadPath.trim();
                                DownloadMarketService.enqueueRemoteDownload(activity, appbean.id, "", appbean.title, downloadPath);
                            }else{
                                UiUtils.showToast(activity,R.string.netException);
                            }
                            ADEventBean bean1=new ADEventBean("click",System.currentTimeMillis(),appbean.id,9,0);
                            peacockManager.addAdEventUGC(ApplicationManager.appContext,bean1);
                        }
                    });
                }else{
                    // For type 0, a click launches the installed app and records a click event.
                    holder.status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(intent);
                            ADEventBean bean1=new ADEventBean("click",System.currentTimeMillis(),appbean.id,9,0);
                            peacockManager.addAdEventUGC(ApplicationManager.appContext,bean1);
                        }
                    });
                }
                // A view event is sent at most once per app id while viewedApps holds it, and only
                // when the host activity reports current page 1. The cast requires the activity to
                // be an AppsAndGameActivity.
                if (viewedApps.get(appbean.id)==null){
                    if (((AppsAndGameActivity)activity).getCurrentPage()==1){
                        ADEventBean bean2=new ADEventBean("view",System.currentTimeMillis(),appbean.id,9,0);
                        peacockManager.addAdEventUGC(ApplicationManager.appContext,bean2);
                        viewedApps.put(appbean.id,true);
                    }
                }
            }
            return convertView;
        }
        
    }
    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class AppItemHolder{
        ETNetworkImageView icon;
        TextView title;
        TextView status;
        TextView size;
        TextView description;
    }
}
