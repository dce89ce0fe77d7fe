/*
 * Shows four ad images in a two-row grid, each inside an ETADLayout that records and opens its ad.
 * The constructor sizes the cells once from the screen width. bind fills cells in order from an
 * ActionList and keeps that list, and onClick maps the tapped cell back to the item at the same
 * index in the stored list.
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

public class AlmanacFourPicView extends BaseAdView {
    private ETADLayout[] adLayouts = new ETADLayout[4];
    private ETNetworkImageView[] imageViews = new ETNetworkImageView[4];
    private ActionList ad;

    public AlmanacFourPicView(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_almanac4pic;
    }

    /**
     * Relies on rootView being set by the time the superclass constructor returns. Width W is the
     * screen width less 35dp. The top row splits W 440:680, and both top cells are 200/440 of the
     * main width high; the bottom row halves W at 200/340 of the half. With W = 1000 the top cells
     * are 647 and 353 wide and 294 high, and the bottom cells are 500 wide and 294 high.
     */
    public void initViews() {
        adLayouts[0] = (ETADLayout) rootView.findViewById(R.id.etadLayout_0);
        adLayouts[1] = (ETADLayout) rootView.findViewById(R.id.etadLayout_1);
        adLayouts[2] = (ETADLayout) rootView.findViewById(R.id.etadLayout_2);
        adLayouts[3] = (ETADLayout) rootView.findViewById(R.id.etadLayout_3);

        imageViews[0] = (ETNetworkImageView) rootView.findViewById(R.id.etniv_0);
        imageViews[1] = (ETNetworkImageView) rootView.findViewById(R.id.etniv_1);
        imageViews[2] = (ETNetworkImageView) rootView.findViewById(R.id.etniv_2);
        imageViews[3] = (ETNetworkImageView) rootView.findViewById(R.id.etniv_3);

        adLayouts[0].setOnClickListener(this);
        adLayouts[1].setOnClickListener(this);
        adLayouts[2].setOnClickListener(this);
        adLayouts[3].setOnClickListener(this);

        int width = AppPaths.screenWidth - UiUtils.dipToPx(ApplicationManager.appContext, 35.0F);
        int mainWidth = width * 440 / 680;
        int supplyHeightTop = mainWidth * 200 / 440;
        int halfWidth = width / 2;
        int supplyHeightBottom = halfWidth * 200 / 340;

        ViewGroup.LayoutParams params = adLayouts[0].getLayoutParams();
        params.width = mainWidth;
        params.height = supplyHeightTop;
        adLayouts[0].setLayoutParams(params);

        params = adLayouts[1].getLayoutParams();
        // Taking the remainder instead of a second ratio keeps the top row exactly W wide despite
        // integer rounding.
        params.width = width - mainWidth;
        params.height = supplyHeightTop;
        adLayouts[1].setLayoutParams(params);

        params = adLayouts[2].getLayoutParams();
        params.width = halfWidth;
        params.height = supplyHeightBottom;
        adLayouts[2].setLayoutParams(params);

        params = adLayouts[3].getLayoutParams();
        params.width = halfWidth;
        params.height = supplyHeightBottom;
        adLayouts[3].setLayoutParams(params);
    }

    /**
     * The list is stored before the size check, so onClick sees it even when binding returns
     * early. Items beyond the fourth are ignored, and null items leave their cell unchanged. Each
     * bound cell gets position -1.2.1.n, where n is its 1-based index.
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
            adLayouts[i].setAdPosition("", "-1.2.1." + (i + 1), "");
            imageViews[i].loadImage(ad.banner, -1);
        }
    }

    @Override
    public void onClick(View v) {
        int size = 0;
        size = (ad == null) ? 0 : ad.items.size();
        if (size < 1)
            return;
        // Only cells that had a matching item are checked, so a tap on a cell past the end of the
        // list does nothing.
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
