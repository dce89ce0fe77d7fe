/*
 * Feeds a RecyclerView with one header row, then the list items, then one footer row that holds a
 * loading spinner. getItemCount and getItemViewType shift every adapter position by headerCount,
 * mapping it to the header type, to the item's own type, or to the footer type. onCreateViewHolder
 * builds a card object for each item type, stores it as the view's tag and wraps the view in a
 * holder class. onBindViewHolder and onViewRecycled use that holder class to read the card back
 * from the tag, then bind it or release it. The header TextView and the footer loading view are
 * kept in fields, so updateHeaderText, hideHeader, setFooterVisibility and setLoadingHeight can
 * change them after creation.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Content rows only, without header or footer; each entry's type selects the view type and its
     * data is cast to FeedItem when bound.
     */
    protected ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Holds one more than the constructor argument and forms the middle part of every position id
     * built in onBindViewHolder.
     */
    protected int sectionNumber;

    protected Activity activity;

    protected String categoryName;

    /**
     * Holds only category_id and is passed to every card as its JSON text, for example
     * {"category_id":"12"}.
     */
    protected JSONObject extraParams = new JSONObject();

    /**
     * Set when the header row is created and null until then, so updateHeaderText and hideHeader
     * do nothing before that.
     */
    private TextView headerText;
    private LoadingViewBottom loadingView;

    private String categoryId = "";

    /**
     * Both counts are 1 and are added around items.size() in getItemCount and subtracted from
     * adapter positions in onBindViewHolder and getItemViewType.
     */
    private int headerCount = 1;

    private int footerCount = 1;

    /**
     * Passed unchanged as the last size argument to every card's bind call.
     */
    private int imageHeight;

    /**
     * Pixel height the header grows to in updateHeaderText and shrinks from in hideHeader; set to
     * 34dp in the constructor.
     */
    private int headerHeight;

    /**
     * Kept so a value set with setLoadingHeight before the footer exists is still applied when
     * onCreateViewHolder builds it.
     */
    private int loadingHeight = 8;

    /**
     * Same role as loadingHeight: a visibility set before the footer exists is applied when the
     * footer is created.
     */
    private int footerVisibility = android.view.View.VISIBLE;

    // id前缀
    private String idPrefix;


    /**
     * Header and footer types must differ from every item type, or getItemViewType would route an
     * item to the header or footer case.
     */
    private final int headerViewType = 20;// header视图类型
    private final int footerViewType = 21;// footer loadingview类型

    /**
     * Shared by every notice bind; currentYear is read once here, so the year compared in
     * onBindViewHolder stays as it was when the adapter was built.
     */
    private Calendar calendar;
    private int currentYear;

    /**
     * The categoryId goes into extraParams here; if put throws JSONException, the trace is printed
     * and extraParams stays empty.
     */
    public LifeListAdapter(Activity activity, String categoryName, int sectionNumber, String categoryId) {
        this.activity = activity;
        this.categoryName = categoryName;
        this.sectionNumber = sectionNumber + 1;
        this.categoryId = categoryId;
        imageHeight = 25;
        idPrefix = "-3.";
        try {
            extraParams.put("category_id", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        headerHeight = UiUtils.dipToPx(activity, 34.0F);
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller must
     * trigger a refresh. A null list makes getItemCount return 0.
     */
    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    /** Shows or hides the loading spinner of the footer row, now and in footers made later. */
    public void setFooterVisibility(int visibility) {
        footerVisibility = visibility;
        if (loadingView != null) {
            loadingView.setDialogVisibility(visibility);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 items give 5 + 1 + 1 = 7 rows, with positions 0 to 6.
        return items == null ? 0 : items.size() + headerCount + footerCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Each item type must be one of these cases, because there is no default branch and
        // viewHolder would stay null.
        switch (viewType) {
            case 6: {
                LifeCardHolder holder = new LifeCardHolder(activity, 0, 3);
                View view = holder.getView();
                // Each branch stores the card object as the view's tag; bind and recycle read it
                // back from there, because the holder classes only keep the view.
                view.setTag(holder);
                viewHolder = new CardFirstViewHolder(view);
                break;
            }
            case 11: {
                LifeCardHolder holder = new LifeCardHolder(activity, 1, 3);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new CardSecondViewHolder(view);
                break;
            }
            case 9: {
                LifeNoticeCard holder = new LifeNoticeCard(activity, 3);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new NoticeViewHolder(view);
                break;
            }
            case 17: {
                LifeFooterHolder holder = new LifeFooterHolder(activity, 3);
                View view = holder.getView();
                view.setTag(holder);
                viewHolder = new FooterCardViewHolder(view);
                break;
            }
            case 15: {
                VideoTimelineView holder = new VideoTimelineView(activity);
                View view = holder.getRootView();
                view.setTag(holder);
                viewHolder = new VideoTimelineViewHolder(view);
                break;
            }
            case 10:
                LifeVideoView videoView = new LifeVideoView(activity, 3);
                View videoViewView = videoView.getView();
                videoViewView.setTag(videoView);
                viewHolder = new VideoViewHolder(videoViewView);
                break;
            case 8:
                PictureCardView pictureHolder = new PictureCardView(activity, 3);
                View pictureView = pictureHolder.getCardView();
                pictureView.setTag(pictureHolder);
                viewHolder = new PictureViewHolder(pictureView);
                break;
            case 7:
                LifeOnePictureHolder sevenHolder = new LifeOnePictureHolder(activity, 3);
                View sevenView = sevenHolder.getRoot();
                sevenView.setTag(sevenHolder);
                viewHolder = new SevenViewHolder(sevenView);
                break;
            case 18:
                LifeFunnyCardHolder funnyCardHolder = new LifeFunnyCardHolder(activity);
                View funnyCardView = funnyCardHolder.getView();
                funnyCardView.setTag(funnyCardHolder);
                viewHolder = new FunnyViewHolder(funnyCardView);
                break;
            // The header is a plain TextView kept in headerText, so the adapter can change its
            // text and height later.
            case headerViewType:// header
                headerText = new TextView(activity);
                headerText.setWidth(AppPaths.screenWidth);
                // Starts at zero height, so the header stays invisible until updateHeaderText
                // gives it headerHeight.
                headerText.setHeight(0);
                headerText.setTextSize(13);
                headerText.setTextColor(activity.getResources().getColor(R.color.color_587cc1));
                headerText.setBackgroundColor(Color.argb(51, 88, 124, 193));
                headerText.setGravity(Gravity.CENTER);
                viewHolder = new HeaderViewHolder(headerText);
                break;
            case footerViewType:// footer
                loadingView = new LoadingViewBottom(activity);
                // If the loading view already has layout params, only their width is widened to
                // the screen; otherwise new screen-wide, wrap-content params are attached.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) loadingView.getLayoutParams();
                if (lp != null) {
                    lp.width = AppPaths.screenWidth;
                } else {
                    lp = new RecyclerView.LayoutParams(AppPaths.screenWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    loadingView.setLayoutParams(lp);
                }
                // Applies values stored by setLoadingHeight and setFooterVisibility before this
                // footer existed.
                loadingView.setLoadingHeight(loadingHeight);
                loadingView.setDialogVisibility(footerVisibility);
                viewHolder = new LoadingViewHolder(loadingView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Converts the adapter position to an index into items: position 3 with one header gives
        // items.get(2). The header and footer branches at the end bind nothing, because their
        // content is set through the adapter's own methods.
        int contentPosition = position - headerCount;
        if (holder instanceof SevenViewHolder) {
            SevenViewHolder sevenViewHolder = (SevenViewHolder) holder;
            LifeOnePictureHolder sevenHolder = (LifeOnePictureHolder) sevenViewHolder.view.getTag();
            FeedItem data = (FeedItem) items.get(contentPosition).data;
            sevenHolder.setSource(categoryName);
            sevenHolder.setLoading(true);
            sevenHolder.bindItem(data, contentPosition, imageHeight);
            // The position id is idPrefix, then sectionNumber, then the 1-based content index.
            // With a constructor section of 2 and contentPosition 3, the id is "-3.3.4".
            sevenHolder.setAdInfo(data.contentModel, idPrefix + sectionNumber + "." + (contentPosition + 1), "" + extraParams);
        } else if (holder instanceof PictureViewHolder) {
            PictureCardView pictureCard = (PictureCardView) ((PictureViewHolder) holder).view.getTag();
            FeedItem data = (FeedItem) items.get(contentPosition).data;
            pictureCard.setSource(categoryName);
            pictureCard.setLoading(true);
            pictureCard.bind(data, contentPosition, imageHeight);
            pictureCard.setAdData(data.contentModel, idPrefix + sectionNumber + "." + (contentPosition + 1), "" + extraParams);
        } else if (holder instanceof CardFirstViewHolder) {
            LifeCardHolder firstHolder = (LifeCardHolder) (((CardFirstViewHolder) holder).view.getTag());
            FeedItem data = (FeedItem) items.get(contentPosition).data;
            firstHolder.setSource(categoryName);
            firstHolder.setLoading(true);
            firstHolder.bind(data, contentPosition, imageHeight);
            firstHolder.setAdPosition(data.contentModel, idPrefix + sectionNumber + "." + (contentPosition + 1), "" + extraParams);
        } else if (holder instanceof CardSecondViewHolder) {
            LifeCardHolder secondHolder = (LifeCardHolder) (((CardSecondViewHolder) holder).view.getTag());
            FeedItem data = (FeedItem) items.get(contentPosition).data;
            secondHolder.setSource(categoryName);
            secondHolder.setLoading(true);
            secondHolder.bind(data, contentPosition, imageHeight);
            secondHolder.setAdPosition(data.contentModel, idPrefix + sectionNumber + "." + (contentPosition + 1), "" + extraParams);
        } else if (holder instanceof NoticeViewHolder) {
            LifeNoticeCard noticeCard = (LifeNoticeCard) (((NoticeViewHolder) holder).view.getTag());
            FeedItem data = (FeedItem) items.get(contentPosition).data;
            try {
                // A notice starting in the year captured at construction gets time format 1, any
                // other year gets 2. If data.notice is null, the exception is caught and printed,
                // setTimeFormat is skipped and the card keeps its earlier format.
                calendar.setTimeInMillis(data.notice.startTime);
                noticeCard.setTimeFormat(calendar.get(Calendar.YEAR) == currentYear ? 1 : 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            noticeCard.setSource(categoryName);
            noticeCard.setLoading(true);
            noticeCard.bindData(data, contentPosition, imageHeight);
            noticeCard.setAdInfo(data.contentModel, idPrefix + sectionNumber + "." + (contentPosition + 1), "" + extraParams);
        } else if (holder instanceof FooterCardViewHolder) {
            LifeFooterHolder footerHolder = (LifeFooterHolder) (((FooterCardViewHolder) holder).view.getTag());
            FeedItem data = (FeedItem) items.get(contentPosition).data;
            footerHolder.setSource(categoryName);
            footerHolder.setLoading(true);
            footerHolder.bind(data, contentPosition, imageHeight);
            footerHolder.setAdPosition(data.contentModel, idPrefix + sectionNumber + "." + (contentPosition + 1), "" + extraParams);
        } else if (holder instanceof VideoTimelineViewHolder) {
            VideoTimelineView timelineView = (VideoTimelineView) (((VideoTimelineViewHolder) holder).view.getTag());
            FeedItem data = (FeedItem) items.get(contentPosition).data;
            timelineView.setSource(categoryName);
            timelineView.setLoading(true);
            // For the timeline, video and funny cards, the position info is passed before the data
            // is bound; the other cards receive it after binding.
            timelineView.setAdParams(data.contentModel, idPrefix + sectionNumber + "." + (contentPosition + 1), "" + extraParams);
            timelineView.bindData(data, contentPosition, imageHeight);
        } else if (holder instanceof VideoViewHolder) {
            LifeVideoView videoView = (LifeVideoView) (((VideoViewHolder) holder).view.getTag());
            FeedItem data = (FeedItem) items.get(contentPosition).data;
            videoView.setSource(categoryName);
            videoView.setLoading(true);
            videoView.setOpenInfo(data.contentModel, idPrefix + sectionNumber + "." + (contentPosition + 1), "" + extraParams);
            videoView.bind(data, contentPosition, imageHeight);
        } else if (holder instanceof FunnyViewHolder) {
            LifeFunnyCardHolder funnyCardHolder = (LifeFunnyCardHolder) (((FunnyViewHolder) holder).view.getTag());
            FeedItem data = (FeedItem) items.get(contentPosition).data;
            funnyCardHolder.setSource(categoryName);
            funnyCardHolder.setLoading(true);
            funnyCardHolder.bindAd(data.contentModel, idPrefix + sectionNumber + "." + (contentPosition + 1), "" + extraParams);
            // Only this card also receives categoryId.
            funnyCardHolder.bindData(data, contentPosition, imageHeight, categoryId);
        } else if (holder instanceof HeaderViewHolder) {

        } else if (holder instanceof LoadingViewHolder) {

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to the footer type, so any position at or past headerCount + items.size() is
        // treated as the footer.
        int itemType = footerViewType;
        if (position < headerCount) {
            itemType = headerViewType;
        } else if (position >= headerCount && position < headerCount + items.size()) {
            // Example with one header and 5 items: position 0 gives 20, positions 1 to 5 give the
            // types of items 0 to 4, and position 6 gives 21.
            itemType = items.get(position - headerCount).type;
        }
        return itemType;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Releases the card held in the view tag, picked by holder class as in binding. Header and
        // loading holders hold no card and are left alone.
        super.onViewRecycled(holder);
        if (holder instanceof SevenViewHolder) {
            LifeOnePictureHolder sevenHolder = (LifeOnePictureHolder) ((SevenViewHolder) holder).view.getTag();
            sevenHolder.release();
        } else if (holder instanceof PictureViewHolder) {
            PictureCardView pictureCard = (PictureCardView) ((PictureViewHolder) holder).view.getTag();
            pictureCard.release();
        } else if (holder instanceof CardFirstViewHolder) {
            LifeCardHolder firstHolder = (LifeCardHolder) (((CardFirstViewHolder) holder).view.getTag());
            firstHolder.release();
        } else if (holder instanceof CardSecondViewHolder) {
            LifeCardHolder secondHolder = (LifeCardHolder) (((CardSecondViewHolder) holder).view.getTag());
            secondHolder.release();
        } else if (holder instanceof NoticeViewHolder) {
            LifeNoticeCard noticeCard = (LifeNoticeCard) (((NoticeViewHolder) holder).view.getTag());
            noticeCard.release();
        } else if (holder instanceof FooterCardViewHolder) {
            LifeFooterHolder footerHolder = (LifeFooterHolder) (((FooterCardViewHolder) holder).view.getTag());
            footerHolder.release();
        } else if (holder instanceof VideoTimelineViewHolder) {
            VideoTimelineView timelineView = (VideoTimelineView) (((VideoTimelineViewHolder) holder).view.getTag());
            timelineView.release();
        } else if (holder instanceof VideoViewHolder) {
            LifeVideoView videoView = (LifeVideoView) (((VideoViewHolder) holder).view.getTag());
            videoView.release();
        } else if (holder instanceof FunnyViewHolder) {
            LifeFunnyCardHolder funnyCardHolder = (LifeFunnyCardHolder) (((FunnyViewHolder) holder).view.getTag());
            funnyCardHolder.release();
        }
    }

    /**
     * A positive number fills the str_refresh_num format with it; zero or a negative number shows
     * zan_wu_rest. Either way the header then opens to headerHeight. Calls made before the header
     * row exists are dropped and not replayed later.
     */
    public void updateHeaderText(int number) {
        if (headerText != null) {
            if (number > 0) {
                headerText.setText(String.format(activity.getResources().getString(R.string.str_refresh_num), number));
            } else {
                headerText.setText(activity.getResources().getString(R.string.zan_wu_rest));
            }
            headerText.setHeight(headerHeight);
        }
    }

    public void hideHeader() {
        if (headerText != null) {
            // Animates the header height from headerHeight down to 0 over 100 ms, speeding up
            // toward the end. It always starts from headerHeight, whatever the current height is.
            ValueAnimator headerAnimator = ValueAnimator.ofInt(new int[]{headerHeight, 0});
            headerAnimator.setDuration(100);
            headerAnimator.setInterpolator(new AccelerateInterpolator());
            headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame sets the height directly, so the rows below move up as the header
                    // shrinks.
                    int margin = (Integer) animation.getAnimatedValue();
                    headerText.setHeight(margin);
                }
            });
            headerAnimator.start();
        }
    }

    /**
     * Stores the value for footers created later and also updates the current footer if one
     * exists.
     */
    public void setLoadingHeight(int margin) {
        loadingHeight = margin;
        if (loadingView != null) {
            loadingView.setLoadingHeight(margin);
        }
    }


    /**
     * Keeps itemView in a public field so bind and recycle code can read the card object from its
     * tag.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public BaseViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }

    /**
     * Each subclass adds nothing; it exists so the instanceof checks in onBindViewHolder and
     * onViewRecycled can tell which card type is stored in the tag.
     */
    private class SevenViewHolder extends BaseViewHolder {

        public SevenViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class PictureViewHolder extends BaseViewHolder {

        public PictureViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class CardFirstViewHolder extends BaseViewHolder {

        public CardFirstViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class CardSecondViewHolder extends BaseViewHolder {

        public CardSecondViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class NoticeViewHolder extends BaseViewHolder {

        public NoticeViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterCardViewHolder extends BaseViewHolder {

        public FooterCardViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class VideoTimelineViewHolder extends BaseViewHolder {

        public VideoTimelineViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class VideoViewHolder extends BaseViewHolder {

        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class FunnyViewHolder extends BaseViewHolder {

        public FunnyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Extends RecyclerView.ViewHolder directly with no view field, because the header TextView is
     * reached through headerText.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps the footer LoadingViewBottom, which is reached through the loadingView field rather
     * than through this holder.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
