/*
 * Produces screenshots of an activity window or of given views, optionally adds logo, code or
 * caption artwork, and saves them as JPEG files under the temp directory or a given path. The
 * capture helpers draw views onto ARGB_8888 canvases and hand the bitmap to a saver. The saver
 * writes it, reads it back downsampled within 720x1920, and rewrites it. The static callback
 * handler and message are shared state: only captureActivityWithCallback sets them, and
 * saveBitmapInBackground copies them before starting its thread.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtil {
	/**
	 * Set only for the duration of a captureActivityWithCallback call; null at any other time, so
	 * other captures send no message.
	 */
	private static Handler callbackHandler;
	private static int callbackMessage;

	/**
	 * Returns a copy of the decor view's drawing cache with the status bar cut off, or null when
	 * there is no decor view or no cache.
	 */
	private static Bitmap captureDecorView(Activity context) {
		// 获取屏幕
		View dView = context.getWindow().getDecorView();
		Bitmap bmp = null;
		if (dView != null) {
			dView.setDrawingCacheEnabled(true);
			try {
				dView.buildDrawingCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap bmp1 = dView.getDrawingCache();
			if (bmp1 != null) {
				// 获取状态栏高度
				Rect rect = new Rect();
				context.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(rect);
				// The visible frame's top is the status bar height; for example, with a 1920 px
				// tall cache and a top of 63, the result starts at row 63 and is 1857 px tall.
				int statusBarHeight = rect.top;
				// 获取屏幕长和高
				int width = context.getWindowManager().getDefaultDisplay()
						.getWidth();
				int height = context.getWindowManager().getDefaultDisplay()
						.getHeight();
				// 去掉状态栏
				bmp = Bitmap.createBitmap(bmp1, 0, statusBarHeight, width,
						bmp1.getHeight() - statusBarHeight);
				// The cropped copy is made first, so the cache and its bitmap can be released here
				// without affecting the returned bitmap.
				dView.destroyDrawingCache();
				bmp1.recycle();
			}
		}
		return bmp;// bmp为截到的屏幕
	}

	/**
	 * Renders the view's children plus an optional 80 dp footer, writes that to shot.jpg at
	 * quality 70, and returns a downsampled decode of the file. Every intermediate bitmap is
	 * recycled in finally, but the returned one is not, so the caller owns it; any exception
	 * yields null.
	 */
	private static Bitmap captureShareImage(ViewGroup shareView, boolean showLogo) {
		Bitmap viewBitmap = null;
		Bitmap bmp = null;
		Bitmap logoBmp = null;
		Bitmap decodeSampledBitmap = null;
		try {
			if (shareView != null) {
				// The height is the sum of the children's heights rather than the view's own
				// height, so stacked children that extend past the visible area are still
				// included.
				int height = 0;
				for (int i = 0; i < shareView.getChildCount(); i++) {
					height += shareView.getChildAt(i)
							.getHeight();
				}
				if (showLogo) {
					height += UiUtils.dipToPx(ApplicationManager.appContext, 80);
				}
				bmp = Bitmap.createBitmap(shareView.getWidth(), height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				shareView.draw(canvas);
				if (showLogo) {

					logoBmp = BitmapFactory.decodeResource(
							ApplicationManager.appContext.getResources(),
							R.drawable.profile_share_logo);
					viewBitmap = BitmapFactory
							.decodeResource(
									ApplicationManager.appContext
											.getResources(),
									R.drawable.profile_share_code);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setColor(AppPaths.COLOR_PRIMARY);
					// The coloured band runs from 134 dp to 200 dp (134 + 66), and the logo is
					// centred on its middle at 167 dp (134 + 33).
					int logoh = UiUtils.dipToPx(ApplicationManager.appContext, 66);
					int top = UiUtils.dipToPx(ApplicationManager.appContext, 134);
					canvas.drawRect(0, top, AppPaths.screenWidth, top + logoh, paint);
					canvas.drawBitmap(logoBmp, AppPaths.screenWidth / 2.0F
							- logoBmp.getWidth() / 2.0F, top + UiUtils.dipToPx(ApplicationManager.appContext, 33)
							- logoBmp.getHeight() / 2.0F, paint);
					// The grey band covers the last 200 dp, and the code image is centred 100 dp
					// above the bottom, which is the middle of that band.
					paint.setColor(Color.parseColor("#eeeeee"));
					canvas.drawRect(
							0,
							height - UiUtils.dipToPx(ApplicationManager.appContext, 200),
							AppPaths.screenWidth,
							height,
							paint);
					canvas.drawBitmap(viewBitmap, AppPaths.screenWidth / 2.0F
							- viewBitmap.getWidth() / 2.0F, height - UiUtils.dipToPx(ApplicationManager.appContext, 100)
							- viewBitmap.getHeight() / 2.0F, paint);
				}
				FileOutputStream b = null;
				String filepath = AppPaths.TEMP_DIR + "shot.jpg";
				b = new FileOutputStream(filepath);
				if (b != null && bmp != null) {
					bmp.compress(Bitmap.CompressFormat.JPEG, 70, b);
					b.flush();
					b.close();
				}
				// The file is read back, so the returned bitmap is bounded by the 720x1920 limits
				// rather than the full render size.
				decodeSampledBitmap = new BitmapUtils().decodeSampledBitmap(
						filepath, 720.0F, 1920.0F);
				return decodeSampledBitmap;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			if (logoBmp != null && !logoBmp.isRecycled()) {
				logoBmp.recycle();
			}
			if (viewBitmap != null && !viewBitmap.isRecycled()) {
				viewBitmap.recycle();
			}
		}
	}

	/**
	 * Writes bmp to path on a new thread at full quality. It then reads it back downsampled within
	 * 720x1920 and rewrites the file at quality 75. The callback message is sent after both passes
	 * even when a write failed. The static handler and message are read when this method is
	 * called, so only the capture that set them triggers it.
	 */
	public static void saveBitmapInBackground(final Bitmap bmp,
			final String path) {
		if (bmp != null) {
			final Handler handler = callbackHandler;
			final int message = callbackMessage;
			new Thread() {
				@Override
				public void run() {
					File file = new File(path);
					File parentFile = file.getParentFile();
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					FileOutputStream b = null;
					try {
						b = new FileOutputStream(path);
						if (b != null) {
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, b);
							b.flush();
							b.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Bitmap decodeSampledBitmap = new BitmapUtils()
							.decodeSampledBitmap(path, 720.0F, 1920.0F);
					// The full-quality file is deleted only when the decode succeeded, so a failed
					// decode leaves the first write in place.
					if (decodeSampledBitmap != null && file.exists()) {
						file.delete();
					}
					try {
						if (decodeSampledBitmap != null) {
							b = new FileOutputStream(path);
							decodeSampledBitmap.compress(
									Bitmap.CompressFormat.JPEG, 75, b);
							b.flush();
							b.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (decodeSampledBitmap != null
								&& !decodeSampledBitmap.isRecycled()) {
							decodeSampledBitmap.recycle();
						}
					}

				    if (handler != null) {
				        handler.sendEmptyMessage(message);
				    }
				}
			}.start();
		}
	}

	/**
	 * Runs on the caller's thread with the same two-pass write as saveBitmapInBackground, but the
	 * second pass keeps quality 100 and no callback is sent.
	 */
	private static void saveBitmap(Bitmap bmp, String path) {
		if (bmp != null) {
			File file = new File(path);
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			FileOutputStream b = null;
			try {
				b = new FileOutputStream(path);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, b);
				b.flush();
				b.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap decodeSampledBitmap = new BitmapUtils()
					.decodeSampledBitmap(path, 720.0F, 1920.0F);
			if (decodeSampledBitmap != null && file.exists()) {
				file.delete();
			}
			try {
				if (decodeSampledBitmap != null) {
					b = new FileOutputStream(path);
					decodeSampledBitmap.compress(Bitmap.CompressFormat.JPEG,
							100, b);
					b.flush();
					b.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (decodeSampledBitmap != null
						&& !decodeSampledBitmap.isRecycled()) {
					decodeSampledBitmap.recycle();
				}
			}
		}
	}

	/**
	 * 截屏当前activity,回调
	 * @param activity
	 */
	public static void captureActivityWithCallback(Activity activity, Handler handler, int message) {
	    // The handler and message must be stored before the background thread starts, because
	    // saveBitmapInBackground reads them before it starts the thread.
	    callbackHandler = null;
	    String filepath = AppPaths.TEMP_DIR + "shot.jpg";
	    callbackHandler = handler;
	    callbackMessage = message;
	    saveBitmapInBackground(captureDecorView(activity), filepath);
	    // Clearing the handler right after the hand-off keeps later captureActivity or
	    // captureViewGroup calls from sending this caller's message.
	    callbackHandler = null;
	}

	/**
	 * 截屏当前activity
	 *
	 * @param activity
	 */
	public static void captureActivity(Activity activity) {
		String filepath = AppPaths.TEMP_DIR + "shot.jpg";
		saveBitmapInBackground(captureDecorView(activity), filepath);
	}

	/**
	 * 截屏当前activity保存至指定位置
	 *
	 * @param activity
	 */
	public static void captureActivityToFile(Activity activity, String filepath) {
		saveBitmap(captureDecorView(activity), filepath);
	}


	public static void captureViewGroup(ViewGroup shareView) {
		String filepath = AppPaths.TEMP_DIR + "shot.jpg";
		// captureShareImage has already written shot.jpg, so this background save overwrites the
		// same file with its own two passes.
		saveBitmapInBackground(captureShareImage(shareView, true), filepath);
	}
	public static void captureViewGroupToFile(ViewGroup shareView, boolean showLogo) {
	    String filepath = AppPaths.TEMP_DIR + "shot.jpg";
	    saveBitmapInBackground(createViewGroupBitmap(shareView, showLogo), filepath);
	}
	/**
	 * 根据传入的ViewGroup,生成一个bitmap对象
	 * @param shareView
	 * @return
	 */
	public static Bitmap createViewGroupBitmap(ViewGroup shareView, boolean showLogo){
	    Bitmap bmp = null;
	    Bitmap logoBmp = null;
	    try {
	        if (shareView != null) {
	            Paint paint = new Paint();
	            paint.setAntiAlias(true);
	            paint.setFilterBitmap(true);
	            bmp = Bitmap.createBitmap(shareView.getWidth(),
	                    shareView.getHeight(), Bitmap.Config.ARGB_8888);
	            Canvas canvas = new Canvas(bmp);
	            shareView.draw(canvas);
	            if (showLogo) {
	                logoBmp = BitmapFactory.decodeResource(
	                        ApplicationManager.appContext.getResources(),
	                        R.drawable.home_logo);
	                if (logoBmp != null) {
	                    int logoMargin = UiUtils.dipToPx(ApplicationManager.appContext, 20);
	                    canvas.drawBitmap(logoBmp, logoMargin, logoMargin, paint);
	                }
	            }

	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (logoBmp != null && !logoBmp.isRecycled()) {
	            logoBmp.recycle();
	        }
	    }
	    return bmp;
	}

	/**
	 * 截屏要分享的文章内容，满屏显示
	 *
	 * @param cardView_horizontal
	 * @return
	 */
	public static Bitmap captureCardView(Context context, View cardView_horizontal, boolean force) {
		Bitmap bmps = null;
		if (cardView_horizontal != null) {
			try {
				ETNetworkCustomView iv_cover = (ETNetworkCustomView) cardView_horizontal
						.findViewById(R.id.iv_cover);
				bmps = Bitmap.createBitmap(iv_cover.getWidth(),
						iv_cover.getHeight(), Bitmap.Config.ARGB_8888);
				if (bmps == null) {
					return iv_cover.getImageBitmap();
				}
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				Canvas canvas = new Canvas(bmps);
				iv_cover.draw(canvas);
				if (CalendarPreferences.getInstance(context).isSaveImageText()
				        || force) {
					TextView tv_content = (TextView) cardView_horizontal
							.findViewById(R.id.tv_content);
					tv_content.setDrawingCacheEnabled(true);
					try {
                        tv_content.buildDrawingCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					Bitmap bmp = tv_content.getDrawingCache();
					// The caption's bottom edge sits 56 dp above the screen height, and its left
					// edge is 20 dp from the left.
					canvas.drawBitmap(bmp, UiUtils.dipToPx(context, 20), AppPaths.screenHeight
							- UiUtils.dipToPx(context, 56) - bmp.getHeight(), paint);
					tv_content.destroyDrawingCache();
				}
				if (CalendarPreferences.getInstance(context).isSaveImageDate()
				        || force) {
					LinearLayout ll_date = (LinearLayout) cardView_horizontal
							.findViewById(R.id.ll_date);
					ll_date.setDrawingCacheEnabled(true);
					try {
                        ll_date.buildDrawingCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					Bitmap bmp = ll_date.getDrawingCache();
					// The date block is pinned at 20 dp from the left and 30 dp from the top.
					canvas.drawBitmap(bmp, UiUtils.dipToPx(context, 20), UiUtils.dipToPx(context, 30),
							paint);
					ll_date.destroyDrawingCache();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bmps;
	}

	/**
	 *截取当前View并在底部追加draw(Canvas canvas)一个图片
	 * @param rootView
	 * @param drawableID 追加在底部的图片资源
	 */
	public static void captureWithHeaderImage(ViewGroup rootView, int drawableID) {
		Bitmap bitmap = null;
	    String filepath = AppPaths.TEMP_DIR + "shot.jpg";
		try {
			if (rootView != null) {
			    int height = 0;
			    for (int i = 0; i < rootView.getChildCount(); i++) {
			        height += rootView.getChildAt(i)
			                .getHeight();
			    }

		        bitmap = BitmapFactory.decodeResource(ApplicationManager.appContext.getResources(),
		                drawableID);
			    // For example, a width of 1080 and a 750x300 image give 1080 * 300 / 750 = 432
			    // extra rows; the multiplication happens before the integer division.
			    int bHeight = rootView.getWidth() * bitmap.getHeight() / bitmap.getWidth();

			    height += bHeight;

			    Bitmap bmp = Bitmap.createBitmap(rootView.getWidth(), height, Bitmap.Config.ARGB_8888);
			    Canvas canvas = new Canvas(bmp);
			    rootView.draw(canvas);

			    bitmap = Bitmap.createScaledBitmap(bitmap, rootView.getWidth(), bHeight, true);

			    Paint paint = new Paint();
			    paint.setAntiAlias(true);
			    paint.setFilterBitmap(true);
			    // Drawn at height - bHeight, which is the bottom of the enlarged canvas, directly
			    // under the summed child heights.
			    canvas.drawBitmap(bitmap, 0, height - bHeight, paint);

				saveBitmapInBackground(bmp, filepath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (bitmap != null && !bitmap.isRecycled()) {
		        bitmap.recycle();
		    }
		}
	}

}
