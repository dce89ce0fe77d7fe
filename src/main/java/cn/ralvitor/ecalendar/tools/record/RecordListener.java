/*
 * Callbacks a host implements to receive the built list view and a loading flag.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.widget.AbsListView;

public interface RecordListener {
	public void onListReady( AbsListView view );
	public void setLoading( boolean is_loading );
}
