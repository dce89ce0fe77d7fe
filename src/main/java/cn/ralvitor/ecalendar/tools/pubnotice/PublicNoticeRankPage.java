/*
 * Builds a ranking page for one category and rank type as a standalone view that a host gets from
 * getRootView. The constructor inflates the views and starts loading page 1. Each page comes from
 * the notice manager's getRanks. Its callback takes the current user's own entry out of page 1,
 * decides whether a next page may exist, and posts the entries to a handler. The handler merges
 * the entries into the shared list, binds the "my rank" header and switches between the loading,
 * list and empty views. A scroll listener requests the next page once the end of the list is
 * visible. Rank type 0 shows scores and every other type shows times.
 */
package cn.ralvitor.ecalendar.tools.pubnotice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.data.RankUser;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;

public class PublicNoticeRankPage {

	private Activity activity;
	private View rootView;
	private PublicNoticeManager noticeManager;
	
	// list
	private ListView listView;
	/**
	 * The same list object is handed to the adapter, so later appends show up on the adapter's
	 * next notifyDataSetChanged.
	 */
	private ArrayList<RankUser> rankItems = new ArrayList<RankUser>();
	private RankListAdapter rankAdapter;
	private LoadingViewBottom footerLoading;
	private LinearLayout emptyLayout;
	private TextView emptyText;
	/**
	 * ListView counts include the header and footer, e.g. a header, 20 ranks and the footer all
	 * visible give 22.
	 */
	private int lastVisibleEnd;
	private LoadingView loadingView;
	/**
	 * Becomes true after the first successful page, so later failures leave the shown list in
	 * place.
	 */
	private boolean dataLoaded = false;
	
	// my rank
	private RelativeLayout myRankLayout;
	private LinearLayout myRankContainer;
	private RankViewHolder myRankHolder;
	private RankUser myRank;
	
	private int rankType;
	private long categoryId;
	/**
	 * One-based page to request. It is raised before a next-page load and lowered again if that
	 * load fails.
	 */
	private int page = 1;
	/**
	 * 1 when the last page received was full, 0 otherwise. It gates both paging and the footer
	 * spinner.
	 */
	private int hasNextPage;
	/**
	 * Set while a request is in flight, so scroll events cannot start a second overlapping
	 * request.
	 */
	private boolean requesting = false;
	
	public PublicNoticeRankPage(Activity act, int rankType, long categoryId) {
		this.activity = act;
		this.rankType = rankType;
		this.noticeManager = PublicNoticeManager.getInstance(act);
		this.categoryId = categoryId;
		
		initViews();
	}
	
	private void initViews() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_public_notice_rank, null);
		listView = (ListView) rootView.findViewById(R.id.listView);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
		emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
		
		// The header holds the current user's own rank row and is added to the list below.
		View header = LayoutInflater.from(activity).inflate(R.layout.activity_public_notice_all_rank_head, null);
		myRankLayout = (RelativeLayout) header.findViewById(R.id.rl_my_rank);
		myRankContainer = (LinearLayout) header.findViewById(R.id.ll_my_rank);
		
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		
		// my rank
		myRankHolder = new RankViewHolder();
		myRankHolder.avatar = (ETNetworkImageView) myRankContainer.findViewById(R.id.iv_avatar);
		myRankHolder.avatar.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		
		myRankHolder.rank = (TextView) myRankContainer.findViewById(R.id.tv_rank);
		// The user's own rank number is drawn in a distinct colour from the list rows.
		myRankHolder.rank.setTextColor(activity.getResources().getColor(R.color.color_ff8600));
		myRankHolder.rankIcon = (ImageView) myRankContainer.findViewById(R.id.iv_rank);
		myRankHolder.name = (TextView) myRankContainer.findViewById(R.id.tv_name);
		myRankHolder.time = (TextView) myRankContainer.findViewById(R.id.tv_time);
		myRankHolder.score = (TextView) myRankContainer.findViewById(R.id.tv_score);
		
		footerLoading = new LoadingViewBottom(activity);
		// The footer spinner stays hidden until a loaded page reports that more may exist.
		footerLoading.setDialogVisibility(View.GONE);
		listView.addFooterView(footerLoading);
		rankAdapter = new RankListAdapter();
		listView.setAdapter(rankAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll-state change checks whether the visible end has reached the loaded
				// entry count. If a next page exists and no request is running, the next page is
				// loaded.
				if (lastVisibleEnd >= rankItems.size()) {
					if (hasNextPage == 1 && !requesting) {
						++page;
						loadPage();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleEnd = firstVisibleItem + visibleItemCount;
			}
		});
		listView.addHeaderView(header);
		// Starts with page 1, whose callback also decides the user's own rank row.
		loadPage();
		
	}
	
	private final int MSG_LOAD_OK = 100;
	private final int MSG_LOAD_FAILED = 101;
	/**
	 * The no-argument Handler uses the looper of the thread that builds this page, so construction
	 * must happen on a thread that has a looper, such as the UI thread.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_OK:
				dataLoaded = true;
				// arg1 holds the page that was requested, which is not necessarily the current
				// value of the page field.
				int requestPage = msg.arg1;
				@SuppressWarnings("unchecked")
				ArrayList<RankUser> ranks = (ArrayList<RankUser>) msg.obj;
				// Page 1 replaces the list and rebinds the own-rank header. Later pages only
				// append.
				if (requestPage == 1) {
					rankItems.clear();
				}
				rankItems.addAll(ranks);
				if (requestPage == 1) {
					bindMyRank();
				}
				
				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				// When no entries exist after the merge, the no-data text is shown instead of
				// calling setItems.
				if (rankItems.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					rankAdapter.setItems(rankItems);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText(activity.getString(R.string.no_rank_dada));
				}
				footerLoading.setDialogVisibility(hasNextPage == 1 ? View.VISIBLE : View.GONE);
				break;
			case MSG_LOAD_FAILED:
				loadingView.setVisibility(View.GONE);
				
				// Only a failure before any success hides the list and header and shows the
				// failure text.
				if (!dataLoaded) {
					listView.setVisibility(View.GONE);
					myRankLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText(activity.getString(R.string.load_failed));
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Requests the current page unless a request is already running. The result reaches the UI
	 * only through the handler.
	 */
	private void loadPage() {
		if (requesting) {
			return;
		}
		
		requesting = true;
		noticeManager.getRanks(categoryId, page, rankType, new PublicNoticeManager.RankListCallback() {
			
			@Override
			public void onRanks(boolean succ, int requestPage, int pageSize, int next, ArrayList<RankUser> ranks) {
				if (succ) {
					int received = ranks.size();
					// Only page 1 is checked for the user's own entry. Later pages go to the list
					// unchanged.
					if (requestPage == 1) {
						String account = SyncSettings.getInstance(activity).getAccount();
						
						// the first entry is the current user's own rank when its uid matches the account
						if (ranks.size() > 0) {
							// The uid is turned into a string to compare with the account text,
							// e.g. account "1001" matches uid 1001. An empty account never
							// matches.
							if (!TextUtils.isEmpty(account) && TextUtils.equals(account, "" + ranks.get(0).uid)) {
								myRank = ranks.get(0);
								ranks.remove(0);
							} else {
								myRank = null;
							}
						} else {
							myRank = null;
						}
					}
					
					// A full page implies another may exist, e.g. 20 entries with pageSize 20
					// gives 1. The count is taken before the user's own entry is removed on
					// page 1.
					hasNextPage = received >= pageSize ? 1 : 0;
					// The entries are added to the shared list on the handler's thread.
					
					handler.obtainMessage(MSG_LOAD_OK, requestPage, 0, ranks).sendToTarget();
				} else {
					// Rolls back the increment from the scroll listener, so the next scroll
					// retries the same page.
					if (page > 1) {
						--page;
					}
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
				// Cleared after either outcome has been posted, which allows the next request.
				requesting = false;
			}
		});
	}
	
	/**
	 * Hides the header when there is no own entry. Ranks 1 to 3 show a medal icon and any other
	 * rank shows its number. Rank type 0 shows the score text.
	 */
	private void bindMyRank() {
		if (myRank == null) {
			myRankLayout.setVisibility(View.GONE);
		} else {
			myRankLayout.setVisibility(View.VISIBLE);
			
			myRankHolder.name.setText(myRank.uname);
			myRankHolder.avatar.loadImage(myRank.avatar, R.drawable.person_default);
			if (myRank.rank == 1) {
				myRankHolder.rank.setVisibility(View.GONE);
				myRankHolder.rankIcon.setVisibility(View.VISIBLE);
				myRankHolder.rankIcon.setImageResource(R.drawable.icon_no1);
			} else if (myRank.rank == 2) {
				myRankHolder.rank.setVisibility(View.GONE);
				myRankHolder.rankIcon.setVisibility(View.VISIBLE);
				myRankHolder.rankIcon.setImageResource(R.drawable.icon_no2);
			} else if (myRank.rank == 3) {
				myRankHolder.rank.setVisibility(View.GONE);
				myRankHolder.rankIcon.setVisibility(View.VISIBLE);
				myRankHolder.rankIcon.setImageResource(R.drawable.icon_no3);
			} else {
				myRankHolder.rank.setVisibility(View.VISIBLE);
				myRankHolder.rankIcon.setVisibility(View.GONE);
				myRankHolder.rank.setText(myRank.rank + "");
			}
			
			// rank type 0 shows the score, other types show the time
			if (rankType == 0) {
				myRankHolder.score.setVisibility(View.VISIBLE);
				myRankHolder.score.setText(String.format(activity.getString(R.string.add_score), myRank.totalPoint));
				myRankHolder.time.setVisibility(View.GONE);
			} else {
				myRankHolder.score.setVisibility(View.GONE);
				myRankHolder.time.setVisibility(View.VISIBLE);
				myRankHolder.time.setText(myRank.timeText);
			}
		}
	}
	
	public View getRootView() {
		return rootView;
	}
	
	private class RankListAdapter extends BaseAdapter {

		/**
		 * Starts as an empty list, so getCount works before the first page arrives.
		 */
		ArrayList<RankUser> items = new ArrayList<RankUser>();
		RankViewHolder holder;
		
		public void setItems(ArrayList<RankUser> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new RankViewHolder();
				
				convertView = LayoutInflater.from(activity).inflate(R.layout.public_notice_activity_rank_item, null);
				holder.avatar = (ETNetworkImageView) convertView.findViewById(R.id.iv_avatar);
				holder.avatar.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
				
				holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
				holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_rank);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.score = (TextView) convertView.findViewById(R.id.tv_score);
				
				convertView.setTag(holder);
			} else {
				holder = (RankViewHolder) convertView.getTag();
			}
			
			RankUser item = (RankUser) getItem(position);
			holder.name.setText(item.uname);
			holder.avatar.loadImage(item.avatar, R.drawable.person_default);
			// Same rule as the header row: ranks 1 to 3 get icons and any other rank shows its
			// number, e.g. rank 7 shows "7".
			if (item.rank == 1) {
				holder.rank.setVisibility(View.GONE);
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.rankIcon.setImageResource(R.drawable.icon_no1);
			} else if (item.rank == 2) {
				holder.rank.setVisibility(View.GONE);
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.rankIcon.setImageResource(R.drawable.icon_no2);
			} else if (item.rank == 3) {
				holder.rank.setVisibility(View.GONE);
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.rankIcon.setImageResource(R.drawable.icon_no3);
			} else {
				holder.rank.setVisibility(View.VISIBLE);
				holder.rankIcon.setVisibility(View.GONE);
				holder.rank.setText(item.rank + "");
			}
			
			if (rankType == 0) {
				holder.score.setVisibility(View.VISIBLE);
				holder.score.setText(String.format(activity.getString(R.string.add_score), item.totalPoint));
				holder.time.setVisibility(View.GONE);
			} else {
				holder.score.setVisibility(View.GONE);
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(item.timeText);
			}
			
			return convertView;
		}
		
	}
	
	class RankViewHolder {
		ETNetworkImageView avatar;
		TextView rank;
		ImageView rankIcon;
		TextView name;
		TextView time;
		TextView score;
	}
	
}
