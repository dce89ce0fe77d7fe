package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * Paints the solid color and, when enabled and loaded, a title bar image scaled to screen width by
 * 72dp on top of it.
 */
public class TitleBarDrawable extends ColorDrawable {

	private Bitmap bitmap;
	private boolean visible = false;
	private Paint paint = new Paint();
	
	public TitleBarDrawable(Context context, int color) {
		super(color);
		if(bitmap == null){
			Bitmap originBitmap = BitmapFactory.decodeFile(SkinImageCache.getSkinFilePath(context, "skin_img_titlebar_bg.jpg"));
			if(originBitmap != null){
				// scale the skin image to screen width and a 72dp title bar height
				float wRatio = (float)AppPaths.screenWidth/originBitmap.getWidth();
				float hRatio = (float)UiUtils.dipToPx(context,72.0F)/originBitmap.getHeight();
				
				Matrix matrix = new Matrix();
		        matrix.postScale(wRatio, hRatio);

			    // After scaling, the decoded original is no longer needed, so it is recycled at
			    // once; only the scaled copy is kept. An image already at that size comes back as
			    // the same bitmap, which is kept.
			    bitmap =  Bitmap.createBitmap(originBitmap,0,0,originBitmap.getWidth(),originBitmap.getHeight(),matrix,false);
			    if(bitmap != originBitmap && !originBitmap.isRecycled()){
			    	originBitmap.recycle();
			    }
			    paint.setAntiAlias(true);
			    paint.setFilterBitmap(true);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
	    // The color is painted first so the image, drawn from the top-left corner, covers it.
	    super.draw(canvas);
	    if(bitmap != null && visible){
			canvas.drawBitmap(bitmap, 0, 0, paint);
	    }
	}
	
	/**
	 * After this call draw paints only the color; the image is not reloaded.
	 */
	public void recycleBitmap(){
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public void setBitmapVisible(boolean visible){
		// Redraws only when the flag actually changes.
		if(this.visible != visible){
			this.visible = visible;
			invalidateSelf();
		}
	}
	
	@Override
	public void setAlpha(int alpha) {
		// Clamps to 0..255 so the image paint and the color share the same alpha.
		if(alpha <= 0){
			alpha = 0;
		}else if(alpha > 255){
			alpha = 255;
		}
		paint.setAlpha(alpha);
		super.setAlpha(alpha);
	}
}
