package co.belrerix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.belrerix.lib.businesscard.BCardBarcodeScan;
import co.belrerix.lib.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The side menu that BaseActivity.mappingWidgets sets up on a screen, here the code scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void sideMenuOpensClosesAndNavigatesOnlyWhileOpen() {
		BCardBarcodeScan activity = Robolectric.buildActivity(BCardBarcodeScan.class).setup().get();

		// Closed: the menu's views are in the activity but not shown, and a tap does nothing.
		assertTrue(activity.mNav.isClosed());
		assertFalse(activity.findViewById(R.id.menu_item_settings).isShown());
		activity.findViewById(R.id.menu_item_settings).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.btn_menu).performClick();
		assertFalse(activity.mNav.isClosed());
		assertTrue(activity.mNav.getLeftBehindView().isShown());
		assertTrue(activity.findViewById(R.id.menu_item_settings).isShown());

		// Back closes the open menu instead of leaving the screen.
		activity.onBackPressed();
		assertTrue(activity.mNav.isClosed());
		assertFalse(activity.mNav.getLeftBehindView().isShown());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.btn_menu).performClick();
		activity.findViewById(R.id.menu_item_settings).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
