/*
 * Draws a weather and clock widget from a WidgetLayout and a directory of skin images.
 * renderWidget builds one bitmap: image items are decoded, stretched to their boxes and drawn in
 * list order, then text items are filled from WeatherInfo placeholders and drawn over them.
 * renderWidget draws no digit images; saveTimeDigits writes them separately, ten full-size
 * transparent PNGs per digit slot in the layout. Both need every non-empty item type to equal an
 * ElementType name exactly, since valueOf throws otherwise.
 */
package cn.ralvitor.ecalendar.widget.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateFormat;

import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class WidgetRenderer {
	/**
	 * The four eTime_h/m constants are the digit slots that only saveTimeDigits handles.
	 */
	enum ElementType {
		eBg, eWeather_icon, eTime_h_t, eTime_h_u, eTime_m_t, eTime_m_u, eColon, eTime_ampm, eCustom;
	}

	/**
	 * For each digit slot item, loads digit images 0 to 9 from dirname, stretches each to the
	 * item's box, draws it at the item's position on a transparent canvas of the layout's full
	 * size and writes it as a PNG into toDir. Other item types are ignored; a null layout writes
	 * nothing.
	 */
	public void saveTimeDigits(Context context, String dirname, WidgetLayout details, String toDir) {
		if (details != null) {
			for (ImageItem i : details.items) {
				if (!i.type.equals("")) {
					switch (ElementType.valueOf(i.type)) {
					case eTime_h_t:
						for (int y = 0; y < 10; ++y) {
							// digitImageNames needs at least ten entries; the loop index picks
							// both the source image and the digit in the output name.
							String str = dirname + WeatherIconHelper.digitImageNames[y];
							Bitmap mOut = Bitmap.createBitmap(details.width, details.height, Bitmap.Config.ARGB_8888);
							Canvas mCanvas = new Canvas(mOut);
							Bitmap orgBmp = BitmapFactory.decodeFile(str);
							mCanvas.drawBitmap(scaleBitmap(orgBmp, i.getWidth(), i.getHeight()), i.getX(), i.getY(),
									null);
							mCanvas.save(Canvas.ALL_SAVE_FLAG);
							mCanvas.restore();

							File objdir = new File(toDir);
							if (!objdir.exists()) {
								objdir.mkdirs();
							}

							// toDir is joined without a separator, so it must end with one. For
							// digit 7 this slot writes h17.png; the other slots write h0N, m1N and
							// m0N.
							File f = new File(toDir + "h1" + y + ".png");
							try {
								OutputStream os = new FileOutputStream(f);
								mOut.compress(Bitmap.CompressFormat.PNG, 100, os);
								os.flush();
								os.close();
							} catch (Exception e) {
							} finally {
								// Both bitmaps are recycled after every digit whether or not the
								// write succeeded; a failed write is swallowed and the next digit
								// still runs.
								if (orgBmp != null && !orgBmp.isRecycled()) {
									orgBmp.recycle();
								}
								if (mOut != null && !mOut.isRecycled()) {
									mOut.recycle();
								}
							}
						}
						break;
					case eTime_h_u:
						for (int y = 0; y < 10; ++y) {
							String str = dirname + WeatherIconHelper.digitImageNames[y];
							Bitmap mOut = Bitmap.createBitmap(details.width, details.height, Bitmap.Config.ARGB_8888);
							Canvas mCanvas = new Canvas(mOut);

							Bitmap orgBmp = BitmapFactory.decodeFile(str);
							mCanvas.drawBitmap(scaleBitmap(orgBmp, i.getWidth(), i.getHeight()), i.getX(), i.getY(),
									null);
							mCanvas.save(Canvas.ALL_SAVE_FLAG);
							mCanvas.restore();

							File objdir = new File(toDir);
							if (!objdir.exists()) {
								objdir.mkdirs();
							}

							File f = new File(toDir + "h0" + y + ".png");
							try {
								OutputStream os = new FileOutputStream(f);
								mOut.compress(Bitmap.CompressFormat.PNG, 100, os);
								os.flush();
								os.close();
							} catch (Exception e) {
							} finally {
								if (orgBmp != null && !orgBmp.isRecycled()) {
									orgBmp.recycle();
								}
								if (mOut != null && !mOut.isRecycled()) {
									mOut.recycle();
								}
							}
						}
						break;
					case eTime_m_t:
						for (int y = 0; y < 10; ++y) {
							String str = dirname + WeatherIconHelper.digitImageNames[y];
							Bitmap mOut = Bitmap.createBitmap(details.width, details.height, Bitmap.Config.ARGB_8888);
							Canvas mCanvas = new Canvas(mOut);

							Bitmap orgBmp = BitmapFactory.decodeFile(str);
							mCanvas.drawBitmap(scaleBitmap(orgBmp, i.getWidth(), i.getHeight()), i.getX(), i.getY(),
									null);
							mCanvas.save(Canvas.ALL_SAVE_FLAG);
							mCanvas.restore();

							File objdir = new File(toDir);
							if (!objdir.exists()) {
								objdir.mkdirs();
							}

							File f = new File(toDir + "m1" + y + ".png");
							try {
								OutputStream os = new FileOutputStream(f);
								mOut.compress(Bitmap.CompressFormat.PNG, 100, os);
								os.flush();
								os.close();
							} catch (Exception e) {
							} finally {
								if (orgBmp != null && !orgBmp.isRecycled()) {
									orgBmp.recycle();
								}
								if (mOut != null && !mOut.isRecycled()) {
									mOut.recycle();
								}
							}
						}
						break;
					case eTime_m_u:
						for (int y = 0; y < 10; ++y) {
							String str = dirname + WeatherIconHelper.digitImageNames[y];
							Bitmap mOut = Bitmap.createBitmap(details.width, details.height, Bitmap.Config.ARGB_8888);
							Canvas mCanvas = new Canvas(mOut);

							Bitmap orgBmp = BitmapFactory.decodeFile(str);
							mCanvas.drawBitmap(scaleBitmap(orgBmp, i.getWidth(), i.getHeight()), i.getX(), i.getY(),
									null);
							mCanvas.save(Canvas.ALL_SAVE_FLAG);
							mCanvas.restore();

							File objdir = new File(toDir);
							if (!objdir.exists()) {
								objdir.mkdirs();
							}

							File f = new File(toDir + "m0" + y + ".png");
							try {
								OutputStream os = new FileOutputStream(f);
								mOut.compress(Bitmap.CompressFormat.PNG, 100, os);
								os.flush();
								os.close();
							} catch (Exception e) {
							}
							finally {
								if (orgBmp != null && !orgBmp.isRecycled()) {
									orgBmp.recycle();
								}
								if (mOut != null && !mOut.isRecycled()) {
									mOut.recycle();
								}
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns null when details is null, otherwise a bitmap of the layout's width and height,
	 * which must both be positive. info is read for weather icon and am/pm items and for text keys
	 * holding placeholders.
	 */
	public Bitmap renderWidget(Context context, String dirname, WidgetLayout details, WeatherInfo info) {
		Bitmap finalbmp = null;
		if (details != null) {
			finalbmp = Bitmap.createBitmap(details.width, details.height, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(finalbmp);
			for (ImageItem i : details.items) {
				if (!i.type.equals("")) {
					Bitmap orgBmp = null;
					// Digit slot types have no case here, so orgBmp stays null and nothing is
					// drawn for them.
					switch (ElementType.valueOf(i.type)) {
					case eWeather_icon:
						// isCels takes info.isDay and selects both the day or night code and the
						// icon set.
						boolean isCels = info.isDay;
						String path = dirname + WeatherIconHelper.getWeatherIconName(isCels ? info.dayCode : info.nightCode, isCels);
						// When the skin has no file for code 34, the file for code 2 is tried; if
						// the chosen file is still missing, the icon comes from the bundled
						// weatherIcons resources.
						if (!new File(path).exists() && (isCels ? info.dayCode : info.nightCode) == 34) {
							path = dirname + WeatherIconHelper.getWeatherIconName(2, isCels);
						}
						if (new File(path).exists()) {
							orgBmp = BitmapFactory.decodeFile(path);
						} else {
							orgBmp = BitmapFactory.decodeResource(context.getResources(),
									WeatherIconHelper.weatherIcons[WeatherIconHelper.getWeatherIconRes(isCels ? info.dayCode : info.nightCode, info.weatherText, isCels)]);
						}
						break;
					case eTime_ampm:
						// Drawn only on 12-hour devices; amPmFlag 1 picks am.png, 2 picks pm.png,
						// and any other value draws nothing.
						if (!DateFormat.is24HourFormat(context)) {
							if (info.amPmFlag == 1) {
								orgBmp = BitmapFactory.decodeFile(dirname + "am.png");
							} else if (info.amPmFlag == 2) {
								orgBmp = BitmapFactory.decodeFile(dirname + "pm.png");
							}
						}
						break;
					case eBg:
						orgBmp = BitmapFactory.decodeFile(dirname + "widget_4x2_bkg.png");
						break;
					case eColon:
						orgBmp = BitmapFactory.decodeFile(dirname + "colon.png");
						break;
					case eCustom:
						orgBmp = BitmapFactory.decodeFile(dirname + i.file);
						break;
					}
					// A missing file makes decodeFile return null, so the item is skipped. Later
					// items paint over earlier ones, so an eBg item listed after others covers
					// them.
					if (orgBmp != null) {
						Bitmap scaled = scaleBitmap(orgBmp, i.getWidth(), i.getHeight());
						if (scaled != null) {
							mCanvas.drawBitmap(scaled, i.getX(), i.getY(), null);
						}
						orgBmp.recycle();
					}
				}
			}
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			// Texts are drawn after every image, so they sit on top; a fresh Paint per item keeps
			// one item's alignment or shadow from carrying over to the next.
			for (TextItem t : details.texts) {
				Paint txtPaint = new Paint();
				txtPaint.setAntiAlias(true);
				txtPaint.setDither(true);
				txtPaint.setStyle(Paint.Style.FILL);
		        txtPaint.setStrokeJoin(Paint.Join.ROUND);
		        txtPaint.setStrokeCap(Paint.Cap.ROUND); 
				if (!t.key.equals("")) {
					String txt = replacePlaceholders(t.key, info);
					txtPaint.setTextSize(t.getSize());
					txtPaint.setColor(t.getColor());
					// maxwid is only used to trim the notice. With width 400: right and x 380
					// gives 400-20*2=360, left and x 20 gives 400-40=360, and center gives 350.
					int maxwid = 0;
					// An empty align, or any value other than right or center, falls back to left.
					if (t.align != null && !TextUtils.isEmpty(t.align)) {
						if (t.align.equals("right")) {
							txtPaint.setTextAlign(Paint.Align.RIGHT);
							maxwid = details.width - (details.width - t.getX()) * 2;
						} else if (t.align.equals("center")) {
							txtPaint.setTextAlign(Paint.Align.CENTER);
							maxwid = details.width - 50;
						}else {// left
							txtPaint.setTextAlign(Paint.Align.LEFT);
							maxwid = details.width - t.getX() * 2;
						}
					} else {// left
						txtPaint.setTextAlign(Paint.Align.LEFT);
						maxwid = details.width - t.getX() * 2;
					}
					// Only the exact string true turns the shadow on.
					if(t.shadowEnabled != null && t.shadowEnabled.equals("true")){
						txtPaint.setShadowLayer(t.getShadowRadius(), t.getShadowDx(),t.getShadowDy(), t.getShadowColor());
					}
					// cut the notice text where it would exceed the available width
					if (t.key.equals("$eDate_notice")) {
						// Only a key that is exactly $eDate_notice is trimmed. Each width is added
						// into an int, dropping fractions at every step. With maxwid 360 and
						// characters 100 wide, the total first exceeds it at 400 on the fourth, so
						// three characters are kept.
						float[] widths = new float[txt.length()];
						txtPaint.getTextWidths(txt, widths);
						int wid = 0;
						int index = 0;
						for (float w : widths) {
							wid += w;
							if (wid > maxwid) {
								txt = txt.substring(0, index);
								break;
							} else {
								++index;
							}
						}
					}
					// x is passed as is, so with right or center alignment it marks the text's
					// right edge or middle.
					float left = t.getX();
					int py = t.getY();
					// drawText takes a baseline, so adding the size makes y mark roughly the top
					// of the text.
					mCanvas.drawText(txt, left, py + t.getSize(), txtPaint);
				}
			}
		}
		return finalbmp;
	}

	/**
	 * Stretches to exactly newWidth by newHeight without keeping the aspect ratio. Returns null
	 * for a null input, a non-positive target size, or when memory runs out.
	 */
	private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		Bitmap newBM = null;
		if (origin != null && newWidth > 0 && newHeight > 0) {
			int width = origin.getWidth();
			int height = origin.getHeight();
			// The axes scale independently: a 50x100 source stretched to 100x100 gives factors 2.0
			// and 1.0.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			try {
				newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
			} catch (OutOfMemoryError e) {
				UiUtils.log("out of memory err");
			}
		}
		return newBM;
	}

	/**
	 * Replaces every occurrence of each known $e token with the matching WeatherInfo field, in the
	 * order listed, so a value inserted earlier that holds a later token is replaced too. A null
	 * string field whose token is present makes replace throw.
	 */
	private String replacePlaceholders(String cmp, WeatherInfo i) {
		if (cmp.contains("$eCity")) {
			cmp = cmp.replace("$eCity", i.cityName);
		}
		if (cmp.contains("$eNow_weather")) {
			cmp = cmp.replace("$eNow_weather", i.weatherText);
		}
		if (cmp.contains("$eTempn")) {
			cmp = cmp.replace("$eTempn", i.currentTemp);
		}
		if (cmp.contains("$eTempl")) {
			cmp = cmp.replace("$eTempl", i.lowTemp + "");
		}
		if (cmp.contains("$eTemph")) {
			cmp = cmp.replace("$eTemph", i.highTemp);
		}
		if (cmp.contains("$eDate_year")) {
			cmp = cmp.replace("$eDate_year", i.year + "");
		}
		if (cmp.contains("$eDate_month")) {
			cmp = cmp.replace("$eDate_month", i.month + "");
		}
		if (cmp.contains("$eDate_day")) {
			cmp = cmp.replace("$eDate_day", i.day + "");
		}
		if (cmp.contains("$eDate_gz_year")) {
			cmp = cmp.replace("$eDate_gz_year", i.cyclicalYear);
		}
		if (cmp.contains("$eDate_gz_month")) {
			cmp = cmp.replace("$eDate_gz_month", i.cyclicalMonth);
		}
		if (cmp.contains("$eDate_sx")) {
			cmp = cmp.replace("$eDate_sx", i.yearText);
		}
		if (cmp.contains("$eDate_nl_month")) {
			cmp = cmp.replace("$eDate_nl_month", i.lunarMonth);
		}
		if (cmp.contains("$eDate_nl_day")) {
			cmp = cmp.replace("$eDate_nl_day", i.lunarDay);
		}
		if (cmp.contains("$eDate_week")) {
			cmp = cmp.replace("$eDate_week", i.weekName);
		}
		if (cmp.contains("$eShi_chen")) {
			cmp = cmp.replace("$eShi_chen", i.shiChen);
		}
		if (cmp.contains("$eDate_notice")) {
			cmp = cmp.replace("$eDate_notice", i.notice);
		}
		if (cmp.contains("$eWind")) {
			cmp = cmp.replace("$eWind", i.windText);
		}
		if (cmp.contains("$eUV")) {
			cmp = cmp.replace("$eUV", i.detailText);
		}
		if (cmp.contains("$eUpdate_time")) {
			cmp = cmp.replace("$eUpdate_time", i.publishTime);
		}
		if (cmp.contains("$eShi_du")) {
			cmp = cmp.replace("$eShi_du", i.extraText);
		}
		if (cmp.contains("$eDate_gz_day")) {
			cmp = cmp.replace("$eDate_gz_day", i.cyclicalDay);
		}
		if (cmp.contains("$ePm25")) {
			cmp = cmp.replace("$ePm25", i.aqi);
		}
		return cmp;
	}
}
