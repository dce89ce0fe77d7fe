/*
 * Lists the note groups of one note type in a drag-sortable list topped by a header of fixed
 * entries, and returns the picked group to the caller as catid, image and labelName extras with
 * RESULT_OK. onCreate reads the type and add-mode extras and builds the header. loadGroups then
 * queries the database on a worker thread and hands the list back through the weak handler as
 * message 1000, which refills the groups field that GroupAdapter reads. EventBus tags add or
 * refresh rows, and each row's settings menu edits or deletes a group. Drag-and-drop reorders
 * groups, and the new order is written to the database from onBeforeClose only if a drop moved
 * something.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import de.greenrobot.event.EventBus;
import cn.ralvitor.ecalendar.bean.LabelBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CategoryNames;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EditableBaseAdapter;
import cn.ralvitor.ecalendar.common.ListDialog;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ActivityReleaser;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.tools.record.EventTag;
import cn.ralvitor.ecalendar.view.dragsort.DragSortController;
import cn.ralvitor.ecalendar.view.dragsort.DragSortListView;

import java.util.ArrayList;

/**
 * 日志分类列表
 *
 */
public class NoteBookGroupActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
    private Activity activity;
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView addButton;
    private DragSortListView listView;
    private NoteGroupHeader header;
    private GroupAdapter adapter = null;
    /**
     * Rows shown below the header. The adapter reads this list; it is replaced on message 1000 and
     * changed in place by events, deletes and drops.
     */
    private ArrayList<LabelBean> groups = new ArrayList<LabelBean>();
    /**
     * When true, the header leaves out the -2 and -32 entries. It is set from the isAdd extra.
     */
    private boolean isAddMode = false;//是否是添加模式
    /**
     * Note type passed to every count query: the "type" extra, or "NOTE" when that extra is absent
     * or empty.
     */
    private String noteType = "NOTE";
    /**
     * Notice for a group that cannot be deleted. It is built on the first failed delete and reused
     * after that.
     */
    private NoticeDialog dialog = null;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    /**
     * Set only by a drop that moves a row; saveGroupOrder writes nothing while it is false.
     */
    private boolean orderChanged = false;

    /**
     * Background colors for rows, chosen by index modulo the ten entries.
     */
    private int[] colors = new int[]{
            R.color.color_F7927D,
            R.color.color_7EBD6C,
            R.color.color_ED93B6,
            R.color.color_A8C64A,
            R.color.color_62B4BE,
            R.color.color_F4777C,
            R.color.color_8791C9,
            R.color.color_729CC7,
            R.color.color_77BF9E,
            R.color.color_FCC460
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook_group);
        activity = this;
        // Registered here and unregistered in onDestroy, so onEvent receives EventTag posts for
        // the activity's whole life.
        EventBus.getDefault().register(this);
        noteType = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(noteType)) noteType = "NOTE";
        isAddMode = getIntent().getBooleanExtra("isAdd", false);
        setTheme((RelativeLayout) findViewById(R.id.rl_root));
        // Views must exist first, because initHeader adds its view to listView and creates the
        // adapter that shows the result of loadGroups.
        initViews();
        initHeader();
        loadGroups();
    }

    private void initViews() {
        backButton = (ETIconButtonTextView) findViewById(R.id.Button_back);
        addButton = (ETIconButtonTextView) findViewById(R.id.Button_add);
        addButton.setOnClickListener(NoteBookGroupActivity.this);
        backButton.setOnClickListener(NoteBookGroupActivity.this);
        listView = (DragSortListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views. With one header, position 3 maps to groups
                // index 2, and taps on the header give a negative index and are ignored.
                int realPos = position - listView.getHeaderViewsCount();
                if (realPos >= 0 && realPos < groups.size()) {
                    LabelBean bean = groups.get(realPos);
                    if (bean != null) {
                        int groupId = bean.labelId;
                        Intent intent = new Intent();
                        intent.putExtra("catid", groupId);
                        intent.putExtra("image", bean.image);
                        intent.putExtra("labelName", bean.labelName);
                        NoteBookGroupActivity.this.setResult(Activity.RESULT_OK, intent);
                        close();
                    }
                }
            }
        });
        // The controller draws the floating row and handles touches. Drags start from the
        // drag_handle view, removal is off, and only sorting is enabled.
        DragSortController controller = new DragSortController(listView);
        controller.setDragInitMode(2);
        controller.setFloatBackgroundColor(getResources().getColor(R.color.color_ededed));
        controller.setDragHandleId(R.id.drag_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        listView.setDropListener(dropListener);
        // Returns true so a long press is consumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(addButton, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.textView_date), this);
    }

    private void initHeader() {
        ArrayList<LabelBean> beans = new ArrayList<LabelBean>();
        CalendarDatabase db = CalendarDatabase.getInstance(this);
        // The -2 entry is added only outside add mode; its name comes from CategoryNames and its
        // count from the current type.
        if (!isAddMode) {
            LabelBean tempBean = new LabelBean();
            tempBean.labelId = -2;
            tempBean.image = "";
            tempBean.labelName = CategoryNames.getCategoryName(activity, -2, TextUtils.equals("NOTE", noteType));
            tempBean.noteCount = db.countEventsByType(-2, true, noteType);
            beans.add(tempBean);
        }
        // The -1 entry, labelled with default_cat, is added in every mode.
        LabelBean defaultBean = new LabelBean();
        defaultBean.labelId = -1;
        defaultBean.image = "";
        defaultBean.labelName = getResources().getString(R.string.default_cat);
        defaultBean.noteCount = db.countEventsByType(-1, true, noteType);
        beans.add(defaultBean);

        // The -32 entry is added only for TASK outside add mode. Its noteCount of -1 is the value
        // that makes a row hide its count view.
        if (!isAddMode && noteType.equals("TASK")) {
            LabelBean sysBean = new LabelBean();
            sysBean.labelId = -32;
            sysBean.image = "";
            sysBean.labelName = getResources().getString(R.string.isopensyscalendar);
            sysBean.noteCount = -1;
            beans.add(sysBean);
        }

        // The header and its listener are built once. A header pick returns the same three extras
        // as a list row.
        if (header == null) {
            header = new NoteGroupHeader(activity);
            header.setOnGroupClickListener(new NoteGroupHeader.GroupClickListener() {
                @Override
                public void onGroupClick(int groupId, String groupImage, String groupName) {
                    Intent intent = new Intent();
                    intent.putExtra("catid", groupId);
                    intent.putExtra("image", groupImage);
                    intent.putExtra("labelName", groupName);
                    setResult(Activity.RESULT_OK, intent);
                    close();
                }
            });
        }
        header.fillGroups(beans);
        // The header is added before refreshAdapter first sets the adapter. Older platform
        // versions of ListView need that order for header views to show.
        listView.addHeaderView(header.getView());
        refreshAdapter();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == addButton) {
            Intent intent = new Intent(this, NoteAddGroupActivity.class);
            startActivityForResult(intent, 2001);
        }
    }

    /**
     * Reads every group row and its note count off the main thread. The result reaches
     * handlerMessage as message 1000.
     */
    private void loadGroups() {
        new Thread() {

            @Override
            public void run() {
                CalendarDatabase db = CalendarDatabase.getInstance(activity);
                // Fills a local list and hands it over by message, so the worker thread never
                // modifies the groups field the adapter reads.
                ArrayList<LabelBean> groups = new ArrayList<LabelBean>();
                Cursor cursor = db.queryNoteBookGroups();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int count = 0;
                        do {
                            LabelBean bean = new LabelBean();
                            // Columns 0 to 6 are read as id, syncId, flag, isSync, name, image and
                            // time, the same layout findLabelById uses.
                            bean.labelId = cursor.getInt(0);
                            bean.syncId = cursor.getString(1);
                            bean.flag = cursor.getInt(2);
                            bean.isSync = cursor.getInt(3);
                            bean.labelName = cursor.getString(4);
                            bean.image = cursor.getString(5);
                            bean.time = cursor.getLong(6);
                            bean.noteCount = db.countEventsByType(bean.labelId, true, noteType);
                            // Colors cycle by load order: the twelfth group (count 11) gets
                            // colors[1].
                            bean.colorResId = colors[count++ % 10];
                            groups.add(bean);
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed only when non-null. A null cursor still posts an empty
                    // list, so handlerMessage clears the rows.
                    cursor.close();
                }
                handler.obtainMessage(1000, groups).sendToTarget();
            }
        }.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handlerMessage(Message msg) {
        // isAlive is an inherited flag; messages that arrive after it turns false are dropped.
        if (!isAlive) return;
        switch (msg.what) {
            case 1000:
                groups.clear();
                ArrayList<LabelBean> beans = (ArrayList<LabelBean>) msg.obj;
                if (beans != null) {
                    groups.addAll(beans);
                }
                // header.setUserVisible gets true when at least one group loaded, and false for an
                // empty result.
                if (groups != null && groups.size() > 0) {
                    if (header != null) header.setUserVisible(true);
                } else {
                    if (header != null) header.setUserVisible(false);
                }
                refreshAdapter();
                break;
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls only notify it. The adapter
     * reads the groups field directly, so callers change groups before calling this.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new GroupAdapter(activity);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Order 3 inserts the stored group at the top and shows the login notice. Order 1 copies the
     * stored name and image into the matching row. Other orders, and ids with no database row, are
     * ignored.
     */
    public void onEvent(EventTag tag) {
        if (tag == null) return;
        if (!(tag.order == 3 || tag.order == 1)) return;
        LabelBean bean = findLabelById(tag.id);
        if (bean == null) return;

        if (tag.order == 3) {
            // The inserted bean has no note count set and takes its color from the list size
            // before insertion.
            groups.add(0, bean);
            ActivityReleaser.showLoginNotice(this);
        } else if (tag.order == 1) {
            for (int i = 0; i < groups.size(); i++) {
                LabelBean item = groups.get(i);
                if (item.labelId == tag.id) {
                    item.image = bean.image;
                    item.labelName = bean.labelName;
                    break;
                }
            }
        }
        refreshAdapter();
    }

    /**
     * Reads one group by id using the same column layout as loadGroups, and returns null when no
     * row matches.
     */
    private LabelBean findLabelById(int labelId) {
        LabelBean bean = null;
        CalendarDatabase db = CalendarDatabase.getInstance(activity);
        Cursor c = db.queryNoteBookGroupById(labelId);
        if (c != null && c.moveToFirst()) {
            bean = new LabelBean();
            bean.labelId = c.getInt(0);
            bean.syncId = c.getString(1);
            bean.flag = c.getInt(2);
            bean.isSync = c.getInt(3);
            bean.labelName = c.getString(4);
            bean.image = c.getString(5);
            bean.time = c.getLong(6);
            // The color comes from the current list size, so with 4 groups the bean gets
            // colors[4].
            bean.colorResId = colors[groups.size() % 10];
        }
        if (c != null) c.close();
        return bean;
    }

    /**
     * Binds each group to a notebookgroup_item row: a colored background, the image or the first
     * letter of the name, a count text, and a settings icon that opens the edit/delete menu.
     */
    class GroupAdapter extends EditableBaseAdapter {
        private Activity activity;

        public GroupAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        GroupViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // For a position outside groups, the recycled view is returned unbound.
            if (position < 0 || position >= groups.size()) return convertView;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.notebookgroup_item, null);
                holder = new GroupViewHolder();
                holder.countView = (TextView) convertView.findViewById(R.id.tv_groupcount);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_groupname);
                holder.imageView = (ETNetworkImageView) convertView.findViewById(R.id.group_image);
                holder.coverView = (ETNetworkImageView) convertView.findViewById(R.id.group_cover);
                holder.settingView = (ImageView) convertView.findViewById(R.id.image_setting);
                holder.folderText = (TextView) convertView.findViewById(R.id.text_folder);
                holder.bgView = (ImageView) convertView.findViewById(R.id.group_bg);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            final LabelBean bean = groups.get(position);
            if (bean != null) {
                holder.bgView.setBackgroundColor(activity.getResources().getColor(bean.colorResId));
                // Without an image, the row shows the name's first character instead; for example,
                // "Work" shows "W". With an image, the letter is hidden.
                if (TextUtils.isEmpty(bean.image)) {
                    holder.imageView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(bean.labelName) && bean.labelName.length() > 0) {
                        holder.folderText.setVisibility(View.VISIBLE);
                        holder.folderText.setText(bean.labelName.substring(0, 1));
                    } else {
                        holder.folderText.setVisibility(View.GONE);
                    }
                } else {
                    holder.folderText.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.loadImage(bean.image, -1);
                }
                // A negative count hides the count view and zero shows group_no_data. A positive
                // count shows the number followed by the tiao string; for example, 5 gives "5"
                // then that text.
                if (bean.noteCount < 0) {
                    holder.countView.setVisibility(View.GONE);
                } else {
                    holder.countView.setVisibility(View.VISIBLE);
                    if (bean.noteCount == 0) {
                        holder.countView.setText(activity.getResources().getString(R.string.group_no_data));
                    } else {
                        holder.countView.setText(bean.noteCount + activity.getResources().getString(R.string.tiao));
                    }
                }
                holder.nameView.setText(bean.labelName);
                // The row position is stored as a string tag and parsed back on click, then
                // checked against the current list size before use.
                holder.settingView.setTag("" + position);
                holder.settingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int itemPos = Integer.parseInt(v.getTag().toString());
                        if (itemPos < 0 || itemPos >= groups.size()) return;
                        final LabelBean label = groups.get(itemPos);
                        final ListDialog editDialog = new ListDialog(activity,
                                activity.getResources().getStringArray(R.array.nbGroupEdit),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                        // Menu index 0 opens NoteAddGroupActivity for this group
                                        // with request code 2000. Index 1 tries to delete the
                                        // group.
                                        if (position == 0) {
                                            // 编辑分组
                                            if (label != null) {
                                                int groupId = label.labelId;
                                                Intent intent = new Intent(activity, NoteAddGroupActivity.class);
                                                intent.putExtra("noteGroupId", groupId);
                                                activity.startActivityForResult(intent, 2000);
                                            }
                                        } else if (position == 1) {
                                            CalendarDatabase db = CalendarDatabase.getInstance(ApplicationManager.appContext);

                                            //查看分组中是否有日志
                                            if (db.countEventsByType(label.labelId, false, "") == 0) {
                                                label.isSync = 0;
                                                label.flag = 7;
                                                //删除和移除分组
                                                if (TextUtils.isEmpty(label.syncId)) {
                                                    db.deleteNoteBookGroup(label.labelId);
                                                } else if (label.noteCount == 0) {
                                                    db.replaceNoteBookGroup(label);
                                                    SynService.startIfNeeded(activity);
                                                }
                                                groups.remove(label);
                                                refreshAdapter();
                                                // 发出删除消息
                                                EventBus.getDefault().post(new EventTag(label.labelId, 2, label.labelName));
                                            } else {
                                                if (dialog == null) {
                                                    dialog = new NoticeDialog(NoteBookGroupActivity.this);
                                                    dialog.setTitle(R.string.notice);
                                                    dialog.setMessageText(getResources().getString(R.string.cannotDelGroup));
                                                    dialog.setPositiveButtonRes(R.string.btn_ok, null);
                                                }
                                                dialog.show();
                                            }
                                        }
                                    }
                                });
                        // Any key event cancels the menu and is consumed.
                        editDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0,
                                                 int arg1, KeyEvent arg2) {
                                editDialog.cancel();
                                return true;
                            }
                        });
                        editDialog.show();
                    }
                });
            }
            return convertView;
        }
    }

    class GroupViewHolder {
        ETNetworkImageView coverView;
        ETNetworkImageView imageView;
        TextView nameView;
        TextView countView;
        ImageView settingView;
        TextView folderText;
        ImageView bgView;
    }

    /**
     * drag does nothing. drop moves the row in memory and marks the order as changed; the database
     * is not touched until onBeforeClose.
     */
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drag(int from, int to) {
                }

                @Override
                public void drop(int from, int to) {
                    UiUtils.log("from-->" + from);
                    UiUtils.log("to-->" + to);
                    if (from != to) {
                        orderChanged = true;
                        // Remove, then insert at to: moving from 0 to 2 in [A,B,C,D] gives
                        // [B,C,A,D].
                        LabelBean beanFrom = groups.get(from);
                        groups.remove(beanFrom);
                        groups.add(to, beanFrom);
                        refreshAdapter();
                    }
                }
            };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // A back key-down goes through close() and is consumed; every other key goes to the
        // superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        // The new order is written from this inherited hook, after the superclass hook runs.
        saveGroupOrder();
    }

    /**
     * Writes each group's list index as its sequence inside one transaction, so the groups get 0
     * to n-1 in display order. It is skipped when no drop moved a row or the list is empty.
     */
    private void saveGroupOrder() {
        if (orderChanged && groups.size() > 0) {
            CalendarDatabase db = CalendarDatabase.getInstance(activity);
            db.beginTransaction();
            for (int i = 0; i < groups.size(); i++) {
                LabelBean item = groups.get(i);
                db.updateNoteBookGroupSequence(item.labelId, i);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public boolean isUseGestureView() {
        return super.isUseGestureView();
    }
}
