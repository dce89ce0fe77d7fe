/*
 * Shows the user's submitted feedback as a paged list with pull-to-refresh, and keeps that list in
 * step with the detail, publish and delete screens. FeedbackManager loads each page and reports
 * back through onLoaded or onError. Each page then goes to the Handler, which either replaces
 * feedList (refresh) or appends to it (load more), and FeedBackAdapter redraws from feedList.
 * Tapping a row or its comment area opens LifeDetailsActivity with request code 2000 and stores
 * the row in clickedPosition, which onActivityResult and onEvent later use to patch or drop that
 * row. A delete runs on a worker thread, and its success is posted as an ItemUpdateEvent that this
 * activity's own onEvent receives to remove the row.
 */
package cn.ralvitor.ecalendar.settings;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.ItemUpdateEvent;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ThreeItemPopupMenu;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.LifeContentHelper;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.LifeUrlTextView;
import cn.ralvitor.ecalendar.tools.notebook.FeedbackManager;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedBackListActivity extends EFragmentActivity implements View.OnClickListener, FeedbackManager.FeedbackListListener {
    private Context context;
    private ETIconButtonTextView backButton;
    private Button newFeedButton;
    private PullToRefreshRelativeLayout refreshLayout;
    private ImageView backTopButton;
    private LoadingView loadingView;
    private LoadingViewBottom footerLoadingView;
    private LinearLayout emptyView;
    /**
     * Load types passed into FeedbackManager.loadFeedbackList and handed back unchanged to
     * onLoaded, which uses them to choose between replacing and appending.
     */
    private final int TYPE_REFRESH = 1;
    private final int TYPE_LOAD_MORE = 2;
    /**
     * Page bookkeeping taken from every onLoaded call; load more is only asked for while
     * currentPage is below totalPages, and it requests currentPage + 1.
     */
    private int currentPage;
    private int totalPages;
    /**
     * Blocks a second load-more request while one is in flight; it is cleared when that page
     * arrives (MSG_LOAD_MORE) or when the loader reports an error.
     */
    private boolean isLoadingMore = false;
    private ETListView listView;
    /**
     * Both values are written by onScroll in list positions, which count the one-pixel header row,
     * and are read when scrolling stops.
     */
    private int lastVisibleIndex;
    private int firstVisibleItem;
    /**
     * Side length in pixels of each square picture cell, worked out once in initViews and applied
     * when a row view is first inflated.
     */
    private float itemWidth = 0;
    private float itemHeight = 0;
    private TextView headerView;
    private FeedbackManager dataLoader;
    private ArrayList<FeedbackManager.FeedbackItem> feedList;
    private FeedBackAdapter adapter;
    /**
     * Result codes the detail screen may return for request 2000: RESULT_EDIT_OK carries a new
     * comment count, and RESULT_DELETED means the opened row is gone.
     */
    private final int RESULT_EDIT_OK = 1983;
    private final int RESULT_DELETED = 1984;
    /**
     * Index into feedList (not a ListView position) of the row last opened in the detail screen;
     * onActivityResult and type-1 events act on this index.
     */
    private int clickedPosition;
    /**
     * Created on the first tap of a row's more button and reused for every later tap.
     */
    private ThreeItemPopupMenu popupMenu;
    private View.OnClickListener onMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The tag is the row's feedList index, set in getView on every bind so that a
                // recycled view points at the row it now shows.
                int index = Integer.valueOf(v.getTag().toString());
                if (popupMenu == null) {
                    popupMenu = new ThreeItemPopupMenu(FeedBackListActivity.this, new ThreeItemPopupMenu.OnMenuItemClickListener() {

                        @Override
                        public void onItemClick(int position, int itemId) {
                            // The position the menu hands back is checked against the list size,
                            // because the list may have shrunk after the menu was shown.
                            if (position < feedList.size()) {
                                switch (itemId) {
                                    // Menu item 1 is the only action handled; it asks for
                                    // confirmation before deleting.
                                    case 1:
                                        NoticeDialog pushDialog = new NoticeDialog(FeedBackListActivity.this);
                                        pushDialog.setMessageRes(R.string.delete_my_feed_back);
                                        pushDialog.setPositiveButtonRes(R.string.btn_delete, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Only the confirm button starts the delete; the row
                                                // is not removed here but later, when the success
                                                // event comes back through onEvent.
                                                deleteFeedBack(feedList.get(position).id);
                                            }
                                        });
                                        pushDialog.setNegativeButtonRes(R.string.btn_cancel, null);
                                        pushDialog.show();
                                        break;
                                }
                            }
                        }
                    });
                    // The menu is configured once, when it is created, to offer only the delete
                    // action.
                    popupMenu.setDeleteOnly(true);
                }
                popupMenu.showAt(v, index);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private View.OnClickListener onCommentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Reads the row index from the tag that getView put on the comment area.
                int index = Integer.valueOf(v.getTag().toString());
                FeedbackManager.FeedbackItem data = feedList.get(index);
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.putExtra("tid", String.valueOf(data.id));
                intent.putExtra("showSoftKeyboard", true);
                // Opens the same detail screen as a row click, but with the keyboard up for
                // commenting. It also records the opened row in clickedPosition.
                clickedPosition = index;
                // Both detail launches mark the screen as a feedback thread and use request code
                // 2000, so onActivityResult handles results from either one the same way.
                intent.putExtra("is_feedback",1);
                startActivityForResult(intent, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_feedback_list);
        initViews();
        // The view lookups in initViews must run before loadingView and dataLoader
        // are used here.
        EventBus.getDefault().register(this);
        loadingView.setVisibility(View.VISIBLE);
        // The first page is requested with the full-screen loadingView shown; the MSG_LOAD_REFRESH
        // branch of the Handler hides it again.
        dataLoader.loadFeedbackList(TYPE_REFRESH, ApplicationManager.appContext, 1, this, true);
    }

    private void initViews() {
        context = ApplicationManager.appContext;
        // Three square thumbnails share the screen width minus 28 dp. For example, with a 1080 px
        // screen and 28 dp converting to 84 px, each cell is (1080 - 84) / 3 = 332 px wide and 332
        // px high.
        itemWidth = (AppPaths.screenWidth - UiUtils.dipToPx(context, 28.0F)) / 3;
        itemHeight = itemWidth;
        dataLoader = new FeedbackManager();
        feedList = new ArrayList<>();
        RelativeLayout root = (RelativeLayout) findViewById(R.id.ll_root);
        setTheme(root);
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        newFeedButton = (Button) findViewById(R.id.btn_feedback_new);
        listView = (ETListView) findViewById(R.id.listView1);
        refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.ll_refresh);
        refreshLayout.setTextColorType(1);
        backTopButton = (ImageView) findViewById(R.id.imageView_backTop);
        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        emptyView = (LinearLayout) findViewById(R.id.ll_nodata);

        // A one-pixel header shifts every ListView position up by one, which is why the item click
        // handler subtracts getHeaderViewsCount.
        headerView = new TextView(context);
        headerView.setHeight(1);
        listView.addHeaderView(headerView);
        // The footer spinner is added at once but kept hidden; the Handler shows it only while
        // more pages remain.
        footerLoadingView = new LoadingViewBottom(context);
        footerLoadingView.setDialogVisibility(View.GONE);
        listView.addFooterView(footerLoadingView);
        refreshLayout.setListView(listView);
        backTopButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        newFeedButton.setOnClickListener(this);

        adapter = new FeedBackAdapter();
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {

            @Override
            public void onRelease() {
            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from page 1 and replaces the whole list when the
                // page arrives.
                dataLoader.loadFeedbackList(TYPE_REFRESH, context, 1, FeedBackListActivity.this, true);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否拉到最底部，如果是就继续加载
                    if (lastVisibleIndex >= feedList.size() && currentPage < totalPages && !isLoadingMore) {
                        isLoadingMore = true;
                        dataLoader.loadFeedbackList(TYPE_LOAD_MORE, context, currentPage + 1, FeedBackListActivity.this, true);
                    }
                    // 返回顶部按钮控制
                    if (firstVisibleItem > 5) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll values are only stored here; the paging and button logic runs when
                // scrolling stops, so it does not fire on every scroll frame.
                FeedBackListActivity.this.firstVisibleItem = firstVisibleItem;
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Converts the ListView position to a feedList index. Taps on the header (index
                // -1) or on the footer (index equal to the size) are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= feedList.size()) {
                    return;
                }
                clickedPosition = index;
                FeedbackManager.FeedbackItem data = feedList.get(clickedPosition);
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.putExtra("tid", String.valueOf(data.id));
                intent.putExtra("is_feedback",1);
                startActivityForResult(intent, 2000);
            }
        });
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
        UiUtils.applyTitleTheme(newFeedButton, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.btn_feedback_new:
                // Opens the publish screen; a RESULT_OK from request 1000 makes onActivityResult
                // reload page 1 so that the new entry appears.
                Intent intent = new Intent(context, LifePublishActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("from", 1);
                startActivityForResult(intent, 1000);
                break;
            case R.id.imageView_backTop:
                // Jumps to the header row and hides the button at once, without waiting for a
                // scroll-idle callback.
                listView.setSelection(0);
                backTopButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -3051,15, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus so that ItemUpdateEvents stop reaching this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 comes from the publish screen; a successful publish reloads from page 1
        // behind the full-screen loadingView.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadingView.setVisibility(View.VISIBLE);
            dataLoader.loadFeedbackList(TYPE_REFRESH, context, 1, this, true);
        } else if (requestCode == 2000 && resultCode == RESULT_DELETED) {
            // 2000 is the detail screen. clickedPosition is the row last opened from the list.
            feedList.remove(clickedPosition);
            // Goes through MSG_REFRESH_UI so that the adapter redraws and the empty view appears
            // if that was the last row.
            handler.sendEmptyMessage(MSG_REFRESH_UI);
        }
        if (requestCode == 2000 && resultCode == RESULT_EDIT_OK) {
            // Expects a "bundle" extra holding "strResult" as a decimal comment count; a value
            // that is missing or not numeric makes parseInt throw here, since nothing catches it.
            Bundle bundle = data.getBundleExtra("bundle");
            String strResult = bundle.getString("strResult");
            feedList.get(clickedPosition).commentCount = Integer.parseInt(strResult);
            handler.sendEmptyMessage(MSG_REFRESH_UI);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoaded(int type, ArrayList<FeedbackManager.FeedbackItem> dataList, int pageNum, int totalPageNum) {
        // Page numbers are stored before the message is sent, so the Handler branches read the
        // values of the page they are handling.
        currentPage = pageNum;
        totalPages = totalPageNum;
        if (type == TYPE_REFRESH) {
            // Only a refresh collapses the pull-to-refresh header; load more leaves it alone.
            refreshLayout.collapse();
            Message msg = handler.obtainMessage();
            msg.what = MSG_LOAD_REFRESH;
            // The page list travels in msg.obj and is cast back to
            // ArrayList<FeedbackManager.FeedbackItem> in handleMessage.
            msg.obj = dataList;
            handler.sendMessage(msg);
        } else if (type == TYPE_LOAD_MORE) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_LOAD_MORE;
            msg.obj = dataList;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(int type, int errorType) {
        // Clears the load-more guard, so that a failed page can be asked for again on the next
        // scroll-idle at the bottom.
        isLoadingMore = false;
        loadingView.setVisibility(View.INVISIBLE);
        UiUtils.showToast(context, "加载失败，请检查网络后重试");
        loadingView.setVisibility(View.GONE);
        refreshLayout.collapse();
    }

    /**
     * Binds feedList rows to feed_back_item views. Each new view gets a ViewHolder stored in its
     * tag, and its picture cells are sized from itemWidth and itemHeight.
     */
    private class FeedBackAdapter extends BaseAdapter {
        /**
         * A single holder field shared by all calls; each getView sets it to the holder of the
         * view being bound before using it.
         */
        ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Finding the views, fixing their sizes and wiring the listeners happen only when a
            // view is inflated; recycled views keep all of these and are only rebound to data
            // below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.feed_back_item, parent, false);
                holder = new ViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
                holder.nickText = (TextView) convertView.findViewById(R.id.textView_nick);
                holder.descText = (LifeUrlTextView) convertView.findViewById(R.id.textView_desc);
                holder.moreButton = (ImageView) convertView.findViewById(R.id.iv_more);
                holder.picNumText = (TextView) convertView.findViewById(R.id.textView_picNum);

                holder.avatarImage = (ETNetworkImageView) convertView.findViewById(R.id.imageView2);
                holder.avatarImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);

                holder.picLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_pic);
                holder.pic1Image = (ETNetworkImageView) convertView.findViewById(R.id.imageView_1);
                holder.pic2Image = (ETNetworkImageView) convertView.findViewById(R.id.imageView_2);
                holder.pic3Image = (ETNetworkImageView) convertView.findViewById(R.id.imageView_3);

                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.picLayout.getLayoutParams();
                l.height = (int) itemHeight;
                holder.picLayout.setLayoutParams(l);

                l = (RelativeLayout.LayoutParams) holder.pic1Image.getLayoutParams();
                l.width = (int) itemWidth;
                l.height = (int) itemHeight;
                holder.pic1Image.setLayoutParams(l);

                l = (RelativeLayout.LayoutParams) holder.pic2Image.getLayoutParams();
                l.width = (int) itemWidth;
                l.height = (int) itemHeight;
                holder.pic2Image.setLayoutParams(l);

                l = (RelativeLayout.LayoutParams) holder.pic3Image.getLayoutParams();
                l.width = (int) itemWidth;
                l.height = (int) itemHeight;
                holder.pic3Image.setLayoutParams(l);

                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_action3);
                holder.commentText = (TextView) convertView.findViewById(R.id.tv_pinglun);

                // The two listeners are shared by all rows; they tell rows apart by the position
                // tag set further down in getView.
                holder.moreButton.setOnClickListener(onMoreClickListener);
                holder.actionLayout.setOnClickListener(onCommentClickListener);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                FeedbackManager.FeedbackItem data = feedList.get(position);
                holder.nickText.setText(data.nickname);
                holder.avatarImage.loadImage(data.avatarUrl, R.drawable.person_default);
                // Rich text is shown from richParts, but the decision to hide the text view is
                // made on the plain content field.
                if (TextUtils.isEmpty(data.content)) {
                    holder.descText.setVisibility(View.GONE);
                } else {
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.descText.setText(data.richParts);
                }
                holder.timeText.setText(UiUtils.formatTime(data.createTime, "yyyy-MM-dd HH:mm"));
                int picNum = data.images.size();
                // Rows without pictures allow six lines of text and rows with pictures allow
                // three, so that the thumbnail strip has room.
                if (picNum < 1) {
                    holder.picLayout.setVisibility(View.GONE);
                    holder.descText.setMaxLines(6);
                } else {
                    holder.descText.setMaxLines(3);
                    holder.picLayout.setVisibility(View.VISIBLE);
                    holder.pic1Image.loadImage(data.images.get(0), -1);
                    // Up to three thumbnails are shown in order, and unused cells are hidden so
                    // that a recycled row drops old pictures. For example, two images show cells 1
                    // and 2 and hide cell 3.
                    if (picNum > 1) {
                        holder.pic2Image.setVisibility(View.VISIBLE);
                        holder.pic2Image.loadImage(data.images.get(1), -1);
                        if (picNum > 2) {
                            holder.pic3Image.setVisibility(View.VISIBLE);
                            holder.pic3Image.loadImage(data.images.get(2), -1);
                        } else {
                            holder.pic3Image.setVisibility(View.GONE);
                        }
                    } else {
                        holder.pic2Image.setVisibility(View.GONE);
                        holder.pic3Image.setVisibility(View.GONE);
                    }
                    // With more than three images the total count is shown as a badge. For
                    // example, five images show three thumbnails and "5".
                    if (picNum > 3) {
                        holder.picNumText.setText(picNum + "");
                        holder.picNumText.setVisibility(View.VISIBLE);
                    } else {
                        holder.picNumText.setVisibility(View.GONE);
                    }
                }

                // A count below one shows a single space instead of "0", which keeps the text view
                // from collapsing.
                holder.commentText.setText(data.commentCount < 1 ? " " : UiUtils.formatCount(data.commentCount));
                // The tags are set again on every bind, because a recycled view may now show a
                // different row than when it was inflated.
                holder.moreButton.setTag(position);
                holder.actionLayout.setTag(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            RelativeLayout itemLayout;
            TextView nickText;
            LifeUrlTextView descText;
            ImageView moreButton;
            TextView picNumText;
            ETNetworkImageView avatarImage;
            RelativeLayout picLayout;
            ETNetworkImageView pic1Image;
            ETNetworkImageView pic2Image;
            ETNetworkImageView pic3Image;
            TextView timeText;
            LinearLayout actionLayout;
            TextView commentText;
        }

        @Override
        public int getCount() {
            return feedList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index rather than the FeedbackItem; callers look rows up in feedList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Deletes the thread with the given id on a new background thread and reports back to the
     * Handler. Success (a JSON status of 1000) sends MSG_DELETE_SUCCESS with the id in arg1.
     * Anything else, including an empty reply or a parse exception, sends a failure toast message.
     */
    private void deleteFeedBack(final int topicId) {
        new Thread() {
            @Override
            public void run() {
                boolean isSuccess = false;
                try {
                    String json = LifeContentHelper.getInstance().deleteThread(context, String.valueOf(topicId), true);
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        // A missing status reads as 0 and so counts as a failure.
                        int status = jsonObject.optInt("status", 0);
                        if (status == 1000) {
                            isSuccess = true;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result is always sent back through the Handler, so the toast and event are
                // raised there rather than on this worker thread.
                Message msg = handler.obtainMessage();
                if (isSuccess) {
                    msg.what = MSG_DELETE_SUCCESS;
                    msg.arg1 = topicId;
                } else {
                    msg.what = MSG_TOAST;
                    msg.obj = context.getString(R.string.delete_my_thread_failed);
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private final int MSG_LOAD_REFRESH = 1;
    private final int MSG_LOAD_MORE = 2;
    private final int MSG_LOAD_FAILED = 3;
    private final int MSG_REFRESH_UI = 4;
    private final int MSG_TOAST = 5;
    private final int MSG_DELETE_SUCCESS = 7;
    /**
     * Created on the main thread when the activity is constructed, so every message, including
     * those sent from the delete thread, is handled on that thread and may touch the views.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_REFRESH:
                    try {
                        ArrayList<FeedbackManager.FeedbackItem> dataList = (ArrayList<FeedbackManager.FeedbackItem>) msg.obj;
                        // A refresh replaces the list wholesale, so rows from earlier pages are
                        // dropped even if they were loaded.
                        feedList.clear();
                        feedList.addAll(dataList);
                        if (adapter == null) {
                            adapter = new FeedBackAdapter();
                            listView.setAdapter(adapter);
                        }
                        // Puts the footer back if it was removed while more pages remain; the view
                        // count check stops it from being added twice.
                        if (currentPage < totalPages && listView.getFooterViewsCount() < 1) {
                            listView.addFooterView(footerLoadingView);
                        }
                        footerLoadingView.setDialogVisibility(currentPage >= totalPages ? View.GONE : View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        // Sent as a message instead of being called directly, so the adapter
                        // update and empty-view check share one code path.
                        handler.sendEmptyMessage(MSG_REFRESH_UI);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_LOAD_MORE:
                    try {
                        ArrayList<FeedbackManager.FeedbackItem> dataList = (ArrayList<FeedbackManager.FeedbackItem>) msg.obj;
                        // Clears the guard before appending, so the next scroll-idle near the
                        // bottom can ask for the following page.
                        isLoadingMore = false;
                        feedList.addAll(dataList);
                        adapter.notifyDataSetChanged();
                        // Hides the footer spinner once the last page has arrived.
                        footerLoadingView.setDialogVisibility(currentPage < totalPages ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_LOAD_FAILED:
                    if (msg.arg1 != 1000) {
                        UiUtils.showToast(context, "加载失败，请检查网络后重试");
                    }
                    if (adapter == null) {
                        adapter = new FeedBackAdapter();
                        listView.setAdapter(adapter);
                    }
                    loadingView.setVisibility(View.GONE);
                    if (feedList.size() == 0) {
                        handler.sendEmptyMessage(MSG_REFRESH_UI);
                    }
                    break;
                case MSG_REFRESH_UI:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The empty placeholder follows the list size on every UI refresh, including
                    // after deletes and reloads.
                    if (feedList.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_TOAST:
                    try {
                        String toast = (String) msg.obj;
                        UiUtils.showToast(context, toast);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DELETE_SUCCESS:
                    // Type 2 means "deleted"; posting it lets this activity's own onEvent remove
                    // the row and also informs any other registered subscribers.
                    ItemUpdateEvent editEvent = new ItemUpdateEvent();
                    editEvent.type = 2;
                    editEvent.id = msg.arg1;
                    UiUtils.showToast(context, R.string.delete_my_thread_success);
                    EventBus.getDefault().post(editEvent);
                    break;
            }

        }
    };

    /**
     * EventBus handler for item updates; it runs on the posting thread, which is the Handler's
     * thread for deletes posted here. Events with a null value or an id of 0 or less are ignored.
     */
    public void onEvent(ItemUpdateEvent event) {
        if (event == null) {
            return;
        }
        if (event.id <= 0) {
            return;
        }
        switch (event.type) {
            case 1:
                // Type 1 updates the comment count of the row last opened from the list, whatever
                // id the event carries.
                feedList.get(clickedPosition).commentCount = event.commentCount;
                handler.sendEmptyMessage(MSG_REFRESH_UI);
                break;
            // Removes only the first row with a matching id and then stops, so the list size
            // captured before the loop remains a valid bound.
            case 2:// remove the item whose id was deleted
                int totalCount = feedList.size();
                for (int j = 0; j < totalCount; j++) {
                    if (feedList.get(j).id == event.id) {
                        feedList.remove(j);
                        handler.sendEmptyMessage(MSG_REFRESH_UI);
                        break;
                    }
                }
                break;
        }
    }
}
