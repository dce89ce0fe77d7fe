/*
 * Shows three ad images, one tall main cell beside two stacked cells, each inside an ETADLayout
 * that records and opens its ad. Sizing happens once in the constructor. bind fills cells in order
 * from an ActionList and keeps that list, and onClick opens the stored item whose index matches
 * the tapped cell.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.view.BaseAdView;

public class AlmanacThreePicView extends BaseAdView {
    private ETADLayout[] adLayouts = new ETADLayout[3];
    private ETNetworkImageView[] imageViews = new ETNetworkImageView[3];
    private ActionList ad;

    public AlmanacThreePicView(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_almanac3pic;
    }

    /**
     * Width W is the screen width less 35dp. The main cell takes 280/680 of W, and its height is
     * 350/280 of its own width; the other two cells share the rest of W and each gets half that
     * height. With W = 1000 the main cell is 411 by 513 and each side cell is 589 by 256.
     */
    public void initViews() {
        adLayouts[0] = (ETADLayout) rootView.findViewById(R.id.etadLayout_0);
        adLayouts[1] = (ETADLayout) rootView.findViewById(R.id.etadLayout_1);
        adLayouts[2] = (ETADLayout) rootView.findViewById(R.id.etadLayout_2);

        imageViews[0] = (ETNetworkImageView) rootView.findViewById(R.id.etniv_0);
        imageViews[1] = (ETNetworkImageView) rootView.findViewById(R.id.etniv_1);
        imageViews[2] = (ETNetworkImageView) rootView.findViewById(R.id.etniv_2);

        adLayouts[0].setOnClickListener(this);
        adLayouts[1].setOnClickListener(this);
        adLayouts[2].setOnClickListener(this);

        int width = AppPaths.screenWidth - UiUtils.dipToPx(ApplicationManager.appContext, 35.0F);
        int mainWidth = width * 280 / 680;
        // The side width is the remainder, so the row fills W exactly after integer division.
        int supplyWidth = width - mainWidth;
        int mainHeight = mainWidth * 350 / 280;
        int supplyHeight = mainHeight / 2;

        ViewGroup.LayoutParams params = adLayouts[0].getLayoutParams();
        params.width = mainWidth;
        params.height = mainHeight;
        adLayouts[0].setLayoutParams(params);

        params = adLayouts[1].getLayoutParams();
        params.width = supplyWidth;
        params.height = supplyHeight;
        adLayouts[1].setLayoutParams(params);

        params = adLayouts[2].getLayoutParams();
        params.width = supplyWidth;
        params.height = supplyHeight;
        adLayouts[2].setLayoutParams(params);
    }

    /**
     * Items past the third are ignored, and null items leave their cell as it was. Each bound cell
     * reports position -1.2.4.n, with n counted from 1.
     */
    public void bind(ActionList actionList) {
        this.ad = actionList;
        int size = 0;
        size = (actionList == null) ? 0 : actionList.items.size();
        if (size < 1)
            return;

        for (int i = 0; i < size; i++) {
            if (i >= adLayouts.length) {
                break;
            }
            AdDex24Bean ad = actionList.items.get(i);
            if (ad == null) {
                continue;
            }
            adLayouts[i].setAdParams(ad.id, 4, ad.isAnchor);
            adLayouts[i].setAdPosition("", "-1.2.4." + (i + 1), "");
            imageViews[i].loadImage(ad.banner, -1);
        }
    }

    @Override
    public void onClick(View v) {
        int size = 0;
        size = (ad == null) ? 0 : ad.items.size();
        if (size < 1)
            return;
        // The loop stops at the list size, so tapping a cell with no item opens nothing.
        for (int i = 0; i < adLayouts.length; i++) {
            if (i >= size) {
                break;
            }
            if (v == adLayouts[i]) {
                adLayouts[i].openAd(ad.items.get(i));
                break;
            }
        }
    }
}
