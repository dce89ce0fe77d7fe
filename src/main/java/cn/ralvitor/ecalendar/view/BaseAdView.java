/*
 * Inflates a subclass-chosen layout, with no parent, into rootView when constructed.
 */
package cn.ralvitor.ecalendar.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseAdView<T> implements View.OnClickListener{
	public Activity activity;
	public View rootView;
	
	
	
	
	public BaseAdView(Activity activity) {
		super();
		this.activity = activity;
		// getLayoutId runs during construction, before subclass fields are set, so it must not
		// read them.
		rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
	}

	public View getRootView() {
		return rootView;
	}
	

	public abstract int getLayoutId();
}
