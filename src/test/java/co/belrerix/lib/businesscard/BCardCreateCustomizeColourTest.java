/*
 * Drives a manual card through the wizard to the customize page and checks the text colour picker
 * there. The test opens the picker from the card-text control and picks cyan by touching the
 * dialog's views. Cancelling leaves the stored colour as it was, while confirming stores
 * "#ff00ffff" and recolours the page's company line. The pager is advanced through
 * onButtonPressed, and the main looper is idled after each step so posted work runs before the
 * next check.
 */
package co.belrerix.lib.businesscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import co.belrerix.lib.R;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.utils.IntentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J-card customize step: a colour picked in the colour dialog reaches the card as "#aarrggbb",
 * and a cancelled pick changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardCreateCustomizeColourTest {

	@Test
	public void pickedTextColourIsStoredOpaqueWithAlphaFirst() {
		// A card with a name and surname, enough for step one's continue to accept it.
		BusinessCard card = new BusinessCard("manual");
		card.setName("Ada");
		card.setSurname("Rossi");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardCreateMainInfo.class)
				.putExtra(IntentName.BCARD, card);
		BCardCreateMainInfo activity = Robolectric.buildActivity(BCardCreateMainInfo.class, intent).setup().get();
		activity.findViewById(R.id.bcard_create_main_info_continue).performClick();
		// Runs what the continue click posted, so the pager and its first page exist before the
		// loop reads them.
		shadowOf(Looper.getMainLooper()).idle();
		// The pages hand the card on as their Next buttons do, up to the customize page.
		while (!(activity.mAdapter.getItem(activity.mPager.getCurrentItem()) instanceof BCardCreateCustomizeFragment)) {
			// The final true is passed as the pages' Next buttons pass it, and it moves the pager
			// one page on.
			activity.onButtonPressed(activity.bCard, activity.companyLogo, activity.userImage, activity.bCardImage, true);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View page = activity.mAdapter.getItem(activity.mPager.getCurrentItem()).getView();
		// Kept so the test can show that a cancelled pick leaves the stored colour untouched.
		String before = activity.bCard.getTextColor();

		page.findViewById(R.id.bcard_create_customize_bcard_text).performClick();
		AlertDialog dialog = pickCyan();
		// The negative button throws the pick away.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, activity.bCard.getTextColor());

		page.findViewById(R.id.bcard_create_customize_bcard_text).performClick();
		dialog = pickCyan();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Alpha comes first, then red, green and blue: ff 00 ff ff is opaque cyan.
		assertEquals("#ff00ffff", activity.bCard.getTextColor());
		assertEquals(Color.CYAN, Color.parseColor(activity.bCard.getTextColor()));
		// The page's preview text follows the stored colour.
		assertEquals(Color.CYAN, ((android.widget.TextView) page.findViewById(R.id.bcard_create_customize_company)).getCurrentTextColor());
	}

	/** Touches full saturation and value at the top right of the square and hue 180 mid-bar. */
	private static AlertDialog pickCyan() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Lets the dialog finish its layout so the picker views have their sizes before they are
		// touched.
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's custom view has one child, and that child's first child holds the colour
		// square followed by the hue bar.
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		ViewGroup pickers = (ViewGroup) root.getChildAt(0);
		View square = pickers.getChildAt(0);
		View hue = pickers.getChildAt(1);
		// The top-right corner of the square gives full saturation and full value.
		touch(square, square.getWidth(), 0);
		touch(hue, hue.getWidth() / 2f, hue.getHeight() / 2f);
		return dialog;
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 10 ms apart make a tap, sent straight to the view
		// without going through its parents.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(up);
	}
}
