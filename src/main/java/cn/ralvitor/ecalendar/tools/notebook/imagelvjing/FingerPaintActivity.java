/*
 * Runs a full-screen finger-painting screen and returns the picture as a JPEG file path. The
 * activity and the static nested view share state through static fields: the paint, the
 * screen-sized backing bitmap and its canvas, the in-progress path and the list of recorded
 * strokes. Inflating the layout runs a MyView constructor, which creates the bitmap, canvas and
 * path. onCreate then creates the paint and stroke list. Button clicks change the paint, touches
 * build a path that is committed to the bitmap on finger-up and recorded for undo, and saving
 * flattens the bitmap onto white and finishes.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FingerPaintActivity extends EFragmentActivity implements View.OnClickListener {
	/**
	 * Static so the nested static MyView can hide these panels on touch-down without holding a
	 * reference to the activity.
	 */
	private static LinearLayout moreLayout;
	private static LinearLayout sizeLayout;
	private static LinearLayout colorLayout;
	/**
	 * The single paint every stroke is drawn with; DrawnStroke records keep a reference to this
	 * same object, not a copy.
	 */
	private static Paint paint;
	private static Canvas canvas;
	/**
	 * Offscreen bitmap holding every committed stroke, sized to the full display; replaced by
	 * clear and undo, with canvas re-pointed at the new one.
	 */
	private static Bitmap bitmap;
	/**
	 * Path of the stroke being drawn; null between strokes so onDraw shows only committed strokes.
	 */
	private static Path path;
	private static Paint bitmapPaint;
	private static DisplayMetrics displayMetrics;
	/**
	 * Committed strokes in drawing order; undo removes the last entry and replays the rest.
	 */
	private static List<DrawnStroke> strokes;
	private static DrawnStroke currentStroke;
	private LinearLayout rootLayout;
	private RadioGroup sizeGroup;
	private RadioButton sizeRadioButton;
	private ColorPickView colorPickView;
	private MyView paintView;
	private Button undoButton;
	private Button colorButton;
	private Button penButton;
	private Button eraseButton;
	private ETIconButtonTextView saveButton;
	private Button embossButton;
	private Button blurButton;
	private Button clearButton;
	private Button moreButton;
	private ETIconButtonTextView backButton;
	/**
	 * Kept as fields because onClick toggles an effect by comparing the paint's current mask
	 * filter against these exact instances.
	 */
	private MaskFilter embossFilter;
	private MaskFilter blurFilter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fingerpaint_activity);
		paintView = (MyView) findViewById(R.id.my_view);
		// Created after setContentView, so MyView's constructor runs before strokes and paint
		// exist; it must not touch them.
		strokes = new ArrayList<DrawnStroke>();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5);

		// Light comes from direction (1,1,1) with ambient 0.4, specular exponent 6 and a blur
		// radius of 3.5.
		embossFilter = new EmbossMaskFilter(new float[]{1f, 1f, 1f}, 0.4f, 6f, 3.5f);
		blurFilter = new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL);

		initViews();
	}

	@Override
	public boolean isUseGestureView() {
		return false;
	}

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		sizeLayout = (LinearLayout) findViewById(R.id.ll_sizeSelect);
		sizeGroup = (RadioGroup) findViewById(R.id.radio_group);
		colorPickView = (ColorPickView) findViewById(R.id.color_view);
		colorLayout = (LinearLayout) findViewById(R.id.ll_color_view);

		sizeRadioButton = (RadioButton) findViewById(R.id.rd_btn1);
		// Checked before the group listener is attached, so no change callback fires and the width
		// stays at the 5 set in onCreate.
		sizeRadioButton.setChecked(true);
		penButton = (Button) findViewById(R.id.btn_pen);
		moreButton = (Button) findViewById(R.id.btn_more);
		backButton = (ETIconButtonTextView) findViewById(R.id.button1);
		colorButton = (Button) findViewById(R.id.btn_color);
		blurButton = (Button) findViewById(R.id.btn_mohu);
		embossButton = (Button) findViewById(R.id.btn_yinying);
		eraseButton = (Button) findViewById(R.id.btn_xiangpi);
		saveButton = (ETIconButtonTextView) findViewById(R.id.btn_save);
		clearButton = (Button) findViewById(R.id.btn_quxiao);
		undoButton = (Button) findViewById(R.id.btn_undo);

		colorButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		blurButton.setOnClickListener(this);
		embossButton.setOnClickListener(this);
		eraseButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		penButton.setOnClickListener(this);
		setTheme(rootLayout);

		sizeGroup.setOnCheckedChangeListener(sizeChangeListener);
		colorPickView.setOnColorPicked(new ColorPickView.OnColorPickedListener() {
			@Override
			public void onColorPicked(int color) {
				// Only the color changes; alpha, width and any mask filter or eraser mode stay as
				// they were.
				paint.setColor(color);
			}
		});
		TextView titleTextView = (TextView) findViewById(R.id.textView1);
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme(saveButton, this);
		UiUtils.applyTitleTheme(titleTextView, this);
	}
	
	@Override
	protected void onDestroy() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // The layout fields are static, so they are cleared only if they still point at this
        // activity's views and not at those of a newer instance.
        if (moreLayout == findViewById(R.id.ll_more)) {
            moreLayout = null;
            sizeLayout = null;
            colorLayout = null;
        }
        System.gc();
		super.onDestroy();
	}

	/**
	 * Maps the five size buttons to widths 5, 10, 15, 20 and 30 px; an unmatched id leaves the
	 * width unchanged but still closes the panel.
	 */
	RadioGroup.OnCheckedChangeListener sizeChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int id) {
			switch (id) {
				case R.id.rd_btn1 :
					paint.setStrokeWidth(5);
					break;
				case R.id.rd_btn2 :
					paint.setStrokeWidth(10);
					break;
				case R.id.rd_btn3 :
					paint.setStrokeWidth(15);
					break;
				case R.id.rd_btn4 :
					paint.setStrokeWidth(20);
					break;
				case R.id.rd_btn5 :
					paint.setStrokeWidth(30);
					break;
			}
			sizeLayout.setVisibility(View.GONE);
		}
	};

	private void saveBitmap() {

		// Output height is the display height minus 44 dp; on a 1920 px display, if dipToPx
		// returns 132, the image is 1788 px tall and the lower strip of the backing bitmap is cut
		// off.
		int statusBarHeight = displayMetrics.heightPixels- UiUtils.dipToPx(this,44);
		Bitmap newBmp = Bitmap.createBitmap(displayMetrics.widthPixels, statusBarHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBmp);
		// JPEG has no alpha, so the white fill first makes erased and never-painted pixels white
		// instead of black.
		canvas.drawColor(getResources().getColor(R.color.white));
		canvas.drawBitmap(bitmap, 0,0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// Named by the current time in milliseconds, so a second save in the same millisecond
		// would overwrite the first.
		File file = new File(AppPaths.ICON_DIR
				+ System.currentTimeMillis() + ".jpg");
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			newBmp.compress(Bitmap.CompressFormat.JPEG, 100, os);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
				// The result intent is set only when the file was opened; otherwise the activity
				// finishes without a result.
				if (os != null) {
					Intent mIntent = new Intent();
					mIntent.putExtra("filePath", file.getAbsolutePath());
					setResult(RESULT_OK, mIntent);
				}
				if (newBmp != null && !newBmp.isRecycled()) {
					newBmp.recycle();
				}
				finish();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Snapshot of the paint settings at touch-down, needed because the paint itself is shared and
	 * changes after the stroke is drawn.
	 */
	public static class DrawnStroke {
		public Paint paint;
		public Path path;
		public int color;
		public float strokeWidth;
		public MaskFilter maskFilter;
		public Xfermode xfermode;
	}

	@Override
	public void onClick(View view) {
		// Any click, even back or save, resets the paint to fully opaque.
		paint.setAlpha(255);
		if (view == backButton) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (view == colorButton) {
			// Color, size and more panels act as a set: showing one hides the other two.
			int visibility = colorLayout.getVisibility();
			colorLayout.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
			sizeLayout.setVisibility(View.GONE);
		} else if (view == embossButton) {
			// Emboss and blur share the paint's one mask-filter slot, so selecting one replaces
			// the other; either also turns the eraser off.
			paint.setXfermode(null);
			if (paint.getMaskFilter() != embossFilter) {
				paint.setMaskFilter(embossFilter);
				embossButton.setBackgroundResource(R.drawable.list_bg_sel);
			} else {
				paint.setMaskFilter(null);
				embossButton.setBackgroundResource(R.drawable.blank);
			}
			moreLayout.setVisibility(View.GONE);
			blurButton.setBackgroundResource(R.drawable.selector_list_bg);
			eraseButton.setBackgroundResource(R.drawable.selector_list_bg);
		} else if (view == blurButton) {
			paint.setXfermode(null);
			if (paint.getMaskFilter() != blurFilter) {
				paint.setMaskFilter(blurFilter);
				blurButton.setBackgroundResource(R.drawable.list_bg_sel);
			} else {
				paint.setMaskFilter(null);
				blurButton.setBackgroundResource(R.drawable.blank);
			}
			moreLayout.setVisibility(View.GONE);
			embossButton.setBackgroundResource(R.drawable.selector_list_bg);
			eraseButton.setBackgroundResource(R.drawable.selector_list_bg);
		} else if (view == eraseButton) {
			// Eraser: DST_OUT clears the pixels under the stroke
			if (paint.getXfermode() == null) {
				// Toggled on null rather than on the exact mode; the mask filter is left as it is,
				// so an eraser stroke can also be blurred or embossed.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				eraseButton.setBackgroundResource(R.drawable.list_bg_sel);
			} else {
				paint.setXfermode(null);
				eraseButton.setBackgroundResource(R.drawable.blank);
			}
			moreLayout.setVisibility(View.GONE);
			embossButton.setBackgroundResource(R.drawable.selector_list_bg);
			blurButton.setBackgroundResource(R.drawable.selector_list_bg);
		} else if (view == saveButton) {
			saveBitmap();
		} else if (view == moreButton) {
			int visibility = moreLayout.getVisibility();
			moreLayout.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
			sizeLayout.setVisibility(View.GONE);
			colorLayout.setVisibility(View.GONE);
		} else if (view == penButton) {
			int visibility = sizeLayout.getVisibility();
			sizeLayout.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
			colorLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
		} else if (view == undoButton) {
			paintView.undo();
		} else if (view == clearButton) {
			// A new blank bitmap replaces the old one and the stroke list is emptied, so undo
			// cannot bring back anything drawn before clear.
			bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			paintView.invalidate();
			strokes.clear();
			moreLayout.setVisibility(View.GONE);
		}
	}

	
	public static class MyView extends View {

		private float lastX;
		private float lastY;

		/**
		 * Each constructor does the same setup, since the layout inflater may call any of them.
		 */
		public MyView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			displayMetrics = getResources().getDisplayMetrics();
			// Sized to the whole display, not to the view; onSizeChanged keeps this size when the
			// view is resized.
			bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			path = new Path();
			bitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		public MyView(Context context) {
			super(context);
			displayMetrics = getResources().getDisplayMetrics();
			bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			path = new Path();
			bitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		public MyView(Context context, AttributeSet attrs) {
			super(context, attrs);
			displayMetrics = getResources().getDisplayMetrics();
			bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			path = new Path();
			bitmapPaint = new Paint(Paint.DITHER_FLAG);

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			// White background drawn first so that pixels cleared by the eraser show as white on
			// screen, matching the saved file.
			canvas.drawColor(getResources().getColor(R.color.white));
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
			}
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			// The live path is drawn over the bitmap while the finger is down; touchUp commits it
			// to the bitmap and sets it to null.
			if (path != null)
				canvas.drawPath(path, paint);
			super.onDraw(canvas);
		}

		private void touchDown(float x, float y) {
			// Each stroke gets a new Path object because the old one stays referenced by its
			// DrawnStroke for undo.
			path = new Path();
			// Every stroke, eraser strokes included, is recorded with its transfer mode for undo.
			currentStroke = new DrawnStroke();
			currentStroke.paint = paint;
			currentStroke.color = paint.getColor();
			currentStroke.strokeWidth = paint.getStrokeWidth();
			currentStroke.maskFilter = paint.getMaskFilter();
			currentStroke.xfermode = paint.getXfermode();
			currentStroke.path = path;
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
		}

		/**
		 * Moves under 4 px on both axes are ignored. From last point (10,10) a move to (20,10)
		 * adds a quadratic curve ending at the midpoint (15,10) with (10,10) as control point,
		 * which smooths corners; a move to (12,11) adds nothing and keeps the last point.
		 */
		private void touchMove(float x, float y) {
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			if (dx >= 4 || dy >= 4) {
				path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
				lastX = x;
				lastY = y;
			}
		}

		private void touchUp() {
			// Ends the path at the last accepted point, so the final sub-4 px movement is not
			// drawn.
			path.lineTo(lastX, lastY);
			// Commits the stroke to the backing bitmap with the paint's current settings, the same
			// ones captured at touch-down.
			canvas.drawPath(path, paint);
			strokes.add(currentStroke);
			path = null;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN :
					hidePopups();
					touchDown(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE :
					touchMove(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP :
					touchUp();
					invalidate();
					break;
			}
			// Returning true for every event keeps the move and up events coming after the down.
			return true;
		}

		private void hidePopups() {
			if (moreLayout.getVisibility() == View.VISIBLE)
				moreLayout.setVisibility(View.GONE);
			if (sizeLayout.getVisibility() == View.VISIBLE)
				sizeLayout.setVisibility(View.GONE);
			if (colorLayout.getVisibility() == View.VISIBLE)
				colorLayout.setVisibility(View.GONE);
		}

		public void undo() {
			// Eraser mode is turned off before the current settings are saved, so after undo the
			// paint always draws normally.
			if (paint.getXfermode() != null)
				paint.setXfermode(null);
			if (strokes == null)
				return;

			int d = strokes.size();
			if (d > 0) {
				// Replays onto a fresh blank bitmap, so undo costs one full redraw of all
				// remaining strokes. With three strokes recorded, the third is removed and the
				// first two are drawn again in order.
				bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels,
						Bitmap.Config.ARGB_8888);
				canvas.setBitmap(bitmap);
				strokes.remove(d - 1);
				d -= 1;
				int savedColor = paint.getColor();
				float savedWidth = paint.getStrokeWidth();
				MaskFilter savedFilter = paint.getMaskFilter();
				Xfermode savedXfermode = paint.getXfermode();
				// Redraw the remaining strokes onto a fresh bitmap
				for (DrawnStroke strk : strokes) {
					// Every stroke shares the one static paint, so color, width and mask filter
					// are restored from the values captured at touch-down before each path is
					// replayed. The user's current settings are put back afterwards.
					strk.paint.setColor(strk.color);
					strk.paint.setStrokeWidth(strk.strokeWidth);
					strk.paint.setMaskFilter(strk.maskFilter);
					strk.paint.setXfermode(strk.xfermode);
					canvas.drawPath(strk.path, strk.paint);
				}
				paint.setColor(savedColor);
				paint.setStrokeWidth(savedWidth);
				paint.setMaskFilter(savedFilter);
				paint.setXfermode(savedXfermode);
				invalidate();
			}
		}
	}
}
