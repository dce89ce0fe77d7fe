/*
 * Base fragment that starts loading its data once per instance and refreshes it in response to
 * ReminderItem events on the default EventBus. onCreate reads the isSelect argument, builds the
 * view, triggers the first load and then registers for events; onDestroy unregisters. A subclass
 * accepts an event through filterEvent. An accepted event is handled at once while the fragment is
 * selected; otherwise it sets pendingRefresh, so that the next setSelectedState(true) reloads with
 * loadData.
 */
package cn.ralvitor.ecalendar.common;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookFragment;

public abstract class LazyLoadFragment extends Fragment {
    public MainActivity.ActivityCallback activityCallback;
    public ApplicationManager appManager = null;
    public boolean selected = false;
    public boolean loaded = false;
    /**
     * True when an accepted event arrived while the fragment was not selected. It is cleared after
     * the deferred loadData or an immediate handleEvent.
     */
    public boolean pendingRefresh = false;
    // 最近一次收到的刷新事件携带的类型值，默认为1;
    public int currentType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selected = getArguments().getBoolean("isSelect");
        }
        appManager = ApplicationManager.getInstance();
        // initView runs before loadIfNeeded, so loadData can rely on the views. Registration comes
        // last, so events posted during creation are not received.
        initView();
        loadIfNeeded();
        EventBus.getDefault().register(this);
    }

    public boolean shouldLoad() {
        return true;
    }

    public void loadIfNeeded() {
        if (loaded)
            return;
        // When shouldLoad returns false, the fragment is marked loaded without loading, which also
        // lets onEvent start reacting.
        if (!shouldLoad())
            loaded = true;
        else {
            if (selected) {
                loadData();
            } else {
                // An unselected fragment defers its first load by 300 ms on the main handler.
                // loaded is set at once, so a second call returns early and queues nothing.
                ApplicationManager.mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadData();
                    }
                }, 300);
            }
            loaded = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public abstract void initView();

    public abstract void loadData();

    public abstract boolean filterEvent(ReminderItem item);

    public abstract void handleEvent(ReminderItem item);

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void setSelectedState(boolean isSelected) {
        selected = isSelected;
        onVisibilityChanged(selected);
        if (selected) {
            // The reload uses loadData rather than handleEvent, because the pending event itself
            // is not kept.
            if (loaded && pendingRefresh) {//如果当前选中的Fragment没有更新，则重新load;
                loadData();
                pendingRefresh = false;
            }
        }
    }

    /**
     * 根据当前类的类名来设置是否更新内容，及刷新界面;
     *
     * @param item
     */
    public void onEvent(final ReminderItem item) {
        // EventBus delivers here by the onEvent method name. Events that arrive before loaded is
        // set are dropped.
        if (loaded) {
            // The class-name comparison is exact, so a subclass of CalendarFragment or
            // NoteBookFragment does not pass.
            if (item.type == 11) {
                //类型为11的事件只由CalendarFragment、NoteBookFragment处理;
                if (!TextUtils.equals(getClass().getName(), CalendarFragment.class.getName())
                        && !TextUtils.equals(getClass().getName(), NoteBookFragment.class.getName())) {
                    return;
                }
            }
            String mClassName = getClass().getName();
            if (item.text.equals(mClassName)) {
                //刷新当前界面来自自身，则不刷新;
                pendingRefresh = false;
                return;
            }
            // The event's year field is stored as currentType before filtering, so it changes even
            // when filterEvent rejects the event.
            currentType = item.year;
            //记录下每个Fragment收到的消息，在下次可见时再刷新;
            pendingRefresh = filterEvent(item);
            if (selected && pendingRefresh) {
                //若当前可见且需要更新，则立即更新;
                handleEvent(item);
                pendingRefresh = false;
            }
        }
    }

    public void setActivityCallback(MainActivity.ActivityCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    /**
     * 当当前Fragment可见状态发生变化的时候，设置相应的逻辑处理;
     */
    public void onVisibilityChanged(boolean isVisibleToUser) {

    }
}
