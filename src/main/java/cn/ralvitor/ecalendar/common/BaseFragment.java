/*
 * Abstract Fragment base whose onDestroy only defers to the support library's implementation.
 */
package cn.ralvitor.ecalendar.common;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
