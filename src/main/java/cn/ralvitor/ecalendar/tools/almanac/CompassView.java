/*
 * Draws a compass dial that turns by a stored angle, with small icons for up to five named gods
 * placed at eight directions around its rim, and a level bubble at the centre that is not rotated.
 * setData splits "name—direction" strings into CompassItem entries, each with a decoded icon
 * bitmap, and recounts the items per direction. onDraw then draws each non-empty direction as a
 * row of one to three icons. setCompassRotation, updateLevelOffset and selectDirection only change
 * state and invalidate. recycleBitmaps frees the bitmaps and belongs after the last draw.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

/**
 * 指南针
 */
public class CompassView extends ImageView {
	private Context context;
	private Bitmap roundBitmap;// 指南针背景
	private Bitmap levelBitmap;// 水平仪
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int iconWidth;// 吉神icon宽度
	private int iconHeight;// 吉神icon高度
	private int iconGap;// 吉神icon间距
	/**
	 * Degrees that onDraw turns the dial and icon groups by, and that drawIcon turns back so each
	 * icon stays upright.
	 */
	private float rotation = 0;
	private int orbitRadius;// 吉神icon旋转半径
	private int levelSize; // 圆心水平仪宽高
	private int levelOrbit; // 水平仪旋转半径
	private int levelOffsetX; // 水平仪x方向位移
	private int levelOffsetY; // 水平仪y方向位移
	
	/**
	 * normalIcons and selectedIcons are parallel, so the same index names the same god in both, in
	 * the order addItem uses (财神, 喜神, 福神, 阳贵, 阴贵); iconIndex depends on that pairing.
	 */
	public final int[] normalIcons = {
		R.drawable.img_round_small_cai_normal,
		R.drawable.img_round_small_xi_normal,
		R.drawable.img_round_small_fu_normal,
		R.drawable.img_round_small_yang_normal,
		R.drawable.img_round_small_yin_normal};
	public final int[] selectedIcons = {
		R.drawable.img_round_small_cai_selected,
		R.drawable.img_round_small_xi_selected,
		R.drawable.img_round_small_fu_selected,
		R.drawable.img_round_small_yang_selected,
		R.drawable.img_round_small_yin_selected};
	private ArrayList<CompassItem> items = new ArrayList<CompassItem>();
	/**
	 * Item count for each of the eight positions, where 0 is 正北 and the rest go clockwise in 45°
	 * steps; onDraw skips zero entries, so nothing is drawn before setData.
	 */
	private int[] countPerPos = new int[8];

	public CompassView(Context context, int viewWidth, int viewHeight) {
		super(context);
		this.context = context;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		initBitmaps();
	}

	/**
	 * A null array is ignored and the previous items stay; otherwise the items are rebuilt from
	 * scratch.
	 */
	public void setData(String[] orients) {
		if (orients != null) {
			parseItems(orients);
			invalidate();
		}
	}

	/**
	 * Matches by item name, not by direction: every item with an equal name becomes selected and
	 * all others go back to normal, and each item decodes its icon bitmap again.
	 */
	public void selectDirection(String orient) {
		for (int i = 0; i < items.size(); i++) {
			CompassItem item = items.get(i);
			item.selected = TextUtils.equals(item.name, orient);
			// The icon arrays are indexed by which god the item is, found from its current icon.
			int g = iconIndex(item);
			items.get(i).setIconRes(item.selected ? selectedIcons[g] : normalIcons[g]);
		}
		invalidate();
	}

	/**
	 * Falls back to index 0 when the resource id is in neither array.
	 */
	private int iconIndex(CompassItem item) {
		for (int j = 0; j < normalIcons.length; j++) {
			if (item.iconRes == normalIcons[j] || item.iconRes == selectedIcons[j]) {
				return j;
			}
		}
		return 0;
	}

	/**
	 * onDraw draws roundBitmap, levelBitmap and the item icons without null checks, so this is
	 * only for when the view will draw no more.
	 */
	public void recycleBitmaps() {
		if (roundBitmap != null) {
			roundBitmap.recycle();
			roundBitmap = null;
		}
		if (levelBitmap != null) {
			levelBitmap.recycle();
			levelBitmap = null;
		}
		for (CompassItem item : items) {
			if (item.icon != null) {
				item.icon.recycle();
				item.icon = null;
			}
		}
	}

	private void initBitmaps() {
		iconWidth = UiUtils.dipToPx(context, 28f);
		iconHeight = UiUtils.dipToPx(context, 28f);
		iconGap = UiUtils.dipToPx(context, -3f);

		// The dial is scaled to a square of viewWidth minus one icon height and drawn half an icon
		// height in from the edges, which leaves room for the icons on its rim; in a square view
		// it sits centred.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_round);
		int dstWidth = viewWidth - iconHeight;
		int dstHeight = dstWidth;
		roundBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		// dstWidth / 4 is integer division, and the result times √2 gives the x and y offset of
		// the diagonal groups. Example: viewWidth 300 and iconHeight 84 give dstWidth 216; 216/4 =
		// 54, and 54 × 1.414 ≈ 76. A point at (76, 76) from the centre lies about 108 px out, the
		// same distance as the top group at (300 − 84)/2 = 108.
		orbitRadius = (int) (dstWidth / 4 * Math.sqrt(2));

		// levelBitmap keeps its decoded size; levelSize only centres it and scales how far it
		// moves.
		levelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_level);
		levelSize = UiUtils.dipToPx(context, 36f);
		// Example: dstWidth 216 gives (int) 32.4 = 32, which is then halved to 16.
		levelOrbit = (int) (dstWidth * 0.15) / 2;

		bitmap.recycle();
	}

	private void parseItems(String[] orients) {
		int length = orients.length;
		items.clear();
		for (int i = 0; i < length; i++) {
			// Each entry must be a name, the "—" dash, then a direction; an entry without the dash
			// throws on tmp[1], and a direction outside the eight listed is dropped.
			String[] tmp = orients[i].split("—");
			String dir = tmp[1];
			String name = tmp[0];
			if (dir.equals("正北")) {
				addItem(name, 0);
			} else if (dir.equals("东北")) {
				addItem(name, 1);
			} else if (dir.equals("正东")) {
				addItem(name, 2);
			} else if (dir.equals("东南")) {
				addItem(name, 3);
			} else if (dir.equals("正南")) {
				addItem(name, 4);
			} else if (dir.equals("西南")) {
				addItem(name, 5);
			} else if (dir.equals("正西")) {
				addItem(name, 6);
			} else if (dir.equals("西北")) {
				addItem(name, 7);
			}
		}
		// Counts are recomputed here because onDraw reads countPerPos, not items, to decide which
		// directions to draw.
		getSizeInEveryPos();
	}
	
	/**
	 * Only the five known names create an item; empty or other names are dropped, and duplicates
	 * are kept.
	 */
	private void addItem(String name, int pos) {
		if (!TextUtils.isEmpty(name)) {
			if (TextUtils.equals("财神", name)) {
				this.items.add(new CompassItem(name, normalIcons[0], pos));
			} else if (TextUtils.equals("喜神", name)) {
				this.items.add(new CompassItem(name, normalIcons[1], pos));
			} else if (TextUtils.equals("福神", name)) {
				this.items.add(new CompassItem(name, normalIcons[2], pos));
			} else if (TextUtils.equals("阳贵", name)) {
				this.items.add(new CompassItem(name, normalIcons[3], pos));
			} else if (TextUtils.equals("阴贵", name)) {
				this.items.add(new CompassItem(name, normalIcons[4], pos));
			}
		}
	}

	public void setCompassRotation(float rotation) {
		this.rotation = rotation;
		invalidate();
	}

	/**
	 * 水平仪
	 * @param roll		上下
	 * @param pitch		左右
	 */
	public void updateLevelOffset(float roll, float pitch) {
		// pitch moves the bubble along x and roll along y. Each offset is the sine of the tilt
		// times (levelOrbit − levelSize/2), cast to int, so 0° gives 0 and ±90° gives the full
		// factor.
		this.levelOffsetX = (int) (Math.sin(Math.toRadians(pitch)) * (levelOrbit - levelSize / 2));
		this.levelOffsetY = (int) (Math.sin(Math.toRadians(roll)) * (levelOrbit - levelSize / 2));
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		// Rotates around the view centre; everything drawn before the matching counter-rotation
		// turns with the dial.
		canvas.rotate(rotation, viewWidth / 2, viewHeight / 2);
		canvas.drawBitmap(roundBitmap, iconHeight / 2, iconHeight / 2, null); // 指南针
		
		if (countPerPos[0] > 0) {
			drawItemGroup(canvas, getItemsAtPos(0), viewWidth / 2,
					iconHeight / 2, 0);
		}
		if (countPerPos[1] > 0) {
			drawItemGroup(canvas, getItemsAtPos(1), viewWidth / 2 + orbitRadius,
					viewHeight / 2 - orbitRadius, 45);
		}
		if (countPerPos[2] > 0) {
			drawItemGroup(canvas, getItemsAtPos(2), viewWidth - iconHeight / 2,
					viewHeight / 2, 90);
		}
		if (countPerPos[3] > 0) {
			drawItemGroup(canvas, getItemsAtPos(3), viewWidth / 2 + orbitRadius,
					viewHeight / 2 + orbitRadius, 135);
		}
		if (countPerPos[4] > 0) {
			drawItemGroup(canvas, getItemsAtPos(4), viewWidth / 2,
					viewHeight - iconHeight / 2, 180);
		}
		if (countPerPos[5] > 0) {
			drawItemGroup(canvas, getItemsAtPos(5), viewWidth / 2 - orbitRadius,
					viewHeight / 2 + orbitRadius, 225);
		}
		if (countPerPos[6] > 0) {
			drawItemGroup(canvas, getItemsAtPos(6), iconHeight / 2,
					viewHeight / 2, 270);
		}
		if (countPerPos[7] > 0) {
			drawItemGroup(canvas, getItemsAtPos(7), viewWidth / 2 - orbitRadius,
					viewHeight / 2 - orbitRadius, 315);
		}
		
		// Undoes the dial rotation so the level is drawn in screen axes, centred and then shifted
		// by the offsets.
		canvas.rotate(-rotation, viewWidth / 2, viewHeight / 2);
		canvas.drawBitmap(levelBitmap, viewWidth / 2 - levelSize / 2 + levelOffsetX, viewHeight / 2 - levelSize / 2
				+ levelOffsetY, null); // 水平仪
	}

	// 获取每个位置上吉神的数量
	private void getSizeInEveryPos() {
		for (int i = 0; i < 8; i++) {
			int count = 0;
			for (CompassItem item : items) {
				if (item.pos == i) {
					count++;
				}
			}
			countPerPos[i] = count;
		}
	}

	// 获取给定位置的吉神集合
	private ArrayList<CompassItem> getItemsAtPos(int pos) {
		ArrayList<CompassItem> list = new ArrayList<CompassItem>();
		for (CompassItem item : items) {
			if (item.pos == pos) {
				list.add(item);
			}
		}
		return list;
	}

	// 画每个方向上的icon集合
	private void drawItemGroup(Canvas canvas, ArrayList<CompassItem> icons, float x, float y,
							   float angle) {
		if (icons == null || icons.size() == 0) {
			return;
		}
		// The group is rotated by its direction angle around its anchor, so a row of icons lies
		// along the tangent of the rim rather than horizontally.
		canvas.save();
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		// Turns the anchor point into the top-left corner of the middle icon.
		x -= iconWidth / 2;
		y -= iconHeight / 2;
		if (icons.size() == 1) {
			drawIcon(canvas, icons.get(0).icon, x, y, angle);
		} else if (icons.size() == 2) {
			// Two icons sit on either side of the anchor, with centres iconWidth + iconGap apart
			// (each half uses int division); a negative iconGap makes them overlap. Groups of four
			// or more draw nothing.
			drawIcon(canvas, icons.get(0).icon, x - iconWidth / 2 - iconGap
					/ 2, y, angle);
			drawIcon(canvas, icons.get(1).icon, x + iconWidth / 2 + iconGap
					/ 2, y, angle);
		} else if (icons.size() == 3) {
			// Three icons step iconWidth + iconGap apart, with the middle one on the anchor.
			drawIcon(canvas, icons.get(0).icon, x - iconWidth - iconGap, y, angle);
			drawIcon(canvas, icons.get(1).icon, x, y, angle);
			drawIcon(canvas, icons.get(2).icon, x + iconWidth + iconGap, y,
					angle);
		}
		canvas.restore();

	}

	private void drawIcon(Canvas canvas, Bitmap bitmap, float x, float y, float angle) {
		canvas.save();
		// Undoes both the group angle and the dial rotation around the icon centre, so each icon
		// stays upright on screen at any dial angle.
		canvas.rotate(-angle - rotation, x + iconWidth / 2, y + iconHeight / 2);
		canvas.drawBitmap(bitmap, x, y, null);
		canvas.restore();
	}
	
	/**
	 * Takes the pos of the last item with this name. A name with no item leaves pos at 0 and
	 * returns 正北, so the result is never empty.
	 */
	public String getDirection(String name){
		String direction = "";
		int pos = 0;
		for(int i = 0; i < items.size(); i++){
			if(TextUtils.equals(name, items.get(i).name)){
				pos = items.get(i).pos;
			}
		}
		if(pos == 0){
			direction =  "正北";
		}else if(pos == 1){
			direction =  "东北";
		}else if(pos == 2){
			direction =  "正东";
		}else if(pos == 3){
			direction =  "东南";
		}else if(pos == 4){
			direction =  "正南";
		}else if(pos == 5){
			direction =  "西南";
		}else if(pos == 6){
			direction =  "正西";
		}else if(pos == 7){
			direction =  "西北";
		}
		return direction;
	}

	/**
	 * Non-static so that loadIcon can use the view's getResources(). icon is decoded at the
	 * resource's own size, while the group spacing uses iconWidth and iconHeight.
	 */
	private class CompassItem {
		String name;
		int iconRes;
		Bitmap icon;
		int pos;
		boolean selected = false;

		CompassItem(String name, int iconRes, int pos) {
			this.name = name;
			this.iconRes = iconRes;
			this.pos = pos;
			loadIcon();
		}

		/**
		 * Decodes a fresh bitmap and replaces icon; selectDirection uses this to switch between
		 * the normal and selected art.
		 */
		void setIconRes(int iconRes) {
			this.iconRes = iconRes;
			loadIcon();
		}

		void loadIcon() {
			this.icon = BitmapFactory.decodeResource(getResources(), iconRes);
		}
	}

}
