/*
 * A card with four image slots, each an ad layout holding a network image, filled from the first
 * tools of a section. The constructor inflates the view, sets each slot's height and makes the
 * card the click listener for all four slots. bind shows or hides slots and sets their ad data and
 * images. onClick maps the tapped slot to the tool at the same index, opens it, saves it and
 * clears its highlight.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class RollPicCard extends FindCard implements View.OnClickListener {
    private Activity mActivity2;
    private FindSection data;
    private View rootView;
    private LinearLayout rootLayout;
    private int itemHeight = 0;
    private ETNetworkImageView[] images = new ETNetworkImageView[4];
    private ETADLayout[] adLayouts = new ETADLayout[4];
    /**
     * Matches the length of images and adLayouts. Slot indices go up to maxCount - 1.
     */
    private static int maxCount = 4;
    public boolean autoPlay = true;
    public RollPicCard(Activity activity, boolean autoPlay) {
        super(activity);
        mActivity2 = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.find_item_top_native_roll_pic_new, null);
        rootLayout = (LinearLayout)rootView.findViewById(R.id.ll_root);
        // Slot height scales with screen width at 74/375, using integer division. A 1080px wide
        // screen gives 79920 / 375 = 213px. The loop below writes this height into each slot's
        // LayoutParams object.
        itemHeight = DisplayConstants.screenWidth * 74/375;
        images[0] = (ETNetworkImageView)rootView.findViewById(R.id.image_icon);
        images[1] = (ETNetworkImageView)rootView.findViewById(R.id.image_icon_1);
        images[2] = (ETNetworkImageView)rootView.findViewById(R.id.image_icon_2);
        images[3] = (ETNetworkImageView)rootView.findViewById(R.id.image_icon_3);
        adLayouts[0] = (ETADLayout)rootView.findViewById(R.id.et_ad_0);
        adLayouts[1] = (ETADLayout)rootView.findViewById(R.id.et_ad_1);
        adLayouts[2] = (ETADLayout)rootView.findViewById(R.id.et_ad_2);
        adLayouts[3] = (ETADLayout)rootView.findViewById(R.id.et_ad_3);
        for (int i = 0 ; i < adLayouts.length; i++){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)adLayouts[i].getLayoutParams();
            params.height = itemHeight;
            adLayouts[i].setOnClickListener(this);
        }
    }

    @Override
    public void bind(FindSection section, int extra) {
        // Binding the same section object again does nothing, so images and ad data are not reset.
        // A null section is ignored.
        if (section == null || data == section){
            return;
        }
        data = section;
        int size = section.tools.size();
        if (size <= 0 ){
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        JSONObject toolsKeyJson = new JSONObject();
        try {
            toolsKeyJson.put("key", section.type);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Surplus slots are hidden only when autoPlay is true. With 2 tools, slots 2 and 3 are
        // hidden; without autoPlay they keep their earlier state.
        if(autoPlay){
            for(int i = size; i < maxCount; ++i){
                adLayouts[i].setClickable(false);
                adLayouts[i].setVisibility(View.GONE);
            }
        }
        // Bounded by both size and maxCount. With six tools only the first four are shown.
        for(int i = 0; i < size && i < maxCount; ++i) {
            adLayouts[i].setVisibility(View.VISIBLE);
            adLayouts[i].setClickable(true);
            FindItem findItem = section.tools.get(i);
            adLayouts[i].setAdParams(findItem.bean.id, 2, findItem.bean.adTag);
            // With extra 5, slot 0 gets position "-1.5.1". The third argument is the JSON text
            // holding the section type under "key".
            adLayouts[i].setAdPosition("","-1." + extra +"." + (i+1), toolsKeyJson.toString());
            adLayouts[i].setTongjiInfo("", 1, 0);
            images[i].loadImage(findItem.imageUrl, -1);
        }

    }

    @Override
    public View getCardView() {
        rootView.setTag(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < adLayouts.length; ++i) {
            if(view == adLayouts[i]) {
                // The slot index doubles as the index into tools; a slot left over from an
                // earlier, longer section has no tool and is ignored.
                if (i >= data.tools.size()) {
                    break;
                }
                FindItem findItem = data.tools.get(i);
                StatisticsHelper.trackLife(mActivity2,findItem.bean.statKey,""+i);
                adLayouts[i].openAd(findItem.bean);
                FindUtils.saveItemAsync(findItem.bean);
                // Clearing the highlight asks the activity to update its red point. The activity
                // must be a MainActivity for this cast to succeed.
                if(findItem.highlighted){
                    data.tools.get(i).highlighted = false;
                    ((MainActivity)mActivity2).updateRedPoint();
                }
                break;
            }
        }

    }
}
