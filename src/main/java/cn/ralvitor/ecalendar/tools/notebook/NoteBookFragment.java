/*
 * Shows a paged list of calendar note entries for one category, grouped under date header rows,
 * and covers the list with a text or gesture password view while a lock applies. initView builds
 * the views and list listeners; loadData and loadNotes send page requests to a NoteLoader, whose
 * results come back as messages to the handler, which merges pages into noteList, drops a repeated
 * date header and rebuilds or updates the EventListAdapter. Scrolling to the end asks for the next
 * page, while setCatId, event-bus events and activity results restart from page 1. isRequesting
 * and pendingLoads together keep next-page loads from overlapping and drop results that a newer
 * load has overtaken. The loader is started in onResume and stopped in onPause.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LazyLoadFragment;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CategoryNames;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.PasswordSettingView;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.locked.CreateGesturePasswordActivity;
import cn.ralvitor.ecalendar.tools.locked.PasswordView;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.tools.record.EventListAdapter;
import cn.ralvitor.ecalendar.tools.record.EventTag;
import cn.ralvitor.ecalendar.tools.record.RecordListener;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

import java.util.ArrayList;

import com.analytics.agent.AnalyticsTracker;

public class NoteBookFragment extends LazyLoadFragment {

	private LoadingViewBottom loadingFooter = null;
	private EventListAdapter adapter = null;
	private CalendarSettings userSettings;
	/**
	 * Category whose notes are listed; -2 is also the value onEvent resets to and the fallback for
	 * a missing "catid" result extra.
	 */
	private int catId = -2;
	private ArrayList<CalendarEvent> noteList = new ArrayList<>();
	private MyListView listView;
	/**
	 * Page of the last applied result, taken from msg.arg1; the next page is always asked for as
	 * pageIndex + 1.
	 */
	private int pageIndex = 1;
	/**
	 * Set from each applied result's "isHasNextPage" flag; it gates scroll-triggered loads and the
	 * footer's loading indicator.
	 */
	private boolean hasNextPage = false;
	private int firstVisibleItem = 0;
	/**
	 * One past the last visible list position, counting the 1-pixel header row, so it reaches
	 * noteList.size() while the next-to-last note is the last one on screen.
	 */
	private int visibleEnd = 0;
	/**
	 * Set when a fling starts a load, so the idle state that follows the fling does not ask for
	 * the same page again.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Tracks whether the footer's loading indicator is visible, so rebuildAdapter and
	 * updateAdapter change it only on a real change.
	 */
	private boolean footerShown = false;
	/**
	 * Only one load runs at a time, except that a first page is always asked for; this is cleared
	 * only when the last page result asked for (what == 4) comes back, so a load that never
	 * answers blocks all later loads.
	 */
	private boolean isRequesting = false;// 当前是否正在加载；
	/** The loads asked for whose results have not come back yet. */
	private int pendingLoads = 0;
	private Context appContext;

	private PasswordSettingView passwordView = null;
	/**
	 * Guards onCreateView from adding a second text password view while one is shown.
	 */
	private boolean passwordViewShown = false;
	PasswordView gesturePasswordView;
	/**
	 * Guards against adding the gesture view twice; onResume and the unlock callback clear it when
	 * the view is removed.
	 */
	private boolean gesturePasswordShown = false;
	private View rootView;
	private LinearLayout loginLayout;
	private LinearLayout emptyView;
	/** 主界面传值 **/
	private RecordListener recordHost;
	private UGCDataListActivity.TitleListener dataListener;
    private UGCDataListActivity.GestureListener passwordListener;
	private LinearLayout passwordContainer;
    CalendarItemActionHandler noteManager;
    private NoteLoader noteLoader;
	/**
	 * The flag is stored in the arguments under the key "isSelect".
	 */
	public static NoteBookFragment newInstance(boolean isSelect) {
		NoteBookFragment frag = new NoteBookFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSelect", isSelect);
        frag.setArguments(bundle);

		return frag;
	}

	/** 如果查看密码界面 */
	public void setListVisibility(int visible) {
	    // Gesture handling on the host is enabled only while the list itself is visible, so it is
	    // off whenever a password view covers it.
	    listView.setVisibility(visible);
		if(passwordListener != null) {
            passwordListener.setGestureEnabled(visible == View.VISIBLE);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// An activity that is not a RecordListener makes the cast throw; the exception is
		// swallowed and recordHost stays null, which is why every use checks for null.
		try {
			recordHost = (RecordListener) getActivity();
		} catch (Exception e) {
		}
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreations; it must leave its old parent first, since
		// Android throws when a view that still has a parent is added again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// A non-empty search-history setting puts the text password view over the list; the other
		// two branches handle the gesture lock, which is considered only when this one does not
		// apply.
		if (!TextUtils.isEmpty(userSettings.getSearchHistory()) && !passwordViewShown) {
                passwordView = new PasswordSettingView(getActivity(), null);
                passwordView.setPwdRightCallBack(new PasswordSettingView.OnPasswordClearedListener() {

                    @Override
                    public void onPasswordCleared() {
                        if (passwordView != null) {
                            // Unlocking clears needsRefresh, shows the list, removes the view and
                            // resets both fields, so a later onCreateView can show it again.
                            appManager.needsRefresh = false;
                            ViewGroup parent = (ViewGroup) passwordView.getParent();
                            setListVisibility(View.VISIBLE);
                            parent.removeView(passwordView);
                            passwordView = null;
                            passwordViewShown = false;
                            // Type 2 is not among the types this fragment's handleEvent reloads
                            // on.
                            EventBus.getDefault().post(new ReminderItem(2));
                            if (recordHost != null) {
                                recordHost.setLoading(false);
                            }
                        }
                    }
                });

                passwordViewShown = true;
                setListVisibility(View.INVISIBLE);
                // -1 for width and height is MATCH_PARENT, so the password view fills the
                // container.
                passwordContainer.addView(passwordView, -1, -1);
                if(recordHost != null) {
                    recordHost.setLoading(true);
                }

		}else if(appManager.needsRefresh && ApplicationManager.getInstance().getLockedManager().isLockEnabled() && !gesturePasswordShown){
                gesturePasswordShown = true;
                gesturePasswordView = new PasswordView(getActivity(), null);
                gesturePasswordView.tipText.setText(R.string.gesture_password_lock_tips);
                gesturePasswordView.setPwdRightCallBack(new PasswordView.PwdRightCallback() {

                    @Override
                    public void onRight() {
                        appManager.needsRefresh = false;
                        if (gesturePasswordView != null) {
                            ViewGroup parent = (ViewGroup) gesturePasswordView.getParent();
                            if (parent != null) {
                                setListVisibility(View.VISIBLE);
                                parent.removeView(gesturePasswordView);
                                EventBus.getDefault().post(new ReminderItem(2));
                            }
                            if (recordHost != null) {
                                recordHost.setLoading(false);
                            }
                        }
                        gesturePasswordShown = false;
                    }

                });

                setListVisibility(View.INVISIBLE);
                passwordContainer.addView(gesturePasswordView, -1, -1);

                if (recordHost != null) {
                    recordHost.setLoading(true);
                }

		} else if(gesturePasswordView != null && gesturePasswordShown
				&& !ApplicationManager.getInstance().getLockedManager().isLockEnabled()){
                appManager.needsRefresh = false;
                ViewGroup parent = (ViewGroup) gesturePasswordView.getParent();

                setListVisibility(View.VISIBLE);
                parent.removeView(gesturePasswordView);
                gesturePasswordShown = false;
                if (recordHost != null) {
                    recordHost.setLoading(false);
                }


		}

		return rootView;
	}

	@Override
	public void initView() {
		appContext = getActivity().getApplicationContext();
        noteManager  = new CalendarItemActionHandler(getActivity());
		userSettings = CalendarSettings.getInstance(getActivity().getApplicationContext());
		noteLoader = new NoteLoader(getActivity().getApplicationContext(), handler);
		rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_notebook, null);
		emptyView = (LinearLayout) rootView.findViewById(R.id.addnoteTextView);
		//底部加载更多的View
		loadingFooter = new LoadingViewBottom(getActivity());
		loadingFooter.setBackgroundColor(getResources().getColor(R.color.white));
		loadingFooter.setTextColor(getResources().getColor(R.color.gray2));
		loadingFooter.setDialogVisibility(View.GONE);
		passwordContainer = (LinearLayout) rootView.findViewById(R.id.ll_record_password);
		// The accent color is split into components so the login strip can reuse it with its own
		// alpha.
		int r = Color.red(AppPaths.COLOR_ACCENT);
		int b = Color.blue(AppPaths.COLOR_ACCENT);
		int g = Color.green(AppPaths.COLOR_ACCENT);
		loginLayout = (LinearLayout) rootView.findViewById(R.id.ll_login);
		RelativeLayout rl_login = (RelativeLayout) rootView.findViewById(R.id.rl_login);
		ImageView iv_bottom_line = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
		TextView tv_login = (TextView) rootView.findViewById(R.id.tv_login);
		// Alpha 128 of 255 draws the bottom line at about half strength; 26 gives the background
		// about a tenth.
		iv_bottom_line.setBackgroundColor(Color.argb(128, r, g, b));
		rl_login.setBackgroundColor(Color.argb(26, r, g, b));
		UiUtils.applyButtonStyle(tv_login, 25);
		tv_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), RegistAndLoginActivity.class));
			}
		});

		initListView();
		refreshTitle();

	}

	private void initListView() {
		listView = (MyListView) rootView.findViewById(R.id.lv_list);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFastScrollEnabled(true);
		listView.setDivider(null);
		// listview head
		TextView hearderView = new TextView(ApplicationManager.appContext);
		hearderView.setHeight(1);
		hearderView.setVisibility(View.INVISIBLE);
		listView.addHeaderView(hearderView, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On coming to rest near the end, the next page is asked for unless a fling
				// already did so; the flag is cleared for the next scroll.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (hasNextPage && visibleEnd >= noteList.size() && !isLoadingMore) {
						loadNotes(pageIndex + 1);
					}
					isLoadingMore = false;
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (hasNextPage && visibleEnd >= noteList.size()) {
						loadNotes(pageIndex + 1);
						isLoadingMore = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItemIn, int visibleItemCount, int totalItemCount) {
				firstVisibleItem = firstVisibleItemIn;
				visibleEnd = firstVisibleItemIn + visibleItemCount;
			}
		});
		// 点击列表中的日程事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are turned into noteList indexes; taps on the header or the footer
				// fall outside the list and are ignored.
				position = position - listView.getHeaderViewsCount();
				if (position < 0 || noteList.size() == 0 || position >= noteList.size()) {
					return;
				}
				noteManager.onItemClick(noteList.get(position));
			}

		});

		// 长按列表中的日程事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final int index = position - listView.getHeaderViewsCount();
				if (index < 0 || noteList.size() == 0 || index >= noteList.size()) {
					return true;
				}
				CalendarEvent tempEvent = noteList.get(index);
				// Rows with lineType 3, the value removeHeaderIfEmpty treats as a group header,
				// offer no actions.
				if (tempEvent.lineType == 3) {
					return true;
				}
                noteManager.showActions(tempEvent, new CalendarItemActionHandler.OnItemActionListener() {
                    public void onSelected(CalendarEvent item) {
                        if(index < noteList.size()) {
                            // If the note was the only one under its header, the header is removed
                            // first, which moves the note down one place; the index is shifted to
                            // match.
                            boolean isRemove = removeHeaderIfEmpty(index, noteList);
                            noteList.remove(isRemove ? index - 1 : index);
                            adapter.replaceItems(noteList);
                            // When few rows are left, the next page is loaded instead of
                            // refreshing here; for example, with index 5 and 12 rows left, 12 < 15
                            // triggers the load and its result updates the adapter.
                            if (adapter.getCount() < index + 10 && adapter.getCount() > 0 && hasNextPage) {
                                loadNotes(pageIndex + 1);
                            } else {
                                adapter.replaceItems(noteList);
                                adapter.notifyDataSetChanged();
                                if (noteList.size() == 0) {
                                    showEmpty(false);
                                }
                            }

                            // The login prompt appears only when there are notes and no sync
                            // account is set.
                            if (noteList.size() > 0 && TextUtils.isEmpty(SyncSettings.getInstance(appContext).getAccount())) {
                                loginLayout.setVisibility(View.VISIBLE);
                            } else {
                                loginLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, NoteBookFragment.class.getName());
				return true;
			}
		});
		// The footer is added before any adapter is set, which older Android versions require for
		// footer views.
		listView.addFooterView(loadingFooter);
		if (recordHost != null) {
			recordHost.onListReady(listView);
		}
	}

    /**
     * Removes the header directly above index when the item at index is the last one in its group,
     * meaning the next entry is another header or there is none. For example, with [H1, A, H2, B]
     * and index 1, H1 is removed and true is returned, so the caller then removes A at index 0.
     */
    private boolean removeHeaderIfEmpty(int index, ArrayList<CalendarEvent> list) {
        if(index - 1 >= 0) {
            CalendarEvent previousHeader = list.get(index - 1);
            if (previousHeader.lineType == 3) {
                boolean groupIsEmpty = index + 1 >= list.size() || list.get(index + 1).lineType == 3;
                if (groupIsEmpty) {
                    list.remove(previousHeader);
                    return true;
                }
            }
        }
        return false;
    }

	@Override
	public void onResume() {
		// The search-history setting was cleared while away, so the text password view is taken
		// down.
		if (TextUtils.isEmpty(userSettings.getSearchHistory()) && passwordView != null && passwordViewShown) {
			appManager.needsRefresh = false;
			ViewGroup parent = (ViewGroup) passwordView.getParent();
			setListVisibility( View.VISIBLE);
			parent.removeView(passwordView);
			passwordView = null;
			passwordViewShown = false;

		}
		boolean needsPassword = ApplicationManager.getInstance().getLockedManager().isLockEnabled();
		// A shown gesture view is taken down once the lock is off or needsRefresh has been
		// cleared.
		if (gesturePasswordShown && (!needsPassword || !appManager.needsRefresh)) {
			if (gesturePasswordView != null) {
				ViewGroup parent = (ViewGroup) gesturePasswordView.getParent();
				if (parent != null) {
					setListVisibility(View.VISIBLE);
					parent.removeView(gesturePasswordView);
				}
			}
			gesturePasswordShown = false;
		}
		// A gesture view made earlier is reused when the lock applies again, with its tip text
		// hidden.
		if (needsPassword && !gesturePasswordShown && appManager.needsRefresh && gesturePasswordView != null) {
			gesturePasswordShown = true;
			gesturePasswordView.tipText.setVisibility(View.INVISIBLE);
			passwordContainer.addView(gesturePasswordView, -1, -1);
			setListVisibility(View.INVISIBLE);
		}
        // The loader runs only while the fragment is resumed; onPause stops it.
        noteLoader.startLoader();
		AnalyticsTracker.onPageStart("main.recordView.record.note");
		if (!TextUtils.isEmpty(SyncSettings.getInstance(appContext).getAccount())) {
			loginLayout.setVisibility(View.GONE);
		}
		super.onResume();

	}

	@Override
	public void onPause() {
        noteLoader.stopLoader();
		AnalyticsTracker.onPageEnd("main.recordView.record.note");
		super.onPause();

	}

	@Override
	public void loadData() {
		// Any reload starts again from page 1, which loadNotes always lets through.
		pageIndex = 1;
		loadNotes(pageIndex);
	}

	@Override
	public void handleEvent(ReminderItem reminderItem) {
		// Reloads for types 1, 3, 9 and 11, and for type 0 only when its year is 1 or its day is
		// 8002.
		switch (reminderItem.type) {
		case 0:
			if (reminderItem.year == 1 || reminderItem.day == 8002) {
				loadData();
			}
			break;
		case 1:
		case 3:
		case 9:
		case 11:
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean filterEvent(ReminderItem reminderItem) {
		// Accepts the same types handleEvent reloads on, except that type 0 also needs selected to
		// be false.
		switch (reminderItem.type) {
		case 0:
			if (!selected && (reminderItem.year == 1 || reminderItem.day == 8002)) {
				return true;
			}
			break;
		case 1:
		case 3:
		case 9:
		case 11:
			return true;
		}
		return false;

	}

	public void setCatId(int catId) {
		this.catId = catId;
		loadData();
	}

	public int getCatId() {
		return this.catId;
	}

	/**
	 * Handles 4 for a page result, 3 to refresh the current adapter and 2 to rebuild it; results
	 * are ignored once the activity is gone or finishing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // A page result is counted as come back even when it is dropped below.
            if(msg.what == 4) {
                pendingLoads--;
            }
            if(getActivity() == null || getActivity().isFinishing()) {
                return;
            }
			switch (msg.what) {
			case 4:
				// The loader answers in the order asked, so a result followed by another load's
				// (a first page asked for meanwhile, say for a new category) is dropped.
				if (pendingLoads > 0) {
					break;
				}
				isRequesting = false;
				// arg1 holds the page that was asked for, which becomes the current page.
				int reqPage = msg.arg1;
				pageIndex = reqPage;
				Bundle resObj = msg.getData();
				hasNextPage= resObj.getBoolean("isHasNextPage");
				ArrayList<CalendarEvent> datas = (ArrayList<CalendarEvent>) msg.obj;
				if (datas != null) {
					// Page 1 replaces the list; any later page is appended to it.
					if (reqPage <= 1) {
						noteList.clear();
					}
					noteList.addAll(datas);
				}
				// Walks the header rows in order; on finding two headers for the same date, for
				// example a page ending under one day's header and the next page starting with
				// that day's header again, it marks the entry before the second header as
				// continued, stops and removes the second header. Only the first such pair is
				// handled per result.
				CalendarEvent heade = null;
				boolean emptyGroupHead = true;
                int size = noteList.size();
                for(int i = 0; i < size && emptyGroupHead; i++){
                    CalendarEvent event = noteList.get(i);
                    if (event.lineType == 3) {
                        if (heade == null) {
                            heade = event;
                        } else {
                            if (heade.syear == event.syear && heade.smonth == event.smonth && heade.sdate == event.sdate) {
                                noteList.get(i - 1).isGroupContinued = true;
                                emptyGroupHead = false;
                                heade = event;
                            } else {
                                heade = event;
                            }
                        }
                    }

                }

				if(!emptyGroupHead) 
				noteList.remove(heade);
				
				if (noteList.size() > 0 && TextUtils.isEmpty(SyncSettings.getInstance(appContext).getAccount())) {
					loginLayout.setVisibility(View.VISIBLE);
				} else {
					loginLayout.setVisibility(View.GONE);
				}
				// Page 1 builds a new adapter; later pages refresh the existing one so the scroll
				// position is kept.
				if (reqPage <= 1) {
					rebuildAdapter();
				} else {
					updateAdapter();
				}
				break;
			case 3:
				updateAdapter();
				break;
			case 2:
				rebuildAdapter();
				break;
			}

		}
	};

	/** 加载列表数据 */
	private void loadNotes(int reqPage) {
		// A next page is asked for only when no load is in progress; page 1 always goes through,
		// and each request raises pendingLoads so the handler can drop results that a newer load
		// has overtaken.
		if (!isRequesting || reqPage == 1) {
			isRequesting = true;
			pendingLoads++;
            NoteLoader.LoadRequest request = new NoteLoader.LoadRequest();
            request.catId = catId;
            request.page = reqPage;
            request.isSearch = false;
            request.keyword = "";
            if(noteLoader == null) {
                noteLoader = new NoteLoader(getActivity().getApplicationContext(), handler);
            }
            // A first-page load resets the loader's paging before the request is queued.
            if(reqPage == 1) {
                noteLoader.resetPaging();
            }
            noteLoader.enqueue(request);
		}
	}

	@SuppressLint("NewApi")
	private void rebuildAdapter() {
		if (noteList.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		// The footer's loading indicator follows hasNextPage and changes only when the state
		// differs.
		if (hasNextPage && !footerShown) {
			loadingFooter.setDialogVisibility(View.VISIBLE);
			footerShown = true;
		} else if (!hasNextPage && footerShown) {
			footerShown = false;
			loadingFooter.setDialogVisibility(View.GONE);
		}
		// A new adapter is made on each rebuild, so edit mode and item state start over.
		adapter = new EventListAdapter(listView, noteList, getActivity());
		adapter.setEditMode(false);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}

	private void updateAdapter() {
		if (adapter != null) {
			adapter.setEditMode(false);
			adapter.replaceItems(noteList);
			adapter.notifyDataSetChanged();
		}
		// This path only hides the footer indicator; showing it is left to rebuildAdapter.
		if (!hasNextPage && footerShown) {
			loadingFooter.setDialogVisibility(View.GONE);
			footerShown = false;
		}
	}

	private void showEmpty(boolean isError) {
		emptyView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	public void onEvent(EventTag event) {
		if (event != null) {
			// When an EventTag with order 2 matches the current category, the list falls back to
			// category -2; the title is refreshed in every case.
			if (event.id == getCatId()&& event.order == 2) {
				setCatId(-2);
			}
			refreshTitle();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Code 10000 resets the lock only when the returned uid matches the current sync
			// account.
			if (10000 == requestCode) {
				String uid = data.getStringExtra("uid");
				String curUid = SyncSettings.getInstance(ApplicationManager.appContext).getAccount();
				if (!TextUtils.isEmpty(uid) && uid.equals(curUid)) {
					// 登陆成功
					ApplicationManager.getInstance().getLockedManager().resetLock();
						EventBus.getDefault().post(new ReminderItem(2));

				}
			} else if (10010 == requestCode) {
				// Code 10010 goes on to create a gesture password, whose result comes back as
				// 10020.
				Intent intent = new Intent(getActivity(), CreateGesturePasswordActivity.class);
				getActivity().startActivityForResult(intent, 10020);
			} else if (10020 == requestCode) {
				// Code 10020 clears the search-history setting, so the text password view is no
				// longer shown.
				userSettings.setSearchHistory("");
				appManager.needsRefresh = false;
			}else if(requestCode == 100 && data != null){
				// Code 100 switches category; an unchanged category returns at once, skipping the
				// reload and the super call.
				int catid = data.getIntExtra("catid", -2);
				if (getCatId() == catid) {
					return;
				}
				setCatId(catid);
				refreshTitle();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshTitle() {
		if(dataListener!=null){
			// The title is the name CategoryNames gives for the current category id.
			dataListener.onTitleChanged(CategoryNames.getCategoryName(appContext, getCatId(), true));
		}
	}

    public void setDataListener(UGCDataListActivity.TitleListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setPasswordListener(UGCDataListActivity.GestureListener listener) {
        this.passwordListener = listener;
    }
}
