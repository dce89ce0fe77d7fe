/*
 * Screen for creating a note group, or editing one, with a name of at most 10 characters and an
 * optional picture. onCreate reads the "noteGroupId" extra. With an id, it loads that row into
 * groupBean and keeps the original name and picture, so that later steps can tell whether anything
 * changed. Saving checks the trimmed name, then inserts the group (flag 5) or updates it (flag 6),
 * posts an EventTag, starts sync and closes. Back, by button or key, goes through hasChanges and
 * asks before discarding edits. The picture comes from DealImageActivity under request code 4 and
 * is shown through imageHandler.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.LabelBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.tools.record.EventTag;

import java.util.ArrayList;
import java.util.Calendar;

public class NoteAddGroupActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Title text, set to the add or edit title in onCreate and showGroupName.
     */
    private TextView t1;

    private EditText et;
    private Activity activity;
    /**
     * Becomes true only when the intent carries a group id; it then picks update over insert and
     * turns off the duplicate-name check.
     */
    private boolean isEditMode = false;
    /**
     * In-memory copy of the group that is written to the database; its image is replaced by the
     * picker result before saving.
     */
    private LabelBean groupBean = new LabelBean();
    /**
     * Snapshots taken in loadGroup; in add mode they stay empty strings, so they are only
     * meaningful in edit mode.
     */
    private String originalName = "";
    private String originalPicture = "";

    private ETNetworkImageView picView;

    // Shows the picked group picture, or hides the image view when there is none
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Skips view work once the activity is closing, since messages can arrive after
            // close().
            if (!isFinishing()) {
                switch (message.what) {
                    // What 3 is the only handled message; loadGroup and onActivityResult send it
                    // with the image path as obj.
                    case 3:
                        String url = (String) message.obj;
                        if (!TextUtils.isEmpty(url)) {
                            picView.setVisibility(View.VISIBLE);
                            picView.loadImage(url, -1);
                        } else {
                            picView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.note_addgroup_activity);
        initViews();

        // -1 is the "no id" default, which selects add mode.
        int groupId = getIntent().getIntExtra("noteGroupId", -1);
        if (groupId != -1) {
            isEditMode = true;
            loadGroup(groupId);
            showGroupName();
        } else {
            t1.setText(getString(R.string.note_group_add));
        }
	}

    private void initViews() {
        t1 = (TextView)findViewById(R.id.textView_date);

        RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.ll_noteaddgroup_main);
        setTheme(rl_top);

        ETIconButtonTextView btn_back = (ETIconButtonTextView) findViewById(R.id.btn_noteaddgroup_back);
        ETIconButtonTextView btn_save = (ETIconButtonTextView) findViewById(R.id.btn_noteaddgroup_save);

        et = (EditText) findViewById(R.id.edt_noteaddgroup_groupName);
        LinearLayout ll_pic = (LinearLayout) findViewById(R.id.ll_noteaddgroup_selectPic);
        picView = (ETNetworkImageView) findViewById(R.id.iv_noteaddgroup);

        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        ll_pic.setOnClickListener(this);

        UiUtils.applyTitleTheme(btn_back,this);
        UiUtils.applyTitleTheme(btn_save,this);
        UiUtils.applyTitleTheme(t1,this);
    }

    private void loadGroup(int groupId) {
        Cursor c = CalendarDatabase.getInstance(this).queryNoteBookGroupById(groupId);
        // Columns are read by position 0 to 6: id, syncId, flag, isSync, name, image, time. If no
        // row comes back, groupBean keeps its defaults and the originals stay empty.
        if (c != null && c.moveToFirst()) {
            groupBean.labelId = c.getInt(0);
            groupBean.syncId = c.getString(1);
            groupBean.flag = c.getInt(2);
            groupBean.isSync = c.getInt(3);
            groupBean.labelName = c.getString(4);
            groupBean.image = c.getString(5);
            groupBean.time = c.getLong(6);

            originalName = groupBean.labelName;
            originalPicture = groupBean.image;
        }

        if (c != null) {
            c.close();
        }

        // Posted to the handler instead of set directly, so the image loads after the current work
        // on the main thread.
        imageHandler.obtainMessage(3, groupBean.image).sendToTarget();
    }
	
	private void showGroupName(){
		if(isEditMode){
			t1.setText(getString(R.string.editNoteGroup));
		}else{
			t1.setText(getString(R.string.note_group_add));
		}

        et.setText(groupBean.labelName);
        // Puts the cursor after the last character of the loaded name.
        et.setSelection(groupBean.labelName.length());
	}
	private void showGiveUpDialog(){
		if(isFinishing())
			return;
		
		// Unlike the save button, this dialog's save path only checks for an empty name; the save
		// methods still cut the name to 10 characters.
		final NoticeDialog dialog = new NoticeDialog(this);
		dialog.setTitle(R.string.notice);
		dialog.setMessageText(getResources().getString(R.string.addNoteGroup_0));
		dialog.setPositiveButtonRes(R.string.note_save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(et.getText().toString().trim())){
					et.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
					et.requestFocus();
				}else if(!isEditMode){
					saveNewGroup();
				}else{
                    updateGroup();
                }
			}
		});
		dialog.setNegativeButtonRes(R.string.giveUp, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		dialog.show();
	}
	private void updateGroup(){
		Calendar c = Calendar.getInstance();
		CalendarDatabase db = CalendarDatabase.getInstance(activity);
		// Stores the untrimmed text; a 12-character entry "abcdefghijkl" is cut to "abcdefghij".
		groupBean.labelName = et.getText().toString();
        if(groupBean.labelName.length()>10){
            groupBean.labelName = groupBean.labelName.substring(0,10);
        }
        groupBean.time = c.getTimeInMillis();
        groupBean.isSync = 0;
        // Flag 6 marks an edited row, and isSync 0 marks it as not yet synced.
        groupBean.flag = 6;

        // The database write, toast and event (type 1) happen only when the name or picture
        // differs from the loaded values.
        if (!TextUtils.equals(groupBean.labelName, originalName)
                || !TextUtils.equals(groupBean.image, originalPicture)) {
            db.updateNoteBookGroup(groupBean);
            UiUtils.showToast(activity, getResources().getString(R.string.addNoteGroup_1));
            EventBus.getDefault().post(new EventTag(groupBean.labelId, 1, groupBean.labelName));
        }

        // Without a syncId the group has never reached the server, so sync starts even with no
        // edits; otherwise it starts only on a change.
        if (TextUtils.isEmpty(groupBean.syncId)) {// 为空时，也需要同步
            SynService.startIfNeeded(activity);
        } else {
            if (!TextUtils.equals(groupBean.labelName, originalName)
                    || !TextUtils.equals(groupBean.image, originalPicture)) {
                SynService.startIfNeeded(activity);
            }
        }

        // Closes in every case, including when nothing changed.
        close();
	}
	
	private void saveNewGroup(){
		Calendar c = Calendar.getInstance();
		CalendarDatabase db = CalendarDatabase.getInstance(this);
        groupBean.labelName = et.getText().toString();
		if(groupBean.labelName.length()>10){
			groupBean.labelName = groupBean.labelName.substring(0,10);
		}
        groupBean.time = c.getTimeInMillis();
        groupBean.isSync = 0;
        // Flag 5 marks a newly added row.
        groupBean.flag = 5;
		// A negative row id means the insert failed; then no toast or event is sent and the screen
		// stays open.
		long row = db.insertNoteBookGroup(groupBean);
        if(row>=0) {
            groupBean.labelId = (int)row;
        }
		if(row >= 0){
			SynService.startIfNeeded(this);
			UiUtils.showToast(this, getResources().getString(R.string.addNoteGroup_2));
			// Type 3 announces a new group under its freshly inserted id.
			EventBus.getDefault().post(new EventTag((int)row, 3, groupBean.labelName));
			close();
		}
	}

    /**
     * In edit mode the trimmed text is compared with the original name, so adding only spaces is
     * not a change. In add mode only non-blank text counts; a picked picture alone does not.
     */
    private boolean hasChanges() {
        if (isEditMode) {
            if (!TextUtils.equals(originalName, et.getText().toString().trim())) {
                return true;
            }

            if (!TextUtils.equals(groupBean.image, originalPicture)) {
                return true;
            }
        } else {
            if (!TextUtils.isEmpty(et.getText().toString().trim())) {
                return true;
            }
        }

        return false;
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_noteaddgroup_back:
            if (hasChanges()) {
                showGiveUpDialog();
            } else {
                close();
            }

            // Runs whether the screen closed or the dialog opened.
            UiUtils.hideKeyboard(et);
			break;
		case R.id.btn_noteaddgroup_save:
			String name = et.getText().toString().trim();
			if(TextUtils.isEmpty(name)){
				et.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
				et.requestFocus();
				return;
			}
			// Measured after trimming, so "  abcdefghij  " (10 characters inside the spaces)
			// passes, while an 11-character name is rejected.
			if(name.length() > 10){
				et.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.limit_fenleiwords_length) + "</font>"));
				et.requestFocus();
				return;
			}

			// The duplicate lookup runs in both modes, but its result blocks saving only when
			// adding; an edit may take an existing name.
			if(hasGroupNamed(name) && !isEditMode){
				et.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.fenlei_has_exist) + "</font>"));
				et.requestFocus();
				return;
			}
			if(!isEditMode){
				saveNewGroup();
			}else{
                updateGroup();
            }
            UiUtils.hideKeyboard(et);
			break;
		case R.id.ll_noteaddgroup_selectPic:
            UiUtils.hideKeyboard(et);
            openImagePicker();
			break;
		default:
			break;
		}
		
	}

	/**
	 * The query returns candidate rows; the loop stops at the first row whose labelName equals
	 * name exactly, case included. A null or empty cursor gives false.
	 */
	private boolean hasGroupNamed(String name){
		boolean isHas = false;
		CalendarDatabase db = CalendarDatabase.getInstance(this);
		Cursor c = db.queryNoteBookGroupsByLabel(name);
		if(c != null){
			if(c.moveToFirst()){
				do{
					// Assigned rather than OR-ed, which is correct only because the loop exits as
					// soon as it becomes true.
					isHas = c.getString(c.getColumnIndex("labelName")).equals(name);

				}while(c.moveToNext() && !isHas);
			}
			c.close();
		}
		return isHas;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the give-up dialog or closes here, and the default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (hasChanges()) {
                showGiveUpDialog();
            } else {
                close();
            }
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    private void openImagePicker() {
        Intent intent = new Intent(NoteAddGroupActivity.this, DealImageActivity.class);
        // Request code 4 must match the check in onActivityResult.
        intent.putExtra("actionType", 5);

        intent.putExtra("only", true);
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the image as it was. An OK result with no data or an empty list
        // clears the picture. With several paths, only the first is used.
        if (resultCode == RESULT_OK && requestCode == 4) {
            if (data != null) {
                ArrayList<String> pictures = data.getStringArrayListExtra("pictures");
                if (pictures != null && pictures.size() > 0) {
                    groupBean.image = pictures.get(0);
                } else {
                    groupBean.image = "";
                }
            } else {
                groupBean.image = "";
            }

            imageHandler.obtainMessage(3, groupBean.image).sendToTarget();
        }
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    @Override
    public boolean isUseGestureView() {
        return true;
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        // Hides the keyboard before every close, whichever path triggered it.
        UiUtils.hideKeyboard(et);
    }
}
