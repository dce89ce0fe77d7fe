package cn.ralvitor.ecalendar.tools.record.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.refactoring.bean.TodoItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;

/**
 *待办Item
 */
public class TodoItemRenderer extends RecordItemBuilder {
	@Override
	public View getView(final Activity activity, final CalendarEvent event, final BaseAdapter adapter, View v, boolean isNeedUpdate, int position) {
		if (v == null) {
			holder = new RecordViewFactory.ViewHolder();
			v = activity.getLayoutInflater().inflate(R.layout.view_item_record_todo, null);
			holder.iconImage = v.findViewById(R.id.iv_todo_selected);
			holder.titleText = v.findViewById(R.id.tv_todo_title);
			holder.timeText = v.findViewById(R.id.tv_doneCount);
			holder.leftImage = v.findViewById(R.id.iv_time);

			v.setTag(holder);
		} else {
			holder = (RecordViewFactory.ViewHolder) v.getTag();
		}

		final TodoItemBean itemBean = (TodoItemBean) event;
		int isDone = 0;
		if(itemBean.todoBean != null){
			isDone = itemBean.todoBean.isDone;
		}
		
		holder.iconImage.setImageResource(isDone == 0? R.drawable.check_box_bg : R.drawable.check_box_sel);
		// The tag includes the row position, so check boxes at different positions carry different
		// tags.
		holder.iconImage.setTag("iv_todo_selected" + position);
		// The listener is replaced on every bind, so a recycled row's box acts on the bean it
		// currently shows.
		holder.iconImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemBean.todoBean == null){
					return;
				}
				int isDone = itemBean.todoBean.isDone;
				// (isDone+1)%2 turns 0 into 1 and 1 into 0.
				isDone = (isDone+1)%2;
				itemBean.todoBean.isDone = isDone;
				// Every sub-item takes the parent's new state, so ticking the parent completes all
				// sub-items and unticking clears them all.
				for(DataTodoBean.DataSubToDoBean subToDoBean : itemBean.todoBean.list){
					subToDoBean.done = isDone;
				}
				itemBean.countDoneItems();
				((ImageView)v).setImageResource(isDone == 0? R.drawable.check_box_bg : R.drawable.check_box_sel);
				// 6 is passed as sync_state and stored in the bean's flag before the database
				// update.
				saveTodo(activity, itemBean, 6);
				adapter.notifyDataSetChanged();
			}
		});
		holder.titleText.setText(itemBean.title);
		// A to-do with totalCount 0 hides the counter; otherwise it reads like 2/5 for two done
		// out of five.
		if (itemBean.totalCount == 0) {
			holder.timeText.setVisibility(View.GONE);
		} else {
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(itemBean.doneCount + "/" + itemBean.totalCount);
		}

		if(event.isRing == 0){
			holder.leftImage.setVisibility(View.GONE);
		}else{
			holder.leftImage.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * Marks the bean unsynced and re-serialises its to-do data into data. It stores sync_state in
	 * flag and updates the event in the database. It then notifies RefreshManager with id, flag,
	 * lineType and subCatId. A null bean does nothing.
	 */
	public void saveTodo(Context context, TodoItemBean newTodoItemBean, int sync_state){
		if(newTodoItemBean != null) {
			CalendarDatabase calendarDb = CalendarDatabase.getInstance(context);
			newTodoItemBean.isSyn = 0;
			newTodoItemBean.data = newTodoItemBean.getTodoDataStr();
			newTodoItemBean.flag = sync_state;
			calendarDb.updateEvent(newTodoItemBean);
			RefreshManager.getInstance(context).notifyChange(newTodoItemBean.id, newTodoItemBean.flag, newTodoItemBean.lineType, newTodoItemBean.subCatId);
		}
	}
}
