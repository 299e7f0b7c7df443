package co.belrerix.lib.utils.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import co.belrerix.lib.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Local photos loaded into list rows as the gallery screens do: downsampled off the main thread,
 * the loading image meanwhile, the newest request winning on a reused row, and nothing shown while
 * tasks exit early.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FragmentActivity activity;
	private ImageFetcher fetcher;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(activity, folder.getRoot().getAbsolutePath());
		params.setMemCacheSizePercent(0.25f);
		fetcher = new ImageFetcher(activity, 500);
		fetcher.setLoadingImage(R.drawable.empty_photo);
		fetcher.addImageCache(activity.getSupportFragmentManager(), params);
	}

	@Test
	public void reusedRowShowsTheLastRequestedPhotoDownsampled() throws Exception {
		String first = photo("first.png", 2000, 1000);
		String second = photo("second.png", 1600, 1600);
		ImageView row = new RecyclingImageView(activity);

		fetcher.loadImage(first, row);
		assertEquals(R.drawable.empty_photo, shadowOf(row.getDrawable()).getCreatedFromResId());
		fetcher.loadImage(second, row);
		settle(row, 800);
		Bitmap shown = ((BitmapDrawable) row.getDrawable()).getBitmap();
		assertEquals(800, shown.getWidth());
		assertEquals(800, shown.getHeight());

		// Held in memory now: another row gets it at once, without a background decode.
		ImageView other = new RecyclingImageView(activity);
		fetcher.loadImage(second, other);
		assertSame(shown, ((BitmapDrawable) other.getDrawable()).getBitmap());

		// The folder the cache was pointed at keeps only the user's files.
		assertEquals(2, folder.getRoot().list().length);
	}

	@Test
	public void tasksExitingEarlyLeaveTheLoadingImageUntilAskedAgain() throws Exception {
		String path = photo("photo.png", 1200, 900);
		ImageView row = new RecyclingImageView(activity);
		fetcher.setExitTasksEarly(true);
		fetcher.loadImage(path, row);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(R.drawable.empty_photo, shadowOf(row.getDrawable()).getCreatedFromResId());

		fetcher.setExitTasksEarly(false);
		fetcher.loadImage(path, row);
		settle(row, 1200);
	}

	private String photo(String name, int width, int height) throws Exception {
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** Waits until the row shows a bitmap width pixels wide. */
	private static void settle(ImageView row, int width) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (row.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) row.getDrawable()).getBitmap() != null
					&& ((BitmapDrawable) row.getDrawable()).getBitmap().getWidth() == width) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("no " + width + " px bitmap shown", false);
	}
}
