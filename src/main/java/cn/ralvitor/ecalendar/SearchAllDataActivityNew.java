/*
 * Activity whose entire content is a SearchBarView built in onCreate, with the keyboard opened
 * right away. Clearing the search closes the activity, and closing hides the keyboard first.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.search.SearchBarView;

public class SearchAllDataActivityNew extends EFragmentActivity implements View.OnClickListener {
	private SearchBarView searchBar;
	private Activity activity;

	/**
	 * Only onClear does anything: it closes the activity. The other callbacks are empty.
	 */
	private SearchBarView.SearchBarCallback searchCallback = new SearchBarView.SearchBarCallback() {
		@Override
		public void onSearchOpened() {
		}

		@Override
		public void onClear() {
			close();
		}

		@Override
		public void onAddClicked() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		showSearchBar();
	}

	/**
	 * Builds the search bar the first time and just shows it again on later
	 * calls, then opens the keyboard.
	 */
	private void showSearchBar(){
		if (searchBar == null) {
			searchBar = new SearchBarView(activity);
			searchBar.init(this, 2);
			searchBar.setSearchBarCallBack(searchCallback);
			setTheme(searchBar);
			// The cast assumes the search input sits inside a LinearLayout. It gets margins of 8dp
			// on the left and 4dp on the right.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchBar.searchInput.getLayoutParams();
			lp.setMargins(UiUtils.dipToPx(activity,8.0F), 0, UiUtils.dipToPx(activity,4.0F), 0);
			searchBar.searchInput.setLayoutParams(lp);
			setContentView(searchBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			searchBar.setVisibility(View.VISIBLE);
		}
		// The keyboard is opened on both the first-build path and the reshow path.
		UiUtils.showKeyboard(searchBar.searchInput);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onBeforeClose() {
		// The keyboard is hidden before the base close logic runs, and only when the search bar
		// has been built.
		if (searchBar != null && searchBar.searchInput != null)
			UiUtils.hideKeyboard(searchBar.searchInput);
		super.onBeforeClose();
	}

	@Override
	public boolean isUseGestureView() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
