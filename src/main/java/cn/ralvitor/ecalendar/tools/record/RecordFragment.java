/*
 * Fragment that shows the record list through a RecordListView, built lazily by LazyLoadFragment's
 * initView and loadData hooks. The list helper owns the selected category: getCategoryId falls
 * back to -2 while no helper exists, and each category change is reported to the title listener as
 * a category name. Reminder events trigger a list reload, and the host activity receives the list
 * once it is built. Resume, pause and destroy are forwarded to the helper.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LazyLoadFragment;
import cn.ralvitor.ecalendar.common.CategoryNames;
import cn.ralvitor.ecalendar.event.ReminderItem;
import com.analytics.agent.AnalyticsTracker;

public class RecordFragment extends LazyLoadFragment {
	/**
	 * Holds the host activity when it implements RecordListener, and stays null otherwise.
	 */
	private RecordListener scrollListener;
	private RecordListView listHelper = null;
	private UGCDataListActivity.TitleListener adapterCallback;
	private View contentView;

	/**
	 * Stores the flag under the "isSelect" argument key.
	 */
	public static RecordFragment newInstance( boolean isSelect ) {
		RecordFragment fragment = new RecordFragment();
		Bundle args = new Bundle();
		args.putBoolean( "isSelect" , isSelect );
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		try {
			// A failed cast is swallowed and leaves scrollListener null, which initView checks
			// for.
			scrollListener = (RecordListener) getActivity();
		} catch ( Exception e ) {

		}

		super.onCreate( savedInstanceState );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView is set only in initView, so this returns null until then. A reused view is
		// detached from its old parent first, because a view can have only one parent.
		if( contentView != null && contentView.getParent() != null  ) {
			( (ViewGroup) contentView.getParent() ).removeView( contentView );
		}
		return contentView;
	}
	
	@Override
	public void setActivityCallback( MainActivity.ActivityCallback callback ) {
		// Forwarded only if the helper already exists; initView passes the inherited
		// activityCallback, so either order of calls reaches the helper.
		super.setActivityCallback( callback );
		if( listHelper != null ) {
			listHelper.setListener( callback );
		}
	}

	@Override
	public void initView() {
		listHelper = new RecordListView( getActivity() , true );
		listHelper.setListener( activityCallback );
		contentView = listHelper.getView();
		// A one-pixel, invisible header view is added to the list.
		TextView header = new TextView( ApplicationManager.appContext );
		header.setHeight( 1 );
		header.setVisibility( View.INVISIBLE );
		listHelper.getListView().addHeaderView( header );
		if( adapterCallback != null ) {
			adapterCallback.onTitleChanged( CategoryNames.getCategoryName( getActivity() , getCategoryId() , false ) );
		}
		if ( scrollListener!=null ) {
			scrollListener.onListReady( listHelper.getListView() );
		}
	}

	@Override
	public boolean shouldLoad() {
		return true;
	}

	@Override
	public void loadData() {
		listHelper.reloadData( "" );
	}

	@Override
	public void handleEvent( ReminderItem r ) {
		// Types 1, 2, 3, 7, 8, 9 and 10 always reload. Type 0 reloads only when year is 3, year is
		// 5 with day other than 5001, or day is 8001.
		switch ( r.type ) {
			case 1:
				listHelper.reloadData( "" );
				break;
			case 0:
				if( r.year == 3 || ( r.year == 5 && r.day!=5001 ) || r.day == 8001 ) {
					listHelper.reloadData( "" );
				}
				break;
			case 2:
			case 3:
			case 7:
			case 8:
			case 9:
			case 10:
				listHelper.reloadData( "" );
				break;

		}
	}
	
	@Override
	public boolean filterEvent( ReminderItem r ) {
		switch( r.type ) {
			case 0:
				// Matches handleEvent's cases, except that type 0 also requires the inherited
				// selected flag to be false.
				if( !selected && ( r.year == 3 || ( r.year == 5 && r.day!=5001 ) || r.day == 8001 ) ) {
					return true;
				}
				break;
			case 1:
			case 2:
			case 3:
			case 7:
			case 8:
			case 9:
			case 10:
				return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if( listHelper != null ) {
			listHelper.onResume();
		}
		// Paired with onPageEnd in onPause under the same page name.
		AnalyticsTracker.onPageStart( "main.recordView.record.event" );
	}
	
	@Override
	public void onPause() {
		if( listHelper != null ) {
			listHelper.onPause();
		}
		AnalyticsTracker.onPageEnd( "main.recordView.record.event" );
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if( listHelper != null ) {
			listHelper.stopLoading();
		}
		super.onDestroy();
	}

	private void setCategoryId( int catId ) {
		if( listHelper != null ) {
			listHelper.setSelectCat( catId );
		}
	}

	public int getCategoryId() {
		// -2 while the helper is missing; it is also the default category used when a result
		// carries no category.
		return listHelper != null ? listHelper.getSelectCat() : -2;
	}

	public void onEvent( EventTag tag ) {
		if( tag != null ) {
			// A tag for the current category with order 2 resets it to -2. The title is refreshed
			// for every non-null tag.
			if( tag.id == getCategoryId() ) {
				if( tag.order == 2 ) {
					setCategoryId( -2 );
				}
			}
			if( adapterCallback != null ) {
				adapterCallback.onTitleChanged( CategoryNames.getCategoryName( getActivity() , getCategoryId() , false ) );
			}
		}
	}

	@Override
	public void onActivityResult( int requestCode , int resultCode , Intent data ) {
		// For request 105, an unchanged category returns early without calling super. Any other
		// result, including null data, falls through to super.
		if( resultCode == MainActivity.RESULT_OK && requestCode == 105 ) {
			if( data != null ) {
				int cat = data.getIntExtra( "catid" , -2 );
				if( cat != getCategoryId() ) {
					setCategoryId( cat );
					if( adapterCallback != null ) {
						adapterCallback.onTitleChanged( CategoryNames.getCategoryName( getActivity() , getCategoryId() , false ) );
					}
				} else {
					return;
				}
			}
		}
		super.onActivityResult( requestCode , resultCode , data );
	}

	public void setAdapterCallback( UGCDataListActivity.TitleListener adapterCallback ) {
		this.adapterCallback = adapterCallback;
	}

}
