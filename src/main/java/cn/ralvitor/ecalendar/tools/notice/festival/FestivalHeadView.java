/*
 * Builds the header block of a festival details screen from an inflated layout: title, date, an
 * optional time, an introduction with a collapsible summary and tag rows, an ad stack and a post
 * list. It is not a View itself. getView returns the inflated root for the caller to place, and
 * the setters fill or hide its parts. Taps on the head area go to the HeadClickListener given to
 * setClickListener.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;

import java.util.ArrayList;

public class FestivalHeadView implements View.OnClickListener {
	private Activity activity;
	private TextView titleText;
	private TextView timeText;
	private TextView dateText;
	private TextView introduceTitle;
	private FestivalDetailsIntroduceView introduceView;
	private FestivalIntroduceView introduceListView;
	private MtsFestivalDetailsPostView postView;
	private FestivalDetailsADView adView;
	private View view;
	private HeadClickListener clickListener;
	private ImageView divider;
	private LinearLayout headLayout;

	public View getView() {
		return view;
	}

	public FestivalHeadView(Activity activity) {
		super();
		this.activity = activity;
		// Inflated from the application context with no parent, then given AbsListView layout
		// params so the root can sit in a list as a header row.
		view = LayoutInflater.from(
				activity.getApplicationContext()).inflate(
				R.layout.festival_details_head_view, null);
		view.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
		titleText = (TextView) view.findViewById(R.id.text_title);
		dateText = (TextView) view.findViewById(R.id.text_date);
		introduceTitle = (TextView) view
				.findViewById(R.id.text_introduce_title);
		introduceView = (FestivalDetailsIntroduceView) view
				.findViewById(R.id.festival_details_introduce);
		introduceListView = (FestivalIntroduceView) view
				.findViewById(R.id.festival_introduce);
		divider = (ImageView) view.findViewById(R.id.image_line);
		adView = (FestivalDetailsADView) view.findViewById(R.id.festival_ad);
		headLayout = (LinearLayout) view.findViewById(R.id.ll_head);
		headLayout.setOnClickListener(this);
		timeText = (TextView)view.findViewById(R.id.text_time);
		postView = (MtsFestivalDetailsPostView) view.findViewById(R.id.festival_post);

	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setDate(String date) {
		dateText.setText(date);
	}
	/**
	 * An empty or null time hides the time text rather than leaving a blank line.
	 */
	public void setTime(String time){
		if(TextUtils.isEmpty(time))
			timeText.setVisibility(View.GONE);
		else{
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(time);
		}

	}

	/**
	 * A null info leaves the section unchanged. Detail paragraphs are trimmed and joined with a
	 * blank line, and a fixed placeholder summary is used if the result is only whitespace. Tags
	 * are shown together with the divider, or both are hidden.
	 */
	public void setIntroduce(FestivalInfo info) {
		if (info != null) {
			introduceTitle.setText(info.title);
			StringBuilder details = new StringBuilder();
			for (int i = 0; i<info.details.size();i++) {
				details.append(info.details.get(i).trim());
				if(i!=info.details.size()-1){
					details.append("\n");
					details.append("\n");
				}
			}

			if(
					!TextUtils.isEmpty(details.toString().trim())
					){
				introduceView.setSummary(details.toString());
			}else{
				introduceView.setSummary("暂无");
			}
			if (info.tags.size() > 0) {
				introduceListView.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				introduceListView.setDataToView(info.tags);
			} else {
				divider.setVisibility(View.GONE);
				introduceListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * introduce must not be null, since it is trimmed before the emptiness check. The tag list is
	 * hidden and the section title is replaced with a fixed heading.
	 */
	public void showPlainIntroduce(String introduce) {
		introduceListView.setVisibility(View.GONE);
		if(TextUtils.isEmpty(introduce.trim())){
			introduceView.setSummary("暂无");
		}else{
			introduceView.setSummary(introduce);
		}
		introduceTitle.setText("简介");
	}

	public void setAds(ArrayList<AdDex24Bean> ads, boolean isTopAd) {
		// FestivalDetailsADView.setAds returns early on an empty list and keeps its old rows, so
		// the whole ad view is hidden here instead.
		if (ads != null && ads.size() > 0) {
			adView.setVisibility(View.VISIBLE);
			adView.setAds(ads, isTopAd);
		} else {
			adView.setVisibility(View.GONE);
		}

	}

	public void setPosts(ArrayList<FestivalList.FestivalItem> posts){
		// MtsFestivalDetailsPostView also ignores empty lists, so an empty or null list hides it
		// here.
		if (posts != null && posts.size() > 0) {
			postView.setVisibility(View.VISIBLE);
			postView.setDataToView(posts);
		} else {
			postView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Taps are dropped until a listener has been set.
		if(v==headLayout&&clickListener!=null)
		  clickListener.onHeadClick();

	}

	public void setClickListener(HeadClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface HeadClickListener {
		void onHeadClick();
	}
}
