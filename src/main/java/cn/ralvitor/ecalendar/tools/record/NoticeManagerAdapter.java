/*
 * Fills each notice row: the count as subtitle, a "new" marker on the title, an icon from the skin
 * file or the bundled resource, a line shown when selected, and divider insets set by position.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.NoticeItem;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.skin.SkinImageCache;
import cn.ralvitor.ecalendar.view.BaseListAdapter;
import cn.ralvitor.ecalendar.view.ViewHolder;

import java.util.List;

/**
 * No row is a special row (isSpecialItem returns false for every position), so every row is bound
 * in convert.
 */
public class NoticeManagerAdapter extends BaseListAdapter {
    private Context context;

    public NoticeManagerAdapter(Context context, List list) {
        super(context, list, R.layout.item_notice_manager);
        this.context = context;
    }

    @Override
    public boolean isSpecialItem(int i) {
        return false;
    }

    @Override
    public void convert(int i, ViewHolder viewHolder, Object obj) {
        NoticeItem noticeItem = (NoticeItem) obj;
        // A count of 0 shows a blank subtitle rather than "0".
        if (noticeItem.count != 0) {
            viewHolder.setText(R.id.tv_subtitle, "" + noticeItem.count);
        } else {
            viewHolder.setText(R.id.tv_subtitle, "");
        }
        if (noticeItem.isNew) {
            viewHolder.setDrawable(R.id.tv_title, this.context.getResources().getDrawable(R.drawable.icon_remind_new));
        } else {
            // Setting null clears a marker left on a reused row view.
            viewHolder.setDrawable(R.id.tv_title, (Drawable) null);
        }
        viewHolder.setText(R.id.tv_title, noticeItem.title);
        ETNetworkImageView eTNetworkImageView = (ETNetworkImageView) viewHolder.getView(R.id.etiv_icon);
        // When the stored key has the "bg_skin_" prefix, the skin's icon file is used, with
        // iconRes as the fallback. Otherwise the bundled icon is shown.
        if (CalendarSettings.getInstance(this.context).getCityKey().startsWith("bg_skin_")) {
            eTNetworkImageView.loadImageRefresh(SkinImageCache.getSkinFilePath(this.context, noticeItem.tag), noticeItem.iconRes);
        } else {
            eTNetworkImageView.setImageResource(noticeItem.iconRes);
        }
        // The line is shown (0) only for the selected item and hidden (8) otherwise.
        viewHolder.setVisibility(R.id.ll_line, noticeItem.selected ? 0 : 8);
        ImageView imageView = (ImageView) viewHolder.getView(R.id.image_line);
        // Positions 2, 3, 5 and 6 get 15 dp insets on the divider; all others get zero. Both
        // branches set the margins because row views are reused.
        if (i != 2 && i != 3 && i != 5 && i != 6) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            return;
        }
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams2.leftMargin = UiUtils.dipToPx(this.context, 15.0f);
        layoutParams2.rightMargin = UiUtils.dipToPx(this.context, 15.0f);
    }

    @Override
    public View getSpecialView(int i, View view, ViewGroup viewGroup) {
        return null;
    }
}
