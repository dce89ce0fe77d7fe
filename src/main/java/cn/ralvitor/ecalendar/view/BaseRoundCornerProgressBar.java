package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.calendar.play.ResourceIds;

/**
 * 圆角进度条的基类：布局(getLayoutId)里有背景layout_background、进度layout_progress、
 * 第二进度layout_secondary_progress；尺寸或进度变化时由子类applyProgressStyle按比例设进度宽度。
 */
public abstract class BaseRoundCornerProgressBar extends LinearLayout {

	protected LinearLayout backgroundLayout;
	protected LinearLayout progressLayout;
	protected LinearLayout secondaryProgressLayout;
	/** 灰色样式，子类在initViews中按它选背景 */
	protected boolean isGray = false;

	private float max = 100;
	private float progress = 0;
	private float secondaryProgress = 0;
	private int radius;
	private int padding;
	private int progressColor = 0xFF547DF9;
	private int secondaryProgressColor = 0x80547DF9;
	private int backgroundColor = 0xFFE6E6E6;
	private boolean reverse = false;
	private int totalWidth = 0;

	public BaseRoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs);
	}

	public BaseRoundCornerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup(context, attrs);
	}

	private void setup(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		radius = (int) (30 * density);
		padding = 0;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RoundCornerProgress);
			reverse = a.getBoolean(ResourceIds.Styleable.RoundCornerProgress_rcReverse, false);
			progress = a.getFloat(ResourceIds.Styleable.RoundCornerProgress_rcProgress, 0);
			max = a.getFloat(ResourceIds.Styleable.RoundCornerProgress_rcMax, 100);
			secondaryProgress = a.getFloat(ResourceIds.Styleable.RoundCornerProgress_rcSecondaryProgress, 0);
			padding = a.getDimensionPixelSize(ResourceIds.Styleable.RoundCornerProgress_rcBackgroundPadding, 0);
			radius = a.getDimensionPixelSize(ResourceIds.Styleable.RoundCornerProgress_rcRadius, radius);
			progressColor = a.getColor(ResourceIds.Styleable.RoundCornerProgress_rcProgressColor, progressColor);
			secondaryProgressColor = a.getColor(ResourceIds.Styleable.RoundCornerProgress_rcSecondaryProgressColor, secondaryProgressColor);
			backgroundColor = a.getColor(ResourceIds.Styleable.RoundCornerProgress_rcBackgroundColor, backgroundColor);
			a.recycle();
		}
		LayoutInflater.from(context).inflate(getLayoutId(), this);
		backgroundLayout = (LinearLayout) findViewById(R.id.layout_background);
		progressLayout = (LinearLayout) findViewById(R.id.layout_progress);
		secondaryProgressLayout = (LinearLayout) findViewById(R.id.layout_secondary_progress);
		initAttributes(context, attrs);
		initViews();
		drawAll();
		onPostInit();
	}

	/**
	 * @return 进度条的布局
	 */
	public abstract int getLayoutId();

	protected abstract void initAttributes(Context context, AttributeSet attrs);

	protected abstract void initViews();

	protected abstract void onPostInit();

	/**
	 * 设置一条进度的样式和宽度
	 *
	 * @param progress 进度的View
	 * @param size 最大值
	 * @param maxSize 进度值
	 * @param containerWidthWithoutPadding 可用宽度
	 * @param dpRadius 圆角
	 * @param dpPadding 背景内边距
	 * @param progressCol 颜色
	 * @param isHalfRadius 是否反向
	 */
	protected abstract void applyProgressStyle(LinearLayout progress, float size, float maxSize,
			float containerWidthWithoutPadding, int dpRadius, int dpPadding, int progressCol, boolean isHalfRadius);

	protected GradientDrawable createGradientDrawable(int color) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(color);
		return gd;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		totalWidth = w;
		drawAll();
	}

	private void drawAll() {
		if (backgroundLayout != null) {
			GradientDrawable bg = createGradientDrawable(backgroundColor);
			bg.setCornerRadius(radius);
			backgroundLayout.setBackgroundDrawable(bg);
			backgroundLayout.setPadding(padding, padding, padding, padding);
		}
		if (totalWidth <= 0) {
			return;
		}
		if (progressLayout != null) {
			if (progress > 0) {
				progressLayout.setVisibility(VISIBLE);
				applyProgressStyle(progressLayout, max, progress, totalWidth, radius, padding, progressColor, reverse);
			} else {
				progressLayout.setVisibility(INVISIBLE);
			}
		}
		if (secondaryProgressLayout != null) {
			if (secondaryProgress > 0) {
				secondaryProgressLayout.setVisibility(VISIBLE);
				applyProgressStyle(secondaryProgressLayout, max, secondaryProgress, totalWidth, radius, padding,
						secondaryProgressColor, reverse);
			} else {
				secondaryProgressLayout.setVisibility(INVISIBLE);
			}
		}
	}

	public void setMax(float max) {
		if (max > 0) {
			this.max = max;
		}
		if (progress > this.max) {
			progress = this.max;
		}
		drawAll();
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		drawAll();
	}
}
