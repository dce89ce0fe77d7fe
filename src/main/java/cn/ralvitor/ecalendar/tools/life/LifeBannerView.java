/*
 * Builds a home-feed card that shows the horoscope for one of twelve signs, with a row of up to
 * three linked items below it. The constructor inflates the layout. bindViews wires the views and
 * picks the sign index from the saved third preset, or from today's date when that value is
 * missing or not a number. bindCard takes a FeedSection whose first item carries the AstroBean and
 * whose next three items fill the lower row, and builds the position strings that clicks and
 * logging reuse. Picking a new sign only saves it and posts a SelectionState, and the index is
 * read again from settings on the next bindCard.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AstroBean;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.event.SelectionState;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.astro.AstroActivity;
import cn.ralvitor.ecalendar.tools.astro.AstroSwitchDialog;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.life.bean.FeedSection;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 生活星座卡片
 */
public class LifeBannerView extends LinearLayout implements View.OnClickListener {
	private Activity activity;
	private View cardView;
	private ETADLayout adLayout;
	private ImageView setImageView;
	private ImageView setButton;
	private TextView timeView;
	private TextView luckyNumView;
	private TextView luckyColorView;
	private TextView luckyAstroView;
	private RatingBar ratingBar;
	private ETADLayout[] adLayouts;
	private ETNetworkImageView[] adImages;
	private TextView[] adTexts;
	private CalendarSettings settings;
	private String[] dateNames;
	private ImageView astroImage;
	private AstroSwitchDialog astroDialog;
	/**
	 * Index into logoRes, imageRes and dateNames. It is -1 until bindViews sets it, and
	 * setDataToView needs it in 0..11 because both drawable arrays hold twelve entries.
	 */
	private int astroIndex = -1;
	private LinearLayout belowLayout;
	/**
	 * Feed items after the first one of the last bound section. It is null until bindCard runs,
	 * and onClick checks for that before opening one.
	 */
	private ArrayList<FeedItem> items;
	/**
	 * Number of slots in the lower row. The three arrays are sized by it, though bindViews and
	 * bindCard fill and read slots 0 to 2 by hand.
	 */
	private final int cardCount = 3;
	private int astroId;
	private ImageView deleteView;
	private DeleteAstroDialog deleteDialog;
	// Event Log相关
	private String pos = "";
	/**
	 * JSON text holding only card_id, set by bindCard. It is passed to every ad layout, to the
	 * detail intent and to the delete log.
	 */
	private String args = "";
	private String contentModel = "";
	/**
	 * Same as pos without the trailing ".0"; it is used when logging a sign change.
	 */
	private String statPos = "";

	public LifeBannerView(Activity activity) {
		super(activity);
		this.activity = activity;
		cardView = LayoutInflater.from(activity).inflate(
				R.layout.life_astro_card_new, null);
		addView(cardView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The margins go on the inflated card inside this LinearLayout, so the card is inset 6dp
		// at the sides and 8dp below.
		params.rightMargin = UiUtils.dipToPx(this.activity, 6);
		params.leftMargin = UiUtils.dipToPx(this.activity, 6);
		params.bottomMargin = UiUtils.dipToPx(this.activity, 8);
		cardView.setLayoutParams(params);
		bindViews(cardView);
	}


	private void bindViews(View cardView) {
		adLayouts = new ETADLayout[cardCount];
		adImages = new ETNetworkImageView[cardCount];
		adTexts = new TextView[cardCount];
		settings = CalendarSettings.getInstance(activity);
		dateNames = activity.getResources().getStringArray(R.array.astro_date);
		adLayout = (ETADLayout) cardView.findViewById(R.id.layout);
		astroImage = (ImageView) cardView.findViewById(R.id.img_astro);
		belowLayout = (LinearLayout) cardView.findViewById(R.id.layout_below);
		setImageView = (ImageView) cardView.findViewById(R.id.img_astro_name);
		setButton = (ImageView) cardView.findViewById(R.id.img_set_astro);
		timeView = (TextView) cardView.findViewById(R.id.tv_astro_time);
		luckyNumView = (TextView) cardView.findViewById(R.id.tv_lucky_num);
		luckyColorView = (TextView) cardView.findViewById(R.id.tv_lucky_color);
		ratingBar = (RatingBar) cardView
				.findViewById(R.id.ratingBar_zongheyunshi);
		luckyAstroView = (TextView) cardView.findViewById(R.id.tv_lucky_astro);
		adLayouts[0] = (ETADLayout) cardView.findViewById(R.id.et_layout_0);
		adImages[0] = (ETNetworkImageView) cardView.findViewById(R.id.img_0);
		adTexts[0] = (TextView) cardView.findViewById(R.id.text_0);
		adLayouts[1] = (ETADLayout) cardView.findViewById(R.id.et_layout_1);
		adImages[1] = (ETNetworkImageView) cardView.findViewById(R.id.img_1);
		adTexts[1] = (TextView) cardView.findViewById(R.id.text_1);
		adLayouts[2] = (ETADLayout) cardView.findViewById(R.id.et_layout_2);
		adImages[2] = (ETNetworkImageView) cardView.findViewById(R.id.img_2);
		adTexts[2] = (TextView) cardView.findViewById(R.id.text_2);
		adLayouts[0].setOnClickListener(this);
		adLayouts[1].setOnClickListener(this);
		adLayouts[2].setOnClickListener(this);
		// Same sizing as the one-picture feed item: a third of the screen width less 36dp. For
		// example, if the screen is 1080px and 36dp comes to 108px, the width is 324 and the
		// height is 324*74/113 = 212 with integer division.
		int imageWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 36)) / 3;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) astroImage
				.getLayoutParams();
		// 设置宽度
		params.width = imageWidth;
		// 设置高度 根据113:74的比例适配
		params.height = imageWidth * 74 / 113;
		// The saved sign index is stored as text. An empty or non-numeric value falls back to the
		// sign for today's month and day.
		String astroPos = settings.getThirdPreset();
		if (!TextUtils.isEmpty(astroPos)) {
			try {
				astroIndex = Integer.parseInt(astroPos);
			} catch (Exception e) {
				initDefaultIndex();
			}
		} else
			initDefaultIndex();
		setButton.setOnClickListener(this);
		adLayout.setOnClickListener(this);
		deleteView = (ImageView) cardView.findViewById(R.id.img_del);
		deleteView.setOnClickListener(this);
	}


	/**
	 * Calendar months are zero-based, so 1 is added to give 1..12 before UiUtils is asked for the
	 * sign index.
	 */
	private void initDefaultIndex() {
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int index = UiUtils.getAstroIndex(month, day);
		astroIndex = index;
	}

	public View getRoot() {
		return this;
	}

	/**
	 * A null section returns early and leaves the card as it was. Any exception inside is caught
	 * and hides the card, for example get(0) on an empty item list.
	 */
	public void bindCard(FeedSection section,int postion) {
		if (section == null) {
			return;
		}
		try {
			FeedItem astroItem = section.items.get(0);
			if (astroItem == null || astroItem.bean == null) {
				cardView.setVisibility(View.GONE);
				return;
			}

			cardView.setVisibility(View.VISIBLE);
			astroId=astroItem.itemId;
			pos = "-1."+section.extra+"."+postion+".0";
			statPos = "-1."+section.extra+"."+postion;
			JSONObject o = new JSONObject();
			o.put("card_id",section.id);
			args = o.toString();
			contentModel = astroItem.contentModel;
			adLayout.setAdParams(astroId, 1, astroItem.isAnchor);
			adLayout.setAdPosition(contentModel, pos, args);
			adLayout.setCardInfo(section.id, "-1."+section.extra+"."+postion);

			// The index is read again because the switch dialog only saves the new value. A bad
			// value is logged and the previous index is kept.
			try {
				if (!TextUtils.isEmpty(settings.getThirdPreset()))
					astroIndex = Integer.valueOf(settings.getThirdPreset());
			} catch (Exception e) {
				e.printStackTrace();
			}
			setDataToView(astroItem.bean);

			// A new list is built on each call, so onClick opens items of the latest section.
			items = new ArrayList<>();
			items.addAll(section.items.subList(1, section.items.size()));

			// With fewer than three extra items the whole lower row is hidden. Items beyond the
			// third are ignored.
			if (items.size() >= 3) {
				belowLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < 3; i++) {
					FeedItem item = items.get(i);
					adLayouts[i].setAdParams(item.itemId, 1, item.isAnchor);
					adLayouts[i].setAdPosition(item.contentModel, pos, args);
					adLayouts[i].setCardInfo(section.id, "-1."+section.extra+"."+postion);
					// Without an image URL the slot keeps whatever image it showed before.
					if(item.imageUrls!=null&&item.imageUrls.size()>0){
						String url = item.imageUrls.get(0);
						adImages[i].loadImage(url, -1);
					}
					adTexts[i].setText(item.title);
				}

			} else {
				belowLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cardView.setVisibility(View.GONE);
		}

	}

	/**
	 * The sign images and date text come from astroIndex, not from the bean; the bean supplies
	 * only the luck fields. Rating progress is twice overall, so an overall of 3 gives 6.
	 */
	public void setDataToView(AstroBean bean) {
		astroImage.setImageResource(logoRes[astroIndex]);
		setImageView.setImageResource(imageRes[astroIndex]);
		timeView.setText(dateNames[astroIndex]);
		luckyAstroView.setText(bean.compatibility);
		ratingBar.setProgress(bean.overall * 2);
		luckyNumView.setText(bean.luckyNumber);
		luckyColorView.setText(bean.luckyColor);
	}

	@Override
	public void onClick(View v) {
		// Opens the sign's detail screen with the same id, position and args used for ad tracking,
		// with FLAG_ACTIVITY_NEW_TASK set on the intent.
		if (v == adLayout) {
			adLayout.trackClick();
			Intent intent = new Intent(activity, AstroActivity.class);
			intent.putExtra("isFromHome", true);
			intent.putExtra("md", 1);
			intent.putExtra("c_id", astroId);
			intent.putExtra("pos", pos);
			intent.putExtra("args", args);
			intent.putExtra("c_m", contentModel);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} else if (v == setButton) {
			// A new dialog is built only when none is showing, so repeated taps do not stack
			// dialogs. It opens with the current sign selected.
			if (astroDialog==null||!astroDialog.isShowing()) {
				astroDialog = new AstroSwitchDialog(activity,
						switchListener);
				astroDialog.selectPosition(astroIndex);
				astroDialog.show();
				PeacockEventLogger.logEvent("change", astroId, 1, 0, statPos, "");
			}
		} else if (v == adLayouts[0]) {
			// The size checks cover taps that come before bindCard and rows with fewer items than
			// the tapped slot.
			if(items!=null&&items.size()>0)
			adLayouts[0].openLifeItem(items.get(0));
		} else if (v == adLayouts[1]) {
			if(items!=null&&items.size()>1)
			adLayouts[1].openLifeItem(items.get(1));
		} else if (v == adLayouts[2]) {
			if(items!=null&&items.size()>2)
			adLayouts[2].openLifeItem(items.get(2));
		}else if (v == deleteView) {
			if (deleteDialog==null||!deleteDialog.isShowing()) {
				deleteDialog = new DeleteAstroDialog(activity);
				// On confirm, the card is switched off in preferences and a SelectionState with
				// index 2 is posted. This view does not hide itself here.
				deleteDialog.setOnConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CalendarPreferences.getInstance(activity).setShowAstroCard(false);
						SelectionState event=new SelectionState();
						event.selected=true;
						event.setSelectedIndex(2);
						EventBus.getDefault().post(event);
					}
				});
				deleteDialog.show();
				PeacockEventLogger.logEvent("click", -1, 1, 0,"", args);
			}
		}
	}

	/**
	 * 星座切换监听
	 */
	private AstroSwitchDialog.OnHeadSelectedListener switchListener = new AstroSwitchDialog.OnHeadSelectedListener() {
		@Override
		public void onHeadSelected(int index) {
			// Choosing the sign already shown does nothing. Otherwise the index is saved as text
			// and an event is posted. astroIndex is not changed here, so the shown sign updates
			// only when bindCard runs again.
			if (astroIndex != index) {
				CalendarSettings.getInstance(activity).setThirdPreset(""+index);
				SelectionState event=new SelectionState();
				event.selected=true;
				EventBus.getDefault().post(event);
			}
		}
	};

	/**
	 * 十二星座图片资源
	 */
	private int[] logoRes = { R.drawable.astro_logo_baiyang,
			R.drawable.astro_logo_jinniu, R.drawable.astro_logo_shuangzi,
			R.drawable.astro_logo_juxie, R.drawable.astro_logo_shizi,
			R.drawable.astro_logo_chunv, R.drawable.astro_logo_tianping,
			R.drawable.astro_logo_tianxie, R.drawable.astro_logo_sheshou,
			R.drawable.astro_logo_mojie, R.drawable.astro_logo_shuiping,
			R.drawable.astro_logo_shuangyu };
	/**
	 * Same sign order as logoRes, and both are indexed by astroIndex.
	 */
	private int[] imageRes = { R.drawable.homepage_aries,
			R.drawable.homepage_taurus, R.drawable.homepage_gemini,
			R.drawable.homepage_cancer, R.drawable.homepage_leo1,
			R.drawable.homepage_virgo, R.drawable.homepage_libra,
			R.drawable.homepage_scorpio, R.drawable.homepage_sagittarius,
			R.drawable.homepage_capricorn, R.drawable.homepage_aquarius,
			R.drawable.homepage_pisces };
}
