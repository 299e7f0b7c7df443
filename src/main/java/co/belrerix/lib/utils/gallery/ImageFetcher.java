package co.belrerix.lib.utils.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads local image files into ImageViews off the main thread, downsampled to about imageSize
 * pixels a side. A view shows the loading image until its bitmap is ready; a view that has since
 * been given another file (a recycled list row) keeps the newer one.
 */
public class ImageFetcher extends ImageResizer {

	private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "ImageFetcher");
			thread.setDaemon(true);
			thread.setPriority(Thread.MIN_PRIORITY);
			return thread;
		}
	});

	private final int imageSize;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The file each view is waiting for. */
	private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Object pauseLock = new Object();
	private boolean pauseWork;
	private volatile boolean exitTasksEarly;
	private int loadingImage;
	private ImageCache imageCache;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/**
	 * Shows the file at path in imageView: at once when it is in the memory cache, otherwise after
	 * a background decode, with the loading image meanwhile.
	 */
	public void loadImage(final String path, final ImageView imageView) {
		if (path == null) {
			return;
		}
		Bitmap cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(path);
		if (cached != null) {
			pending.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		if (path.equals(pending.get(imageView))) {
			return;
		}
		pending.put(imageView, path);
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		} else {
			imageView.setImageDrawable(null);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				waitWhilePaused();
				final Bitmap bitmap = exitTasksEarly || !path.equals(pending.get(imageView)) ? null
						: decodeSampledBitmapFromFile(path, imageSize, imageSize, imageCache);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(pending.get(imageView))) {
							pending.remove(imageView);
							if (bitmap != null && !exitTasksEarly) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
	}

	private void waitWhilePaused() {
		synchronized (pauseLock) {
			while (pauseWork && !exitTasksEarly) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** While true, background decodes wait, so that a fling scrolls smoothly. */
	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseLock) {
			this.pauseWork = pauseWork;
			if (!pauseWork) {
				pauseLock.notifyAll();
			}
		}
	}

	/**
	 * While true, pending loads end without decoding and leave their views on the loading image;
	 * the views ask again once it is false.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	/** The cache is held in memory only, so there is nothing to write out. */
	public void flushCache() {
	}

	/** Drops the bitmaps that the cache holds. */
	public void closeCache() {
		if (imageCache != null) {
			imageCache.close();
		}
	}
}
