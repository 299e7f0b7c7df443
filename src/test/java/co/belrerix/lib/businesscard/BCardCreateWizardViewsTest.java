/*
 * Builds the wizard on a manual card with a real PNG as its user image, and makes the activity
 * visible so the pager has a size. A swipe left over the pager must leave it on page 0. Only
 * onButtonPressed moves it on to the profile image page. There the round image view must end up
 * holding a bitmap, and it must lose that bitmap, along with the card's image path, when delete is
 * clicked.
 */
package co.belrerix.lib.businesscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import co.belrerix.lib.R;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.utils.CircularImageView;
import co.belrerix.lib.utils.IntentName;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card wizard's own views: the pager moves only through the pages' buttons, and the profile
 * photo shows in its round frame until it is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardCreateWizardViewsTest {

	/**
	 * A temporary folder for the photo file, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void userImageShowsUntilDeletedAndSwipesDoNotTurnThePage() throws Exception {
		File photo = folder.newFile("me.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A blank 120 by 90 bitmap written as PNG, so the file is a decodable image.
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		BusinessCard card = new BusinessCard("manual");
		card.setName("Ada");
		card.setSurname("Rossi");
		card.setUserImage(photo.getAbsolutePath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardCreateMainInfo.class)
				.putExtra(IntentName.BCARD, card);
		// visible() attaches the window so the views are laid out, because the swipe coordinates
		// come from the pager's width and height.
		BCardCreateMainInfo activity = Robolectric.buildActivity(BCardCreateMainInfo.class, intent).setup().visible().get();
		activity.findViewById(R.id.bcard_create_main_info_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		swipeLeft(activity.mPager);
		// The swipe did not turn the page.
		assertEquals(0, activity.mPager.getCurrentItem());

		activity.onButtonPressed(activity.bCard, activity.companyLogo, activity.userImage, activity.bCardImage, true);
		shadowOf(Looper.getMainLooper()).idle();
		View page = activity.mAdapter.getItem(activity.mPager.getCurrentItem()).getView();
		CircularImageView image = (CircularImageView) page.findViewById(R.id.bcard_create_user_image_img);
		// Polls up to 100 times with 20 ms sleeps, about two seconds, idling the looper each time,
		// until the image view holds a bitmap.
		for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(image.getDrawable() instanceof BitmapDrawable);

		page.findViewById(R.id.bcard_create_user_image_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(image.getDrawable());
		assertNull(activity.bCard.getUserImage());
	}

	private static void swipeLeft(View pager) {
		long down = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		// The swipe starts 10 pixels in from the right edge.
		float x = pager.getWidth() - 10;
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, each width / 12 further left: for a width of 480 the last move is at 470 -
		// 400 = 70, and the up lands at 10.
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() / 12f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
