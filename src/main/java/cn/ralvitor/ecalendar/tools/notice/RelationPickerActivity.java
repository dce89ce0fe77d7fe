/*
 * Lets the user pick a sex and a relation for a named person and returns both to the caller as
 * activity result extras. A launch helper packs the name, sex and relation into the intent, and
 * readIntent normalizes them. Every later change is written back into that same intent and passed
 * to setResult, so the caller receives whatever state is current when the activity closes. The sex
 * field decides which of two parallel relation lists the grid shows. Because selectedIndex is one
 * position shared by both lists, switching sex keeps the same slot selected.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class RelationPickerActivity extends EFragmentActivity implements
		View.OnClickListener {
	
	private Context context;
	private Activity activity;

	private ETIconButtonTextView backButton;
	private TextView titleView;
	private TextView doneButton;
	private GridView relationGrid;
	/**
	 * 0 means female and any other value is treated as male; values written into the result are
	 * normalized to 0 or 1.
	 */
	private int sex;
	private String relation;
	/**
	 * Position in the current sex's relation list; it stays -1 only until readIntent resolves it.
	 */
	private int selectedIndex = -1;
	private String personName;

	private TextView nameView;
	private ViewGroup maleLayout;
	private ViewGroup femaleLayout;

	private RelationAdapter adapter;

	private ImageView femaleBg;
	private ImageView femaleCheck;

	private ImageView maleBg;
	private ImageView maleCheck;
	
	/**
	 * Both launch overloads send the same three extras, and the caller gets the picked values back
	 * under the "sex" and "relation" keys with the given request code.
	 */
	public static void launch(Fragment fragment, int request, String name , int sex, String relation ) {
		Intent intent = new Intent(fragment.getActivity(), RelationPickerActivity.class);
		
		intent.putExtra("name", name);
		intent.putExtra("sex", sex);
		intent.putExtra("relation", relation);
		
		fragment.startActivityForResult(intent, request);
	}
	
	public static void launch(Activity activity, int request, String name , int sex, String relation ) {
		Intent intent = new Intent(activity, RelationPickerActivity.class);
		
		intent.putExtra("name", name);
		intent.putExtra("sex", sex);
		intent.putExtra("relation", relation);
		
		activity.startActivityForResult(intent, request);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = getApplicationContext();
		setContentView(R.layout.activity_relation_picker);
		// readIntent must run before initData, which reads sex, personName and selectedIndex and
		// also needs the views that initViews looks up.
		readIntent();
		initViews();
		initData();
	}

	// Highlights the selected sex (0 = female, otherwise male)
	private void updateSexViews() {
		if(sex == 0) {
			maleCheck.setVisibility(View.GONE);
			maleBg.setImageResource(R.drawable.gray_round_circle);

			femaleCheck.setVisibility(View.VISIBLE);
            // A fill-only drawable with a 200dp corner radius draws as a circle or pill on any
            // view smaller than 400dp, marking the chosen sex in the accent color.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(AppPaths.COLOR_ACCENT);
            shape.setCornerRadius(UiUtils.dipToPx(context, 200f));
			femaleBg.setImageDrawable(shape);
		} else {
			femaleCheck.setVisibility(View.GONE);
			femaleBg.setImageResource(R.drawable.gray_round_circle);

			maleCheck.setVisibility(View.VISIBLE);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(AppPaths.COLOR_ACCENT);
            shape.setCornerRadius(UiUtils.dipToPx(context, 200f));
			maleBg.setImageDrawable(shape);
		}
	}
	
	private void initData() {
		updateSexViews();
		nameView.setText(personName);
		adapter = new RelationAdapter();
		relationGrid.setAdapter(adapter);
	}

	private void readIntent() {
		// A missing sex extra defaults to male (1).
		sex = getIntent().getIntExtra("sex", 1);
		relation = getIntent().getStringExtra("relation");
		personName = getIntent().getStringExtra("name");

		if (sex == 0) {
			// The loop does not break, so the last matching entry would win; a null relation
			// matches nothing because equals(null) is false.
			for (int i = 0; i < femaleRelations.length; i++) {
				if (femaleRelations[i].equals(relation)) {
					selectedIndex = i;
				}
			}
		} else {
			for (int i = 0; i < maleRelations.length; i++) {
				if (maleRelations[i].equals(relation)) {
					selectedIndex = i;
				}
			}
		}

		// Unknown relation falls back to the last entry ("other")
		if (selectedIndex < 0) {
			if (sex == 0) {
				selectedIndex = femaleRelations.length - 1;
			} else {
				selectedIndex = maleRelations.length - 1;
			}
		}

		// Writing the resolved entry back normalizes the relation: sex 1 with a relation absent
		// from maleRelations resolves to index 16, and the last male entry is stored.
		if (selectedIndex >= 0) {
			if (sex == 0) {
				getIntent().putExtra("relation", femaleRelations[selectedIndex]);
			} else {
				getIntent().putExtra("relation", maleRelations[selectedIndex]);
			}
		}
		
		getIntent().putExtra("sex", sex == 0 ? 0 : 1);
		// The result is set right away, so closing without any change still returns the normalized
		// sex and relation.
		setResult(RESULT_OK, getIntent());
	}

	private void initViews() {
		setTheme((ViewGroup) findViewById(R.id.vg_root));
		titleView = (TextView) findViewById(R.id.tv_title);
		nameView = (TextView) findViewById(R.id.tv_name);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		doneButton = (TextView) findViewById(R.id.tv_done);
		doneButton.setOnClickListener(this);

		maleLayout = (ViewGroup) findViewById(R.id.vg_male);
		maleLayout.setOnClickListener(this);
		
		femaleLayout = (ViewGroup) findViewById(R.id.vg_female);
		femaleLayout.setOnClickListener(this);
        
        relationGrid = (GridView) findViewById(R.id.gv_relation);
        femaleBg = (ImageView) findViewById(R.id.iv_female_bg);
        femaleCheck = (ImageView) findViewById(R.id.iv_female_check);
        maleBg = (ImageView) findViewById(R.id.iv_male_bg);
		maleCheck = (ImageView) findViewById(R.id.iv_male_check);

		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme(titleView, this);
		UiUtils.applyTitleTheme(doneButton, this);
	}

	private class RelationAdapter extends BaseAdapter {

		ItemHolder holder;

		@Override
		public int getCount() {
			// The count follows the current sex, so notifyDataSetChanged after a sex switch
			// redraws the labels from the other list.
			return sex == 0 ? femaleRelations.length : maleRelations.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position alone; getView looks up the label text from the
			// current list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled cells reuse the ItemHolder stored as their tag instead of calling
			// findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_relation_item,null);
				holder = new ItemHolder();
				holder.label = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			holder.label.setText(sex == 0 ? femaleRelations[position] : maleRelations[position]);
			// The selected cell is colored only with the accent color and shows white text; the
			// others mix accent with white and show primary-color text, all with a 4dp corner
			// radius.
			if (position == selectedIndex) {
				UiUtils.setRoundBackground(holder.label, 1, AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT, UiUtils.dipToPx(context, 4f));
				holder.label.setTextColor(Color.WHITE);
			} else {
				UiUtils.setRoundBackground(holder.label, 1, AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT, context.getResources().getColor(R.color.white), 
						context.getResources().getColor(R.color.white), UiUtils.dipToPx(context, 4f));
				holder.label.setTextColor(AppPaths.COLOR_PRIMARY);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clicking the already selected cell does nothing; otherwise the grid
							// is redrawn to move the highlight and the new choice is written into
							// the result intent.
							if (position != selectedIndex) {
								selectedIndex = position;
								adapter.notifyDataSetChanged();
								doneButton.setVisibility(View.VISIBLE);
								
								getIntent().putExtra("sex", sex == 0 ? 0 : 1);
								getIntent().putExtra("relation", sex == 0 ? femaleRelations[position] : maleRelations[position]);
								setResult(RESULT_OK, getIntent());
							}
						}
					});
			return convertView;
		}

	}

	public class ItemHolder {
		public TextView label;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down half of a back press refreshes the result, and super still handles the
		// key so the activity closes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBeforeClose();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onBeforeClose() {
		setResult(RESULT_OK, getIntent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and done both just close, because the result intent is already updated whenever a
		// choice changes.
		case R.id.btn_back:
			close();
			break;
		case R.id.tv_done:
			close();
			break;
		case R.id.vg_male: 
			doneButton.setVisibility(View.VISIBLE);
			// Switching sex keeps selectedIndex, so the same slot in the other list becomes the
			// choice; for example, position 1 in the female list becomes position 1 in the male
			// list.
			if (sex != 1) {
				sex = 1;

				updateSexViews();
				getIntent().putExtra("sex", sex);
				// The clamp keeps the index valid if the male list is shorter than the female one.
				if (selectedIndex >= maleRelations.length) {
					selectedIndex = maleRelations.length - 1;
				}
				getIntent().putExtra("relation", maleRelations[selectedIndex]);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.vg_female: 
			doneButton.setVisibility(View.VISIBLE);
			if (sex != 0) {
				sex = 0;

				updateSexViews();
				getIntent().putExtra("sex", sex);
				if (selectedIndex >= femaleRelations.length) {
					selectedIndex = femaleRelations.length - 1;
				}
				getIntent().putExtra("relation", femaleRelations[selectedIndex]);
                setResult(RESULT_OK, getIntent());
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Both lists hold 17 entries aligned by position, which is what lets a sex switch keep
	 * selectedIndex.
	 */
	public String[] maleRelations = new String[]{"自己", "老公", "男友", "兄弟", "爸爸", "儿子",
            "长辈", "晚辈", "亲戚", "朋友", "同学", "老师", "同事", "领导", "客户", "宠物", "其他"};
	
	public String[] femaleRelations = new String[]{"自己", "老婆", "女友", "姐妹", "妈妈", "女儿",
            "长辈", "晚辈", "亲戚", "朋友", "同学", "老师", "同事", "领导", "客户", "宠物", "其他"};
	
}
