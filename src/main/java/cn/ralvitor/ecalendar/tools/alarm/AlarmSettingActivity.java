/*
 * Hosts two alarm editors, a plain one and a poll one, as pages of a ViewPager under two tab
 * headers, and saves through whichever one is showing. Intent extras pick the starting tab and an
 * alarm id: with an id, only that tab's editor is built and the pager has one page; without one,
 * both are built and can be swiped between. The field currentTab is shared by the click handler,
 * the page listener, the adapter and onResume, so each of them acts on the editor that is showing.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EGuideDataActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class AlarmSettingActivity extends EGuideDataActivity
		implements OnClickListener, OnCheckedChangeListener {
	private Activity activity;

	private ETIconButtonTextView btn_save, btn_quit;
	private RelativeLayout ll_normal, ll_poll;
	private TextView tv_normal, tv_poll;
    private ImageView iv_normal, iv_poll;
	private ViewPager vp;
	private AlarmSettingView normal;
	private PollAlarmEditor poll;

	private int currentTab = 0;
	private int alarmId = -1;
	private int pageCount = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_alarmsetting);

		// A missing tabId opens the first (plain) tab, and a missing alarmId gives -1, which
		// stands for a new alarm.
		currentTab = getIntent().getIntExtra("tabId", 0);
		alarmId = getIntent().getIntExtra("alarmId", -1);

		// editing an existing alarm shows only the page of its own tab
		if (alarmId != -1) {
			// This must be set before initViews installs the adapter, because getCount returns it.
			pageCount = 1;
			if (currentTab == 0) {
				normal = new AlarmSettingView(activity, alarmId, hasPreload,
						preloadData, guideId);
			} else {
				poll = new PollAlarmEditor(activity, alarmId);
			}
		} else {
			// A new alarm gets both editors, each passed alarmId -1.
			normal = new AlarmSettingView(activity, alarmId, hasPreload,
					preloadData, guideId);
			poll = new PollAlarmEditor(activity, alarmId);
		}

		initViews();
	}

	private void initViews() {
		// 背景动态换肤
		LinearLayout rl_root = findViewById(R.id.rl_root);
		setTheme(rl_root);

		btn_save = findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		btn_quit = findViewById(R.id.btn_quit);
		btn_quit.setOnClickListener(this);

		ll_normal = findViewById(R.id.ll_normal);
		ll_normal.setOnClickListener(this);
		tv_normal = findViewById(R.id.tv_normal);
		iv_normal = findViewById(R.id.iv_normal);
		ll_poll = findViewById(R.id.ll_poll);
		ll_poll.setOnClickListener(this);
		tv_poll = findViewById(R.id.tv_poll);
        iv_poll = findViewById(R.id.iv_poll);
		vp = findViewById(R.id.viewpager);
		
		UiUtils.applyTitleTheme( btn_save,activity);
		UiUtils.applyTitleTheme( btn_quit,activity);
		vp.setAdapter(pagerAdapter);
		vp.addOnPageChangeListener(pageChangeListener);
		// With one page and currentTab 1, the pager clamps to item 0, which the adapter fills by
		// currentTab and so still shows the poll editor.
		vp.setCurrentItem(currentTab);

		// Editing hides the other tab's header; a new alarm keeps both headers and highlights the
		// current one.
		if (alarmId != -1) {
			updateTabVisibility();
		} else {
			updateTabColors();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_quit) {
			close();
		} else if (v == btn_save) {
			// It stays false when the current tab has no editor, so the screen stays open.
			boolean result = false;
			if (currentTab == 0) {
				if (normal != null) {
					result = normal.trySave();
				}
			} else {
				if (poll != null) {
					result = poll.trySave();
				}
			}

			if (result) {
				// RESULT_OK is set only after a save that returns true; quit and back close
				// without it.
				setResult(RESULT_OK);
				close();
			}
		} else if (v == ll_normal) {
			// The poll editor's input focus is cleared before leaving its page.
			if (currentTab != 0) {
				if (poll != null) {
					poll.clearInputFocus();
				}
				// This is also set again by onPageSelected once the pager moves.
				currentTab = 0;
				vp.setCurrentItem(currentTab);
			}
		} else if (v == ll_poll) {
			if (currentTab != 1) {
				if (normal != null) {
					normal.hideInput();
				}
				currentTab = 1;
				vp.setCurrentItem(currentTab);
			}
		}
	}

	/**
	 * Shows only the edited tab's header, white in size 18 with its underline hidden.
	 */
	private void updateTabVisibility() {
		if (currentTab == 0) {
			ll_normal.setVisibility(View.VISIBLE);
			ll_poll.setVisibility(View.GONE);
            iv_normal.setVisibility(View.GONE);
			tv_normal.setTextColor(getResources().getColor(R.color.white));
            tv_normal.setTextSize(18);
		} else {
			ll_poll.setVisibility(View.VISIBLE);
			ll_normal.setVisibility(View.GONE);
            iv_poll.setVisibility(View.GONE);
			tv_poll.setTextColor(getResources().getColor(R.color.white));
            tv_poll.setTextSize(18);
		}
	}

	/**
	 * The selected tab gets white text at 18dp and a white underline; the other gets white_80 text
	 * at 16dp and a transparent underline.
	 */
	private void updateTabColors() {
		if (currentTab == 0) {
			tv_normal.setTextColor(getResources().getColor(R.color.white));
			tv_normal.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			iv_normal.setBackgroundColor(getResources().getColor(R.color.white));

			tv_poll.setTextColor(getResources().getColor(R.color.white_80));
			tv_poll.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            iv_poll.setBackgroundColor(getResources().getColor(R.color.trans));
		} else {
			tv_normal.setTextColor(getResources().getColor(R.color.white_80));
			tv_normal.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            iv_normal.setBackgroundColor(getResources().getColor(R.color.trans));

			tv_poll.setTextColor(getResources().getColor(R.color.white));
			tv_poll.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
            iv_poll.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the visible tab's editor is called on each resume.
		if (currentTab == 0) {
			if (normal != null) {
				normal.onRingSelected();
			}
		} else {
			if (poll != null) {
				poll.refreshRingAfterChoose();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	}

	@Override
	public boolean isGotoSlideGuide() {
		return false;
	}

    @Override
    protected boolean useTransparentStatusBar() {
        return true;
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back goes through close() just like the quit button, so no result is set.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		close();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onBeforeClose() {
    	super.onBeforeClose();
    	// Both editors are null-checked because editing builds only one.
    	if (normal != null) {
    		normal.hideInput();
    	}
    	if (poll != null) {
    		poll.clearInputFocus();
    	}
    }
    
    @Override
    public boolean isUseGestureView() {
    	return false;
    }

	/**
	 * Pages are created lazily by the pager; destroyItem does nothing, so views stay attached to
	 * the pager.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// In single-page mode the editor is chosen by currentTab, not by position, because
			// that page is always at position 0.
			if (pageCount == 1) {
				if (currentTab == 0) {
					if (normal != null) {
						view = normal.getView();
					}
				} else {
					if (poll != null) {
						view = poll.getRootView();
					}
				}
			} else {
				if (position == 0) {
					if (normal != null) {
						view = normal.getView();
					}
				} else if (position == 1) {
					if (poll != null) {
						view = poll.getRootView();
					}
				}
			}
			// If adding fails, the view is removed from the container and added once more.
			try {
				container.addView(view);
			} catch (Exception e) {
				container.removeView(view);
				container.addView(view);
			}
			return view;
		}

	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps currentTab in step with swipes, and enables the gesture view only on the first
			// page.
			currentTab = arg0;
			setIsGestureViewEnable(currentTab == 0);
			updateTabColors();
		}
	};

}
