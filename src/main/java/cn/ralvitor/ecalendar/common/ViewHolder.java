/*
 * Caches child-view lookups for one inflated layout by storing the holder as the root view's tag.
 * obtain either reuses the holder found on a recycled view or inflates a fresh layout. findView
 * searches the tree once per id and then serves later lookups from a SparseArray.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * 通用holder类。
 * 这个是通用类，可以到处用。
 * 通过{@link ViewHolder#obtain(Context, View, int)}获得ViewHolder实例。
 * 之后通过{@link ViewHolder#findView(int)}获取控件。<br>
 * E.g.<br>
 * ViewHolder vh=ViewHolder.obtain(mcontext,convertView,layoutID)<br>
 * TextView tv=vh.findView(textview ID)
 */
public class ViewHolder {

	private View rootView;
	private final SparseArray<View> views;

	private ViewHolder(View rootView) {
		this.views = new SparseArray<View>();
		this.rootView = rootView;
		// The tag is how obtain recognises a reusable view later. It replaces any tag the root
		// already had.
		rootView.setTag(this);
	}

	/**
	 * 获取ViewHolder的实体
	 * 
	 * @param contentView
	 *            先前的根布局
	 * @param layoutRes
	 *            通过布局文件填充显示的layout
	 */
	public static ViewHolder obtain(Context context, View contentView, int layoutRes) {
		ViewHolder holder;
		// A recycled view whose tag is not a ViewHolder is discarded and a new layout inflated.
		// The caller must take the view from getRootView, since the passed-in view may not be the
		// one used.
		if (contentView == null || !(contentView.getTag() instanceof ViewHolder)) {
			contentView = View.inflate(context, layoutRes, null);
			holder = new ViewHolder(contentView);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		return holder;
	}

	/**
	 * 获取当前根布局中的ResID为resID的控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int resID) {
		View view = views.get(resID);
		if (view == null) {
			// Only non-null results come back from the cache on later calls, so an id absent from
			// the layout is searched again each time.
			view = rootView.findViewById(resID);
			views.put(resID, view);
		}
		// The cast is unchecked. Assigning the result to the wrong View subtype throws
		// ClassCastException at the call site.
		return (T) view;
	}

	/**
	 * 如果想直接用初始化时候的根布局总View，那么可以通过这个获取
	 */
	public View getRootView() {
		return rootView;
	}
}
