/*
 * Same as EGuideDataActivity: when created, it reads guide_id and preloadData from the intent and
 * takes SharedData.preloadData. If the launch flagged a preload, onDestroy clears that static
 * field.
 */
package cn.ralvitor.ecalendar.common;

import android.os.Bundle;

import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;

public class EGuideDataFragmentActivity extends EFragmentActivity {
    public RecordGuideNetBean.PreloadData preloadData;
    public boolean hasPreload = false;
    /**
     * Set to -1 when the intent has no guide_id extra.
     */
    public int guideId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGuideData();
    }

    public void loadGuideData() {
        guideId = getIntent().getIntExtra("guide_id",-1);
        hasPreload = getIntent().getBooleanExtra("preloadData",false);
        preloadData = SharedData.preloadData;
    }

    @Override
    protected void onDestroy() {
        if (hasPreload){
            SharedData.preloadData = null;
        }
        super.onDestroy();
    }
}
