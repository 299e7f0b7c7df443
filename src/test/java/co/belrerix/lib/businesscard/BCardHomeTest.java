/*
 * Drives the card home activity through Robolectric. It checks that the activity opens on the tab
 * index given in the ID_TAB extra, keeps a tab the user switched to across recreation, and on back
 * finishes and starts the application's home activity. Tab 2 is expected to host BCardSent and tab
 * 1 BCardReceived, both checked through the fragment in realtabcontent.
 */
package co.belrerix.lib.businesscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.belrerix.lib.LibApplication;
import co.belrerix.lib.R;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.utils.IntentName;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The card screen's three tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class BCardHomeTest {

	/**
	 * JUnit applies this rule around each test method.
	 */
	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	@Before
	public void setUp() throws Exception {
		TestSetup.freshApp();
	}

	@Test
	public void opensTheAskedTabKeepsItAcrossRotationAndBackGoesHome() {
		// The extra asks for tab index 2, which the assertions below tie to the sent-cards
		// fragment.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardHome.class).putExtra(IntentName.ID_TAB, 2);
		// setup() takes the activity through create, start and resume before idle() is called and
		// the tab is read.
		ActivityController<BCardHome> controller = Robolectric.buildActivity(BCardHome.class, intent).setup();
		TestSetup.idle();
		BCardHome activity = controller.get();
		assertEquals(2, activity.tabHost.getCurrentTab());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof BCardSent);

		// Tab 1 is chosen before recreating, while the intent still says 2, so the index 1 seen
		// afterwards can only come from restored state and not from the extra.
		activity.tabHost.setCurrentTab(1);
		TestSetup.idle();
		// recreate() yields a new activity instance, so the local reference is reassigned before
		// any further check.
		activity = controller.recreate().get();
		TestSetup.idle();
		assertEquals(1, activity.tabHost.getCurrentTab());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof BCardReceived);

		// Back must both finish the screen and start the class returned by
		// LibApplication.getHome(), compared by class name.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(LibApplication.getHome().getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
