/*
 * Lets the user pick a note paper background from a grid of styles supplied by
 * NoteStationeryManager. The selection starts from the "note_bg" extra, and tapping a cell
 * replaces it and redraws the grid so the check mark moves. When the screen closes, a RESULT_OK
 * intent carrying the new "note_bg" is set only if the selection differs from the one passed in.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

/**
 * 便签纸背景选择Activity
 *
 */
public class PaperBackgroundActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * The background passed in, compared with currentBg on close to decide whether to set a
     * result.
     */
    private String originalBg;
    /**
     * Name of the selected style; the adapter shows the check mark on the cell whose name equals
     * it.
     */
    private String currentBg;
    private GridView gridView;
    private Activity activity;
    private RelativeLayout.LayoutParams itemParams;
    private NoteStationeryManager manager;
    private ArrayList<NoteStationeryManager.NoteStationeryStyle> styles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_bg);
        currentBg = getIntent().getStringExtra("note_bg");
        // Without a "note_bg" extra, the selection starts at "note_bg_0".
        if (TextUtils.isEmpty(currentBg)) currentBg = "note_bg_0";
        originalBg = currentBg;
        activity = this;
        manager = NoteStationeryManager.getInstance();

        initViews();
    }

    private void initViews() {
        setTheme((LinearLayout) findViewById(R.id.ll_root));
        gridView = (GridView) findViewById(R.id.gridView);

        // One params object shared by every cell's content layout, so all cells get the same
        // height.
        itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Width is split into three columns after removing 60dp, and height is 25/21 of a column
        // width in integer math. For example, if the screen is 1080 px and 60dp is 180 px: (1080 -
        // 180) / 3 = 300, then 300 * 25 / 21 = 357.
        itemParams.height = (DisplayConstants.screenWidth - UiUtils.dipToPx(activity, 60.0F)) / 3 * 25 / 21;

        // Styles are loaded before the adapter is created, because the adapter reads the styles
        // field for its count and items.
        loadStyles();
        final BackgroundAdapter adapter = new BackgroundAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps outside the style range are ignored. Otherwise the selection is replaced
                // and the whole grid rebinds, so only the tapped cell shows the check.
                if (position < 0 || position >= styles.size()) return;
                currentBg = styles.get(position).name;
                adapter.notifyDataSetChanged();
            }
        });
        ETIconButtonTextView backButton = (ETIconButtonTextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    private void loadStyles() {
        styles = manager.getStyles(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                close();
                break;
        }
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        // If the user picks the original style again, no result intent is set.
        if (!TextUtils.equals(originalBg, currentBg)) {
            Intent data = new Intent();
            data.putExtra("note_bg", currentBg);
            setResult(RESULT_OK, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // A back key-down goes through close() and is consumed; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            close();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds each style's cover image and a check mark that is visible only for the style matching
     * currentBg.
     */
    private class BackgroundAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int position) {
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        BackgroundItemHolder holder;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_item_paper, null);
                holder = new BackgroundItemHolder();
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                holder.bgView = (ImageView) convertView.findViewById(R.id.iv_bg);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                // Params are applied only to newly inflated cells; recycled cells already carry
                // them.
                holder.contentLayout.setLayoutParams(itemParams);
                convertView.setTag(holder);
            } else {
                holder = (BackgroundItemHolder) convertView.getTag();
            }

            // Cover and check visibility are reset on every bind, so a recycled cell never keeps
            // the previous cell's check mark.
            NoteStationeryManager.NoteStationeryStyle item = (NoteStationeryManager.NoteStationeryStyle) getItem(position);
            //bg
            holder.bgView.setImageResource(item.coverRes);
            //check
            holder.checkView.setVisibility(TextUtils.equals(item.name, currentBg) ? View.VISIBLE : View.GONE);
            return convertView;
        }

        class BackgroundItemHolder {
            RelativeLayout contentLayout;
            ImageView bgView;
            ImageView checkView;
        }


    }
}
