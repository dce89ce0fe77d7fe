package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.remind.ResultCallback;

import java.util.ArrayList;

/**
 * Home of the wishing garden: wishes of other users recommended for watering, and the way to the
 * viewer's own garden.
 */
public class WishingGardenMainActivity extends EFragmentActivity implements View.OnClickListener {
	private Activity activity;
	private ETIconButtonTextView btnBack;
	private View btnMyGarden;
	private ListView listView;
	private LoadingView loadingView;
	private WishGardenAdapter adapter;
	private ArrayList<Wish> items = new ArrayList<Wish>();

	private final int msgLoaded = 1;
	private final int msgFailed = 2;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadingView.setVisibility(View.GONE);
			if (msg.what == msgLoaded) {
				WishListResult data = (WishListResult) msg.obj;
				items.clear();
				items.addAll(data.items);
				if (adapter == null) {
					adapter = new WishGardenAdapter(activity, false, 1);
					adapter.setWishes(items);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				UiUtils.showToast(activity, getResources().getString(R.string.net_error));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_wishing_garden_main);
		setThemeAttr((RelativeLayout) findViewById(R.id.rl_root));
		btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnMyGarden = findViewById(R.id.wish_go_my_garden);
		btnMyGarden.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingView.setVisibility(View.VISIBLE);
		final WishingApi api = new WishingApi(activity);
		new Thread() {
			@Override
			public void run() {
				api.loadRecommend(new ResultCallback() {
					@Override
					public void onResult(Object result) {
						WishListResult data = (WishListResult) result;
						if (data.status == 1000) {
							handler.obtainMessage(msgLoaded, data).sendToTarget();
						} else {
							onEmpty();
						}
					}

					@Override
					public void onEmpty() {
						handler.sendEmptyMessage(msgFailed);
					}
				}, 1);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -2, 5, 0, "", "");
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			close();
		} else if (v == btnMyGarden) {
			startActivity(new Intent(activity, WishingGardenMineActivity.class));
		}
	}
}
