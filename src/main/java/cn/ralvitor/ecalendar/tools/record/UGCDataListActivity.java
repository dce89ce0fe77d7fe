/*
 * Shows one of six list screens, chosen by the "intent_pos" extra (0 to 5), and sets up the title
 * bar, search bar and pull-to-refresh layout to match. It also routes the add button to the
 * matching editor screen. currentPos is read once in onCreate, and every later branch keys off it:
 * view setup, the fragment swap, visibility notifications, page-view logging and add actions.
 * While started, the activity binds to SynService and talks to it through Messengers. A
 * pull-to-refresh sends what -1 with replyMessenger as replyTo, and a what 1002 reply reaching
 * handlerMessage collapses the refresh header. Fragments report back through the RecordListener
 * methods and the nested TitleListener and GestureListener interfaces.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.search.SearchBarView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.alarm.AlarmListFragment;
import cn.ralvitor.ecalendar.tools.alarm.AlarmSettingActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddRecordActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddRichNoteActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookFragment;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookGroupActivity;
import cn.ralvitor.ecalendar.tools.notice.AddFestivalActivity;
import cn.ralvitor.ecalendar.tools.notice.BirthdayGuideDialog;
import cn.ralvitor.ecalendar.tools.notice.BirthdayQuickAddActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalJieqiFragment;
import cn.ralvitor.ecalendar.tools.notice.NoticeTabFragment;
import cn.ralvitor.ecalendar.tools.notice.TabSelectListener;
import cn.ralvitor.ecalendar.tools.pubnotice.LoginPromptDialog;
import cn.ralvitor.ecalendar.tools.todo.TodoEditActivity;
import cn.ralvitor.ecalendar.tools.todo.TodoFragment;

public class UGCDataListActivity extends EFragmentActivity implements HandlerUtils.MessageListener, RecordListener {
    /**
     * Created lazily in switchFragment only when currentPos is 1, so it stays null on every other
     * screen and each use checks for null.
     */
    private RecordFragment recordFragment;
    private int currentPos = 1;

    /**
     * The activity itself is used for dialogs and for starting screens, while context holds the
     * application context for preference, login and intent lookups.
     */
    private Activity activity;
    private Context context;

    private ETIconButtonTextView backButton;
    private ETIconButtonTextView arrowDownView;
    private TextView titleView;
    private LinearLayout titleLayout;
    private SearchBarView searchBarView;

    private TodoFragment todoFragment;
    private AlarmListFragment alarmFragment;
    private NoteBookFragment noteFragment;
    /**
     * Holds the NoticeTabFragment used at position 5.
     */
    private NoticeTabFragment festivalFragment;
    /**
     * Holds the FestivalJieqiFragment used at position 3.
     */
    private FestivalJieqiFragment noticeFragment;
    private PullToRefreshRelativeLayout pullRefreshLayout;
    /**
     * Built on the first refresh attempt made while logged out, then reused for later attempts.
     */
    private LoginPromptDialog syncLoginDialog;

    /**
     * True from the moment bindService accepts the request until onStop unbinds.
     * onServiceConnected also sets it.
     */
    private boolean serviceBound;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, so a refresh before the
     * connection completes finds it null.
     */
    private Messenger serviceMessenger = null;
    /**
     * Wraps replyHandler and is attached as replyTo on refresh requests, so the service's answers
     * reach handlerMessage.
     */
    private Messenger replyMessenger = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;
        context = getApplicationContext();
        setContentView(R.layout.activity_ugc_data_list);

        // This must be read before initViews and switchFragment, because both
        // branch on currentPos.
        currentPos = getIntent().getIntExtra("intent_pos", 1);

        initViews();
        switchFragment();
    }


    private void initViews() {
        setTheme((RelativeLayout) findViewById(R.id.rl_root));

        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        arrowDownView = (ETIconButtonTextView) findViewById(R.id.tv_arrow_down);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
        searchBarView.setPOS_TYPE(currentPos);
        searchBarView.init(this, 3);
        searchBarView.setSearchBarCallBack(searchBarCallback);
        titleView = (TextView) findViewById(R.id.text_title);
        pullRefreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        pullRefreshLayout.setOnRefreshListener(refreshListener);
        pullRefreshLayout.setHeaderLabels(getString(R.string.refresh_release_syn), getString(R.string.refresh_pull_syn), getString(R.string.refresh_syning));

        // Only positions 0 and 4 index this array. Positions 3 and 5 use dedicated strings, and
        // positions 1 and 2 get their titles from the fragment through TitleListener.
        String[] mDefPosTitle = getResources().getStringArray(R.array.record_manager_titles);
        switch(currentPos) {
            case 0:
                titleView.setText(mDefPosTitle[currentPos]);
                break;
            // Record and notebook screens make the title tappable, with a down arrow, to open the
            // group picker in clickListener.
            case 1:
                titleLayout.setOnClickListener(clickListener);
                arrowDownView.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleLayout.setOnClickListener(clickListener);
                arrowDownView.setVisibility(View.VISIBLE);
                break;
            case 3:
                titleView.setText(getString(R.string.festival_and_jieqi));
                break;
            case 4:
                titleView.setText(mDefPosTitle[currentPos]);
                break;
            case 5:
                titleView.setText(getString(R.string.festival));
                // The birthday guide is offered only on the position 5 festival screen.
                showBirthdayGuide();
                break;
            default:
                break;
        }

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(titleView, this);
        UiUtils.applyTitleTheme(arrowDownView, this);
    }

    //start synservice
    @Override
    protected void onStart() {
        super.onStart();
        // serviceBound becomes true as soon as the bind request is accepted, so onStop unbinds
        // even before the connection completes.
        if (!serviceBound) {
            Intent intent = new Intent(getApplicationContext(), SynService.class);
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When connected, the service is sent what -2 before unbinding. A send failure is only
        // printed, so the unbind below still runs.
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, -2, 0, 0);
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If the bind request was not accepted, the service is stopped rather than unbound.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        } else {
            stopService(new Intent(getApplicationContext(), SynService.class));
        }
    }
    //end synservice

    private void showBirthdayGuide() {
        // The guide flag is cleared before the event count is checked, so the guide is offered at
        // most once. For example, with 7 anniversary events the flag is cleared, no dialog
        // appears, and it never appears later.
        CalendarPreferences mPerfer = CalendarPreferences.getInstance(activity);
        if (mPerfer.isShowGuideBirthday()) {
            mPerfer.setShowGuideBirthday(false);
            if (CalendarDatabase.getInstance(activity).countAnniversaryEvents() < 5) {
                BirthdayGuideDialog dialog = new BirthdayGuideDialog(activity);
                // The cancel button's handler does nothing of its own.
                dialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.setPositiveButton(R.string.hao, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, BirthdayQuickAddActivity.class));
                    }
                });
                // The add-birthday guide flag is cleared only when the dialog is actually shown.
                mPerfer.setAddBirthGuide(false);
                dialog.show();
            }
        }
    }


    /**
     * Creates the fragment for currentPos on first use, wires its callbacks and places it in
     * ll_content. Because currentPos never changes after onCreate, this runs once per activity
     * instance. Positions outside 0 to 5 commit an empty transaction.
     */
    private void switchFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentPos == 0) {
            if (todoFragment == null) {
                todoFragment = TodoFragment.newInstance(true);
            }
            transaction.replace(R.id.ll_content, todoFragment);
        } else if (currentPos == 1) {
            if (recordFragment == null) {
                recordFragment = RecordFragment.newInstance(true);
                // The record fragment pushes its current group name here to replace the title
                // text.
                recordFragment.setAdapterCallback(new TitleListener() {
                    @Override
                    public void onTitleChanged(String newTitle) {
                        titleView.setText(newTitle);
                    }
                });
            }
            transaction.replace(R.id.ll_content, recordFragment);
        } else if (currentPos == 2) {
            if (noteFragment == null) {
                noteFragment = NoteBookFragment.newInstance(true);
                // The notebook fragment toggles the activity's gesture view through this listener.
                noteFragment.setPasswordListener(new GestureListener() {
                    @Override
                    public void setGestureEnabled(boolean enabled) {
                        setIsGestureViewEnable(enabled);
                    }
                });
                noteFragment.setDataListener(new TitleListener() {
                    @Override
                    public void onTitleChanged(String newTitle) {
                        titleView.setText(newTitle);
                    }
                });
            }
            transaction.replace(R.id.ll_content, noteFragment);
        } else if (currentPos == 3) {
            if (noticeFragment == null) {
                noticeFragment = FestivalJieqiFragment.newInstance();
                noticeFragment.setPageListener(gestureCallback);
            }
            transaction.replace(R.id.ll_content, noticeFragment);
            // The festival and jieqi screen turns pull-to-refresh off, so no sync can be triggered
            // from it.
            pullRefreshLayout.setIsCanPullToRefresh(false);
        } else if (currentPos == 4) {
            if (alarmFragment == null) {
                alarmFragment = AlarmListFragment.newInstance(true);
            }
            transaction.replace(R.id.ll_content, alarmFragment);
        } else if (currentPos == 5) {
            if (festivalFragment == null) {
                festivalFragment = NoticeTabFragment.newInstance(true);
                festivalFragment.setPageListener(gestureCallback);
            }
            transaction.replace(R.id.ll_content, festivalFragment);
        }
        // commitAllowingStateLoss lets the commit proceed even after state has been saved,
        // accepting that the swap may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shared by positions 3 and 5: the gesture view is enabled only while the first tab (index 0)
     * is selected.
     */
    private TabSelectListener gestureCallback = new TabSelectListener() {
        @Override
        public void onTabSelected(int position) {
            setIsGestureViewEnable(position == 0);
        }
    };

    private PullToRefreshRelativeLayout.OnRefreshListener refreshListener = new PullToRefreshRelativeLayout
            .OnRefreshListener() {

        @Override
        public void onRefresh() {
            // If the service is not yet connected, serviceMessenger is null and send throws a
            // NullPointerException. The catch below handles it by collapsing the header, the same
            // path as a failed send.
            if (LoginStateChecker.isLoggedIn(context)) {
                Message msg = Message.obtain(null, -1, 0, 0);
                msg.replyTo = replyMessenger;
                try {
                    serviceMessenger.send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    pullRefreshLayout.collapse();
                }
            } else {
                // When logged out, no sync is sent. The prompt is shown with content type 0 and
                // the refresh header collapses at once.
                if (syncLoginDialog == null) {
                    syncLoginDialog = new LoginPromptDialog(UGCDataListActivity.this);
                    syncLoginDialog.setConfirmListener(new LoginPromptDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // 统计
                            StatisticsHelper.trackAccount(UGCDataListActivity.this, "login", "fromSyncLoginClick");
                            // The login screen opens only when SyncSettings holds no account.
                            // Otherwise confirming just records the statistic.
                            if (TextUtils.isEmpty(SyncSettings.getInstance(getApplicationContext()).getAccount())) {
                                startActivity(new Intent(getApplicationContext(), RegistAndLoginActivity.class));
                            }
                        }
                    });
                    syncLoginDialog.setCancelListener(new LoginPromptDialog.CancelCallback() {
                        @Override
                        public void onCancel() {
                            // 统计
                            StatisticsHelper.trackAccount(getApplicationContext(), "login", "fromSyncCancelClick");
                        }
                    });
                }
                syncLoginDialog.setContentType(0);
                syncLoginDialog.show();
                pullRefreshLayout.collapse();
            }
        }

        @Override
        public void onRelease() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request codes 100 and 105 are started from this activity, so they arrive
        // here and are forwarded to whichever of the two fragments exists.
        if (noteFragment != null) {
            noteFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (recordFragment != null) {
            recordFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only positions 0, 1, 2 and 4 receive visibility changes. Position 3 has an empty branch, and
     * position 5 has no branch.
     */
    private void notifyFragmentVisibility(boolean isVisible) {
        if (currentPos == 0) {
            if (todoFragment != null) {
                todoFragment.setSelectedState(isVisible);
            }
        } else if (currentPos == 1) {
            if (recordFragment != null) {
                recordFragment.setSelectedState(isVisible);
            }
        } else if (currentPos == 2) {
            if (noteFragment != null) {
                noteFragment.setSelectedState(isVisible);
            }
        } else if (currentPos == 3) {
        } else if (currentPos == 4) {
            if (alarmFragment != null) {
                alarmFragment.setSelectedState(isVisible);
            }
        }
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back first closes an open search. Only when no search needs quitting does the key fall
        // through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && searchBarView != null && searchBarView.getIsNeedQuitSearch()) {
            searchBarView.exitSearch();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        // Fragments are told they are visible, and a per-screen page view is logged, before
        // super.onResume. The ids run from -2 for notebook down to -7 for festival and jieqi.
        notifyFragmentVisibility(true);
        if (currentPos == 2) {
            PeacockEventLogger.logEvent("page_view", -2, 22, 0, "", "");
        } else if (currentPos == 1) {
            PeacockEventLogger.logEvent("page_view", -3, 22, 0, "", "");
        } else if (currentPos == 5) {
            PeacockEventLogger.logEvent("page_view", -4, 22, 0, "", "");
        } else if (currentPos == 4) {
            PeacockEventLogger.logEvent("page_view", -5, 22, 0, "", "");
        } else if (currentPos == 0) {
            PeacockEventLogger.logEvent("page_view", -6, 22, 0, "", "");
        } else if (currentPos == 3) {
            PeacockEventLogger.logEvent("page_view", -7, 22, 0, "", "");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The fragment is told it is hidden before the base class pauses.
        notifyFragmentVisibility(false);
        super.onPause();
    }

    @Override
    public boolean openActivityDurationTrack() {
        return false;
    }

    @Override
    public void onListReady(AbsListView listView) {
        if (pullRefreshLayout != null) {
            pullRefreshLayout.setListView(listView);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (pullRefreshLayout != null) {
            pullRefreshLayout.setIsCanPullToRefresh(!isLoading);
        }
        if (isLoading) {
            titleLayout.setVisibility(View.GONE);
            searchBarView.setAddSearchVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            searchBarView.setAddSearchVisibility(View.VISIBLE);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Title taps act only on positions 2 and 1, opening the group picker with type "NOTE"
            // (request 100) or "TASK" (request 105).
            if (view == backButton) {
                close();
            } else if (view == titleLayout) {
                if (currentPos == 2) {
                    Intent intent = new Intent(context, NoteBookGroupActivity.class);
                    intent.putExtra("type", "NOTE");
                    startActivityForResult(intent, 100);

                    PeacockEventLogger.logEvent("click", -3002, 22, 0, "", "");
                } else if (currentPos == 1) {
                    Intent intent = new Intent(context, NoteBookGroupActivity.class);
                    intent.putExtra("type", "TASK");
                    startActivityForResult(intent, 105);

                    PeacockEventLogger.logEvent("click", -3001, 22, 0, "", "");
                }
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Both messengers are created together here, so after connection a refresh request
            // always has a reply target.
            serviceMessenger = new Messenger(service);
            replyMessenger = new Messenger(replyHandler);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // serviceBound is left unchanged on disconnect, so onStop still unbinds the
            // connection.
            serviceMessenger = null;
            replyMessenger = null;
        }

    };

    private SearchBarView.SearchBarCallback searchBarCallback = new SearchBarView.SearchBarCallback() {
        @Override
        public void onClear() {
            // Closing the search restores the back button and title hidden in onSearchOpened.
            backButton.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSearchOpened() {
            // INVISIBLE rather than GONE keeps the space of the back button and title while the
            // search is open.
            backButton.setVisibility(View.INVISIBLE);
            titleLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAddClicked() {
            if (currentPos == 0) {
                Intent intent = new Intent(activity, TodoEditActivity.class);
                activity.startActivity(intent);
                PeacockEventLogger.logEvent("click", -1105, 22, 0, "-6", "");
            } else if (currentPos == 1) {
                Intent intent = new Intent(activity, AddRecordActivity.class);
                intent.putExtra("type", 1);

                // The group id starts at -1, so a missing fragment adds no extra. The values -1,
                // -2 and -32 are never passed on. For example, a group id of 12 sends catId 12,
                // while -32 sends nothing.
                int groupId = -1;
                if (recordFragment != null) {
                    groupId = recordFragment.getCategoryId();
                }

                if (groupId != -1 && groupId != -2 && groupId != -32) {
                    intent.putExtra("catId", groupId);
                }
                activity.startActivity(intent);
                PeacockEventLogger.logEvent("click", -1103, 22, 0, "-3", "");
            } else if (currentPos == 2) {
                Intent intent = new Intent(activity, AddRichNoteActivity.class);

                int groupId = -1;
                if (noteFragment != null) {
                    groupId = noteFragment.getCatId();
                }

                if (groupId != -1 && groupId != -2 && groupId != -32) {
                    intent.putExtra("catId", groupId);
                }
                startActivity(intent);
                PeacockEventLogger.logEvent("click", -1104, 22, 0, "-2", "");
            } else if (currentPos == 5) {
                Intent intent = new Intent(activity, AddFestivalActivity.class);
                if (festivalFragment != null) {
                    // Pages 0 and 1 both send sub_catid 1003, page 2 sends 1004 and page 3 sends
                    // 1005. Any other page, or a null fragment, opens the editor with no sub
                    // category.
                    switch (festivalFragment.getCurrentPage()) {
                        case 0:
                        case 1:
                            intent.putExtra("sub_catid", 1003);
                            break;
                        case 2:
                            intent.putExtra("sub_catid", 1004);
                            break;
                        case 3:
                            intent.putExtra("sub_catid", 1005);
                            break;
                        default:
                            break;
                    }
                }
                activity.startActivity(intent);
                PeacockEventLogger.logEvent("click", -1106, 22, 0, "-7", "");
            } else if (currentPos == 4) {
                Intent intent = new Intent(activity, AlarmSettingActivity.class);
                activity.startActivity(intent);
                PeacockEventLogger.logEvent("click", -1107, 22, 0, "-5", "");
            }
        }
    };

    /**
     * Built with this activity as its listener and wrapped by replyMessenger in
     * onServiceConnected.
     */
    private HandlerUtils.WeakHandler replyHandler = new HandlerUtils.WeakHandler(this);

    @Override
    public void handlerMessage(Message msg) {
        // Only what 1002 from the service is acted on: it ends the refresh by collapsing the
        // header. Other codes are ignored.
        switch (msg.what) {
            case 1002:
                pullRefreshLayout.collapse();
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the position 1 and 2 screens to replace the title text with the fragment's
     * current group name.
     */
    public interface TitleListener {
        public void onTitleChanged(String newTitle);
    }

    /**
     * Lets the notebook fragment switch the activity's gesture view on or off.
     */
    public interface GestureListener {
        public void setGestureEnabled(boolean enabled);
    }
}
