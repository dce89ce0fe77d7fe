/*
 * Abstract list adapter base with a public edit-mode flag, false until setEditMode changes it.
 */
package cn.ralvitor.ecalendar.common;

import android.widget.BaseAdapter;

public abstract class EditableBaseAdapter extends BaseAdapter {
	
	public boolean editMode = false;

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
}
