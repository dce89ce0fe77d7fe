/*
 * Shows a full-screen pager of images whose sources come from the "pic_paths" intent extra, and
 * lets the user either delete images (add mode) or save the current one to external storage.
 * onCreate wraps each source in an ImageItem that keeps its original index, then initViews wires
 * the buttons and asks the handler to attach the adapter. All later UI changes go through the
 * handler: page selection updates the shared position and the counter, and each deletion refreshes
 * the pager. Each page is an ImagePageView that shows a small cached bitmap from a background
 * thread while a full view loads. The deleted original indices are sorted and returned to the
 * caller when the activity closes.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.photoview.OnPhotoTapListener;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.ralvitor.eloader.image.ETNetImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class ImageViewer extends EFragmentActivity implements OnClickListener {

	/**
	 * Read from "isAddData"; it swaps the download button for the delete button, so items can only
	 * be removed in this mode.
	 */
	private boolean addMode = false;
	/**
	 * Index into the current items list, which shrinks after deletions, so it is not the caller's
	 * index; it is also the tag used to find the visible page.
	 */
	private int position = 0;
	private ArrayList<ImageItem> items = new ArrayList<>();
	private HackyViewPager pager;

	private ImagePagerAdapter pagerAdapter;
	private ImageView deleteButton, downloadButton;
	private TextView countText;
	private ImageCacheManager pathResolver;
	/**
	 * When true, each item source is a JSON object with "type" and "url" fields instead of a plain
	 * path or URL.
	 */
	private boolean fromFunny = false;
	/**
	 * Original ImageItem.index values of deleted images, created on the first deletion and handed
	 * back to the caller in onBeforeClose.
	 */
	ArrayList<Integer> deletedPositions;
	/**
	 * Message codes: 1 shows the save-failure toast, 2 attaches the adapter and jumps to the start
	 * page without animation, 3 refreshes the "n/total" counter, 4 rebuilds the pages after a
	 * deletion and scrolls with animation. Messages arriving while finishing are dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				UiUtils.showToast((Context) ImageViewer.this, R.string.save_fail);
				break;
			case 2:
				if (pagerAdapter == null) {
					pagerAdapter = new ImagePagerAdapter();
					pager.setAdapter(pagerAdapter);
				} else {
					pagerAdapter.notifyDataSetChanged();
				}
				// Page 0 is already shown once the adapter is set, so the jump is only needed for
				// later pages.
				if (position > 0)
					pager.setCurrentItem(position, false);
				break;
			case 3:
				countText.setText((position + 1) + "/" + items.size());
				break;
			case 4:
				if (pagerAdapter == null) {
					pagerAdapter = new ImagePagerAdapter();
					pager.setAdapter(pagerAdapter);
				} else {
					pagerAdapter.notifyDataSetChanged();
				}
				pager.setCurrentItem(position);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_new);
		String[] paths = getIntent().getStringArrayExtra("pic_paths");
		fromFunny = getIntent().getBooleanExtra("isFromFunny", false);
		// Without at least one source there is nothing to show, so the activity closes and skips
		// all view setup.
		if (paths == null || paths.length < 1) {
			close();
			return;
		}
		addMode = getIntent().getBooleanExtra("isAddData", false);
		position = getIntent().getIntExtra("position", 0);

		// index keeps the caller's position even after removals shift the list: with [a, b, c],
		// deleting b records 1, and then deleting c (now at position 1) records 2.
		for (int i = 0; i < paths.length; i++) {
			ImageItem item = new ImageItem();
			item.source = paths[i];
			item.index = i;
			items.add(item);
		}
		initViews();
	}

	private void initViews() {
		countText = (TextView) findViewById(R.id.textView_count);
		deleteButton = (ImageView) findViewById(R.id.imageView_delete);
		downloadButton = (ImageView) findViewById(R.id.imageView_download);
		deleteButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		pager = (HackyViewPager) findViewById(R.id.hackyViewPager1);
		pager.setOnPageChangeListener(new PageChangeListener());
		countText.setText((position + 1) + "/" + items.size());
		if (addMode) {
			deleteButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
		}
		// The adapter is attached through the handler's message queue rather than inline in
		// onCreate.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onClick(View v) {
		if (v == deleteButton) {
			final Resources resource = getResources();
			NoticeDialog dialog = new NoticeDialog(this);
			dialog.setTitleText(resource.getString(R.string.notice));
			dialog.setMessageText(resource.getString(R.string.isDel));
			dialog.setPositiveButton(resource
					.getString(R.string.delete), new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Makes onBeforeClose return a result; without it the deletions would
							// not reach the caller.
							hasDeleted = true;
							if (deletedPositions == null) {
								deletedPositions = new ArrayList<>();
							}
							// The original index must be read before the item is removed, since
							// removal shifts later items down.
							deletedPositions.add(items.get(position).index);
							items.remove(position);
							int count = items.size();
							if (count == 0) {
								close();
							} else {
								// Keeps position in range when the last page is deleted: with 3
								// items at position 2, the count drops to 2 and position becomes
								// 1.
								if (position > count - 1)
									position = count - 1;
								// Code 4 runs before code 3 so the pages are rebuilt before the
								// counter shows the new total.
								handler.sendEmptyMessage(4);
								handler.sendEmptyMessage(3);
							}
						}
					});
			dialog.setNegativeButton(resource
					.getString(R.string.btn_cancel), null);
			dialog.show();
		} else if (v == downloadButton) {
			// Pages are tagged with their adapter position in createPageView; if the current page
			// has not been created yet, the click does nothing.
			ImagePageView view = (ImagePageView) pager.findViewWithTag(position);
			if (view != null) {
				if (view.isLoaded()) {
					// For JSON sources, type 0 saves the decoded bitmap, while types 1 and 2 copy
					// the cached file for the view's width, which keeps the file's own bytes (a
					// gif stays a gif). Bad JSON ends in the failure toast.
					if (fromFunny) {
						try {
							String json = items.get(position).source;
							JSONObject jsonObject = new JSONObject(json);
							int type = jsonObject.optInt("type", 0);
							String url = jsonObject.optString("url", "");
							if (type == 0) {
								saveBitmapToGallery(view.getImageBitmap());
							} else if (type == 1) {
								String path = resolveImagePath(url, view.largeImageView.getViewWidth());
								saveFileToPictures(path, "jpg");
							} else if (type == 2) {
								String path = resolveImagePath(url, view.networkImageView.getViewWidth());
								saveFileToPictures(path, "gif");
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					} else {
						saveBitmapToGallery(view.getImageBitmap());
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

	/**
	 * An empty URL gives an empty path; otherwise the cache manager is fetched on first use and
	 * asked for the file cached at the given width.
	 */
	private String resolveImagePath(String url, int viewWidth) {
		String result;
		if (TextUtils.isEmpty(url)) {
			result = "";
		} else {
			if (pathResolver == null) {
				pathResolver = ImageCacheManager.getInstance(this);
			}
			result = pathResolver.getCachedPath(url, viewWidth);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handeled = true;
		// Back goes through close() so that onBeforeClose can set the deletion result; all other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			close();
		} else {
			handeled = super.onKeyDown(keyCode, event);
		}
		return handeled;

	}

	boolean hasDeleted;

	// Returns the original indices of deleted images, largest first.
	@Override
	protected void onBeforeClose() {
		// Descending order lets the caller remove entries from its own array one by one without
		// shifting the indices still to be removed. When nothing was deleted, no result is set.
		super.onBeforeClose();
		if (hasDeleted) {
			Collections.sort(deletedPositions, new PositionComparator());
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("DelPositionArray", deletedPositions);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * One pager entry: the source string and its index in the original "pic_paths" array.
	 */
	class ImageItem {
		public String source = "";
		public int index = 0;
	}

	/**
	 * One page built from layers: a placeholder ImageView at the bottom, a progress bar, and three
	 * full-size viewers (PhotoView, gif view, large-image view), each hidden until its loader
	 * reports success. loaded controls whether saving is allowed and whether a late placeholder is
	 * discarded.
	 */
	class ImagePageView extends RelativeLayout {
		private PhotoView photoView;
		private Context context;
		private ProgressBar progressBar;
		private ImageView imageView;
		private Bitmap bitmap = null;
		private boolean loaded = false;
		private ETNetworkCustomView networkImageView;
		private LargeImageView largeImageView;
		/**
		 * On success the finished viewer is revealed and the placeholder bitmap is released. On
		 * failure only the spinner is hidden, so loaded stays false and a save attempt reports
		 * failure.
		 */
		ETNetImageView.OnImageLoadListener photoListener = new ETNetImageView.OnImageLoadListener() {
			@Override
			public void onLoadSuccess(ETNetImageView view) {
				loaded = true;
				photoView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(null);
				recycleBitmap();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadFailed(ETNetImageView view, String msg) {
				progressBar.setVisibility(View.GONE);
			}
		};

		// Gif
		ETNetCustomView.OnImageLoadListener networkListener = new ETNetCustomView.OnImageLoadListener() {
			@Override
			public void onLoadSuccess(ETNetCustomView view) {
				loaded = true;
				networkImageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(null);
				recycleBitmap();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadFailed(ETNetCustomView view, String msg) {
				progressBar.setVisibility(View.GONE);
			}
		};
		// LargeImage
		LargeImageView.OnImageLoadListener largeImageListener = new LargeImageView.OnImageLoadListener() {
			@Override
			public void onLoadSuccess(LargeImageView view) {
				loaded = true;
				largeImageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(null);
				recycleBitmap();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadFailed(LargeImageView view, String msg) {
				progressBar.setVisibility(View.GONE);
			}
		};

		/**
		 * Tapping the large-image viewer closes the whole viewer.
		 */
		View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		};
		
		/**
		 * Forwards taps on the photo to the page's click listener, which the adapter sets to close
		 * the viewer.
		 */
		OnPhotoTapListener tapListener = new OnPhotoTapListener(){

			@Override
			public void onPhotoTap(View view, float x, float y) {
				if(clickListener != null){
					clickListener.onClick(ImagePageView.this);
				}
			}
		};
		

		ImagePageView(Context context) {
			super(context);
			this.initChildViews(context);
		}

		public boolean isLoaded() {
			return loaded;
		}

		private void initChildViews(Context context) {
			this.context = context;
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// FILL_PARENT and RelativeLayout.TRUE are both -1, so this enables the centering rule.
			progressParams.addRule(CENTER_IN_PARENT, LayoutParams.FILL_PARENT);
			this.addView(progressBar, progressParams);

			LayoutParams imageViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageViewParams.addRule(CENTER_IN_PARENT, LayoutParams.FILL_PARENT);
			imageView = new ImageView(context);
			// Inserting at index 0 places the placeholder behind the progress bar and the full
			// viewers.
			this.addView(imageView, 0, imageViewParams);
			// Normal image
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			photoView = new PhotoView(context);
			photoView.setOnPhotoTapListener(tapListener);
			photoView.setVisibility(View.INVISIBLE);
			this.addView(photoView, layoutParams);
			// Gif
			LayoutParams networkImageParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			networkImageParams.addRule(CENTER_IN_PARENT, LayoutParams.FILL_PARENT);
			networkImageView = new ETNetworkCustomView(context);
			networkImageView.setVisibility(View.INVISIBLE);
			this.addView(networkImageView, networkImageParams);

			// LargeImage
			LayoutParams largeImageParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			largeImageParams.addRule(CENTER_IN_PARENT, LayoutParams.FILL_PARENT);
			largeImageView = new LargeImageView(context);
			largeImageView.setVisibility(View.INVISIBLE);
			this.addView(largeImageView, largeImageParams);
			largeImageView.setOnClickListener(closeListener);
		}

		/**
		 * For JSON sources, type 0 loads "url" into the PhotoView and also uses it for the
		 * placeholder. Type 1 uses the large-image view on Honeycomb and later, and the PhotoView
		 * with "url_s" on older versions. Type 2 is the gif view sized to the screen width. A
		 * parse error is only logged, so the spinner stays visible.
		 */
		public void showImage(String imageSource) {
			progressBar.setVisibility(View.VISIBLE);
			if (fromFunny) {
				try {
					JSONObject jsonObject = new JSONObject(imageSource);
					int type = jsonObject.optInt("type", 0);
					String url = jsonObject.optString("url", "");
					String url_s = jsonObject.optString("url_s", "");
					int width = jsonObject.optInt("width", 0);
					int height = jsonObject.optInt("height", 0);
					int width_s = jsonObject.optInt("width_s", 0);
					int height_s = jsonObject.optInt("height_s", 0);
					if (type == 0) {
						loadBitmap(url);
						photoView.loadImage(url, R.drawable.blank, photoListener);
					} else if (type == 1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							loadBitmap(url_s);
							largeImageView.loadImage(url, R.drawable.blank, largeImageListener);
						} else {
							loadBitmap(url_s);
							photoView.loadImage(url_s, R.drawable.blank, photoListener);
						}
					} else if (type == 2) {
						loadBitmap(url_s);
						// Height-to-width ratio, taken from the small size first, then the full
						// size, then 1. For example, width_s 200 and height_s 300 give 1.5, so on
						// a 1080-pixel screen the view is 1620 high.
						float ratio = 1;
						if (width_s != 0 && height_s != 0) {
							ratio = 1.0f * height_s / width_s;
						} else if (width != 0 && height != 0) {
							ratio = 1.0f * height / width;
						}
						LayoutParams params = (LayoutParams) networkImageView.getLayoutParams();
						params.width = AppPaths.screenWidth;
						params.height = (int) (ratio * AppPaths.screenWidth);
						networkImageView.loadImage(url, R.drawable.blank, networkListener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Plain sources go straight into the PhotoView, with the same string tried for a
				// cached placeholder.
				photoView.loadImage(imageSource, R.drawable.blank, photoListener);
				loadBitmap(imageSource);
			}
		}

		// Shows an already cached smaller version while the full image loads.
		private void loadBitmap(final String url) {
			// Clears and recycles any earlier placeholder before the lookup thread starts.
			imageView.setImageBitmap(null);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
			new Thread() {
				@Override
				public void run() {
					try {
						// Only network URLs can have cached copies; local paths get no
						// placeholder.
						if (!url.startsWith("http") && !url.startsWith("ftp")) {
							return;
						}
						ImageCacheManager resolver = ImageCacheManager.getInstance(ImageViewer.this);
						// Tries the widths from UiUtils.imageWidths index length-3 down to 0. A
						// result equal to the URL ends the search with no placeholder, a path
						// under AppPaths.ROOT_DIR is decoded and used, and any other result moves
						// on to the next width.
						for (int i = UiUtils.imageWidths.length - 3; i >= 0; i--) {
							String path = resolver.getCachedPath(url, UiUtils.imageWidths[i]);
							if (path.equals(url))
								break;
							else if (path.startsWith(AppPaths.ROOT_DIR)) {
								final Bitmap decoded;
								try {
									decoded = BitmapFactory.decodeFile(path);
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
									bitmap = null;
									System.gc();
									return;
								}
								// Bitmap changes are posted to the UI thread, where the loaded
								// check and the view update happen in order.
								ImagePageView.this.getHandler().post(new Runnable() {
									@Override
									public void run() {
										// A loader that already finished needs no placeholder.
										if (loaded) {
											if (decoded != null)
												decoded.recycle();
											return;
										}
										bitmap = decoded;
										imageView.setImageBitmap(bitmap);
									}
								});
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		/**
		 * Kept so that tapListener can forward photo taps to the same listener.
		 */
		private OnClickListener clickListener;

		@Override
		public void setOnClickListener(OnClickListener l) {
			this.clickListener = l;
			photoView.setOnClickListener(this.clickListener);
			super.setOnClickListener(l);
		}

		public Bitmap getImageBitmap() {
			return photoView.getImageBitmap();
		}

		/**
		 * Frees only the placeholder bitmap; the full viewers keep their own images.
		 */
		public void recycleBitmap() {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}

		@Override
		protected void onDetachedFromWindow() {
			// Frees the placeholder when the pager removes the page, so pages that were scrolled
			// away do not keep bitmaps.
			recycleBitmap();
			super.onDetachedFromWindow();
		}
	}

	/**
	 * Builds a new ImagePageView for each position from the current items list.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Each page starts loading right away, closes the viewer when tapped, and gets its
		 * position as a tag so onClick can find the current page.
		 */
		public View createPageView(ViewGroup container, int position) {
			ImagePageView pageView = new ImagePageView(container.getContext());
			pageView.showImage(items.get(position).source);
			pageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					close();
				}
			});
			pageView.setTag(position);
			container.addView(pageView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so tags and
		 * sources match the list again after a removal.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
	}

	@Override
	public boolean isUseGestureView() {
		return false;
	}

	/**
	 * Runs on a worker thread: it makes sure the DCIM/Camera and Pictures folders exist, inserts
	 * the bitmap into MediaStore, finds the file path behind the returned URI and asks the media
	 * scanner to index it. Toasts are posted back to the UI thread. A null bitmap gets an error
	 * toast right away.
	 */
	private void saveBitmapToGallery(final Bitmap bitmap) {
		if (bitmap != null) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						ContentResolver cr = getContentResolver();
						File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
						if (!cameraDir.exists()) {
							cameraDir.mkdirs();
						}
						File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures");
						if (!dir.exists()) {
							dir.mkdirs();
						}

						String image_url = MediaStore.Images.Media.insertImage(cr, bitmap, "", "");
						// getPathFromUri throws if the query returns no cursor, and the catch
						// turns that into the failure toast.
						String path = getPathFromUri(ImageViewer.this, Uri.parse(image_url));
						if (!TextUtils.isEmpty(path)) {
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri photoUri = Uri.fromFile(new File(path));
							intent.setData(photoUri);
							sendBroadcast(intent);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								UiUtils.showToast((Context) ImageViewer.this, R.string.save_to_photo_success);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								UiUtils.showToast((Context) ImageViewer.this, R.string.save_to_photo_fail);
							}
						});
					}
				}
			}.start();
		} else {
			UiUtils.showToast((Context) ImageViewer.this, R.string.save_to_photo_error);
		}
	}

	/**
	 * Copies a cached file into the Pictures folder as "<current milliseconds>.<suffix>" on a
	 * worker thread, then asks the media scanner to index it. If the source file does not exist,
	 * nothing is copied and no toast appears. Any I/O error shows the failure toast.
	 */
	private void saveFileToPictures(final String path, final String suffix) {
		new Thread() {
			public void run() {
				try {
					File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String destPath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + "." + suffix;
					if (new File(path).exists()) {
						InputStream is = new FileInputStream(path);
						FileOutputStream os = null;
						try {
						os = new FileOutputStream(destPath);
						byte[] bytes = new byte[1024];
						int length = -1;
						// Copies in 1024-byte chunks until read returns -1 at the end of the file.
						while ((length = is.read(bytes)) != -1) {
							os.write(bytes, 0, length);
						}
						if (!TextUtils.isEmpty(destPath)) {
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri photoUri = Uri.fromFile(new File(destPath));
							intent.setData(photoUri);
							sendBroadcast(intent);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								UiUtils.showToast((Context) ImageViewer.this, R.string.save_to_photo_success);
							}
						});
						os.flush();
						} finally {
							// Both streams are closed even when the copy fails partway.
							is.close();
							if (os != null)
								os.close();
						}
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							UiUtils.showToast((Context) ImageViewer.this, R.string.save_to_photo_fail);
						}
					});
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Returns the MediaStore DATA column only when the query matches exactly one row. It returns
	 * null for a null URI or any other row count, and throws when the query gives no cursor. The
	 * cursor is always closed.
	 */
	private String getPathFromUri(Context context, Uri contentUri) {
		String path = null;
		if (contentUri != null) {
			Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
			if (cursor == null) {
				throw new IllegalArgumentException("Query on " + contentUri + " returns null result.");
			}
 
			try {
				if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
			return path;
		}
		return path;
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Stores the selected page as the shared position and then refreshes the counter through
		 * the handler.
		 */
		public void onPageSelected(int arg0) {
			position = arg0;
			handler.sendEmptyMessage(3);
		}
	}

	// Sorts in descending order.
	class PositionComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			try {
				int p1 = Integer.valueOf(o1.toString());
				int p2 = Integer.valueOf(o2.toString());
				if (p1 > p2) {
					return -1;
				} else if (p1 < p2) {
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
}
