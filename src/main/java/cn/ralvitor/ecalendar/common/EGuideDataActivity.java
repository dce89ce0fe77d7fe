/*
 * Activity base that, when created, reads the guide_id and preloadData extras and takes the object
 * in the static SharedData.preloadData. If this launch says a preload was passed, onDestroy clears
 * that static field.
 */
package cn.ralvitor.ecalendar.common;

import android.os.Bundle;

import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;

public class EGuideDataActivity extends EFragmentActivity{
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
