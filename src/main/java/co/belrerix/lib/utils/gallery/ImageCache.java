package co.belrerix.lib.utils.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Memory cache of decoded bitmaps, sized as a share of the app's memory. One cache serves each
 * FragmentManager and is kept in a retained fragment, so it outlives the activity's
 * re-creation. Every image is a local file already, so nothing is kept on disk: the directory
 * that the parameters name is never written or cleared here, as it also holds the user's files.
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	/** Fragments added but not yet committed, so a second call before the commit finds them. */
	private static final Map<FragmentManager, WeakReference<RetainFragment>> added = new WeakHashMap<FragmentManager, WeakReference<RetainFragment>>();

	private final LruCache<String, Bitmap> memoryCache;

	private ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in kilobytes.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/** The cache held for this FragmentManager, created from params on first use. */
	static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null && added.containsKey(fragmentManager)) {
			fragment = added.get(fragmentManager).get();
		}
		if (fragment == null) {
			fragment = new RetainFragment();
			fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
			added.put(fragmentManager, new WeakReference<RetainFragment>(fragment));
		}
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(params);
		}
		return fragment.cache;
	}

	void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	/** Drops every bitmap held in memory. */
	void close() {
		memoryCache.evictAll();
	}

	public static class ImageCacheParams {
		/** Five megabytes, in kilobytes, until setMemCacheSizePercent is called. */
		int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String diskCacheDir) {
		}

		/** Sizes the memory cache as a share (0.01 to 0.8) of the app's maximum memory. */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
			}
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/** Holds the cache across the activity's re-creation. */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
