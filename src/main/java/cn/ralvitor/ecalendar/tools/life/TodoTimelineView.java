package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.UserItem;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.TodoItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;

import java.util.ArrayList;

public class TodoTimelineView extends LinearLayout {
	private Activity activity;
	private LinearLayout container;
	private ArrayList<TodoItemBean> todoList;
	private boolean showMore = false;
	private CalendarItemActionHandler actionManager;

	public TodoTimelineView(Activity activity) {
		super(activity);
		this.activity = activity;
		container = new LinearLayout(activity);
		container.setBackgroundResource(R.drawable.life_timeline_fl_bg);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container, new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemParams.rightMargin = UiUtils.dipToPx(activity, 6);
		itemParams.leftMargin = UiUtils.dipToPx(activity, 6);
		itemParams.bottomMargin = UiUtils.dipToPx(activity, 8);
		container.setLayoutParams(itemParams);
	}

	public View getRoot() {
		return this;
	}

	/**
	 * A null or empty list is ignored, and the rows already shown stay in place.
	 */
	public void setData(ArrayList<TodoItemBean> list, boolean showMore) {
		if (list == null || list.size() <= 0)
			return;
		todoList = list;
		this.showMore = showMore;
		renderItems();
	}

	private void renderItems() {
		if (todoList == null || todoList.size() <= 0)
			return;
		TodoItemBean todo;
		int count = todoList.size();
		// Clearing first lets updateTodo re-render without duplicating rows.
		container.removeAllViews();
		for (int i = 0; i < count; i++) {
			todo = todoList.get(i);
			if (todo.todoBean == null)
				continue;
			View convertView = LayoutInflater.from(activity).inflate(R.layout.life_jili_todo_card_item, null);
			((LinearLayout) convertView.findViewById(R.id.ll_data)).setVisibility(View.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.ll_more)).setVisibility(View.GONE);
			LinearLayout check = (LinearLayout) convertView.findViewById(R.id.ll_check);
			ImageView checkedImage = (ImageView) convertView.findViewById(R.id.imageView_check);
			TextView theme = (TextView) convertView.findViewById(R.id.textView_title);
			TextView number = (TextView) convertView.findViewById(R.id.textView_num);
			ImageView line = (ImageView) convertView.findViewById(R.id.imageView_line);
			LinearLayout important = (LinearLayout) convertView.findViewById(R.id.ll_important);
			ImageView importantImg = (ImageView) convertView.findViewById(R.id.iv_important);
			convertView.setOnClickListener(new TodoClickListener(todo, convertView, null, null, null));
			convertView.setOnLongClickListener(new TodoLongClickListener(todo));
			check.setOnClickListener(new TodoClickListener(todo, null, check, null, null));
			important.setOnClickListener(new TodoClickListener(todo, null, null, null, important));
			// The done count is recomputed first, and done is then derived from it whenever
			// sub-items exist. For example, 3/3 sets isDone to 1 and 2/3 sets it to 0. With no
			// sub-items, the stored isDone is kept.
			todo.countDoneItems();
			if (todo.totalCount > 0)
				todo.todoBean.isDone = (todo.doneCount == todo.totalCount) ? 1 : 0;
			boolean checked = todo.todoBean != null && todo.todoBean.isDone == 1 ? true : false;
			theme.getPaint().setFlags(checked ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
			theme.getPaint().setAntiAlias(true);
			theme.setText(todo.title.trim());
			checkedImage.setImageResource(checked ? R.drawable.check_box_sel : R.drawable.check_box_bg);
			int subCount = todo.todoBean != null ? todo.todoBean.list.size() : 0;
			if (subCount < 1) {
				number.setVisibility(View.GONE);
			} else {
				number.setVisibility(View.VISIBLE);
				number.setText(todo.doneCount + "/" + todo.totalCount);
			}
			if (todo.todoBean.star == 0) {
				importantImg.setImageResource(R.drawable.todo_star_off);
			} else {
				importantImg.setImageResource(R.drawable.todo_star_on);
			}
			// The divider is hidden only under the last row, and only when no more row follows it.
			if (!showMore) {
				if (i == count - 1) {
					line.setVisibility(View.GONE);
				} else {
					line.setVisibility(View.VISIBLE);
				}
			} else {
				line.setVisibility(View.VISIBLE);
			}
			container.addView(convertView);
		}
		if (showMore) {
			View convertView = LayoutInflater.from(activity).inflate(R.layout.life_jili_todo_card_item, null);
			convertView.setOnClickListener(null);
			((LinearLayout) convertView.findViewById(R.id.ll_data)).setVisibility(View.GONE);
			LinearLayout more = (LinearLayout) convertView.findViewById(R.id.ll_more);
			more.setVisibility(View.VISIBLE);
			container.addView(convertView);
			more.setOnClickListener(new TodoClickListener(null, null, null, more, null));
		}
	}

	class TodoClickListener implements OnClickListener {
		private View contentView;
		private TodoItemBean todo;
		private View checkLayout;
		private View importantLayout;
		private View moreLayout;
		public TodoClickListener(TodoItemBean todo, View contentView, View checkLayout, View moreLayout, View important) {
			this.todo = todo;
			this.contentView = contentView;
			this.checkLayout = checkLayout;
			this.importantLayout = important;
			this.moreLayout = moreLayout;

		}

		@Override
		public void onClick(View v) {
			if (v == contentView) {
				if (todo == null) {
					return;
				}
				if (actionManager == null)
					actionManager = new CalendarItemActionHandler(activity);
				actionManager.onItemClick(todo);
			} else if (v == checkLayout) {
				if (todo == null) {
					return;
				}
				updateTodo(todo, 1, 0);
			} else if (v == moreLayout) {
				EventBus.getDefault().post(new UserItem());
			} else if (v == importantLayout) {
				if (todo == null) {
					return;
				}
				// A star of 0 becomes 1, and any other value becomes 0.
				updateTodo(todo, 2, todo.todoBean.star == 0 ? 1 : 0);
			}
		}

	}

	class TodoLongClickListener implements OnLongClickListener {
		private TodoItemBean todo;

		public TodoLongClickListener(TodoItemBean todo) {
			this.todo = todo;
		}

		@Override
		public boolean onLongClick(View v) {
			if (todo == null) {
				return false;
			}
			if (actionManager == null)
				actionManager = new CalendarItemActionHandler(activity);
			actionManager.showActions(todo, null, "");
			return true;
		}

	}

	private void updateTodo(TodoItemBean todo, int type, int star) {
		try {
			todo.isSyn = 0;
			todo.flag = 6;
			todo.updateTime = System.currentTimeMillis();
			if (type == 1) {
				// (isDone + 1) % 2 flips 0 to 1 and 1 to 0. Every sub-item then takes the same
				// state, so doneCount becomes either totalCount or 0.
				todo.todoBean.isDone = (todo.todoBean.isDone + 1) % 2;
				for (DataTodoBean.DataSubToDoBean item : todo.todoBean.list) {
					item.done = todo.todoBean.isDone;
				}
				todo.status = 0;
				todo.doneCount = todo.todoBean.isDone == 1 ? todo.totalCount : 0;
			} else if (type == 2) {
				todo.todoBean.star = star;
			}
			CalendarDatabase caldb = CalendarDatabase.getInstance(activity);
			todo.data = todo.getTodoDataStr();
			caldb.updateEvent(todo);
			renderItems();
			// Only done toggles notify RefreshManager; star changes are saved and re-rendered
			// without that notification.
			if(type == 1){
				RefreshManager.getInstance(activity).notifyChangeWithType(todo.id, todo.flag, todo.lineType,todo.subCatId,1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
