/*
 * Lets the user pick which app a click action launches, listing every launcher app plus two
 * built-in entries, "Baidu search" and an entry with an empty package name, and returns the choice
 * as an activity result. A background thread queries the package manager and fills appList, and it
 * messages the handler on the UI thread to show a progress dialog and, once loading ends, to
 * attach AppAdapter. A tap on a row saves label, package and activity name to CalendarSettings,
 * returns them in the result Intent and closes the screen. The back button and back key return a
 * Baidu result only when this screen itself wrote Baidu as the default.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseAppActivity extends EFragmentActivity {
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * Filled by the loader thread and read by the adapter and the click listener; a row's position
     * maps straight to its index here.
     */
    private ArrayList<AppInfo> appList = new ArrayList<>();
    PackageManager packageManager;
    /**
     * True only when initViews found no stored name and wrote Baidu as the default, so leaving via
     * back still reports that default to the caller.
     */
    boolean baiduSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_ring_activity);
        packageManager = getPackageManager();
        initViews();
    }

    private void initViews() {
        CalendarSettings settings = CalendarSettings.getInstance(getApplicationContext());
        // Nothing chosen yet: default to Baidu search
        if (settings.getThemeName().equals("")) {
            // Stores "baidu" as the package for this default, the same package name the Baidu list
            // entry gets, so that row can show as checked.
            settings.setThemeNames(getString(R.string.baiduSearch), "baidu", "");
            baiduSelected = true;
        }
        setTheme((LinearLayout) findViewById(R.id.all_linearlayout));
        ETIconButtonTextView btn_back = (ETIconButtonTextView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a pick, the result carries only the Baidu name when the default was just
                // written; otherwise finish() goes out with no result set here.
                if (baiduSelected) {
                    Intent intent = new Intent();
                    intent.putExtra("appName", getString(R.string.baiduSearch));
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        listView = (ListView) this.findViewById(R.id.filder_listView1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                intent.putExtra("appName", appList.get(position).label);
                intent.putExtra("appPackage", appList.get(position).packageName);
                intent.putExtra("appActivityName", appList.get(position).activityName);
                // Saves the choice right away, so the next adapter pass checks this row by
                // comparing package names.
                CalendarSettings.getInstance(getApplicationContext()).setThemeNames(appList.get(position).label, appList.get(position).packageName, appList.get(position).activityName);
                setResult(RESULT_OK, intent);
                close();
            }
        });
        loadAppList();
        UiUtils.applyTitleTheme(btn_back, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    // 1: show the loading dialog, 2: loading done, show the list
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    progressDialog = new ProgressDialog(ChooseAppActivity.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getResources().getString(R.string.loadApp));
                    progressDialog.show();
                    break;
                }
                case 2: {
                    progressDialog.cancel();
                    // A new adapter is built only once the list is complete, so getCount sees the
                    // final size.
                    AppAdapter appAdapter = new AppAdapter();
                    listView.setAdapter(appAdapter);
                    break;
                }
            }
        }
    };

    private void loadAppList() {
        new Thread() {

            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                // Cleared on the worker thread before refilling, so a repeated load does not pile
                // up duplicates.
                appList.clear();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
                // Sorts by display label, so plain apps keep alphabetical order after the special
                // entries are moved to the front.
                Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(packageManager));
                AppInfo info;
                for (int i = 0, len = resolveInfoList.size(); i < len; ++i) {
                    info = new AppInfo();
                    ResolveInfo resolveInfo = resolveInfoList.get(i);
                    info.label = String.valueOf(resolveInfo.loadLabel(packageManager));
                    info.icon = resolveInfo.activityInfo.loadIcon(packageManager);
                    info.packageName = resolveInfo.activityInfo.packageName;
                    info.activityName = resolveInfo.activityInfo.name;
                    // Apps whose label matches the clock or this app's own name are moved to the
                    // front. Each one inserted goes ahead of the last, so if both exist, whichever
                    // sorts later ends up first.
                    if (info.label.equals(getResources().getString(R.string.clock))) {
                        appList.add(0, info);
                    } else if (info.label.equals(getResources().getString(R.string.app_name))) {
                        appList.add(0, info);
                    } else {
                        appList.add(info);
                    }
                }
                info = new AppInfo();
                info.label = getResources().getString(R.string.baiduSearch);
                info.packageName = "baidu";
                info.icon = getResources().getDrawable(R.drawable.ic_baidu_big);
                // Baidu goes in at index 0 after the loop, so it always sits above the moved apps.
                appList.add(0, info);

                // Entry that disables the click action
                info = new AppInfo();
                info.label = "不响应单击事件";
                info.packageName = "";
                info.icon = null;
                // Index 3 places this entry after Baidu and the next two entries, that is, after
                // the clock and app-name entries when both are present. It has no icon, so getView
                // falls back to the default icon.
                appList.add(3, info);

                handler.sendEmptyMessage(2);
            }
        }.start();

    }

    public class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder reuse: a fresh row is inflated and its child views are cached in the tag
            // once; recycled rows only fetch the holder back.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.choose_app_item, null);
                holder.icon = ((ImageView) convertView.findViewById(R.id.icon_imageView1));
                holder.title = ((TextView) convertView.findViewById(R.id.filename_textview));
                holder.checkBox = ((CheckBox) convertView.findViewById(R.id.ckb_music));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppInfo info = appList.get(position);
            holder.title.setText(info.label);
            if (info.icon != null) {
                holder.icon.setImageDrawable(info.icon);
            } else {
                holder.icon.setImageResource(R.drawable.icon);
            }
            // Checks the row whose package name equals the stored value from getThemeStyle. Every
            // row is set either way, because recycled views keep the old check state.
            if (info.packageName.
                    equals(CalendarSettings.getInstance(getApplicationContext()).getThemeStyle())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

    }

    class ViewHolder {
        public ImageView icon;
        public TextView title;
        public CheckBox checkBox;
    }

    class AppInfo {
        public String label = "";
        public Drawable icon = null;
        public String packageName = "";
        public String activityName = "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only sets the result. super.onKeyDown then runs the normal back handling that finishes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (baiduSelected) {
                Intent intent = new Intent();
                intent.putExtra("appName", getString(R.string.baiduSearch));
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
