package cn.ralvitor.ecalendar.tools.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class TodoActivity extends EFragmentActivity
{

    /**
     * Holds this activity so the anonymous click listener can start activities from it.
     */
    private Activity activity;
    private RelativeLayout rootLayout;

    private ETIconButtonTextView backButton, addButton;
    private LinearLayout contentLayout;

    private TodoFragment todoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_todo);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        setTheme(rootLayout);

        initViews();
    }

    private void initViews()
    {
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        addButton = (ETIconButtonTextView) findViewById(R.id.btn_add);
        addButton.setOnClickListener(clickListener);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout1);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        todoFragment = TodoFragment.newInstance(true);
        Bundle data = new Bundle();
        data.putBoolean("isNeedShowKeyboard", getIntent().getBooleanExtra("isNeedShowKeyboard", false));
        todoFragment.setArguments(data);
        fragmentTransaction.replace(R.id.linearLayout1, todoFragment);
        // Commits even after state has been saved, so no exception is thrown, though the change
        // may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(addButton, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            if (v == backButton)
            {
                close();
            }else if (v == addButton)
            {
                Intent intent = new Intent(activity, TodoEditActivity.class);
                // Request code 3 must match the check in onActivityResult, or the list will not
                // reload after an edit.
                activity.startActivityForResult(intent, 3);
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 3 && null != todoFragment)
        {
            todoFragment.loadData();
        }
    }
    
    @Override
    protected void onBeforeClose()
    {
    	UiUtils.hideKeyboard(todoFragment.inputText);
    	super.onBeforeClose();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) after close(); every other key is passed to the
		// superclass.
		boolean result = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			close();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
