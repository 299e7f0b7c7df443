package co.belrerix.lib.utils.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images downsampled by a power of two, so that the bitmap stays near the requested size
 * instead of the full resolution of the source.
 */
public class ImageResizer {

	/**
	 * Decodes a drawable resource at about reqWidth x reqHeight. The cache, when given, keeps the
	 * result.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, ImageCache cache) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
		if (cache != null) {
			cache.addBitmapToCache(String.valueOf(resId), bitmap);
		}
		return bitmap;
	}

	/**
	 * Decodes an image file at about reqWidth x reqHeight; null when the file cannot be decoded.
	 * The cache, when given, keeps the result under the file name.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, ImageCache cache) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
		if (cache != null) {
			cache.addBitmapToCache(filename, bitmap);
		}
		return bitmap;
	}

	/**
	 * The largest power of two that keeps both sides of the decoded image at or above the
	 * requested ones.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
