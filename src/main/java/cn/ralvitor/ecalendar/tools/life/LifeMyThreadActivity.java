package cn.ralvitor.ecalendar.tools.life;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.net.LifePersonalInfoResponseBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.tools.life.comment.CommentPagerAdapter;
import cn.ralvitor.ecalendar.tools.life.comment.UserCommentFragment;
import cn.ralvitor.ecalendar.tools.life.comment.UserPostFragment;
import cn.ralvitor.ecalendar.tools.life.network.PersonalInfoLoader;

import java.util.ArrayList;

/**
 * A user's page ("userKey"): the personal header on top, then two tabs, the user's posts and
 * comments; "select_tab" 1 opens on the comments.
 */
public class LifeMyThreadActivity extends EFragmentActivity implements View.OnClickListener {

    /** Told by the posts page when the user acts on it (a post deleted, the list emptied). */
    public interface OnActionListener {
        void onAction();
    }

    /** Told by the comments page when its empty view is tapped. */
    public interface NoDataClickListener {
        void onNoDataClick();
    }

    private ViewPager viewPager;
    private TextView postTab;
    private TextView commentTab;
    private PersonalInfoHeader header;
    private UserPostFragment postFragment;
    private UserCommentFragment commentFragment;
    private String userKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_my_thread_activity);
        userKey = getIntent().getStringExtra("userKey");
        if (userKey == null) {
            userKey = "";
        }
        setTheme((LinearLayout) findViewById(R.id.ll_root));
        findViewById(R.id.button_back).setOnClickListener(this);

        header = new PersonalInfoHeader(this);
        ((LinearLayout) findViewById(R.id.ll_head)).addView(header.getView());

        postTab = (TextView) findViewById(R.id.textView_tab1);
        commentTab = (TextView) findViewById(R.id.textView_tab2);
        postTab.setOnClickListener(this);
        commentTab.setOnClickListener(this);

        postFragment = UserPostFragment.newInstance(userKey);
        commentFragment = UserCommentFragment.newInstance(userKey);
        postFragment.setActionListener(new OnActionListener() {
            @Override
            public void onAction() {
                loadInfo();
            }
        });
        commentFragment.setListener(new NoDataClickListener() {
            @Override
            public void onNoDataClick() {
                // An empty comment page sends the user to the posts tab.
                viewPager.setCurrentItem(0);
            }
        });
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(postFragment);
        fragments.add(commentFragment);
        CommentPagerAdapter adapter = new CommentPagerAdapter(getSupportFragmentManager());
        adapter.setTitles(new String[]{getString(R.string.post), getString(R.string.comment)});
        adapter.setFragments(fragments);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        int tab = getIntent().getIntExtra("select_tab", 0) == 1 ? 1 : 0;
        viewPager.setCurrentItem(tab);
        selectTab(tab);
        loadInfo();
    }

    private void selectTab(int position) {
        postTab.setSelected(position == 0);
        commentTab.setSelected(position == 1);
    }

    private void loadInfo() {
        PersonalInfoLoader loader = new PersonalInfoLoader();
        loader.setListener(new PersonalInfoLoader.PersonalInfoListener() {
            @Override
            public void onSuccess(LifePersonalInfoResponseBean responseBean) {
                header.setData(responseBean);
            }

            @Override
            public void onError() {
            }
        });
        loader.loadPersonalInfo(this, userKey);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.textView_tab1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.textView_tab2:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
