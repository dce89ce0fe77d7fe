/*
 * Hosts a single LifeFragment, built from the starting page and title in the intent extras. The
 * gesture view is enabled only while the fragment shows page 0. EventBus events drive two
 * reactions: an add-data event releases this screen through ActivityReleaser, and a sync result
 * reapplies the theme to the layout and the fragment. The back key is routed to close() instead of
 * the default handling.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.event.AddDataEvent;
import cn.ralvitor.ecalendar.manager.ActivityReleaser;
import cn.ralvitor.ecalendar.sync.model.SyncResultFlag;

public class LifeListActivity extends EFragmentActivity {

    private RelativeLayout listLayout;
    private LifeFragment fragment;
    private int firstShowPos = 0;
    private String title = "";
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Registers for AddDataEvent and SyncResultFlag events. It is unregistered in onDestroy, so
        // the bus does not keep a reference after the activity is gone.
        EventBus.getDefault().register(this);
        Intent i = getIntent();
        if(i != null){
        	Bundle b = i.getExtras();
        	if(b != null){
        		// firstShowPos defaults to 0. title becomes null when the extra is absent.
        		firstShowPos = b.getInt("firstShowPos",0);
        		title = b.getString("title");
        	}
        }
        setContentView(R.layout.activity_life_list);
        initViews();

        // Gestures start enabled only when the first page shown is page 0. updateGestureForPage
        // revises this after each page switch.
        setIsGestureViewEnable(firstShowPos == 0);
    }

    private void initViews() {
        listLayout = (RelativeLayout) findViewById(R.id.rl_life_list);
        setTheme(listLayout);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment == null) {
            fragment = LifeFragment.newInstance(firstShowPos,title);
            fragment.setPageSwitchListener(new LifeFragment.PageSwitchListener() {
                @Override
                public void onPageSwitch() {
                    updateGestureForPage();
                }
            });
        }
        // commitAllowingStateLoss lets the transaction proceed even if the activity state has
        // already been saved.
        ft.replace(R.id.rl_life_list, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret  = false;
        // The back key is always consumed here and handed to close(). Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            ret = true;
        }else{
             ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }

    public void updateGestureForPage() {
        // Falls back to the starting page when no fragment exists yet.
        int index = firstShowPos;
        if (fragment != null) {
            index = fragment.getCurrentPage();
        }
        setIsGestureViewEnable(index == 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // EventBus 接收的消息
    public void onEvent(AddDataEvent item) {
        // When the add-data event arrives, this screen releases itself.
        ActivityReleaser.release(this);
    }

    public void onEvent(SyncResultFlag flag) {
        // A null flag is ignored. Otherwise the theme is reapplied to both the container and the
        // fragment.
        if (flag != null) {
            setTheme(listLayout);
            if (fragment != null) {
                fragment.updateTheme(true);
            }
        }
    }
}
